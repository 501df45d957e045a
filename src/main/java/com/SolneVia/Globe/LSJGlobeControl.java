/*
 * Hosts a native 3D globe in an Android GL surface view. The constructor sets process-wide native
 * paths and registers the control in a shared manager; surfaceCreated builds the native scene and
 * starts a Handler loop that renders about every 10 ms; surfaceDestroyed stops that loop and frees
 * the scene. Touch events are reduced to one or two pointer positions and turned into native pan,
 * double-click, roll, tilt, zoom and long-press actions, with times and previous positions kept in
 * fields between events. Static Fire methods find a control by its native scene pointer and pass
 * scene events to the listener stored by the matching setter, while static license helpers point
 * the native side at the app's private AppConfig directory before each query.
 */
package com.SolneVia.Globe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LSJGlobeControl extends LSJGLSurfaceView
{
	/**
	 * Button flag passed to nativeActionMove for a one-finger drag.
	 */
	static final int AD_MK_LBUTTON = 0x0001;
	/**
	 * Pixel distance a finger may drift before a pending long press is cancelled; the roll test in
	 * ProcessTouchEvent also uses it.
	 */
	private static final int TOUCH_SLOP = 20;
	/**
	 * Handler message codes: INVALIDATE drives the render loop and LONG_PRESS_MSG is the delayed
	 * long-press timer.
	 */
	private static final int INVALIDATE = 1;
	private static final int LONG_PRESS_MSG = 2;
	protected static volatile String m_strSerial = null;
	/**
	 * Uptime in milliseconds at which the next INVALIDATE message is due; set in surfaceCreated
	 * and moved 10 ms forward on each tick.
	 */
	private long mNextTime;
	private boolean mAnimate;
	/**
	 * Native scene pointer. It is 0 before initScene succeeds and after destroyScene, and it is
	 * the key the Fire methods use to find this control.
	 */
	private long mLsInnerObject = 0;
	/**
	 * Positions from the previous touch event, or -1 when no finger was recorded.
	 * ProcessTouchEvent stores them after every event, and the two-finger gestures compare against
	 * them.
	 */
	private float m_fOldx1 = -1;
	private float m_fOldy1 = -1;
	private float m_fOldx2 = -1;
	private float m_fOldy2 = -1;
	/**
	 * Position of the latest single-finger down. It is the reference point for the double-click
	 * distance, the long-press slop check and the long-press screen point.
	 */
	private float m_fLastLDx1 = -1;
	private float m_fLastLDy1 = -1;

	/**
	 * Double-click timing: first and second down times and the gap between them, in milliseconds,
	 * with 0 meaning not yet recorded.
	 */
	private long m_firClickTime = 0;
	private long m_timeGap = 0;
	/**
	 * Time of the latest down, used on release to decide whether the press lasted longer than
	 * m_timeLongPressGap (800 ms by default).
	 */
	private long m_timeLongPressClick = 0;
	private long m_timeLongPressGap = 800;
	/**
	 * Time of the last pinch zoom. UpdateDoubleClick refuses a double click within 600 ms of it.
	 */
	private long m_timeScaleOrDClick = 0;
	private long m_secClickTime = 0;
	/**
	 * True only between a down and the next up or pointer-up. After one finger of a pinch lifts,
	 * the remaining finger does not pan until a new down.
	 */
	private boolean m_bValidLButtonDown = false;
	private LSJGlobe mGlobe = null;
	private int m_nScreenType = -1;
	/**
	 * False only while a long-press timer is pending; any event that cancels the timer sets it
	 * back to true.
	 */
	private boolean isMoved = true;

	private boolean isLongPressMoveEnable = false;

	private Context context;
	private String m_strDefaultWorkspacePath;
	private int m_nWidth;
	private int m_nHeight;

	ISurfaceCreatedEvent iSurfaceCreatedEvent = null;
	IFeatureClickEvent iFeatureClickEvent = null;
	IDrawBeginEvent iDrawBeginEvent = null;
	IDrawEndEvent iDrawEndEvent = null;
	ISceneLongPressUpEvent iSceneLongPressUpEvent = null;
	ISceneLongPressEvent iSceneLongPressEvent = null;
	ITrackPolylineEndEvent iTrackPolylineEndEvent = null;
	ITrackPolygonEndEvent iTrackPolygonEndEvent = null;
	ITrackRectEndEvent iTrackRectEndEvent = null;
	IFlyOverEvent iFlyOverEvent = null;
	IServerConnectedEvent iServerConnectedEvent = null;

	/**
	 * Registry shared by every control; the constructor adds each new control, and the Fire
	 * methods look controls up in it.
	 */
	public static LSJControlManager mControlMananger = new LSJControlManager();

	public LSJGlobeControl(Context context)
	{
		super(context);
		this.context = context;
		// Translucent surface format, and focus enabled so the view can take touch focus.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setFocusable(true);
		setFocusableInTouchMode(true);
		m_strDefaultWorkspacePath = "";
		mGlobe = null;
		m_nWidth = 0;
		m_nHeight = 0;
		nativeFetchAppName(context);

		// Temp, data and resource paths are native-wide settings placed under a GlobeKit folder on
		// external storage; the static setters later in this class can replace them.
		String strRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		nativeSetAppTempPath(strRoot + "/GlobeKit/Temp/");
		nativeSetAppDataPath(strRoot + "/GlobeKit/AppData/");
		nativeSetAppResourcePath(strRoot + "/GlobeKit/Resource/");

		mControlMananger.AddControl(this);

		// The font asset is copied into the cache directory on every construction, and its path is
		// handed to the native side.
		nativeSetAppFontPath(getAssetsCacheFile(context, "DroidSansFallback.ttf"));
		nativeSetAppInnerConfigPath(context.getDir("AppConfig", Context.MODE_PRIVATE).getAbsolutePath());
	}

	public static void FireOnDrawBegin(long nInnerPointer, long lpFeatureInnerPointer, long lpLayerInnerPointer)
	{
		// Each Fire method resolves the control from the scene pointer and quietly returns when no
		// control, no listener or a zero object pointer is found. The feature and layer wrappers
		// are built around the given pointers, with false passed as their second argument.
		LSJGlobeControl control = mControlMananger.FindControlByInnerPointer(nInnerPointer);
		if (null == control || 0 == lpFeatureInnerPointer)
			return;
		if (null == control.iDrawBeginEvent)
			return;
		LSJFeature feature = new LSJFeature(lpFeatureInnerPointer, false);
		LSJLayer lpCallBackLayer = new LSJLayer(lpLayerInnerPointer);
		control.iDrawBeginEvent.onDrawBegin(feature, lpCallBackLayer);
	}

	public static void FireOnDrawEnd(long nInnerPointer, long lpFeatureInnerPointer, long lpLayerInnerPointer)
	{
		LSJGlobeControl control = mControlMananger.FindControlByInnerPointer(nInnerPointer);
		if (null == control || 0 == lpFeatureInnerPointer)
			return;
		if (null == control.iDrawEndEvent)
			return;
		LSJFeature feature = new LSJFeature(lpFeatureInnerPointer, false);
		LSJLayer lpCallBackLayer = new LSJLayer(lpLayerInnerPointer);
		control.iDrawEndEvent.onDrawEnd(feature, lpCallBackLayer);
	}

	public static void FireOnFeatureClick(long nInnerPointer, long lpFeatureInnerPointer, double dX, double dY,
			double dZ, float x, float y)
	{
		LSJGlobeControl control = mControlMananger.FindControlByInnerPointer(nInnerPointer);
		if (null == control || 0 == lpFeatureInnerPointer)
			return;
		if (null == control.iFeatureClickEvent)
			return;
		LSJPoint3d lpPoint3d = new LSJPoint3d(dX, dY, dZ);
		LSJFeature lpCallBackFeature = new LSJFeature(lpFeatureInnerPointer, false);
		control.iFeatureClickEvent.onFeatureClick(lpCallBackFeature, lpPoint3d, x, y);

	}

	public static void FireOnFeatureDownload(LSJFeatureDownload download, float dProgress)
	{
		if (download == null)
			return;
		if (null == download.iProgressEvent)
			return;
		// Downloads report progress with an empty info string.
		download.iProgressEvent.onProgressInfo(dProgress, "");
	}

	public static void FireOnFlyOver(long nInnerPointer, long lpFeatureInnerPointer, long lpLayerInnerPointer)
	{
		LSJGlobeControl control = mControlMananger.FindControlByInnerPointer(nInnerPointer);
		if (null == control)
			return;
		if (null == control.iFlyOverEvent)
			return;
		// Fly-over listeners get the raw feature and layer pointers; no zero check or wrapping is
		// done here.
		control.iFlyOverEvent.onFlyOver(lpFeatureInnerPointer, lpLayerInnerPointer);
	}

	public static void FireOnServerConnected(long nInnerPointer, long lpServerInnerPointer)
	{
		LSJGlobeControl control = mControlMananger.FindControlByInnerPointer(nInnerPointer);
		if (null == control)
			return;
		if (null == control.iServerConnectedEvent)
			return;
		control.iServerConnectedEvent.onServerConnected(lpServerInnerPointer);
	}

	public static void FireOnTrackPolygonEnd(long nInnerPointer, long lpPolygonInnerPointer)
	{
		LSJGlobeControl control = mControlMananger.FindControlByInnerPointer(nInnerPointer);
		if (null == control || 0 == lpPolygonInnerPointer)
			return;
		if (null == control.iTrackPolygonEndEvent)
			return;
		LSJGeoPolygon3D geoPolygon3D = new LSJGeoPolygon3D(lpPolygonInnerPointer, false);
		control.iTrackPolygonEndEvent.onTrackPolygonEnd(geoPolygon3D);
	}

	public static void FireOnTrackPolylineEnd(long nInnerPointer, long lpPolylineInnerPointer)
	{
		LSJGlobeControl control = mControlMananger.FindControlByInnerPointer(nInnerPointer);
		if (null == control || 0 == lpPolylineInnerPointer)
			return;
		if (null == control.iTrackPolylineEndEvent)
			return;
		LSJGeoPolyline3D geoPolyline3d = new LSJGeoPolyline3D(lpPolylineInnerPointer, false);
		control.iTrackPolylineEndEvent.onTrackPolylineEnd(geoPolyline3d);
	}

	public static void FireOnTrackRectEnd(long nInnerPointer, long lpPolygonInnerPointer, double minLon, double minLat,
			double maxLon, double maxLat, double GeoPositionX, double GeoPositionY, double GeoPositionZ,
			double GeoPositionX2, double GeoPositionY2, double GeoPositionZ2)
	{
		LSJGlobeControl control = mControlMananger.FindControlByInnerPointer(nInnerPointer);
		if (null == control || 0 == lpPolygonInnerPointer)
			return;
		if (null == control.iTrackRectEndEvent)
			return;
		LSJGeoPolygon3D geoPolygon3D = new LSJGeoPolygon3D(lpPolygonInnerPointer, false);
		// Arguments go in as minLon, maxLat, maxLon, minLat. The rectangle's bottom is therefore
		// the minimum latitude, which is the order downLoadGeImageToCache expects for its first
		// corner.
		LSJRect2d rect2d = new LSJRect2d(minLon, maxLat, maxLon, minLat);
		LSJPoint3d p1 = new LSJPoint3d(GeoPositionX, GeoPositionY, GeoPositionZ);
		LSJPoint3d p2 = new LSJPoint3d(GeoPositionX2, GeoPositionY2, GeoPositionZ2);
		control.iTrackRectEndEvent.onTrackRectEnd(geoPolygon3D, rect2d, p1, p2);
	};

	public interface IFeatureClickEvent
	{
		void onFeatureClick(LSJFeature lpFeature, LSJPoint3d lpPoint3d, float x, float y);
	};

	public interface IDrawBeginEvent
	{
		void onDrawBegin(LSJFeature lpFeature, LSJLayer lpLayer);
	};

	public interface IDrawEndEvent
	{
		void onDrawEnd(LSJFeature lpFeature, LSJLayer lpLayer);
	};

	public interface ISceneLongPressUpEvent
	{
		void onSceneLongPressUp(LSJPoint3d lpPoint, float fScreenX, float fScreenY);
	};

	public interface ISceneLongPressEvent
	{
		void onSceneLongPress(LSJPoint3d lpPoint, float fScreenX, float fScreenY);
	};

	public interface ITrackPolylineEndEvent
	{
		public abstract void onTrackPolylineEnd(LSJGeoPolyline3D lpPolyline);
	}

	public interface ITrackPolygonEndEvent
	{
		public abstract void onTrackPolygonEnd(LSJGeoPolygon3D lpPolygon);
	}

	public interface ITrackRectEndEvent
	{
		public abstract void onTrackRectEnd(LSJGeoPolygon3D lpPolygon, LSJRect2d lpRect, LSJPoint3d StartPoint,
				LSJPoint3d EndPoint);
	}

	public interface IFlyOverEvent
	{
		public abstract void onFlyOver(long nInnerPointer, long lpInnerLayer);
	}

	public interface ISurfaceCreatedEvent
	{
		public abstract void onSurfaceCreated();
	}

	public interface IServerConnectedEvent
	{
		public abstract void onServerConnected(long lpServerInnerPointer);
	}

	/**
	 * Used by LSJFeatureDownload through FireOnFeatureDownload rather than by a setter on this
	 * control.
	 */
	public interface IProgressEvent
	{
		public abstract void onProgressInfo(float fProgress, String strInfo);
	}

	public void setOnDrawBeginEvent(IDrawBeginEvent onAddDrawFeatureEvent)
	{
		iDrawBeginEvent = onAddDrawFeatureEvent;
	}

	public void setOnDrawEndEvent(IDrawEndEvent onAddDrawFeatureEvent)
	{
		iDrawEndEvent = onAddDrawFeatureEvent;
	}

	public void setOnFeatureClick(IFeatureClickEvent onFeatureClickEvent)
	{
		iFeatureClickEvent = onFeatureClickEvent;
	}

	public void setOnSceneLongPressUp(ISceneLongPressUpEvent onSceneLongPressUpEvent)
	{
		iSceneLongPressUpEvent = onSceneLongPressUpEvent;
	}

	public void setOnSceneLongPress(ISceneLongPressEvent onSceneLongPressEvent)
	{
		iSceneLongPressEvent = onSceneLongPressEvent;
	}

	public void setOnTrackPolylineEnd(ITrackPolylineEndEvent onPolylineEnd)
	{
		iTrackPolylineEndEvent = onPolylineEnd;
	}

	public void setOnTrackPolygonEnd(ITrackPolygonEndEvent onPolygonEnd)
	{
		iTrackPolygonEndEvent = onPolygonEnd;
	}

	public void setOnTrackRectEnd(ITrackRectEndEvent onRectEnd)
	{
		iTrackRectEndEvent = onRectEnd;
	}

	public void setOnFlyOver(IFlyOverEvent onFlyOver)
	{
		iFlyOverEvent = onFlyOver;
	}

	public void setOnServerConnected(IServerConnectedEvent onServerConnected)
	{
		iServerConnectedEvent = onServerConnected;
	}

	public void setOnSurfaceCreated(ISurfaceCreatedEvent onSurfaceCreated)
	{
		iSurfaceCreatedEvent = onSurfaceCreated;
	}

	public static int activateLicense(Context context, String strLincence)
	{
		int nRet;

		// The application label goes to native activation as the name. If the package lookup
		// fails, an empty name is used.
		PackageManager pm = null;
		ApplicationInfo appinfo = null;
		try
		{
			pm = context.getPackageManager();
			appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}

		String strName = "";
		if (null != appinfo)
		{
			strName = (String) pm.getApplicationLabel(appinfo);
		}

		// Like the other license helpers, this sets the inner config path itself, so it does not
		// depend on a control having been constructed first.
		File fileCache = context.getDir("AppConfig", Context.MODE_PRIVATE);

		String strCache = fileCache.getAbsolutePath();
		nativeSetAppInnerConfigPath(strCache);

		// The native result is narrowed from long to int and returned unchanged.
		nRet = (int) nativeActivateLicense(strName, getDeviceKey(context), strLincence);

		return nRet;

	}

	public static String getActivateLicUrl()
	{
		return nativeGetActivateLicUrl();

	}

	public static String getAppConfigPath()
	{
		return nativeGetAppConfigPath();
	}

	/**
	 * Builds a string made of a fixed prefix, six one-digit length checksums, the hardware serial
	 * and the secure ANDROID_ID. Fixed fallbacks stand in when the serial or ID is missing, so the
	 * result is never null.
	 */
	public static String getDeviceKey(Context context)
	{
		String strSerialNO;
		String strDeviceKey;
		{
			// Build.SERIAL is only read above API level 8; at or below that level the fallback is
			// used.
			if (Build.VERSION.SDK_INT > 8)
				strSerialNO = Build.SERIAL;
			else
				strSerialNO = null;

			if (strSerialNO == null)
				strSerialNO = "7438597";
		}

		strDeviceKey = "12";

		// Each Build field adds its length modulo 10, so each adds exactly one digit. For example,
		// a 12-character MODEL adds "2", which keeps the first eight characters a fixed width.
		strDeviceKey += Build.BOARD.length() % 10;

		strDeviceKey += Build.BRAND.length() % 10;

		strDeviceKey += Build.DEVICE.length() % 10;

		strDeviceKey += Build.MANUFACTURER.length() % 10;

		strDeviceKey += Build.MODEL.length() % 10;

		strDeviceKey += Build.PRODUCT.length() % 10;

		String strSecKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (null == strSecKey)
			strSecKey = "63423964";

		strDeviceKey = strDeviceKey + strSerialNO + strSecKey;

		return strDeviceKey;
	}

	/**
	 * Euclidean distance in pixels; for example, (0,0) to (3,4) gives 5.
	 */
	private double getDist(double x1, double y1, double x2, double y2)
	{
		double dlength = Math.sqrt(((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)));

		return dlength;
	}

	public static int getLicLeftDays(Context context)
	{
		File fileCache = context.getDir("AppConfig", Context.MODE_PRIVATE);

		String strCache = fileCache.getAbsolutePath();
		nativeSetAppInnerConfigPath(strCache);

		return nativeGetLicLeftDays();
	}

	private void initScene()
	{
		// Screen mode 2 is passed to the native factory. On a 0 result the method returns early,
		// leaving mGlobe null and the scene uninitialised.
		mLsInnerObject = nativeCreateGlobe(2);
		if (mLsInnerObject == 0)
			return;

		this.ResetAllParam();

		mGlobe = new LSJGlobe(mLsInnerObject);

		if (getContext() != null)
		{
			// for Globe fonts

			int maxLongNameFontHeight = LSJDisplayUtil.dip2px(context, 38);

			// Font sizes are given in dp and converted to pixels for the native label renderer
			// through the asset manager.
			int minLongNameFontHeight = LSJDisplayUtil.dip2px(context, 75);

			int rollNameFontHeight = LSJDisplayUtil.dip2px(context, 32);
			nativeInstallResource(getContext().getAssets(), mLsInnerObject, maxLongNameFontHeight, minLongNameFontHeight,
					rollNameFontHeight);

			// The default workspace opens only on a scene the native side reports as new, so
			// setDefaultWorkspacePath must be called before the surface is created.
			if (this.isNewScene() && !m_strDefaultWorkspacePath.isEmpty())
			{
				mGlobe.openWorkSpace(m_strDefaultWorkspacePath);
			}

		}
	}

	public static boolean isLicExpired(Context context)
	{
		File fileCache = context.getDir("AppConfig", Context.MODE_PRIVATE);

		String strCache = fileCache.getAbsolutePath();
		nativeSetAppInnerConfigPath(strCache);

		return nativeIsLicExpired();
	}

	public static boolean isLicValid(Context context)
	{

		File fileCache = context.getDir("AppConfig", Context.MODE_PRIVATE);

		String strCache = fileCache.getAbsolutePath();
		nativeSetAppInnerConfigPath(strCache);

		return nativeIsLicValid();
	}

	private boolean isNewScene()
	{
		return nativeIsNewScene(this.mLsInnerObject);
	}

	private boolean renderScene()
	{
		boolean result = false;
		// The native render returns whether it drew; buffers are swapped only then, so a frame
		// with nothing new keeps the previous image.
		if (nativeGlobeRender(mLsInnerObject, false) != false)
		{
			result = true;
		}
		if (result)
		{
			this.swapBuffer();
		}
		return result;
	}

	private void resizeScene(int width, int height)
	{
		nativeGlobeResize(mLsInnerObject, width, height);
	}

	public static void setActivateLicUrl(String strUrl)
	{
		nativeSetActivateLicUrl(strUrl);
	}

	public static void setAppCachePath(String strCachePath)
	{
		nativeSetAppCachePath(strCachePath);
	}

	public static void setAppConfigPath(String strConfigPath)
	{
		nativeSetAppConfigPath(strConfigPath);
	}

	public static void setAppDataPath(String strDataPath)
	{
		nativeSetAppDataPath(strDataPath);
	}

	public static void setAppFontDir(String fontDir)
	{
		nativeSetAppFontDir(fontDir);
	}

	public static void setAppFontPath(String strPath)
	{
		nativeSetAppFontPath(strPath);
	}

	public static void setAppResourcePath(String strResPath)
	{
		nativeSetAppResourcePath(strResPath);
	}

	public static void setAppTempPath(String strTempPath)
	{
		nativeSetAppTempPath(strTempPath);
	}

	public static void setDefaultFontSize(float size)
	{
		nativeSetDefaultFontSize(size);
	}

	public static void setGEAuthKeyUrl(String strUrl)
	{
		nativeSetGEAuthKeyUrl(strUrl);
	}

	public static void setSerialKey(Context context, String strLincence)
	{

		File fileCache = context.getDir("AppConfig", Context.MODE_PRIVATE);

		String strCache = fileCache.getAbsolutePath();
		nativeSetAppInnerConfigPath(strCache);

		nativeSetDeviceKey(LSJGlobeControl.getDeviceKey(context));

		nativeSetSerialKey(strLincence);

	}

	/**
	 * Extracts a zip from the app assets into strTargetPath, overwriting files of the same name,
	 * with a 1 MB copy buffer.
	 */
	public static void unZipAsset(Context context, final String strFileZipName, final String strTargetPath)
			throws IOException
	{

		final int BUFFER = 1024 * 1024;
		File f = new File(strTargetPath);
		if (!f.exists())
		{
			f.mkdirs();
		}

		InputStream fileInputStream = context.getAssets().open(strFileZipName);

		ZipInputStream inZip = new ZipInputStream(fileInputStream);
		ZipEntry zipEntry = inZip.getNextEntry();

		String szName = "";
		byte[] b = new byte[BUFFER];
		while (zipEntry != null)
		{
			szName = zipEntry.getName();
			if (!zipEntry.isDirectory())
			{
				// Entry names are joined to the target path as given. Directory entries use mkdir,
				// not mkdirs, so a file's parent directories must already exist or appear earlier
				// in the archive.
				File file = new File(strTargetPath + File.separator + szName);
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				while ((len = inZip.read(b)) > 0)
					out.write(b, 0, len);
				out.close();
			}
			else
			{
				File folder = new File(strTargetPath + File.separator + szName);
				folder.mkdir();
			}
			zipEntry = inZip.getNextEntry();
		}
		inZip.close();

	};

	/**
	 * Clears the touch history and double-click state; it is called when a scene is created and on
	 * pause and resume, so a gesture never continues across them.
	 */
	public void ResetAllParam()
	{
		m_fOldx1 = -1.0f;
		m_fOldy1 = -1.0f;
		m_fOldx2 = -1.0f;
		m_fOldy2 = -1.0f;

		m_firClickTime = 0;
		m_timeGap = 0;
		m_secClickTime = 0;

		m_bValidLButtonDown = false;
		m_fLastLDy1 = -1.0f;
	}

	public void ResetDoubleClickParam()
	{

		m_firClickTime = 0;
		m_timeGap = 0;
		m_secClickTime = 0;

		m_fLastLDx1 = -1;
		m_fLastLDy1 = -1;
	}

	/**
	 * Decides on each down whether it completes a double click. A pair counts when it is under 500
	 * ms and 50 px apart, tightened to 300 ms and 20 px while a globe action is active or there is
	 * no globe. Example: downs at t=0 and t=300 ms, 10 px apart, with no action and no recent zoom
	 * give a gap of 300 and return true.
	 */
	private boolean UpdateDoubleClick(float x, float y)
	{
		long defGap = 500;
		long defTwoPointDis = 50;

		if (null == mGlobe || mGlobe.getAction() != EnumAction3D.ActionNull)
		{
			defGap = 300;
			defTwoPointDis = 20;
		}

		if (m_firClickTime == 0)
		{
			m_firClickTime = System.currentTimeMillis();
			m_timeGap = 0;
		}
		else if (m_secClickTime == 0)
		{
			m_secClickTime = System.currentTimeMillis();
			m_timeGap = m_secClickTime - m_firClickTime;
		}

		// The distance is measured to the previous down point, because ProcessTouchEvent updates
		// m_fLastLDx1 only after this call.
		double disTwpoint = getDist(x, y, m_fLastLDx1, m_fLastLDy1);

		if (m_timeGap > 0 && m_timeGap < defGap)
		{
			// a zoom gesture just ended: not a double click
			if (System.currentTimeMillis() - m_timeScaleOrDClick < 600)
				return false;
			else
			{
				// Both times are cleared, so the next down starts a new pair whether or not this
				// one matched.
				m_firClickTime = 0;
				m_secClickTime = 0;
			}

			if ((m_fLastLDx1 >= 0 && x >= 0 && disTwpoint < defTwoPointDis))
				return true;
		}
		else if (m_timeGap >= defGap)
		{
			// Gap too long: the second down becomes the first of a new pair. Example: downs at 0
			// and 700 ms, then 900 ms, compare 900 with 700 for a 200 ms gap.
			m_firClickTime = m_secClickTime;
			m_secClickTime = 0;
		}
		return false;

	}

	public void clearAllCache()
	{
		nativeClearAllCache();
	}

	public void clearCache(EnumCacheType nType)
	{
		nativeClearCache(nType.getValue());
	}

	public void destroyScene()
	{
		// The pointer is zeroed after the native release so later native calls from this control
		// get 0 instead of the freed scene.
		nativeGlobeDone(mLsInnerObject);
		mLsInnerObject = 0;
		mGlobe = null;
	}

	/**
	 * JNI entry points. Those taking an inner pointer act on one control's scene, and the rest
	 * change settings shared by the whole process.
	 */
	private static native long nativeActivateLicense(String strName, String strDeviceKey, String strLicense);

	private static native void nativeButtonPitch(long innerPointer, boolean bUp);

	private static native void nativeButtonRoll(long innerPointer, boolean bLeft);

	private static native void nativeButtonZoom(long innerPointer, boolean bZoom);

	private static native void nativeClearAllCache();

	private static native void nativeClearCache(int type);

	private static native long nativeCreateGlobe(int nScreenMode);

	private static native void nativeDestroyWorkSpace();

	private static native void nativeDownLoadGeImageToCache(long innerPointer, String strSubdomains, int nMinLevel,
			int nMaxLevel, double leftLatitude, double leftLongitude, double rightLatitude, double rightLongitude);

	private static native void nativeDownLoadGeTerrainToCache(long innerPointer, String strSubdomains, int nMinLevel,
			int nMaxLevel, double leftLatitude, double leftLongitude, double rightLatitude, double rightLongitude);

	private static native void nativeFetchAppName(Context context);// jni interface

	private static native String nativeGetActivateLicUrl();

	private static native String nativeGetAppConfigPath();

	private static native String nativeGetAppInnerConfigPath();

	private static native int nativeGetLicLeftDays();

	private static native void nativeGlobeDone(long innerPointer);

	private static native boolean nativeGlobeRender(long innerPointer, boolean bCrude);

	private static native void nativeGlobeResize(long innerPointer, int nWidth, int nHeight);

	private static native void nativeInstallResource(AssetManager assets, long innerPointer, double fValue1,
			double fValue2, double fValue3);

	private static native boolean nativeIsLicExpired();// jni interface

	private static native boolean nativeIsLicValid();// jni interface

	private static native boolean nativeIsNewScene(long innerPointer);

	private static native void nativeSetActivateLicUrl(String strPath);

	private static native void nativeSetAppCachePath(String strPath);

	private static native void nativeSetAppConfigPath(String strConfigPath);

	private static native void nativeSetAppDataPath(String strPath);

	private static native void nativeSetAppFontDir(String fontDir);

	private static native void nativeSetAppFontPath(String strPath);

	private static native void nativeSetAppInnerConfigPath(String strConfigPath);// jni
																					// interface

	private static native void nativeSetAppResourcePath(String strPath);

	private static native void nativeSetAppTempPath(String strPath);// jni

	private static native void nativeSetCacheMaxSize(int type, float fSizeMB);

	private static native void nativeSetDefaultFontSize(float fDefaultSize);

	private static native void nativeSetDeviceKey(String strDeviceKey);// jni
																		// interface

	private static native void nativeSetGEAuthKeyUrl(String strPath);

	private static native void nativeSetMTPDataKey(String strUrl, String serialKey);

	private static native void nativeSetSerialKey(String strLincience);// jni
																		// interface

	public String getAssetsCacheFile(Context context, String fileName)
	{
		// Copies the named asset into the app cache directory, replacing any earlier copy. On an
		// IOException the trace is printed and the path is still returned, even though the file
		// may be missing or partial.
		File cacheFile = new File(context.getCacheDir(), fileName);
		try
		{
			InputStream inputStream = context.getAssets().open(fileName);
			try
			{
				FileOutputStream outputStream = new FileOutputStream(cacheFile);
				try
				{
					byte[] buf = new byte[1024];
					int len;
					while ((len = inputStream.read(buf)) > 0)
					{
						outputStream.write(buf, 0, len);
					}
				}
				finally
				{
					outputStream.close();
				}
			}
			finally
			{
				inputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return cacheFile.getAbsolutePath();
	}

	public String getDefaultWorkspacePath()
	{
		return m_strDefaultWorkspacePath;
	}

	public LSJGlobe getGlobe()
	{
		return mGlobe;
	}

	public long getSceneLongPressTime()
	{
		return m_timeLongPressGap;
	}

	/**
	 * Button-style navigation: each call sends one step of roll, pitch or zoom to the current
	 * scene.
	 */
	public void globeMove(boolean bLeft)
	{
		nativeButtonRoll(this.mLsInnerObject, bLeft);
	}

	public void globeTilt(boolean bUp)
	{
		nativeButtonPitch(this.mLsInnerObject, bUp);
	}

	public void globeZoom(boolean bZoom)
	{
		nativeButtonZoom(this.mLsInnerObject, bZoom);
	}

	boolean isInnerPointer(long innerPointer)
	{
		// Matches only while the scene exists, because destroyScene resets the pointer to 0.
		return mLsInnerObject == innerPointer;
	}

	public boolean isSceneLongPresseMoveEnable()
	{
		return isLongPressMoveEnable;
	}

	public void layerFlyToPosition(LSJLayer layer)
	{
		if (null == layer)
			return;

		// flyToBounts ignores empty bounds.
		LSJRect2d rect2d = layer.getLatLonBounds();
		flyToBounts(rect2d);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The orientation is read from the view's current resources rather than from newConfig; 0
		// is stored for landscape and 1 for portrait, and other values leave the previous type.
		Configuration configuration = this.getResources().getConfiguration();
		int current = configuration.orientation;

		switch (current)
		{
		case Configuration.ORIENTATION_LANDSCAPE:
			this.m_nScreenType = 0;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			this.m_nScreenType = 1;
			break;
		default:
			break;
		}
		super.onConfigurationChanged(newConfig);
	}

	public void onDestroy()
	{
		System.gc();
		System.runFinalization();

		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Draw requests render through the same path as the Handler loop.
		this.renderScene();
	}

	public void onPause()
	{
		this.ResetAllParam();
	}

	public void onResume()
	{
		this.ResetAllParam();
	};

	public void onRestart()
	{
	};

	public void onStart()
	{
	};

	public void onStop()
	{
	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// getX() with no index reads pointer 0. With two or more pointers, only the first two are
		// used, and -1 in x2 and y2 marks a one-finger event for ProcessTouchEvent.
		float x1 = event.getX();
		float y1 = event.getY();

		float x2 = -1;
		float y2 = -1;
		if (event.getPointerCount() > 1)
		{
			x1 = event.getX(0);
			y1 = event.getY(0);
			x2 = event.getX(1);
			y2 = event.getY(1);
		}

		// Every event is consumed, so parent views never receive touches from the globe.
		this.ProcessTouchEvent(event.getAction(), x1, y1, x2, y2);

		return true;
	}

	private void ProcessTouchEvent(int nMKFlags, float x1, float y1, float x2, float y2)
	{
		if (nMKFlags < 0)
			return;
		// Masking removes the pointer-index bits, so pointer down and up events for any finger
		// reach the same cases.
		final int action = nMKFlags & MotionEvent.ACTION_MASK;
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		{
			m_timeLongPressClick = System.currentTimeMillis();
			// A down that completes a double click is sent as a native double click instead of a
			// button down.
			if (UpdateDoubleClick(x1, y1))
			{

				nativeActionLDBClick(mLsInnerObject, x1, y1);
			}
			else
			{
				nativeActionLButtonDown(mLsInnerObject, x1, y1);
			}

			// long timer
			if (x2 < 0 || y2 < 0)
			{
				this.isMoved = false;
				Message msg = mHandler.obtainMessage(LONG_PRESS_MSG);
				mHandler.sendMessageDelayed(msg, this.m_timeLongPressGap);
			}

			m_fLastLDx1 = x1;
			m_fLastLDy1 = y1;

			m_bValidLButtonDown = true;
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			nativeActionLButtonUp(mLsInnerObject, x1, y1);
			m_bValidLButtonDown = false;

			long nCurrTime = System.currentTimeMillis();
			// A release counts as a long press when it comes more than m_timeLongPressGap after
			// the down, whether or not the timer was cancelled by movement.
			long nCellTime = nCurrTime - this.m_timeLongPressClick;
			this.m_timeLongPressClick = 0;

			boolean bLongPress = nCellTime > this.m_timeLongPressGap;
			if (bLongPress && null != iSceneLongPressUpEvent && null != mGlobe)
			{
				LSJPoint3d lpPoint3d = mGlobe.screenToScene((int) x1, (int) y1);
				iSceneLongPressUpEvent.onSceneLongPressUp(lpPoint3d, x1, y1);
			}

			if (false == this.isMoved)
			{
				this.isMoved = true;
				mHandler.removeMessages(LONG_PRESS_MSG);
			}
			// Clearing x1 and y1 makes the stored old positions -1, so the next two-finger move
			// only records positions instead of comparing against this gesture.
			x1 = -1;
			y1 = -1;
			break;
		}

		case MotionEvent.ACTION_MOVE:
		{
			if (x1 < 0 || y1 < 0)
				break;

			if (x2 < 0 || y2 < 0)
			{
				// One finger pans the scene only after a valid down; see m_bValidLButtonDown.
				if (m_bValidLButtonDown)
				{
					nativeActionMove(mLsInnerObject, AD_MK_LBUTTON, x1, y1);
				}
			}
			else if (this.m_fOldx1 >= 0 && this.m_fOldx2 >= 0)
			{
				double dlength1 = getDist(m_fOldx1, m_fOldy1, x1, y1);
				double dlength2 = getDist(m_fOldx2, m_fOldy2, x2, y2);

				// Finger spacing before and after this move; zoom uses their difference, and the
				// parallel tilt requires it to stay within 5 px.
				double d12Length = getDist(m_fOldx1, m_fOldy1, m_fOldx2, m_fOldy2);
				double d22Length = getDist(x1, y1, x2, y2);

				if (dlength2 < 0 || dlength1 < 0)
				{
					break;
				}

				float difX1 = Math.abs(x1 - m_fOldx1);
				float difY1 = Math.abs(y1 - m_fOldy1);
				float difX = Math.abs(x2 - m_fOldx2);
				float difY = Math.abs(y2 - m_fOldy2);

				float dy1 = y1 - m_fOldy1;
				float dy2 = y2 - m_fOldy2;

				final int nValidTiltDfY = 3;
				final int nValidTiltDfYCou = 5;

				// first finger nearly still, second finger moving
				if ((dlength1 < 3 && dlength2 > 10))
				{
					// Angle in degrees between the old and new finger-to-finger vectors, from the
					// dot product divided by both lengths.
					double cosX = (x2 - x1) * (m_fOldx2 - m_fOldx1) + (y2 - y1) * (m_fOldy2 - m_fOldy1);
					double cos = cosX / (d12Length * d22Length);
					cos = Math.acos(cos);
					cos = cos * 180 / Math.PI;

					final int ValidDF = 20;
					if (difX > ValidDF || (difX > difY && difY < 10) || difX > TOUCH_SLOP)
					{ // roll
						if (cos > 90.0)
						{
							if (this.mGlobe != null && mGlobe.isTouchRoamingEnable())
							{
								// Roll amount is the moving finger's leftward travel; for example,
								// x going from 300 to 280 gives +20.
								nativeActionRoll(mLsInnerObject, x1, y1, m_fOldx2 - x2);
							}
						}
						else if (cos == 90.0)
						{
							if (this.mGlobe != null && mGlobe.isTouchRoamingEnable())
							{
								nativeActionRoll(mLsInnerObject, x1, y1, m_fOldx2 - x2);
							}
						}
						else
						{
							if (this.mGlobe != null && mGlobe.isTouchRoamingEnable())
							{
								nativeActionRoll(mLsInnerObject, x1, y1, m_fOldx2 - x2);
							}
						}
					}
					else if (difY > difX && difY > 5)
					{ // tilt

						if (this.mGlobe != null && mGlobe.isTouchRoamingEnable())
						{
							// Tilt amount is the moving finger's downward travel, in pixels.
							nativeActionTilt(mLsInnerObject, x1, y1, y2 - m_fOldy2);
						}
					}

				}
				else if (((dlength1 > nValidTiltDfYCou && dlength2 > nValidTiltDfYCou) && difY1 > difX1 && difY > difX
						&& difY1 > nValidTiltDfY && difY > nValidTiltDfY && dy1 * dy2 > 0 && Math.abs(d12Length - d22Length) < 5))
				{ // both fingers moving vertically in the same direction: tilt
					// dy1/difY1 is the sign of the first finger's vertical move, scaled by the
					// smaller vertical move. Example: dy1 = -8 and dy2 = -6 give -6.
					if (this.mGlobe != null && mGlobe.isTouchRoamingEnable())
					{
						nativeActionTilt(mLsInnerObject, x1, y1, dy1 / difY1 * Math.min(difY1, difY));
					}
				}
				else if (dlength1 > 5 && dlength2 > 5)
				{
					if (this.mGlobe != null && mGlobe.isTouchRoamingEnable())
					{
						// Records the zoom time so that a tap made just after lifting from a pinch
						// is not taken as a double click.
						m_timeScaleOrDClick = System.currentTimeMillis();
						// Old spacing minus new: spreading fingers from 200 to 220 px gives -20,
						// and pinching in gives a positive value.
						nativeActionZoom(mLsInnerObject, (float) (d12Length - d22Length));
					}
				}
			}
			if (!isMoved)
			{
				// With long-press move enabled, drifting does not cancel the pending long press.
				if (this.isSceneLongPresseMoveEnable() == false)
				{
					if (Math.abs(m_fLastLDx1 - x1) > TOUCH_SLOP || Math.abs(m_fLastLDy1 - y1) > TOUCH_SLOP)
					{
						isMoved = true;
						mHandler.removeMessages(LONG_PRESS_MSG);
					}
				}

			}

			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
		{
			m_bValidLButtonDown = false;
			x2 = -1;
			y2 = -1;
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			// A second finger turns the touch into a multi-touch gesture, so any pending long
			// press is dropped.
			if (!isMoved)
			{
				isMoved = true;
				mHandler.removeMessages(LONG_PRESS_MSG);
			}

			break;
		}
		}

		// Stored after every action, including the -1 values set for up and pointer-up, which is
		// what the guards on the next move rely on.
		m_fOldx1 = x1;
		m_fOldy1 = y1;
		m_fOldx2 = x2;
		m_fOldy2 = y2;
	}

	public void setCacheMaxSize(EnumCacheType nType, float fMaxSize)
	{
		nativeSetCacheMaxSize(nType.getValue(), fMaxSize);
	}

	public void setDefaultWorkspacePath(String strWorkspacePath)
	{
		m_strDefaultWorkspacePath = strWorkspacePath;
	}

	public void setSceneLongPressTime(long time)
	{
		this.m_timeLongPressGap = time;
	}

	public void setSceneLongPresseMoveEnable(boolean flag)
	{
		this.isLongPressMoveEnable = flag;
	}

	public void stop()
	{
		// Sends a button-down at screen point (1,1) to the native scene.
		nativeActionLButtonDown(mLsInnerObject, 1, 1);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// The EGL context is made current before the native resize; the size is then kept in
		// m_nWidth and m_nHeight.
		this.eglMakeCurrent();
		resizeScene(w, h);
		m_nWidth = w;
		m_nHeight = h;

		super.surfaceChanged(holder, format, w, h);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The base surface setup runs before the native scene is built. The render loop starts
		// right after initScene, and the created listener fires only for a scene the native side
		// reports as new.
		super.surfaceCreated(holder);
		initScene();
		Message msg = mHandler.obtainMessage(INVALIDATE);

		mNextTime = SystemClock.uptimeMillis();
		mHandler.sendMessageAtTime(msg, mNextTime);
		if (null != iSurfaceCreatedEvent && this.isNewScene())
		{
			iSurfaceCreatedEvent.onSurfaceCreated();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The native scene is released before the surface goes away. The pointer is zeroed so
		// later calls do not use the freed object. The render loop stops here and starts again
		// in surfaceCreated.
		mHandler.removeMessages(INVALIDATE);
		destroyScene();
		super.surfaceDestroyed(holder);
	}

	public void terrainFlyToPosition(LSJTerrain terrain)
	{
		if (null == terrain)
			return;

		LSJRect2d rect2d = terrain.getLatLonBounds();
		flyToBounts(rect2d);
	}

	public void downLoadGeImageToCache(String strSubdomains, int nMinLevel, int nMaxLevel, LSJRect2d rect2d)
	{
		nativeDownLoadGeImageToCache(this.mLsInnerObject, strSubdomains, nMinLevel, nMaxLevel, rect2d.bottom,
				rect2d.left, rect2d.top, rect2d.right);
	}

	public void downLoadGeTerrainToCache(String strSubdomains, int nMinLevel, int nMaxLevel, LSJRect2d rect2d)
	{
		nativeDownLoadGeTerrainToCache(this.mLsInnerObject, strSubdomains, nMinLevel, nMaxLevel, rect2d.bottom,
				rect2d.left, rect2d.top, rect2d.right);
	}

	/**
	 * Flies to the centre of lat/lon bounds at an altitude in metres scaled from the longer side,
	 * at a fixed fly speed of 300000.
	 */
	private void flyToBounts(LSJRect2d rect2d)
	{
		if (!rect2d.isEmpty())
		{
			LSJPoint2d poin2d = rect2d.getCenter();

			// altitude from the longer side of the bounds
			double dAlt = Math.max(rect2d.getWidth(), rect2d.getHeight());
			// Degrees times pi times the equatorial radius over 360 is half the arc length of that
			// span at the equator. For example, 1 degree gives about 55660 m.
			dAlt = dAlt * Math.PI * 6378137 / 360;
			this.mGlobe.setFlyToPointSpeed(300000);
			this.mGlobe.flyToPosition(new LSJPoint3d(poin2d.x, poin2d.y, dAlt), EnumAltitudeMode.Absolute);

		}

	}

	/**
	 * Created with the default Handler constructor, so messages run on the looper of the thread
	 * that constructs the view, and rendering and long-press callbacks run there too.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == INVALIDATE)
			{
				LSJGlobeControl.this.renderScene();
				Message msg2 = this.obtainMessage(INVALIDATE);
				// After each frame the next one is queued 10 ms ahead, so the loop runs until
				// surfaceDestroyed removes INVALIDATE messages.
				mNextTime = SystemClock.uptimeMillis() + 10;
				this.sendMessageAtTime(msg2, mNextTime);
			}
			else if (msg.what == LONG_PRESS_MSG)
			{
				// fire the long press event
				nativeActionLongPress(mLsInnerObject, m_fLastLDx1, m_fLastLDy1);

				// The long-press point is converted to scene coordinates only when both a globe
				// and a listener exist; the native long-press action is sent either way.
				if (mGlobe != null && iSceneLongPressEvent != null)
				{
					LSJPoint3d lpPoint3d = mGlobe.screenToScene((int) m_fLastLDx1, (int) m_fLastLDy1);
					iSceneLongPressEvent.onSceneLongPress(lpPoint3d, m_fLastLDx1, m_fLastLDy1);
				}
			}
		}
	};

	private static native void nativeActionLButtonDown(long nInnerPointer, float x, float y);

	private static native void nativeActionLButtonUp(long nInnerPointer, float x, float y);

	private static native void nativeActionLDBClick(long nInnerPointer, float x, float y);

	private static native void nativeActionRButtonDown(long nInnerPointer, float x, float y);

	private static native void nativeActionRButtonUp(long nInnerPointer, float x, float y);

	private static native void nativeActionMove(long nInnerPointer, int flag, float x, float y);

	private static native void nativeActionTilt(long nInnerPointer, float x, float y, float kx);

	private static native void nativeActionTiltNearest(long nInnerPointer, float x, float y, float kx);

	private static native void nativeActionTiltEye(long nInnerPointer, float x, float y, float ky);

	private static native void nativeActionTiltCenter(long nInnerPointer, float ky);

	private static native void nativeActionRoll(long nInnerPointer, float x, float y, float kx);

	private static native void nativeActionRollCenter(long nInnerPointer, float kx);

	private static native void nativeActionZoom(long nInnerPointer, float kz);

	private static native void nativeActionLongPress(long nInnerPointer, float x, float y);

	private static native void nativeZoom(long nInnerPointer, float kz);

	private static native void nativeRollCenter(long nInnerPointer, float kx);

	private static native void nativeTiltCenter(long nInnerPointer, float ky);

}
