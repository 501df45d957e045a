/*
 * Hosts a native 2D map inside a GL surface view and connects Android touch, surface and lifecycle
 * events to it. Construction prepares resources (DPI scale, assets copied into the cache
 * directory, font, config path) and registers the control in a static manager. surfaceCreated
 * fills in default paths, creates the native window and scene, wraps the scene in LSJMap2D and
 * starts a handler loop that renders each frame and re-posts itself 10 ms later until
 * surfaceDestroyed. Touches become mouse-style native actions: press, release, double click, drag
 * past a slop, pinch as wheel steps, and long press through a delayed message. Native code calls
 * the static Fire methods with raw pointers; these find the owning control through the manager and
 * hand Java wrappers to the registered listener.
 */
package com.SolneVia.Globe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// ======================================
// describle:提供可供地图显示， 交互，数据处理的控制工具
// ======================================
public class LSJMap2DControl extends LSJGLSurfaceView {

	// ---------------- 常量 -----------------------------
	private static final int TOUCH_SLOP = 20;

	/**
	 * LONG_PRESS_MSG is posted with a delay when a single finger goes down. It is removed when the
	 * finger moves past TOUCH_SLOP, when a second finger lands, or when the finger lifts.
	 */
	private static final int LONG_PRESS_MSG = 2;

	/**
	 * The first INVALIDATE is posted from surfaceCreated, and each handled INVALIDATE posts the
	 * next one, so the render loop keeps running until surfaceDestroyed removes the pending
	 * message.
	 */
	private static final int INVALIDATE = 1;

	// 用于区分鼠标左键和右键事件
	static final int AD_MK_LBUTTON = 1;
	// ----------------------------------------------------

	// ---------------- 变量 -----------------------------
	// 2d地图视图控制器管理器
	public static LSJMap2DControlManager mControlMananger = new LSJMap2DControlManager();

	// 上下文
	private Context context;
	// 内部窗口指针
	private long mLsInnerWindowObject = 0;
	// 内部场景指针
	private long mLsInnerSceneObject = 0;
	// 应用临时目录路径
	public static String m_strAppTempPath = "";
	// 应用缓冲目录路径
	public static String m_strAppCachePath = "";
	// 应用数据目录路径
	public static String m_strAppDataPath = "";
	// 是否持续执行
	private boolean mAnimate;
	// 窗口大小
	private int m_nWidth;
	/**
	 * Last surface size recorded by surfaceChanged; both stay 0 until the first change.
	 */
	private int m_nHeight;
	// 默认工作空间路径
	private String m_strDefaultWorkspacePath;
	// 序列号
	protected static volatile String m_strSerial;

	// 下次要执行的时间
	private long mNextTime;

	// 左键按下时坐标点x坐标方向初始值
	private float m_fOldx1 = -1;
	// 左键按下时坐标点y坐标方向初始值
	private float m_fOldy1 = -1;
	// 其他按键按下时坐标点x坐标方向初始值
	private float m_fOldx2 = -1;
	// 其他按键按下时坐标点y坐标方向初始值
	private float m_fOldy2 = -1;

	// 左键按下时的x坐标
	private float m_fLastLDx1 = -1;
	// 左键按下时的y坐标
	private float m_fLastLDy1 = -1;
	// 双击时保存第一次和第二次左键点击时间
	private long m_firClickTime = 0;
	/**
	 * Milliseconds between the first and second recorded taps, 0 right after a first tap.
	 * UpdateDoubleClick compares it against its 300 or 500 ms window.
	 */
	private long m_timeGap = 0;
	// 双击和缩放的时间点
	private long m_timeScaleOrDClick = 0;
	/**
	 * Time of the second tap, 0 while only one tap is recorded. UpdateDoubleClick either clears it
	 * after a decision or promotes it to the first tap when the gap was too long.
	 */
	private long m_secClickTime = 0;
	// 是否为合法的有效左键
	private boolean m_bValidLButtonDown = false;
	// 2d地图相关属性和参数
	private LSJMap2D mMap2D = null;
	// 判断横竖屏,初始为-1
	// 0为横向，1为竖向
	private int m_nScreenType = -1;
	// 是否移动地图
	private boolean isMoved = true;
	// 长按是否会触发移动地图
	private boolean isLongPressMoveEnable = false;
	// 长按响应时间
	private long m_timeLongPressClick = 0;
	/**
	 * Long-press time in ms, 800 by default. It serves both as the delay before LONG_PRESS_MSG
	 * and, on release, as the held time beyond which the long-press-up listener fires.
	 */
	private long m_timeLongPressGap = 800;
	

	// --------------------------- 事件 刷新模块 JNI to Java ---------------------------
	static public interface IAfterLayersChangeEvent {
		// 调用时机：在对地图上的图层节点进行操作后调用
		// 参数说明：parentLayer 父节点；sourceLayer 新增或移动的节点；是发生移动中的iParentLayerFormerChildCount ，
		// iSourceLayerFormerIndex ，iNewChildCount ，iNewIndex ，type 本次操作类型
		void onAfterLayersChange(LSJLayer parentLayer, LSJLayer source, int iParentLayerFormerChildCount,
                                 int iSourceLayerFormerIndex, int iNewChildCount, int iNewIndex,
                                 EnumLayersOperationType type);
	}
	
	/**
	 * Receives calls from FireOnBeforeLayersChange. A zero parent or source pointer arrives as
	 * null, and type has already been converted through EnumLayersOperationType.valueOf.
	 */
	static public interface IBeforeLayersChangeEvent {
		// 调用时机：在对地图上的图层节点进行操作前调用
		// 参数说明：parentLayer 父节点；sourceLayer 新增或移动的节点；是发生移动中的iParentLayerFormerChildCount ，
		// iSourceLayerFormerIndex ，iNewChildCount ，iNewIndex ，type 本次操作类型
		void onBeforeLayersChange(LSJLayer parentLayer, LSJLayer source, int iParentLayerFormerChildCount,
                                  int iSourceLayerFormerIndex, int iNewChildCount, int iNewIndex,
                                  EnumLayersOperationType type);
	}
	
	
	static public interface IBeforeSceneRenderEvent {
		// 调用时机：在地图场景绘制之前调用
		void onBeforeSceneRender();
	}
	
	static public interface IProgressEvent {
		// 调用时机：在下载任务 输出下载进度信息 时调用
		void onProgressInfo(float progress, String info);
	}
	
	static public interface ICameraBeginMoveEvent {
		// 调用时机：当地图相机视角开始移动时调用
		void onCameraBeginMove();
	}
	
	/**
	 * Receives calls from FireOnCameraBeginStop, which passes no arguments.
	 */
	static public interface ICameraBeginStopEvent {
		void onCameraBeginStop();
	}

	static public interface IDrawBeginEvent {
		// 调用时机：开始绘制要素时调用
		// 参数说明：circle 触发该回调的要素 ；parentLayer 要素所在的图层
		void onDrawBegin(LSJFeature circle, LSJLayer parentLayer);
	}
	
	static public interface IDrawEndEvent {
		// 调用时机：完成绘制要素时调用
		// 参数说明：circle 触发该回调的要素 ；parentLayer 要素所在的图层
		void onDrawEnd(LSJFeature circle, LSJLayer parentLayer);
	}
	
	static public interface IFeatureClickEvent {
		// 调用时机：当鼠标点击要素时调用
		void onFeatureClick(LSJFeature feature, LSJPoint3d coords, float x, float y);
	}
	
	static public interface IFeatureSelectedEvent {
		// 调用时机：当鼠标选中要素后调用
		void onFeatureSelected(LSJFeature feature);
	}
	
	static public interface ISurfaceCreatedEvent {
		// 调用时机：创建操作面窗口并初始化渲染上下文后触发
		void onSurfaceCreated();
	}
	static public interface ITrackPolylineEndEvent {
		// 调用时机：在轨迹线追踪完毕后触发
		// 参数说明：result 轨迹线追踪结果（地图坐标）
		void onTrackPolylineEnd(LSJGeoPolyline3D result);
	}
	
	static public interface ITrackPolygonEndEvent {
		// 调用时机：在轨迹多边形追踪完毕后触发
		// 参数说明：result 轨迹多边形追踪结果（地图坐标）
		void onTrackPolygonEnd(LSJGeoPolygon3D result);
	}

	/**
	 * The two corner points are built from the native px, py, pz and rx, ry, rz triples, in that
	 * order.
	 */
	static public interface ITrackRectEndEvent {
		// 调用时机：在选择矩形框追踪完毕后触发
		// 参数说明：result 由框追踪操作生成的多边形；rectResult 选择框范围；
		// pointResult、rectResult1 选择框的两个角点
		void onTrackRectEnd(LSJGeoPolygon3D result, LSJRect2d rectResult, LSJPoint3d pointResult,
                            LSJPoint3d rectResult1);
	}
	
	/**
	 * Called from the LONG_PRESS_MSG handler after nativeActionLongPress, with the last down
	 * position converted by LSJMap2D.screenToMap; it is skipped while no map wrapper exists.
	 */
	static public interface IMapLongPressEvent{
		//调用时机：当长按地图时调用
		// 参数说明：地图上信息；屏幕信息
		void onMapLongPress(LSJPoint2d coords,float x, float y);
	}
	
	/**
	 * Called on ACTION_UP or ACTION_CANCEL when a long press was still armed and the finger was
	 * held longer than m_timeLongPressGap; the coordinates are those of the release point.
	 */
	static public interface IMapLongPressUpEvent{
		//调用时机：当长按地图后抬起时调用
		void onMapLongPressUp(LSJPoint2d coords, float x, float y);
	}

	/**
	 * Each slot holds at most one listener, null when none. The Fire methods and the touch code
	 * skip a null slot, and each setOn method replaces the previous listener.
	 */
	ISurfaceCreatedEvent iSurfaceCreatedEvent = null;
	IFeatureClickEvent iFeatureClickEvent = null;
	IFeatureSelectedEvent iFeatureSelectedEvent = null;
	IBeforeLayersChangeEvent iBeforeLayersChangeEvent = null;
	IAfterLayersChangeEvent iAfterLayersChangeEvent = null;
	IDrawBeginEvent iDrawBeginEvent = null;
	IDrawEndEvent iDrawEndEvent = null;
	IMapLongPressUpEvent iMapLongPressUpEvent = null;
	IMapLongPressEvent iMapLongPressEvent = null;
	

	/**
	 * Track listeners receive wrappers around native geometry pointers that the Fire methods have
	 * already checked to be non-zero.
	 */
	ITrackPolylineEndEvent iTrackPolylineEndEvent = null;
	ITrackPolygonEndEvent iTrackPolygonEndEvent = null;
	ITrackRectEndEvent iTrackRectEndEvent = null;
	ICameraBeginMoveEvent iCameraBeginMoveEvent = null;
	ICameraBeginStopEvent iCameraBeginStopEvent = null;
	IBeforeSceneRenderEvent iBeforeSceneRenderEvent = null;
	// --------------------------- 事件 刷新模块 end  ----------------------------------------


	/** 用于加载对应的so库 */
	static {
		// The libraries load in this fixed order when the class is first initialized. If any one
		// cannot be found, System.loadLibrary throws UnsatisfiedLinkError and class initialization
		// fails.
		System.loadLibrary("skia");
		System.loadLibrary("proj");
		System.loadLibrary("Common");
		System.loadLibrary("Feature");
		System.loadLibrary("RasterDataAccessor");
		System.loadLibrary("VectorDataAccessor");
		System.loadLibrary("LgdAccessorPlugin");
		System.loadLibrary("LRPAccessorPlugin");
		System.loadLibrary("KmlAccessorPlugin");
		System.loadLibrary("GORasterAccessorPlugin");
		System.loadLibrary("GOVectorAccessorPlugin");
		System.loadLibrary("DataEngine");
		System.loadLibrary("RenderDevice");
		System.loadLibrary("RenderDeviceGL");
		System.loadLibrary("RenderDeviceGLES2");
		System.loadLibrary("Render");
		System.loadLibrary("Render2D");
		System.loadLibrary("Globe");
		System.loadLibrary("Toolkit");
		System.loadLibrary("VecTileMaker");
		System.loadLibrary("OtherWinNetUtility");
		System.loadLibrary("LSCWrap");
	}
	// ---------------- 静态函数 ----------------------
	/**
	 * 设置本地临时目录<br>
	 * 
	 * @param strAppTempPath路径字符串
	 */
	public static void setAppTempPath(String strAppTempPath) {
		// The path is kept in the static field as well as passed to native code, because
		// surfaceCreated installs its own default only while this field still holds its initial
		// empty literal.
		m_strAppTempPath = strAppTempPath;
		nativeSetAppTempPath(m_strAppTempPath);
	}
	private static native void nativeSetAppTempPath(String strAppTempPath);

	/**
	 * 激活授权<br>
	 * 
	 * @param strAppName 应用名
	 * @param strMacAddress 设备唯一码
	 * @param strKey 激活key
	 * @return 激活结果
	 */
	private static native long nativeActivateLicense(String strAppName,
                                                    String strMacAddress, String strKey);

	/**
	 * 激活key<br>
	 * 
	 * @param context上下文
	 * @param strKey
	 *            激活key
	 * @return 激活结果
	 */
	public static int activateLicense(Context context, String strKey) {

		// package manager provides activity and package management.
		PackageManager pkManager = null;
		ApplicationInfo pkInfo = null;
		// A failed lookup is ignored: pkInfo stays null and the app name is sent as an empty
		// string.
		try {
			// getPackageManager
			pkManager = context.getPackageManager();
			pkInfo = pkManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		
		String strAppName = "";
		if (pkInfo != null)
			strAppName = (String) pkManager.getApplicationLabel(pkInfo);

		// Every license method first points native code at the app-private AppConfig directory,
		// which getDir creates when absent, so license state is read there even before any control
		// has been constructed.
		nativeSetAppInnerConfigPath(context.getDir("AppConfig", 0).getAbsolutePath());

		// The device key combines Build field lengths, the serial and ANDROID_ID (see
		// getDeviceKey), so activation depends on those values.
		long result = nativeActivateLicense(strAppName, getDeviceKey(context),
				strKey);

		// The native long result is narrowed to int; values outside the int range wrap.
		return (int) result;
	}

	private static native float nativeGetBaseDevResolution();
	/**
	 * 获取基础分辨率密度值（dpi）
	 * @return 基础分辨率密度值（dpi）
	 */
	public static float getBaseDevResolution(){
		return nativeGetBaseDevResolution();
	}
	
	private static native void nativeSetBaseDevResolution(float fDPI);
	/**
	 * 设置基础分辨率密度值（dpi）
	 * @param fDPI 基础分辨率密度值（dpi）
	 */
	public static void setBaseDevResolution(float fDPI){
		nativeSetBaseDevResolution(fDPI);
	}
	
	/**
	 * 授权是否有效<br>
	 * 
	 * @return true或false，授权是否有效
	 */
	private static native boolean nativeIsLicValid();

	/**
	 * 授权是否有效<br>
	 * 
	 * @param context上下文
	 * @return  true或false，授权是否有效
	 */
	public static boolean isLicValid(Context context) {
		nativeSetAppInnerConfigPath(context.getDir("AppConfig", 0).getAbsolutePath());
		return nativeIsLicValid();
	}

	/**
	 * 是否已经过期<br>
	 * 
	 * @return true或false，密钥是否过期
	 */
	private static native boolean nativeIsLicExpired();

	/**
	 * 授权是否过期<br>
	 * 
	 * @param context上下文
	 * @return true或false，密钥是否过期
	 */
	public static boolean isLicExpired(Context context) {
		nativeSetAppInnerConfigPath(context.getDir("AppConfig", 0).getAbsolutePath());
		return nativeIsLicExpired();
	}

	/**
	 * 获取授权剩余天数<br>
	 * 
	 * @return 剩余天数
	 */
	private static native int nativeGetLicLeftDays();

	/**
	 * 获取授权剩余天数<br>
	 * 
	 * @param context上下文
	 * @return 剩余天数
	 */
	public static int getLicLeftDays(Context context) {
		nativeSetAppInnerConfigPath(context.getDir("AppConfig", 0).getAbsolutePath());
		return nativeGetLicLeftDays();
	}

	/**
	 * 获取设备唯一码的哈希值<br>
	 * 
	 * @param context上下文
	 * @return 设备唯一码的哈希值
	 */
	public static int getDeviceID(Context context) {
		// Hashes the full string from getDeviceKey through LSJUtility.getHashKey, so the ID
		// changes whenever any part of that string changes.
		return LSJUtility.getHashKey(getDeviceKey(context));
	}

	/**
	 * 获取设备唯一码<br>
	 * 
	 * @param context上下文
	 * @return 设备唯一码
	 */
	public static String getDeviceKey(Context context) {
		// Build.SERIAL is read only on API levels above 8. On older levels, or when it is null, a
		// fixed fallback string is used.
		String serial = null;
		if (android.os.Build.VERSION.SDK_INT > 8)
			serial = android.os.Build.SERIAL;

		if (serial == null) {
			serial = "7438597";
		}

		// The prefix is "12" followed by six digits, each the length modulo 10 of one Build field.
		// For example, a BOARD of 13 characters contributes 3 and a MODEL of 7 characters
		// contributes 7, so the prefix is always 8 characters long.
		String m_szDevIDShort = "12";

		m_szDevIDShort += (android.os.Build.BOARD.length() % 10);
		m_szDevIDShort += (android.os.Build.BRAND.length() % 10);

		m_szDevIDShort += (android.os.Build.DEVICE.length() % 10);
		m_szDevIDShort += (android.os.Build.MANUFACTURER.length() % 10);
		m_szDevIDShort += (android.os.Build.MODEL.length() % 10);
		m_szDevIDShort += (android.os.Build.PRODUCT.length() % 10);

		// ANDROID_ID is read from secure settings; a fixed fallback string replaces null.
		String androidID = (android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID));
		if (androidID == null) {
			androidID = "63423964";
		}

		// The parts are joined in the order prefix, serial, ANDROID_ID with no separator, so the
		// total length varies with the serial and the ID.
		String deviceId = m_szDevIDShort + serial + androidID;

		return deviceId;
	}

	/**
	 * 设置授权密钥<br>
	 * 
	 * @param context上下文
	 * @param strKey
	 *            key
	 */
	public static void setSerialKey(Context context, String strKey) {
		// The config path and the device key reach native code before the serial key, which is
		// handed over last.
		nativeSetAppInnerConfigPath(context.getDir("AppConfig", 0).getAbsolutePath());
		String deviceKey = getDeviceKey(context);
		nativeSetDeviceKey(deviceKey);
		nativeSetSerialKey(strKey);
	}

	private static native void nativeSetSerialKey(String strKey);

	private static native void nativeSetDeviceKey(String strDeviceKey);


	/**
	 * 获取地图显示比例相对于18级比例的系数
	 * 
	 * @return 返回地图显示比例相对于18级比例的系数
	 */
	private static native float nativeGetMapRatioIn18Level();

	public static float getMapRatioIn18Level() {
		float value = nativeGetMapRatioIn18Level();
		return value;
	}

	static private native void nativeSetMapRatioIn18Level(float fValue);

	/**
	 * 设置地图显示比例相对于18级比例的系数
	 * 
	 * @param fValue
	 *            地图比尺相对于18级的比尺系数
	 */
	public static void setMapRatioIn18Level(float fValue) {
		nativeSetMapRatioIn18Level(fValue);
	}

	static private native String nativeGetActivateLicUrl();

	/**
	 * 获取激活授权的链接<br>
	 * 
	 * @return 链接地址
	 */
	public static String getActivateLicUrl() {
		return nativeGetActivateLicUrl();
	}

	static private native void nativeSetActivateLicUrl(String strValue);

	/**
	 * 设置激活授权的链接<br>
	 * 
	 * @param strValue
	 *            链接地址
	 */
	public static void setActivateLicUrl(String strValue) {
		nativeSetActivateLicUrl(strValue);
	}

	static private native void nativeSetGEAuthKeyUrl(String strValue);

	/**
	 * 设置GE授权key的链接<br>
	 * 
	 * @param strValue
	 *            链接地址
	 */
	public static void setGEAuthKeyUrl(String strValue) {
		nativeSetGEAuthKeyUrl(strValue);
	}

	/**
	 * 设置应用的配置目录<br>
	 * 
	 * @param path
	 *            目录路径
	 */
	static private native void nativeSetAppConfigPath(String path);

	/**
	 * 设置应用的配置目录<br>
	 * 
	 * @param path
	 *            目录路径
	 */
	public static void setAppConfigPath(String path) {
		nativeSetAppConfigPath(path);
	}

	/**
	 * 获取应用的配置目录<br>
	 * 
	 * @return 路径字符串
	 */
	static private native String nativeGetAppConfigPath();

	/**
	 * 获取应用的配置目录<br>
	 * 
	 * @return 路径字符串
	 */
	public static String getAppConfigPath() {
		String path = nativeGetAppConfigPath();
		return path;
	}

	/**
	 * 获取应用内部的配置目录<br>
	 * 
	 * @return 路径字符串
	 */
	static private native String nativeGetAppInnerConfigPath();

	/**
	 * 设置应用内部的配置目录<br>
	 * 
	 * @param path目录路径
	 */
	static private native void nativeSetAppInnerConfigPath(String path);

	/**
	 * 设置资源数据文件夹位置<br>
	 * 
	 * @param path
	 *            目录路径
	 */
	static private native void nativeSetAppResourcePath(String path);

	/**
	 * 设置应用的资源数据目录<br>
	 * 
	 * @param path
	 *            目录路径
	 */
	public static void setAppResourcePath(String path) {
		nativeSetAppResourcePath(path);
	}

	/**
	 * 设置缓存数据文件夹位置<br>
	 * 
	 * @param path
	 *            目录路径
	 */
	static private native void nativeSetAppCachePath(String path);

	/**
	 * 设置应用的缓存数据目录<br>
	 * 
	 * @param path
	 *            目录路径
	 */
	public static void setAppCachePath(String path) {
		// Stored statically so that surfaceCreated can see a cache path was supplied and skip its
		// default.
		m_strAppCachePath = path;
		nativeSetAppCachePath(path);
	}

	/**
	 * 设置应用的数据目录<br>
	 * 
	 * @param path
	 *            目录路径
	 */
	static private native void nativeSetAppDataPath(String path);

	/**
	 * 设置应用的数据目录<br>
	 * 
	 * @param path
	 *            目录路径
	 */
	public static void setAppDataPath(String path) {
		// Stored statically for the same reason: surfaceCreated keeps this path instead of
		// installing its default.
		m_strAppDataPath = path;
		nativeSetAppDataPath(path);
	}

	/**
	 * 设置字体文件路径<br>
	 * 
	 * @param filePath
	 *            路径
	 */
	static private native void nativeSetAppFontPath(String filePath);


	/**
	 * 设置字体文件路径<br>
	 * 
	 * @param fontPath
	 *            路径
	 */
	static public void setAppFontPath(String fontPath) {
		nativeSetAppFontPath(fontPath);
	}

	/**
	 * 设置字体配置文件的文件夹位置<br>
	 * 
	 * @param fontDir
	 *            配置文件的文件夹位置
	 */
	static private native void nativeSetAppFontDir(String fontDir);

	/**
	 * 设置字体配置文件的文件夹位置<br>
	 * 
	 * @param fontDir
	 *            配置文件的文件夹位置
	 */
	static public void setAppFontDir(String fontDir) {
		nativeSetAppFontDir(fontDir);
	}

	/**
	 * 设置默认字符大小<br>
	 * 
	 * @param fontSize
	 *            字体大小
	 */
	static private native void nativeSetDefaultFontSize(float fontSize);

	/**
	 * 设置默认字符大小<br>
	 * 
	 * @param fontSize
	 *            字体大小
	 */
	static public void setDefaultFontSize(float fontSize) {
		nativeSetDefaultFontSize(fontSize);
	}

	/**
	 * 获取应用名<br>
	 * 
	 * @param ctx上下文
	 */
	static private native void nativeFetchAppName(Context ctx);

	// ----------------------------------------------------

	// ---------------- 构造函数 -----------------------------
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public LSJMap2DControl(Context context) {
		super(context);
		// Both constructors run the same initialization after the base view has been set up.
		InitMap2DControl(context);

	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            xml布局中的属性
	 */
	public LSJMap2DControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitMap2DControl(context);
	}

	// ----------------------------------------------------
	static public void FireOnBeforeLayersChange(long mapPointer,
			long parentLayer, long sourceLayer,
			int iParentLayerFormerChildCount, int iSourceLayerFormerIndex,
			int iNewChildCount, int iNewIndex, int type) {
		// Native code calls this with raw pointers. The owning control is found through the static
		// manager by the map pointer, and nothing happens when no control matches or no listener
		// is set.
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapPointer);
		if (temmControl == null
				|| temmControl.iBeforeLayersChangeEvent == null)
			return;

		LSJLayer pNewParentLayer, pNewSourceLayer;
		// Zero pointers become null instead of wrappers, so a listener must accept a null parent
		// or source layer.
		pNewParentLayer = parentLayer != 0 ? new LSJLayer(parentLayer) : null;
		pNewSourceLayer = sourceLayer != 0 ? new LSJLayer(sourceLayer) : null;
		
		EnumLayersOperationType operationType = EnumLayersOperationType
				.valueOf(type);

		temmControl.iBeforeLayersChangeEvent.onBeforeLayersChange(
				pNewParentLayer, pNewSourceLayer,
				iParentLayerFormerChildCount, iSourceLayerFormerIndex,
				iNewChildCount, iNewIndex, operationType);
	}

	
	static public void FireOnAfterLayersChange(long mapPointer,
			long parentLayer, long sourceLayer,
			int iParentLayerFormerChildCount, int iSourceLayerFormerIndex,
			int iNewChildCount, int iNewIndex, int type) {
		// Same lookup and null wrapping as FireOnBeforeLayersChange, but it routes the call to the
		// after-change listener.
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapPointer);
		if (temmControl == null
				|| temmControl.iAfterLayersChangeEvent == null)
			return;

		LSJLayer pNewParentLayer, pNewSourceLayer;
		pNewParentLayer = parentLayer != 0 ? new LSJLayer(parentLayer) : null;
		pNewSourceLayer = sourceLayer != 0 ? new LSJLayer(sourceLayer) : null;
		
		EnumLayersOperationType operationType = EnumLayersOperationType
				.valueOf(type);

		temmControl.iAfterLayersChangeEvent.onAfterLayersChange(
				pNewParentLayer, pNewSourceLayer,
				iParentLayerFormerChildCount, iSourceLayerFormerIndex,
				iNewChildCount, iNewIndex, operationType);
	}

	
	/**
	 * The control is looked up on every call, and the call returns silently when no listener is
	 * set.
	 */
	static public void FireOnBeforeSceneRender(long mapInnerPointer) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapInnerPointer);
		if (temmControl == null
				|| temmControl.iBeforeSceneRenderEvent == null)
			return;

		temmControl.iBeforeSceneRenderEvent.onBeforeSceneRender();
	}
	
	static public void FireOnCameraBeginMove(long mapInnerPointer) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapInnerPointer);
		if (temmControl == null
				|| temmControl.iCameraBeginMoveEvent == null )
			return;

		temmControl.iCameraBeginMoveEvent.onCameraBeginMove();
	}
	
	static public void FireOnCameraBeginStop(long mapInnerPointer) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapInnerPointer);
		if (temmControl == null
				|| temmControl.iCameraBeginStopEvent == null )
			return;

		temmControl.iCameraBeginStopEvent.onCameraBeginStop();
	}

	static public void FireOnDrawBegin(long mapPointer, long circle,
			long parentLayer) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapPointer);
		// A zero feature pointer drops the event, but parentLayer is wrapped even when it is 0,
		// unlike in the layer-change callbacks.
		if (temmControl == null || circle == 0
				|| temmControl.iDrawBeginEvent == null)
			return;

		LSJFeature pCircle;
		// The feature is wrapped with false as its second argument, the form used for every
		// feature and geometry wrapper in these callbacks.
		pCircle = new LSJFeature(circle, false);
		LSJLayer pParentLayer;
		pParentLayer = new LSJLayer(parentLayer);

		temmControl.iDrawBeginEvent.onDrawBegin(
				pCircle, pParentLayer);
	}

	static public void FireOnDrawEnd(long mapPointer, long circle,
			long parentLayer) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapPointer);
		if (temmControl == null || circle == 0
				|| temmControl.iDrawEndEvent == null)
			return;

		LSJFeature pCircle;
		pCircle = new LSJFeature(circle, false);
		LSJLayer pParentLayer;
		pParentLayer = new LSJLayer(parentLayer);

		temmControl.iDrawEndEvent.onDrawEnd(pCircle,
				pParentLayer);
	}

	static public void FireOnFeatureClick(long mapPointer, long feature, double x,
			double y, double z, float _x, float _y) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapPointer);
		if (temmControl == null || feature == 0
				|| temmControl.iFeatureClickEvent == null)
			return;

		// Native code passes the map coordinates x, y, z and the screen position _x, _y
		// separately. The map point is packed into LSJPoint3d, and the screen position is
		// forwarded unchanged.
		LSJPoint3d pt = new LSJPoint3d(x, y, z);
		LSJFeature clickedFeature = new LSJFeature(feature, false);

		temmControl.iFeatureClickEvent.onFeatureClick(
				clickedFeature, pt, _x, _y);
	}

	static public void FireOnFeatureSelected(long mapPointer, long feature) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapPointer);
		if (temmControl == null || feature == 0
				|| temmControl.iFeatureSelectedEvent == null)
			return;

		LSJFeature selectFeature = new LSJFeature(feature, false);
		temmControl.iFeatureSelectedEvent.onFeatureSelected(selectFeature);
	}

	static public void FireOnTrackPolylineEnd(long mapPointer, long polyline) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapPointer);
		if (temmControl == null || polyline == 0
				|| temmControl.iTrackPolylineEndEvent == null)
			return;

		LSJGeoPolyline3D pPolyline;
		pPolyline = new LSJGeoPolyline3D(polyline, false);
		temmControl.iTrackPolylineEndEvent
				.onTrackPolylineEnd(pPolyline);
	}

	static public void FireOnTrackPolygonEnd(long mapPointer, long polygon) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapPointer);
		if (temmControl == null || polygon == 0
				|| temmControl.iTrackPolygonEndEvent == null)
			return;

		LSJGeoPolygon3D pPolygon;
		pPolygon = new LSJGeoPolygon3D(polygon, false);
		temmControl.iTrackPolygonEndEvent.onTrackPolygonEnd(pPolygon);
	}

	static public void FireOnTrackRectEnd(long mapPointer, long polygon,
			double t, double r, double b, double l, double px, double py,
			double pz, double rx, double ry, double rz) {
		LSJMap2DControl temmControl = mControlMananger
				.FindControlByMapInnerPointer(mapPointer);
		if (temmControl == null || polygon == 0
				|| temmControl.iTrackRectEndEvent == null)
			return;

		LSJGeoPolygon3D pPolygon;
		pPolygon = new LSJGeoPolygon3D(polygon, false);
		// LSJRect2d is constructed in t, l, b, r order while native code supplies t, r, b, l, so
		// the left and right values swap places between the parameter list and this call.
		LSJRect2d rect = new LSJRect2d(t, l, b, r);
		LSJPoint3d lb = new LSJPoint3d(px, py, pz);
		LSJPoint3d rt = new LSJPoint3d(rx, ry, rz);
		temmControl.iTrackRectEndEvent.onTrackRectEnd(
				pPolygon, rect, lb, rt);
	}

	/**
	 * Download progress goes to the listener held by the downloader object itself, not by any
	 * control, and the info string is always empty.
	 */
	static public void FireOnFeatureDownload(LSJFeatureDownload FD, float progress) {
		if (FD == null || FD.iProgressEvent == null)
			return;

		FD.iProgressEvent.onProgressInfo(progress, "");
	}
	
	/**
	 * Same routing as FireOnFeatureDownload, but for tile downloaders.
	 */
	static public void FireOnTileDownload(LSJTileDownloader TD, float progress) {
		if (TD == null || TD.iProgressEvent == null)
			return;

		TD.iProgressEvent.onProgressInfo(progress, "");
	}

	// ---------------------------初始化 销毁 onStart  onPause  onResume----------------------------------

	// 初始化控件内部参数
	private void InitMap2DControl(Context context) {
		// The context is kept for the dip2px conversions done when the native window is created.
		this.context = context;
		// 设置Surface可透明
		getHolder().setFormat(PixelFormat.TRANSPARENT);

		//添加Dpi值计算
		DisplayMetrics dm;
		// The physical x and y DPI go to LSJUtility.UpdateDevDPIScale during construction, before
		// any native window exists.
		dm = context.getResources().getDisplayMetrics();        
        LSJUtility.UpdateDevDPIScale(dm.xdpi, dm.ydpi);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// With an empty workspace path, createInnerWindow opens nothing on a new map until
		// setDefaultWorkspacePath supplies a path.
		m_strDefaultWorkspacePath = "";
		// 2d地图
		this.mMap2D = null;
		// 初始窗口大小
		m_nWidth = 0;
		m_nHeight = 0;
		nativeFetchAppName(context);

		String fileDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		
		// The internal cache directory becomes the native resource path. The GDAL_DATA asset
		// folder and the font are copied under it, overwriting earlier copies each time a control
		// is constructed.
		String cacheFileDir = context.getCacheDir().getAbsolutePath();
		//设置资源目录
		setAppResourcePath(cacheFileDir);
		
		// copyFilesFassets prints and swallows its exceptions, so a failed copy does not stop
		// construction.
		copyFilesFassets(context, "GDAL_DATA",
				cacheFileDir + "/GDAL_DATA");

		// 将assets中的字体拷贝到缓存目录后作为应用字体
		String fontPath = getAssetsCacheFile(context,"DroidSansFallback.ttf");
		// getAssetsCacheFile returns the cache path even when the copy failed, so the font path is
		// set in every case.
		setAppFontPath(fontPath);

		nativeSetAppInnerConfigPath(context.getDir("AppConfig", 0).getAbsolutePath());

		// 添加Map2d窗口控制器
		mControlMananger.AddControl(this);
	}

	public void onRestart() {

	}

	public void onStart() {

	}

	public void onResume() {
		// Both pause and resume clear touch and tap state, so a gesture interrupted by the pause
		// cannot continue with stale points or be paired into a double click.
		ResetAllParam();
	}

	public void onPause() {
		ResetAllParam();

	}

	public void onStop() {

	}

	public void onDestroy() {
		// Garbage collection and finalization are requested first. Then the whole process is
		// killed, so nothing after this call runs, and every component of the app ends with it.
		System.gc();
		java.lang.System.runFinalization();
		
		// 直接结束应用进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// ---------------- 静态函数 按键事件----------------------
	private boolean UpdateDoubleClick(float _x, float _y) {
		// Default double-click window: the second tap must come within 300 ms and within 20 px of
		// the first.
		long m_iTime = 300;
		long m_dElapsed = 20;
		// 无操作状态下，双击的时间间隔和距离限制放宽
		if (mMap2D != null
				&& mMap2D.getAction() == EnumAction3D.ActionNull) {
			// With no active map action, the window widens to 500 ms and 50 px.
			m_iTime = 500;
			m_dElapsed = 50;
		}
		// 记录第1次和第2次点击的时间，两次点击间隔和距离都足够小时认为是双击
		{
			// The first tap records its time and sets the gap to 0; the second records its time
			// and the gap. For example, taps at 1000 and 1200 ms give a gap of 200.
			if (m_firClickTime == 0) {
				m_firClickTime = System.currentTimeMillis();
				m_timeGap = 0;
			} else if (m_secClickTime == 0) {
				m_secClickTime = System.currentTimeMillis();
				m_timeGap = m_secClickTime - m_firClickTime;
			}

			// The distance is measured to m_fLastLDx1/y1, which still holds the previous down
			// position here, because ProcessTouchEvent overwrites it only after this call.
			double dist = getDist(_x, _y, m_fLastLDx1, m_fLastLDy1);
			// A 200 ms gap passes under both limits. A 400 ms gap passes only with no active
			// action, where the limit is 500 ms.
			if (m_timeGap > 0
					&& m_timeGap < m_iTime)
			{
				// 刚执行过缩放时不认为是双击
				if ((System.currentTimeMillis() - m_timeScaleOrDClick) < 600) {
					// Within 600 ms of the last pinch step the pair is discarded and both tap
					// times are cleared, so fingers lifting at the end of a pinch are not read as
					// a double click.
					m_secClickTime = 0;
					m_firClickTime = 0;
					return false;
				}

				// Both times are cleared whether or not the distance test passes, so a third tap
				// starts a new pair.
				m_secClickTime = 0;
				m_firClickTime = 0;

				// 两次点击距离过大时不认为是双击
				if (m_fLastLDx1 >= 0 && _x >= 0 && dist < m_dElapsed) {
					// Both positions must be non-negative, since -1 means no position, and closer
					// than the limit. Taps 30 px apart therefore count only under the relaxed 50
					// px limit.
					return true;
				}
			} else if (m_timeGap >= m_iTime) {
				// When the gap is too long, the second tap becomes the new first tap. For example,
				// taps at 1000, 1600 and 1750 ms with a 500 ms limit pair the last two (gap 150).
				m_firClickTime = m_secClickTime;
				m_secClickTime = 0;
			}
		}
		return false;
	}

	// 重置所有状态参数
	public void ResetAllParam() {
		// Previous-event positions go back to -1, the marker that the pinch code treats as no
		// position.
		m_fOldx1 = -1;
		m_fOldy1 = -1;
		m_fOldx2 = -1;
		m_fOldy2 = -1;
		// 双击时保存第一次和第二次左键点击时间
		m_firClickTime = 0;
		m_timeGap = 0;
		m_secClickTime = 0;
		m_bValidLButtonDown = false;
		m_fLastLDy1 = -1;
	}

	// 重置双击操作状态
	public void ResetDoubleClickParam() {
		// Clears the tap times and the last down position. The -1 left there makes the distance
		// check in UpdateDoubleClick fail until a new press is recorded.
		m_firClickTime = 0;
		m_timeGap = 0;
		m_secClickTime = 0;
		m_fLastLDx1 = -1;
		m_fLastLDy1 = -1;
	}

	/**
	 * Euclidean distance in pixels; for example, (0,0) and (3,4) give 5.
	 */
	private double getDist(double x1, double y1, double x2, double y2) {
		double xlen = (x2 - x1);
		double ylen = (y2 - y1);
		return java.lang.Math.sqrt(xlen * xlen + ylen * ylen);
	}

	/**
	 * Always returns true, consuming every touch on the view. With one pointer, x2 and y2 stay -1,
	 * the marker for no second finger; with more pointers, only the first two are used.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x1 = event.getX();
		float y1 = event.getY();
		float x2 = -1;
		float y2 = -1;
		// 多点触控时取前两个触点
		if (event.getPointerCount() > 1) {
			x1 = event.getX(0);
			y1 = event.getY(0);
			x2 = event.getX(1);
			y2 = event.getY(1);
		}
		ProcessTouchEvent(event.getAction(), x1, y1, x2, y2);
		return true;
	}

	/**
	 * Turns touch actions into native mouse-style actions on the window pointer. At the end it
	 * stores this event's positions as the previous ones for the next MOVE, where -1 marks a
	 * pointer as absent.
	 */
	private void ProcessTouchEvent(int action, float _x1, float _y1,
                                   float _x2, float _y2) {
		// A negative action is ignored, and the previous positions stay unchanged.
		if (action < 0) {
			return;
		}

		// Masking strips the pointer-index bits so that multi-touch POINTER_DOWN and POINTER_UP
		// events match their cases.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Cancel is handled exactly like a release, so a cancelled gesture also ends the
			// native press.
			nativeActionLButtonUp(mLsInnerWindowObject, _x1, _y1);
			m_bValidLButtonDown = false;
			// 释放按钮后判断是时间否大于预设长按时间，如果是则代表是长按后的MBUTTONUP
			if(!isMoved){
				// If the press was held longer than m_timeLongPressGap (for example 900 ms against
				// the default 800), the long-press-up listener gets the release point; a shorter
				// hold only removes the pending message.
				long time = System.currentTimeMillis() - m_timeLongPressClick;
				m_timeLongPressClick = 0;
				if(time>m_timeLongPressGap && iMapLongPressUpEvent != null && mMap2D != null) {
					
					LSJPoint2d coord = mMap2D.screenToMap((int)_x1, (int)_y1);
					iMapLongPressUpEvent.onMapLongPressUp(coord, _x1, _y1);
				}
				isMoved = true;
				mHandler.removeMessages(LONG_PRESS_MSG);
			}
			// Stored below as the previous position, -1 makes the next MOVE skip pinch zoom until
			// a new down records fresh points.
			_x1 = -1;
			_y1 = -1;
		}
			break;
		case MotionEvent.ACTION_DOWN: {
			// The press time is recorded for the long-press-up check on release.
			m_timeLongPressClick = System.currentTimeMillis();
			// A tap that UpdateDoubleClick accepts as the second of a pair is sent as a double
			// click instead of a button down.
			if(UpdateDoubleClick(_x1,_y1)){
				nativeActionLDBClick(mLsInnerWindowObject, _x1, _y1);
			}else{
				nativeActionLButtonDown(mLsInnerWindowObject, _x1, _y1);
		}
			// The long press is armed only when there is no second pointer, which is normally true
			// on ACTION_DOWN since x2 and y2 are -1. Setting isMoved to false marks it as armed.
			if (_x2 < 0 || _y2 < 0) {

				isMoved = false;
				Message msgDown = mHandler.obtainMessage(LONG_PRESS_MSG);
				mHandler.sendMessageDelayed(msgDown, m_timeLongPressGap);

			}
			// Saved after UpdateDoubleClick so that the check compared against the previous press.
			// This position also serves as the slop origin for drags and as the long-press
			// location.
			m_fLastLDx1 = _x1;
			m_fLastLDy1 = _y1;
			m_bValidLButtonDown = true;
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			// Moves are processed only while the first pointer has a real position.
			if (_x1 >= 0 && _y1 >= 0) {
				if (_x2 >= 0 && _y2 >= 0) // 2点移动放大浏览
				{
					// Pinch zoom needs both pointers from the previous event; the change in their
					// separation is sent as a wheel amount around the current midpoint. Example:
					// old pointers at (100,100) and (200,100), new ones at (90,100) and (220,100);
					// the separation grows from 100 to 130, giving +30 at (155,100).
					if (m_fOldx1 >= 0 && m_fOldx2 >= 0) {
						// 两个触点各自的移动距离
						double moveDist1 = getDist(m_fOldx1, m_fOldy1, _x1, _y1);
						double moveDist2 = getDist(m_fOldx2, m_fOldy2, _x2, _y2);
						// 记录2点之间的距离和中点作为缩放或中心点
						double distold = getDist(m_fOldx1, m_fOldy1, m_fOldx2,
								m_fOldy2);
						double distnow = getDist(_x1, _y1, _x2, _y2);

						float cenx = (_x1 + _x2) * 0.5f;
						float ceny = (_y1 + _y2) * 0.5f;
						if (moveDist2 >= 0 || moveDist1 >= 0) {
							// 记录缩放时间，缩放后短时间内的点击不判断为双击
							m_timeScaleOrDClick = System.currentTimeMillis();
							// The timestamp set just above makes UpdateDoubleClick ignore taps for
							// 600 ms after this step.
							nativeActionMouseWheel(mLsInnerWindowObject, (float) (distnow - distold), cenx, ceny);
						}
					}
				} else if (m_bValidLButtonDown) {
					getDist(m_fOldx1, m_fOldy1, _x1, _y1);
					// A drag is forwarded only when the finger is more than 20 px from the down
					// point on either axis, measured from the down point itself. A down at
					// (100,100) followed by a move to (115,112) sends nothing; a move to (125,100)
					// sends a drag.
					if (Math.abs(m_fLastLDx1 - _x1) > TOUCH_SLOP
							|| Math.abs(m_fLastLDy1 - _y1) > TOUCH_SLOP) {
						// 不应用小的move
						nativeActionMove(mLsInnerWindowObject, AD_MK_LBUTTON, _x1, _y1);
					}
				}

				// Unless long-press movement is enabled, leaving the slop area disarms the long
				// press and removes its pending message. When it is enabled, the long press still
				// fires after the finger moves.
				if (isMoved == false && isSceneLongPresseMoveEnable()==false) {
					if (Math.abs(m_fLastLDx1 - _x1) > TOUCH_SLOP
							|| Math.abs(m_fLastLDy1 - _y1) > TOUCH_SLOP) {
						isMoved = true;
						mHandler.removeMessages(LONG_PRESS_MSG);
					}
				}
			}

		}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			// A second finger landing disarms any pending long press.
			if(isMoved==false){
				isMoved = true;
				mHandler.removeMessages(LONG_PRESS_MSG);
			}
		}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After one finger of a pinch lifts, the remaining finger does not drag until a new
			// ACTION_DOWN sets the flag again. The second position is cleared so the next MOVE is
			// not treated as a pinch.
			m_bValidLButtonDown = false;
			_x2 = -1;
			_y2 = -1;
			break;
		}

		// Saved for the next event, where the pinch code measures separation change against them.
		m_fOldx1 = _x1;
		m_fOldy1 = _y1;
		m_fOldx2 = _x2;
		m_fOldy2 = _y2;
	}

	// 渲染刷新和长按消息
	private final Handler mHandler = new Handler() {

		// The handler is built with the no-argument constructor, so it is bound to the looper of
		// the thread that constructs the view and handles both message kinds there.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Each frame renders and then re-posts itself 10 ms after the current uptime, so
			// frames are spaced by render time plus 10 ms.
			case INVALIDATE:
				renderScene();
				Message msgDown = obtainMessage(INVALIDATE);
				long start = SystemClock.uptimeMillis();
				mNextTime = start + 10;
				sendMessageAtTime(msgDown, mNextTime);
				break;
			case LONG_PRESS_MSG: {
				// Native long-press handling runs at the last down position even with no listener;
				// the listener is called only when the map wrapper exists.
				nativeActionLongPress(mLsInnerWindowObject, m_fLastLDx1, m_fLastLDy1);
				if (mMap2D != null&&iMapLongPressEvent!=null) {
					LSJPoint2d coord = mMap2D.screenToMap((int)m_fLastLDx1, (int)m_fLastLDy1);					
					iMapLongPressEvent.onMapLongPress(coord, m_fLastLDx1, m_fLastLDy1);
					
				}
			}
				break;
			default:
				break;
			}
		}
	};

	// ---------------- surface 相关函数 ----------------------
	// 销毁surface
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The render loop is stopped before the native window is destroyed, so no frame renders on
		// a freed window pointer; only then does the base class tear down its surface.
		mHandler.removeMessages(INVALIDATE);
		destroyInnerWindow();
		super.surfaceDestroyed(holder);
	}

	// 应用surface,和分辨率
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// 确保切换激活当前窗口
		eglMakeCurrent();
		// The resize runs with the EGL context made current just above, and the new size is
		// recorded afterwards.
		resizeScene(w, h);
		m_nWidth = w;
		m_nHeight = h;
		super.surfaceChanged(holder, format, w, h);
	}
	
	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	// 是否是新建的地图
	private boolean isNewMap() {
		return nativeIsNewMap(mLsInnerSceneObject);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 获取手机当前横竖屏状态
		int ori = getResources().getConfiguration().orientation;
		// The orientation is read from the view's current resources rather than from newConfig.
		// Any other orientation value leaves m_nScreenType unchanged, and it stays -1 until the
		// first change.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			m_nScreenType = 0;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			m_nScreenType = 1;
		}
		super.onConfigurationChanged(newConfig);
	}

	// 创建surface
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The base-class surface setup runs before anything native is created.
		super.surfaceCreated(holder);
		// 手机上获取
		String sdRootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// 未设置的目录使用sd卡下的默认目录
		if (m_strAppTempPath == "") {
			// Static paths that still hold their initial empty literal get defaults in a GlobeSdk
			// folder on external storage; paths set earlier through the static setters are kept.
			setAppTempPath(sdRootPath + "/GlobeSdk/Temp");
		}
		if (m_strAppCachePath == "") {
			setAppCachePath(sdRootPath + "/GlobeSdk/Cache");
		}
		if (m_strAppDataPath == "") {
			setAppDataPath(sdRootPath + "/GlobeSdk/AppData");
		}
		// The native window is created first, and the render loop then starts at the current
		// uptime.
		createInnerWindow();
		// 动画渲染
		Message msgDown = mHandler.obtainMessage(INVALIDATE);
		long start = SystemClock.uptimeMillis();
		mNextTime = start;
		mHandler.sendMessageAtTime(msgDown, mNextTime);
		// The surface-created listener runs only when native code reports a new map.
		if (iSurfaceCreatedEvent != null && isNewMap())
			iSurfaceCreatedEvent.onSurfaceCreated();
	}
			

	@Override
	protected void onDraw(Canvas canvas) {
		// View drawing also renders through the native renderer, outside the handler loop.
		renderScene();
	}

	// ---------------- JNI函数 ----------------------
	// 创建窗口
	private static native long nativeCreateWindow(int windowType, long sceneObject);

	// 销毁窗口
	private static native void nativeDestroyWindow(long windowObject);

	// 销毁工作空间
	private static native void nativeDestroyWorkSpace();

	// 获取场景
	private static native long nativeGetScene(long windowObject);

	// 渲染场景
	private static native boolean nativeMapRender(long windowObject, boolean antiPlay);

	// 获取是否是新建的地图
	private static native boolean nativeIsNewMap(long lsInnerSceneObject);

	// 调整窗口大小
	// * windowObject 窗口对象
	// * width 窗口宽
	// * height 窗口高
	private static native void nativeMapResize(long windowObject, int width, int height);

	// 左鼠标下
	// * windowObject 窗口对象
	// * x 鼠标坐标x
	// * y 鼠标坐标y
	private static native void nativeActionLButtonDown(long windowObject,
			float x, float y);

	// 长按
	// * windowObject 窗口对象
	// * x 鼠标坐标x
	// * y 鼠标坐标y
	private static native void nativeActionLongPress(long windowObject, float x,
			float y);

	// 左键双击
	// * windowObject 窗口对象
	// * x 鼠标坐标x
	// * y 鼠标坐标y
	private static native void nativeActionLDBClick(long windowObject,
			float x, float y);

	// 左鼠标弹起
	// * windowObject 窗口对象
	// * x 鼠标坐标x
	// * y 鼠标坐标y
	private static native void nativeActionLButtonUp(long windowObject, float x,
			float y);

	// 右鼠标下
	// * windowObject 窗口对象
	// * x 鼠标坐标x
	// * y 鼠标坐标y
	private static native void nativeActionRButtonDown(long windowObject,
			float x, float y);

	// 右鼠标弹起
	// * windowObject 窗口对象
	// * x 鼠标坐标x
	// * y 鼠标坐标y
	private static native void nativeActionRButtonUp(long windowObject,
			float x, float y);

	// 移动
	// * windowObject 窗口对象
	// * iKey 鼠标键
	// * x 鼠标坐标x
	// * y 鼠标坐标y
	private static native void nativeActionMove(long windowObject,
			int iKey, float x, float y);

	// 缩放
	// * windowObject 窗口对象
	// * iKey 两触点距离的变化量
	// * x 缩放中心x
	// * y 缩放中心y
	private static native void nativeActionMouseWheel(long windowObject,
			float iKey, float x, float y);

	// 缩放
	// * windowObject 窗口对象
	// * deta 速度
	private static native void nativeActionZoom(long windowObject, float deta);

	// 安装窗口资源
	// * assetManager 资源管理器
	// * innerWindowObject 窗口指针
	private static native void nativeInstallResource(AssetManager assetManager,
			long innerWindowObject, double space, double width, double height);

	// 设置安全密钥
	private static native void nativeSetMTPDataKey(String strDevId,
			String strKey);

	// 交互设置
	// 获取惯性时间（毫秒）
	// *windowObject 窗口对象
	// *return 惯性时间（毫秒）
	private static native int nativeGetInteriaTime(long windowObject);

	// 获取拖动操作拖拽比例系数
	// *windowObject 窗口对象
	// *return 拖拽比例系数
	private static native float nativeGetMousePanRatio(long windowObject);

	// 获取缩放操作缩放比例系数
	// *windowObject 窗口对象
	// *return 缩放比例系数
	private static native float nativeGetMouseWheelZoomRatio(long windowObject);

	// 设置惯性时间（毫秒）
	// *windowObject 窗口对象
	// *iTime 惯性时间（毫秒）
	private static native void nativeSetInteriaTime(long windowObject, int iTime);

	// 设置拖动操作拖拽比例系数
	// *windowObject 窗口对象
	// *fRatio 拖拽比例系数
	private static native void nativeSetMousePanRatio(long windowObject, float fRatio);

	// 设置缩放操作缩放比例系数
	// *windowObject 窗口对象
	// *fRatio 缩放比例系数
	private static native void nativeSetMouseWheelZoomRatio(long windowObject,
			float fRatio);

	private static native void nativeSetCacheMaxSize(int cacheType, float maxSize);

	static private native void nativeZoom(long windowObject, float dZoom);

	// 拷贝assets中的文件或目录（递归）
	public void copyFilesFassets(Context context, String oldPath,
			String newPath) {
		// AssetManager.list returns an empty array for a plain file, so that case copies the file
		// and returns; a non-empty list creates the directory and recurses into each child. Each
		// call catches and prints its own exception, so a failure stops only that call.
		try {
			String[] fileNames = context.getAssets().list(oldPath);
			if (fileNames.length <= 0) {
				InputStream inputStream = context.getAssets().open(oldPath);
				FileOutputStream outputStream = new FileOutputStream(new File(newPath));
				// The 1 KB buffer is written for exactly the bytes read each time, until read
				// returns -1.
				byte[] buffer = new byte[1024];
				int readCount;
				while ((readCount = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, readCount);
				}
				outputStream.flush();
				inputStream.close();
				outputStream.close();
				return;
			}
			new File(newPath).mkdirs();
			for (String fileName : fileNames) {
				copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------- 内部函数 ----------------------
	private void createInnerWindow() {
		// The scene pointer from an earlier window goes in (0 on the first call), and the scene is
		// then read back from the new window. If the window pointer is zero, the method returns
		// with mMap2D and the scene pointer unchanged.
		mLsInnerWindowObject = nativeCreateWindow(2,
				mLsInnerSceneObject);
		if (mLsInnerWindowObject == 0)
			return;

		mLsInnerSceneObject = nativeGetScene(mLsInnerWindowObject);

		// 重置所有特殊属性
		ResetAllParam();

		// A fresh LSJMap2D wraps the scene each time a window is created, replacing the object
		// getMap2D returned before.
		mMap2D = new LSJMap2D(mLsInnerSceneObject);

		if (this.getContext() != null) {
			// Sizes of 38, 75 and 32 dp are converted to pixels for this display before being
			// passed along with the assets.
			nativeInstallResource(
					this.getContext().getAssets(),
					mLsInnerWindowObject,
					LSJDisplayUtil.dip2px(this.context, 38),
					LSJDisplayUtil.dip2px(this.context, 75),
					LSJDisplayUtil.dip2px(this.context, 32));
			
			// 新建的地图打开默认工作空间
			if (nativeIsNewMap(mLsInnerSceneObject)) {
				// The default workspace opens only on a new map with a non-empty path, so
				// setDefaultWorkspacePath must run before the surface is created to have an
				// effect.
				if (!m_strDefaultWorkspacePath.isEmpty()) {
					mMap2D.openWorkSpace(m_strDefaultWorkspacePath);
				}
			}
		}
	}

	/**
	 * Zeroing the pointer afterwards means the ratio, inertia and isInnerPointer methods see
	 * window 0 until the next createInnerWindow.
	 */
	public void destroyInnerWindow() {
		nativeDestroyWindow(mLsInnerWindowObject);
		mLsInnerWindowObject = 0;
	}

	private boolean renderScene() {
		// swapBuffer is called only when nativeMapRender returns true.
		if (nativeMapRender(mLsInnerWindowObject,false)) {
			swapBuffer();
			return true;
		}
		return false;
	}

	private void resizeScene(int w, int h) {
		nativeMapResize(mLsInnerWindowObject, w, h);
	}

	/**
	 * Compares a native window pointer with this control's current window. After
	 * destroyInnerWindow, only 0 matches.
	 */
	boolean isInnerPointer(long inputWindowObject) {
		return mLsInnerWindowObject == inputWindowObject;
	}

	//设置手势灵敏度 值越大，灵敏度越少
	public void setMousePanRatio(float ftempMoveRatio){
		// Like the other ratio and inertia accessors, this forwards to the current window pointer,
		// which is 0 before the surface is created and after it is destroyed.
		nativeSetMousePanRatio(mLsInnerWindowObject, ftempMoveRatio);

	}
	
	public void setMouseWheelZoomRatio(float ftempMoveRatio){
	    nativeSetMouseWheelZoomRatio(mLsInnerWindowObject, ftempMoveRatio);
	}
	
	public float getMousePanRatio(){
		return nativeGetMousePanRatio(mLsInnerWindowObject);
	}
	
	public float getMouseWheelZoomRatio(){
		return nativeGetMouseWheelZoomRatio(mLsInnerWindowObject);
	}

	public void setInteriaTime(int iTime){
		nativeSetInteriaTime(mLsInnerWindowObject, iTime);
	}

	public int getInteriaTime(){
		return nativeGetInteriaTime(mLsInnerWindowObject);
	}
	
	/**
	 * Read in ProcessTouchEvent; when true, moving the finger no longer cancels a pending long
	 * press.
	 */
	public void setSceneLongPresseMoveEnable(boolean enabled){
		isLongPressMoveEnable = enabled;
	}

	public boolean isSceneLongPresseMoveEnable(){
		return isLongPressMoveEnable;
	}
	
	/**
	 * Takes effect from the next press, since the value sets both the delay of the next
	 * LONG_PRESS_MSG and the release threshold.
	 */
	public void setSceneLongPressTime(long longPressTime){
		m_timeLongPressGap = longPressTime;
	}
	
	public long getSceneLongPressTime(){
		return m_timeLongPressGap;
	}
	
	/**
	 * Extracts every entry of a zip asset under strUnZipPath, and IOExceptions reach the caller.
	 * File entries are created directly at strUnZipPath plus the entry name, so their parent
	 * folders must already exist; single-level mkdir on directory entries provides them when those
	 * entries come first.
	 */
	public static void unZipAsset(Context ctx, String assetName, String strUnZipPath)
			throws IOException {
		File file = new File(strUnZipPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		InputStream inZip = ctx.getAssets().open(assetName);
		ZipInputStream zipInput = new ZipInputStream(inZip);
		ZipEntry zipEntry = zipInput.getNextEntry();
		// A 1 MB buffer; each inner loop stops at the end of the current entry, where read returns
		// -1, before the next entry is fetched.
		final int BUFFER = 1024*1024;
		byte[] buffer = new byte[BUFFER];
		int iReadCount = 0;
		while (zipEntry != null) {
			// for each entry to be extracted
			String szName = zipEntry.getName();
			if (!zipEntry.isDirectory()) {
				File newfile = new File(strUnZipPath + File.separator + szName);
				newfile.createNewFile();
				FileOutputStream fileoutputstream = new FileOutputStream(
						newfile);
				while ((iReadCount = zipInput.read(buffer)) > 0) {
					fileoutputstream.write(buffer, 0, iReadCount);
				}
				fileoutputstream.close();
			} else {

				// 目录条目直接创建目录
				new File(strUnZipPath + File.separator + szName).mkdir();

			}
			zipEntry = zipInput.getNextEntry();
		}
		zipInput.close();
	}

	//使用以下接口清理缓存
	public void clearCache(EnumCacheType enumCache){
		// Passes the enum's integer value to native code. These cache methods take no window
		// pointer.
		nativeClearCache(enumCache.getValue());
	}
	public void clearAllCache(){
		nativeClearAllCache();
	}
	public void setCacheMaxSize(EnumCacheType enumCache, float maxSize){
		nativeSetCacheMaxSize(enumCache.getValue(), maxSize);
	}
	private static native void nativeClearCache(int enumCacheValue);
	private static native void nativeClearAllCache();
	// 拷贝asset中的文件到应用程序缓存文件夹中，返回文件的绝对路径
	public String getAssetsCacheFile(Context ctx,String fileName){
	        // The copy goes to the app cache directory under the same file name, overwriting any
	        // earlier copy. The nested finally blocks close both streams even when a read or write
	        // fails.
	        File cacheFile = new File(ctx.getCacheDir(), fileName);
	        try {
	               InputStream inputStream = ctx.getAssets().open(fileName);
	               try {
	                  FileOutputStream outputStream = new FileOutputStream(cacheFile);
	                  try {
	                      byte[] buf = new byte[1024];
	                      int len;
	                      while ((len = inputStream.read(buf)) > 0) {
	                          outputStream.write(buf, 0, len);
	                      }
	                  } finally {
	                      outputStream.close();
	                      }
	               } finally {
	                 inputStream.close();
	               }
	        } catch (IOException e) {
	               e.printStackTrace();
	        }
	        // The path is returned even when the asset could not be opened or copied, since the
	        // IOException is only printed.
	        return cacheFile.getAbsolutePath();
	}

	// ---------------- 外部函数 ----------------------
	public void setDefaultWorkspacePath(String strPath){
		// Read only in createInnerWindow, so a path set after the surface exists waits for the
		// next window creation.
		m_strDefaultWorkspacePath = strPath;
	}
	public String getDefaultWorkspacePath(){
		return m_strDefaultWorkspacePath;
	}

	/**
	 * Null until the first successful createInnerWindow.
	 */
	public LSJMap2D getMap2D() {
		return mMap2D;
	}

	public void stop() {
		// Sends a native left-button down at screen point (1,1) on the current window, with no
		// double-click or long-press bookkeeping.
		nativeActionLButtonDown(mLsInnerWindowObject, 1, 1);
	}

	public void setOnSurfaceCreated(
			ISurfaceCreatedEvent onSurfaceCreated) {
		// Checked in surfaceCreated, so it must be set before the surface is created to fire for
		// that surface.
		iSurfaceCreatedEvent = onSurfaceCreated;
	}

	public void setOnFeatureClick(IFeatureClickEvent onFeatureClick) {
		// Listeners set by these methods are read by the static Fire methods through the control
		// that the manager finds for the native map pointer.
		iFeatureClickEvent = onFeatureClick;
	}

	public void setOnFeatureSelect(IFeatureSelectedEvent onFeatureSelected) {
		iFeatureSelectedEvent = onFeatureSelected;
	}

	public void setOnBeforeLayersChange(IBeforeLayersChangeEvent onBeforeLayersChange) {
		iBeforeLayersChangeEvent = onBeforeLayersChange;
	}
	
	public void setOnAfterLayersChange(IAfterLayersChangeEvent onAfterLayersChange) {
		iAfterLayersChangeEvent = onAfterLayersChange;
	}

	
	public void setOnBeforeSceneRender(IBeforeSceneRenderEvent onBeforeSceneRender) {
		iBeforeSceneRenderEvent = onBeforeSceneRender;
	}
	
	public void setOnCameraBeginMove(ICameraBeginMoveEvent onCameraBeginMove) {
		iCameraBeginMoveEvent = onCameraBeginMove;
	}
	
	public void setOnCameraBeginStop(ICameraBeginStopEvent onCameraBeginStop) {
		iCameraBeginStopEvent = onCameraBeginStop;
	}

	public void setOnDrawBeginEvent(IDrawBeginEvent onDrawBegin) {
		iDrawBeginEvent = onDrawBegin;
	}

	public void setOnDrawEndEvent(IDrawEndEvent onDrawEnd) {
		iDrawEndEvent = onDrawEnd;
	}

	public void setOnTrackPolylineEnd(ITrackPolylineEndEvent onTrackPolylineEnd) {
		iTrackPolylineEndEvent = onTrackPolylineEnd;
	}

	public void setOnTrackPolygonEnd(ITrackPolygonEndEvent onTrackPolygonEnd) {
		iTrackPolygonEndEvent = onTrackPolygonEnd;
	}

	public void setOnTrackRectEnd(ITrackRectEndEvent onTrackRectEnd) {
		iTrackRectEndEvent = onTrackRectEnd;
	}
	
	public void setOnMapLongPress(IMapLongPressEvent onMapLongPress) {
		// Read when LONG_PRESS_MSG is handled; the native long-press action runs with or without a
		// listener.
		iMapLongPressEvent = onMapLongPress;
	}
	
	public void setOnMapLongPressUp(IMapLongPressUpEvent onMapLongPressUp) {
		iMapLongPressUpEvent = onMapLongPressUp;
	}
}
