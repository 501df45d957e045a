/*
 * Wraps one native 3D globe scene behind a single long handle and forwards each public call to a
 * static native method, passing that handle first. Methods that return sub-objects (layers,
 * selected feature, analysis, rulers, terrains, data manager) turn the returned native handle into
 * a Java wrapper, and most of them return null when the handle is zero. Other wrappers such as
 * features, geometries, layers, polylines and camera states go the other way: their own handle is
 * read and passed to the native side. Camera flight, selection and hit testing, edit history,
 * measurement and rendering switches all keep their state natively, so this class holds no state
 * of its own beyond the handle.
 */
package com.SolneVia.Globe;

import android.graphics.Point;

public class LSJGlobe {
	/**
	 * Leaves the handle at zero, so every native call made through this instance receives 0 as the
	 * globe handle.
	 */
	public LSJGlobe() {
		mInnerObject = 0;
	}

	/**
	 * Stores the given native handle as-is; no zero check is made here, so a wrapper around 0 can
	 * be built this way too.
	 */
	protected LSJGlobe(long innerObject) {
		mInnerObject = innerObject;
	}

	/**
	 * Handle passed as the first argument of every native call in this class; the same field on
	 * LSJFeature, LSJGeometry, LSJLayer, LSJCameraState and LSJGeoPolyline3D is how those objects
	 * are handed to the native side below.
	 */
	protected long mInnerObject = 0;

	/**
	 * Each of these component getters returns a native renderer handle; the visibility methods
	 * further down fetch it again on every call instead of caching it.
	 */
	private native static long nativeGetUnderGroundFloor(long obj);

	private native static long nativeGetLatLonGrid(long obj);

	private native static long nativeGetScaler(long obj);

	private native static long nativeGetAtmosphere(long obj);

	private native static long nativeGetSkyBox(long obj);

	private native static long nativeGetStatusBar(long obj);

	private native static long nativeGetControlPanel(long obj);

	private native static long nativeGetLayers(long obj);

	private native static long nativeGetSpaceLayer(long obj);

	private native static long nativeGetMemoryLayer(long obj);

	private native static long nativeGetTerrains(long obj);

	/**
	 * Returns an untyped Object; sceneToScreen casts it to LSJPoint3d and keeps only its x and y.
	 */
	private native static Object nativeSceneToScreen(long obj, double x, double y,
			double z);

	private native static Object nativeScreenToScene(long obj, int x, int y);

	/**
	 * Returns the hit feature handle directly; no layer or hit position is reported by this
	 * variant.
	 */
	private native static long nativeHitTest(long obj, int x, int y, boolean pickLine, boolean pickPoint);
	/**
	 * The layer and pos objects are handed in and read back by the caller after the call, while
	 * the feature handle comes back as the return value.
	 */
	private native static long nativeHitTest1(long obj, int x, int y, Object layer, Object pos, boolean pickLine, boolean pickPoint, int toler);

	private native static boolean nativeConnectServer(long obj, String ip,
			int port, String userName, String password);

	/**
	 * Takes the same arguments as nativeConnectServer but yields an int, which connectServer2
	 * hands back unchanged.
	 */
	private native static int nativeConnectServer2(long obj, String ip, int port, String userName, String password);
	private native static boolean nativeOpenWorkSpace(long obj, String path);

	private native static void nativeFlyTo(long obj, double lon, double lat,
			double alt, double heading, double tilt, double roll, int my);

	private native static void nativeFlyToCameraState(long obj, long state);

	private native static void nativeJumpTo(long obj, double lon, double lat,
			double alt, double heading, double tilt, double roll, int my);

	private native static void nativeJumpToCameraState(long obj, long state);

	private native static void nativeJumpToFeature(long obj, long feature, double range);

	private native static void nativeJumpToGeometry(long obj, long geo, double range);

	private native static void nativeJumpToPosition(long obj, double x, double y, double z, int alt, double range);

	private native static void nativeStopFly(long obj);

	private native static void nativePauseFly(long obj);

	private native static void nativeContinueFly(long obj);

	private native static void nativeSetFlyToPointSpeed(long obj, double speed);

	private native static double nativeGetFlyToPointSpeed(long obj);

	private native static void nativeSetFlyAlongLineSpeed(long obj, double speed);

	private native static double nativeGetFlyAlongLineSpeed(long obj);

	private native static void nativeSetFlyAlongLineRotateSpeed(long obj, double speed);

	private native static double nativeGetFlyAlongLineRotateSpeed(long obj);

	private native static void nativeFlyToFeature(long obj, long feature,
			double heading, double pitch, double range);
	private native static void nativeFlyToFeature1(long obj, long feature);

	private native static void nativeFlyToGeometry(long obj, long geo,
			double heading, double pitch, double range);
	private native static void nativeFlyToGeometry1(long obj, long geo);

	private native static void nativeFlyToPosition(long obj, double x,
			double y, double z, int alt, double heading, double pitch,
			double range);
	private native static void nativeFlyToPosition1(long obj, double x, double y, double z,	int alt);

	private native static void nativeFlyToDestHeading(long obj, double heading);

	private native static void nativeFlyEyeAlongWithLine(long obj, long polyline);
	private native static void nativeFlyEyeAlongWithLine1(long obj, long polyline, 
			int speed, double a, double b, boolean loop, double c, boolean d);
	private native static void nativeFlyEyeAlongWithLine2(long obj, long polyline,
			double speed, double a, boolean loop, double b, boolean d);

	private native static void nativeFlyEyeAlongWithLine3(long obj, long polyline,
			double speed, double a, double b);
	private native static void nativeFlyAroundCenter(long obj, double speed, int type);
	private native static void nativeFlyAroundCenter1(long obj);

	private native static void nativeFlyAroundEye(long obj, double speed, int type);
	private native static void nativeFlyAroundEye1(long obj);
	private native static void nativeFlyAroundFeature(long obj, long feature, boolean isRepeat, double speed, int type);
	private native static void nativeFlyAroundGeometry(long obj, long geo, boolean isRepeat, double speed, int type);
	private native static void nativeFlyAroundPosition(long obj, double x, double y, double z, boolean isRepeat, double speed, int type);

	private native static void nativeRefresh(long obj);

	private native static void nativeFullExtent(long obj);

	private native static boolean nativeGetAntialiasing(long obj);

	private native static void nativeSetAntialiasing(long obj,
			boolean isAntialiasing);

	private native static void nativeSetAction(long obj, int nType);

	private native static int nativeGetAction(long obj);

	private native static void nativeSelDelete(long obj);

	private native static long nativeGetHudControlByName(long obj, String name);

	private native static void nativeAddHudControl(long obj, long control);

	private native static boolean nativeGetMarbleVisible(long obj);

	private native static void nativeSetMarbleVisible(long obj, boolean visible);

	private native static void nativeSetSelLevel(long obj, int nLevel);

	private native static int nativeGetSelLevel(long obj);

	private native static String nativeGetSceneAmbient(long obj);

	private native static void nativeSetSceneAmbient(long obj, String sVal);
	
	private native static long nativeGetSceneLight(long obj);

	private native static boolean nativeIsEntityBothFace(long obj);

	private native static void nativeSetEntityBothFace(long obj, boolean val);

	private native static String nativeGetUserBackgroundColor(long obj);

	private native static void nativeSetUserBackgroundColor(long obj, String sVal);

	private native static boolean nativeGetUserBackgroundColorValid(long obj);

	private native static void nativeSetUserBackgroundColorValid(long obj, boolean valid);

	private native static double nativeGetMaxUserBackgroundAlt(long obj);

	private native static void nativeSetMaxUserBackgroundAlt(long obj, double maxAlt);

	private native static double nativeGetMinUserBackgroundAlt(long obj);

	private native static void nativeSetMinUserBackgroundAlt(long obj, double minAlt);

	private native static float nativeGetMaxTilt(long obj);

	private native static void nativeSetMaxTilt(long obj, float tilt);

	private native static float nativeGetMinTilt(long obj);

	private native static void nativeSetMinTilt(long obj, float tilt);

	private native static float nativeGetGroundOpaque(long obj);

	private native static void nativeSetGroundOpaque(long obj, float fSize);

	private native static double nativeGetMaxDistance(long obj);

	private native static void nativeSetMaxDistance(long obj, double fDis);

	private native static double nativeGetMinDistance(long obj);

	private native static void nativeSetMinDistance(long obj, double fDis);

	private native static int nativeGetCameraMode(long obj);

	private native static void nativeSetCameraMode(long obj, int nMode);

	private native static long nativeGetCameraState(long obj);

	private native static void nativeSetCameraState(long obj, long no);

	private native static double nativeGetViewRange(long obj);

	/**
	 * Receives two Long objects that getSelectObject reads after the call as the feature and layer
	 * handles of the chosen selection entry.
	 */
	private native static void nativeGetSelectObject(long obj, int nIndex, Object rslt, Object pObj);

	private native static long nativeGetSelectedObject(long obj);

	private native static long nativeGetSelectedObjectLayer(long obj);

	private native static int nativeGetSelObjectCount(long obj);
	private native static boolean nativeHasSelNode(long obj);

	private native static void nativeClearSelection(long obj);

	private native static boolean nativeIsBothFaceRendered(long obj);

	private native static void nativeSetBothFaceRendered(long obj,
			boolean IsBothFaceRendered);

	private native static void nativeSetCurFlyID(long obj, int nid);

	private native static int nativeGetCurFlyID(long obj);
	
	private native static long nativeGetDataManager(long obj);

	private native static boolean nativeGetTouchRoamingEnable(long obj);

	private native static void nativeSetTouchRoamingEnable(long obj,
			boolean bEnable);

	private native static int nativeGetMinModelVisibleSize(long obj);

	private native static void nativeSetMinModelVisibleSize(long obj,
			int minBlockSize);

	private native static int nativeGetMinVectorVisibleSize(long obj);

	private native static void nativeSetMinVectorVisibleSize(long obj,
			int nVisbleSize);

	private native static boolean nativeGetTerrainUseLighting(long obj);

	private native static void nativeSetTerrainUseLighting(long obj,
			boolean isLighting);

	private native static boolean nativeGetModelUseLighting(long obj);

	private native static void nativeSetModelUseLighting(long obj,
			boolean isLighting);

	private native static double nativeGetTerrainExra(long obj);

	private native static void nativeSetTerrainExra(long obj, double exra);

	private native static boolean nativeGetUnderGroundLocked(long obj);

	private native static void nativeSetUnderGroundLocked(long obj,
			boolean bLocked);

	private native static boolean nativeGetUsingFBO(long obj);

	private native static void nativeSetUsingFBO(long obj, boolean usingFBO);

	private native static boolean nativeGetUsingVBO(long obj);

	private native static void nativeSetUsingVBO(long obj, boolean usingVBO);

	private native static long nativeAddPit(long obj, String name, long feature);
	private native static void nativeRemovePitByName(long obj, String name);
	private native static void nativeRemovePitByID(long obj, long id);
	private native static long nativeGetPitByName(long obj, String name);
	private native static long nativeGetPitByID(long obj, long id);
	private native static void nativeRemoveAllPits(long obj);
	private native static void nativeRemoveLastPit(long obj);


	private native static long nativeGetTrackPolylineTool(long obj);
	private native static long nativeGetTrackPolygonTool(long obj);
	private native static long nativeGetTrackRectTool(long obj);
	private native static long nativeGetTrackPolylineAnalysis(long obj);
	private native static void nativeClearLastTrackPolyline(long obj);
	private native static void nativeClearLastTrackPolygon(long obj);
	private native static void nativeRefreshAnalysis(long obj);
	private native static long nativeGetAnalysis3D(long obj);
	private native static void nativeClearAnalysis(long obj);
	private native static long nativeGetDistanceRuler(long obj);
	private native static long nativeGetHeightRuler(long obj);
	private native static long nativeGetAreaRuler(long obj);
	private native static void nativeClearMeasure(long obj);

	private native static void nativeSaveAsWorkSpace(long obj, String path);

	private native static long nativeGetDestLayerFeatureAdd(long obj);
	private native static void nativeSetDestLayerFeatureAdd1(long obj, long layer);
	private native static void nativeSetDestLayerFeatureAdd2(long obj, int index);
	private native static void nativeCancelDestLayerFeatureAdd(long obj);
	private native static boolean nativeGetEditSnapObject(long obj);
	private native static void nativeSetEditSnapObject(long obj, boolean bSnap);
	private native static void nativeSetNaviCompass(long obj, long align, float dx, float dy, float dw, float dh, boolean vis, boolean a);
	private native static boolean nativeAddToEditHistroy(long obj, long layer, long feature, int type);
	private native static void nativeUnDoEdit(long obj);
	private native static void nativeReDoEdit(long obj);

	private native static void nativeSetEditHistorySize(long obj, int size);
	private native static int nativeGetEditHistorySize(long obj);
	private native static double nativeGetPowerLineLinkVisibleDistance(long obj);
	private native static void nativeSetPowerLineLinkVisibleDistance(long obj, double dis);
	private native static double nativeGetPowerLineNodeVisibleDistance(long obj);
	private native static void nativeSetPowerLineNodeVisibleDistance(long obj, double dis);

	private native static void nativeSetBkImage(long obj, String image);

	/**
	 * Returns an untyped Object; getSelNodePos casts it to LSJPoint3d when it is not null.
	 */
	private native static Object nativeGetSelNodePos(long obj);

	/**
	 * Reads one selection entry by index and wraps its feature and layer handles; the result
	 * carries no hit position.
	 */
	public LSJSelObjResult getSelectObject(int nIndex){
        Long featureHandle = new Long(0);
        Long layerHandle = new Long(0);
		// The two Long objects start at zero and are handed to the native side, then compared to
		// zero after it returns.
		nativeGetSelectObject(mInnerObject, nIndex, featureHandle, layerHandle);
        // Null only when both handles read zero; if just one is zero the result is still built,
        // holding that zero handle.
        if (featureHandle == 0 && layerHandle == 0)
            return null;
		// The third argument is null because this lookup has no picked position, unlike hitTest
		// with a tolerance.
		return new LSJSelObjResult(featureHandle, layerHandle, null);
	}

	/**
	 * Picks at screen pixel (x, y) with a tolerance and, on a hit, returns the feature together
	 * with its layer and the picked 3D position.
	 */
	public LSJSelObjResult hitTest(int x, int y, boolean pickLine, boolean pickPoint, int toler) {
        Long layerHandle = new Long(0);
        LSJPoint3d pos = new LSJPoint3d();
		// Only the returned feature handle decides success; layerHandle and pos are filled on the
		// native side and are not checked here.
		long featureHandle = nativeHitTest1(mInnerObject, x, y, layerHandle, pos, pickLine, pickPoint, toler);
        // A zero feature handle means nothing was picked, and the filled layer and position are
        // then thrown away.
        if (featureHandle != 0) {
			return new LSJSelObjResult(featureHandle, layerHandle, pos);
        }
		return null;
	}

	/**
	 * The wrapper is built with false as its second argument, the same flag used by the other
	 * feature-returning method here, hitTest without tolerance.
	 */
	public LSJFeature getSelectedObject() {
		long f = nativeGetSelectedObject(mInnerObject);
		if (f != 0) {
			return new LSJFeature(f, false);
		}
		return null;
	}

	public LSJLayer getSelectedObjectLayer() {
		long layer = nativeGetSelectedObjectLayer(mInnerObject);
		if (layer != 0)
			return new LSJLayer(layer);
		return null;
	}

	// sets the background image through nativeSetBkImage
	public void getSelectedObjectLayer(String image) {
		// The image string reaches the native side unchanged; null or empty values are not
		// filtered on this side.
		nativeSetBkImage(mInnerObject, image);
	}

	/**
	 * Like the other layer getters here, a zero handle from the native side becomes null rather
	 * than a wrapper around 0.
	 */
	public LSJLayer getMemoryLayer() {
		long layer = nativeGetMemoryLayer(mInnerObject);
		if (layer != 0)
			return new LSJLayer(layer);
		return null;
	}

	public LSJLayers getLayers() {
		long layers = nativeGetLayers(mInnerObject);
		if (layers != 0)
			return new LSJLayers(layers);
		return null;
	}

	public LSJ3DAnalysis getAnalysis3D() {
		long alys = nativeGetAnalysis3D(mInnerObject);
		if (alys != 0)
			return new LSJ3DAnalysis(alys);
		return null;
	}

	/**
	 * Both analysis calls act only on the native side; no Java wrapper from getAnalysis3D is
	 * touched or invalidated here.
	 */
	public void refreshAnalysis() {
		nativeRefreshAnalysis(mInnerObject);
	}

	public void clearAnalysis() {
		nativeClearAnalysis(mInnerObject);
	}

	public LSJLayer getSpaceLayer() {
		long layer = nativeGetSpaceLayer(mInnerObject);
		if (layer != 0)
			return new LSJLayer(layer);
		return null;
	}

	/**
	 * Clears the native selection, so getSelObjectCount, getSelectedObject and getSelectObject
	 * read the emptied state afterwards.
	 */
	public void clearSelection() {
		nativeClearSelection(mInnerObject);
	}

	public boolean isBothFaceRendered() {
		return nativeIsBothFaceRendered(mInnerObject);
	}

	public void setBothFaceRendered(boolean isBothFaceRendered) {
		nativeSetBothFaceRendered(mInnerObject, isBothFaceRendered);
	}

	public void setCurFlyID(int nid) {
		nativeSetCurFlyID(mInnerObject, nid);
	}

	public int getCurFlyID() {
		return nativeGetCurFlyID(mInnerObject);
	}

	public LSJDataManager getDataManager() {
		long manager = nativeGetDataManager(mInnerObject);
		if (manager != 0)
			return new LSJDataManager(manager);
		return null;
	}

	/**
	 * Unlike the other getters, the handle is not checked for zero, so a wrapper is always
	 * returned.
	 */
	public LSJCameraState getCameraState() {
		long cs = nativeGetCameraState(mInnerObject);
        // The wrapper must be built before the next line, because LSJUtility.destroyCameraState is
        // then called on the same handle cs.
        LSJCameraState rslt = new LSJCameraState(cs, true);
        LSJUtility.destroyCameraState(cs);
        return rslt;
	}

	/**
	 * A null camera state is ignored silently instead of raising an error.
	 */
	public void setCameraState(LSJCameraState cs) {
		if (cs != null)
			nativeSetCameraState(mInnerObject, cs.mInnerObject);
	}

	/**
	 * Each setter fetches the component handle fresh and lets LSJUtility switch its visibility;
	 * the matching getters below read it back the same way.
	 */
	public void setUnderGroundFloorVisible(boolean bVisible) {
		LSJUtility.setRendererVisible(nativeGetUnderGroundFloor(mInnerObject), bVisible);
	}

	public void setLatLonGridVisible(boolean bVivible) {
		LSJUtility.setRendererVisible(nativeGetLatLonGrid(mInnerObject), bVivible);
	}

	public void setScalerVisible(boolean bVisible) {
		LSJUtility.setRendererVisible(nativeGetScaler(mInnerObject), bVisible);
	}

	public void setAtmosphereVisible(boolean bVisible) {
		LSJUtility.setRendererVisible(nativeGetAtmosphere(mInnerObject), bVisible);
	}

	public void setSkyBoxVisible(boolean bVisible) {
		LSJUtility.setRendererVisible(nativeGetSkyBox(mInnerObject), bVisible);
	}

	public void setStatusBarVisible(boolean bVisible) {
		LSJUtility.setRendererVisible(nativeGetStatusBar(mInnerObject), bVisible);
	}

	public void setControlPanelVisible(boolean bVisible) {
		LSJUtility.setRendererVisible(nativeGetControlPanel(mInnerObject), bVisible);
	}

	/**
	 * Reads the current visibility from the same component handle that the setter above changes.
	 */
	public boolean isUnderGroundFloorVisible() {
		return LSJUtility.getRendererVisible(nativeGetUnderGroundFloor(mInnerObject));
	}

	public boolean isLatLonGridVisible() {
		return LSJUtility.getRendererVisible(nativeGetLatLonGrid(mInnerObject));
	}

	public boolean isScalerVisible() {
		return LSJUtility.getRendererVisible(nativeGetScaler(mInnerObject));
	}

	public boolean isAtmosphereVisible() {
		return LSJUtility.getRendererVisible(nativeGetAtmosphere(mInnerObject));
	}

	public boolean isSkyBoxVisible() {
		return LSJUtility.getRendererVisible(nativeGetSkyBox(mInnerObject));
	}

	public boolean isStatusBarVisible() {
		return LSJUtility.getRendererVisible(nativeGetStatusBar(mInnerObject));
	}

	public boolean isControlPanelVisible() {
		return LSJUtility.getRendererVisible(nativeGetControlPanel(mInnerObject));
	}

	public boolean isEntityBothFace() {
		return nativeIsEntityBothFace(mInnerObject);
	}

	public void setEntityBothFace(boolean val) {
		nativeSetEntityBothFace(mInnerObject, val);
	}

	/**
	 * The color travels as a string in both directions; no parsing or validation of it happens on
	 * this side.
	 */
	public String getUserBackgroundColor() {
		return nativeGetUserBackgroundColor(mInnerObject);
	}

	public void setUserBackgroundColor(String sVal) {
		nativeSetUserBackgroundColor(mInnerObject, sVal);
	}

	/**
	 * Separate flag from the color value itself, set and read through its own native pair.
	 */
	public boolean isUserBackgroundColorValid() {
		return nativeGetUserBackgroundColorValid(mInnerObject);
	}

	public void setUserBackgroundColorValid(boolean valid) {
		nativeSetUserBackgroundColorValid(mInnerObject, valid);
	}

	/**
	 * The minimum and maximum background altitudes are set independently; nothing here checks that
	 * the minimum stays at or below the maximum.
	 */
	public double getMaxUserBackgroundAlt() {
		return nativeGetMaxUserBackgroundAlt(mInnerObject);
	}
	public void setMaxUserBackgroundAlt(double maxAlt) {
		nativeSetMaxUserBackgroundAlt(mInnerObject, maxAlt);
	}
	public double getMinUserBackgroundAlt() {
		return nativeGetMinUserBackgroundAlt(mInnerObject);
	}
	public void setMinUserBackgroundAlt(double minAlt) {
		nativeSetMinUserBackgroundAlt(mInnerObject, minAlt);
	}

	/**
	 * As with the altitudes, minimum and maximum tilt are stored by separate calls with no
	 * ordering check on this side.
	 */
	public float getMaxTilt() {
		return nativeGetMaxTilt(mInnerObject);
	}
	public void setMaxTilt(float tilt) {
		nativeSetMaxTilt(mInnerObject, tilt);
	}
	public float getMinTilt() {
		return nativeGetMinTilt(mInnerObject);
	}
	public void setMinTilt(float tilt) {
		nativeSetMinTilt(mInnerObject, tilt);
	}

	public float getGroundOpaque() {
		return nativeGetGroundOpaque(mInnerObject);
	}

	public void setGroundOpaque(float fSize) {
		nativeSetGroundOpaque(mInnerObject, fSize);
	}

	/**
	 * Minimum and maximum camera distance are likewise independent setters with no range check in
	 * Java.
	 */
	public double getMaxDistance() {
		return nativeGetMaxDistance(mInnerObject);
	}

	public void setMaxDistance(double fDis) {
		nativeSetMaxDistance(mInnerObject, fDis);
	}

	public double getMinDistance() {
		return nativeGetMinDistance(mInnerObject);
	}

	public void setMinDistance(double fDis) {
		nativeSetMinDistance(mInnerObject, fDis);
	}

	public double getViewRange() {
		return nativeGetViewRange(mInnerObject);
	}

	/**
	 * The native int is converted through EnumCameraMode.valueOf(int); how an unknown value maps
	 * is decided by that enum.
	 */
	public EnumCameraMode getCameraMode() {
		return EnumCameraMode.valueOf(nativeGetCameraMode(mInnerObject));
	}

	/**
	 * mode must not be null, since getValue is called on it before the native call.
	 */
	public void setCameraMode(EnumCameraMode mode) {
		nativeSetCameraMode(mInnerObject, mode.getValue());
	}

	/**
	 * Same int-to-enum round trip as the camera mode, through EnumAction3D.
	 */
	public EnumAction3D getAction() {
		return EnumAction3D.valueOf(nativeGetAction(mInnerObject));
	}

	public void setAction(EnumAction3D action) {
		nativeSetAction(mInnerObject, action.getValue());
	}

	public String getSceneAmbient() {
		return nativeGetSceneAmbient(mInnerObject);
	}

	public void setSceneAmbient(String sVal) {
		nativeSetSceneAmbient(mInnerObject, sVal);
	}

	public int getSelLevel() {
		return nativeGetSelLevel(mInnerObject);
	}

	public void setSelLevel(int nLevel) {
		nativeSetSelLevel(mInnerObject, nLevel);
	}

	public int getSelObjectCount() {
		return nativeGetSelObjectCount(mInnerObject);
	}

	public boolean hasSelNode() {
		return nativeHasSelNode(mInnerObject);
	}

	/**
	 * Null from the native side is passed through as null; any other result is cast to LSJPoint3d.
	 */
	public LSJPoint3d getSelNodePos() {
		Object pos = nativeGetSelNodePos(mInnerObject);
        if (pos != null)
		    return (LSJPoint3d)pos;
        return null;
	}

	/**
	 * The boolean result comes straight from the native open call; the path is not checked here.
	 */
	public boolean openWorkSpace(String path) {
		return nativeOpenWorkSpace(mInnerObject, path);
	}

	/**
	 * Null when the native side returns null; otherwise the returned object is cast to LSJPoint3d.
	 */
	public LSJPoint3d screenToScene(int x, int y) {
		Object point = nativeScreenToScene(mInnerObject, x, y);
		if (point != null) {
			return (LSJPoint3d) point;
		}
		return null;
	}

	/**
	 * pos must be non-null, since its x and y are read before delegating.
	 */
	public LSJPoint3d screenToScene(Point pos) {
		return screenToScene(pos.x,pos.y);
	}

	/**
	 * The scene point is converted natively, then x and y are cast to int, which truncates toward
	 * zero: a result of (120.9, 45.2) becomes Point(120, 45), and -0.5 becomes 0. The z of the
	 * result is dropped.
	 */
	public Point sceneToScreen(double x, double y, double z) {
		Object point = nativeSceneToScreen(mInnerObject, x, y, z);
		if (point != null) {
			LSJPoint3d to = (LSJPoint3d) point;
			return new Point((int) to.x, (int) to.y);
		}
		return null;
	}

	/**
	 * pos must be non-null; its three coordinates are unpacked into the double overload.
	 */
	public Point sceneToScreen(LSJPoint3d pos) {
		return sceneToScreen(pos.x,pos.y,pos.z);
	}

	/**
	 * Simpler pick without a tolerance; only the feature is returned, with no layer or position,
	 * and zero yields null.
	 */
	public LSJFeature hitTest(int x, int y, boolean pickLine,boolean pickPoint) {
		long feature = nativeHitTest(mInnerObject, x, y, pickLine, pickPoint);
		if (feature != 0)
			return new LSJFeature(feature, false);
		return null;
	}

	/**
	 * Returns the native boolean unchanged; connectServer2 below takes the same arguments but
	 * gives an int result.
	 */
	public boolean connectServer(String ip, int port,
			String userName, String password) {
		return nativeConnectServer(mInnerObject, ip, port, userName, password);
	}

	public int connectServer2(String ip, int port, String userName, String password) {
		return nativeConnectServer2(mInnerObject,ip,port,userName,password);
	}

	/**
	 * mode must be non-null, since its int value is sent along with position and orientation.
	 */
	public void FlyTo(double lon, double lat, double alt, double heading,
			double tilt, double roll, EnumAltitudeMode mode) {
		nativeFlyTo(mInnerObject, lon, lat, alt, heading, tilt, roll,
				mode.getValue());
	}

	/**
	 * A null camera state is ignored; otherwise its handle is passed across directly.
	 */
	public void flyToCameraState(LSJCameraState cs) {
		if (cs != null)
			nativeFlyToCameraState(mInnerObject, cs.mInnerObject);
	}

	/**
	 * Takes the same arguments as FlyTo; mode must be non-null for the same reason.
	 */
	public void JumpTo(double lon, double lat, double alt, double heading,
			double tilt, double roll, EnumAltitudeMode mode) {
		nativeJumpTo(mInnerObject, lon, lat, alt, heading, tilt, roll,
				mode.getValue());
	}

	public void jumpToCameraState(LSJCameraState cs) {
		if (cs != null)
			nativeJumpToCameraState(mInnerObject, cs.mInnerObject);
	}

	/**
	 * Null feature or geometry arguments are skipped silently by this method and jumpToGeometry
	 * below.
	 */
	public void jumpToFeature(LSJFeature feature, double range) {
		if (feature != null)
			nativeJumpToFeature(mInnerObject, feature.mInnerObject, range);
	}

	public void jumpToGeometry(LSJGeometry geometry, double range) {
		if (geometry != null)
			nativeJumpToGeometry(mInnerObject, geometry.mInnerObject, range);
	}

	/**
	 * Only pos is null-checked; a null mode with a non-null pos fails on getValue.
	 */
	public void jumpToPosition(LSJPoint3d pos, EnumAltitudeMode mode, double range) {
		if (pos != null)
			nativeJumpToPosition(mInnerObject, pos.x, pos.y, pos.z,
					mode.getValue(), range);
	}

	/**
	 * Stop, pause and continue keep no state in Java; each only signals the native flight
	 * controller.
	 */
	public void stopFly() {
		nativeStopFly(mInnerObject);
	}

	public void pauseFly() {
		nativePauseFly(mInnerObject);
	}

	public void continueFly() {
		nativeContinueFly(mInnerObject);
	}

	/**
	 * The three speed pairs each store and read back a single native value, with no range check on
	 * this side.
	 */
	public void setFlyToPointSpeed(double speed) {
		nativeSetFlyToPointSpeed(mInnerObject, speed);
	}

	public double getFlyToPointSpeed() {
		return nativeGetFlyToPointSpeed(mInnerObject);
	}

	public void setFlyAlongLineSpeed(double speed) {
		nativeSetFlyAlongLineSpeed(mInnerObject, speed);
	}

	public double getFlyAlongLineSpeed() {
		return nativeGetFlyAlongLineSpeed(mInnerObject);
	}

	public void setFlyAlongLineRotateSpeed(double speed) {
		nativeSetFlyAlongLineRotateSpeed(mInnerObject, speed);
	}

	public double getFlyAlongLineRotateSpeed() {
		return nativeGetFlyAlongLineRotateSpeed(mInnerObject);
	}

	/**
	 * Each flyToFeature and flyToGeometry overload skips null targets; the short forms call a
	 * separate native entry that takes no view parameters.
	 */
	public void flyToFeature(LSJFeature feature, double range,
			double heading, double tilt) {
		if (feature != null)
			nativeFlyToFeature(mInnerObject, feature.mInnerObject,
					range, heading, tilt);
	}
	public void flyToFeature(LSJFeature feature) {
		if (feature != null)
			nativeFlyToFeature1(mInnerObject, feature.mInnerObject);
	}

	public void flyToGeometry(LSJGeometry geometry, double range,
			double heading, double tilt) {
		if (geometry != null)
			nativeFlyToGeometry(mInnerObject, geometry.mInnerObject, range,
					heading, tilt);
	}
	public void flyToGeometry(LSJGeometry geometry) {
		if (geometry != null)
			nativeFlyToGeometry1(mInnerObject, geometry.mInnerObject);
	}

	/**
	 * Only pos is null-checked; mode must be non-null because getValue is called on it.
	 */
	public void flyToPosition(LSJPoint3d pos, EnumAltitudeMode mode,
			double range, double heading, double tilt) {
		if (pos != null)
			nativeFlyToPosition(mInnerObject, pos.x, pos.y, pos.z,
					mode.getValue(), range, heading, tilt);
	}
	public void flyToPosition(LSJPoint3d pos, EnumAltitudeMode mode) {
		if (pos != null)
			nativeFlyToPosition1(mInnerObject, pos.x, pos.y, pos.z, mode.getValue());
	}

	/**
	 * Forwards the heading value unchanged to the native side.
	 */
	public void FlyToDestHeading(double val) {
		nativeFlyToDestHeading(mInnerObject, val);
	}

	/**
	 * The four flyEyeAlongWithLine overloads each map to a different native entry point and skip a
	 * null line; the others pass their extra arguments through in their declared order.
	 */
	public void flyEyeAlongWithLine(LSJGeoPolyline3D line)
    {
		if (line != null)
			nativeFlyEyeAlongWithLine(mInnerObject, line.mInnerObject);
    }
	public void flyEyeAlongWithLine(LSJGeoPolyline3D line,
			int startAdd, double defaultRotateSpeed,  double upAngle, boolean HeadPointUp, double RotateSpeed, boolean speedControlable)
    {
		if (line != null)
			nativeFlyEyeAlongWithLine1(mInnerObject, line.mInnerObject,
					startAdd, defaultRotateSpeed, upAngle, HeadPointUp, RotateSpeed, speedControlable);
    }
	public void flyEyeAlongWithLine(LSJGeoPolyline3D line,
			double defaultRotateSpeed, double upAngle, boolean HeadPointUp, double RotateSpeed, boolean speedControlable)
    {
		if (line != null)
			nativeFlyEyeAlongWithLine2(mInnerObject, line.mInnerObject, defaultRotateSpeed,
					upAngle, HeadPointUp, RotateSpeed, speedControlable);
    }
	public void flyEyeAlongWithLine(LSJGeoPolyline3D line,
			double defaultRotateSpeed, double upAngle,  double RotateSpeed)
    {
		if (line != null)
			nativeFlyEyeAlongWithLine3(mInnerObject, line.mInnerObject,
					defaultRotateSpeed, upAngle, RotateSpeed);
    }
	/**
	 * type must be non-null, since its int value is read before the call; the no-argument form
	 * below uses a separate native entry.
	 */
	public void flyAroundCenter(double speed, EnumFlyRepeatValueType type)
	{
		nativeFlyAroundCenter(mInnerObject, speed, type.getValue());
	}
	public void flyAroundCenter()
	{
		nativeFlyAroundCenter1(mInnerObject);
	}
	public void flyAroundEye(double speed, EnumFlyRepeatValueType type)
	{
		nativeFlyAroundEye(mInnerObject, speed, type.getValue());
	}
	public void flyAroundEye()
	{
		nativeFlyAroundEye1(mInnerObject);
	}
	/**
	 * The feature, geometry and position variants skip a null target but still require a non-null
	 * type.
	 */
	public void flyAroundFeature(LSJFeature feature, boolean isRepeat, double speed, EnumFlyRepeatValueType type)
	{
		if(feature!=null)
		nativeFlyAroundFeature(mInnerObject, feature.mInnerObject, isRepeat, speed, type.getValue());
	}
	public void flyAroundGeometry(LSJGeometry geo, boolean isRepeat, double speed, EnumFlyRepeatValueType type)
	{
		if(geo!=null)
		nativeFlyAroundGeometry(mInnerObject, geo.mInnerObject, isRepeat, speed, type.getValue());
	}
	/**
	 * The position is unpacked into its x, y and z coordinates before the native call.
	 */
	public void flyAroundPosition(LSJPoint3d pos, boolean isRepeat, double speed, EnumFlyRepeatValueType type)
	{
		if(pos!=null)
		nativeFlyAroundPosition(mInnerObject, pos.x, pos.y, pos.z, isRepeat, speed, type.getValue());
	}

	/**
	 * Both calls act only on the native scene and return nothing to check.
	 */
	public void refresh() {
		nativeRefresh(mInnerObject);
	}

	public void fullExtent() {
		nativeFullExtent(mInnerObject);
	}

	public boolean isAntialiasing() {
		return nativeGetAntialiasing(mInnerObject);
	}

	public void setAntialiasing(boolean isAntialiasing) {
		nativeSetAntialiasing(mInnerObject, isAntialiasing);
	}
	/**
	 * Acts on whatever the native side currently holds as selected; no Java-side selection is
	 * consulted.
	 */
	public void selDelete() {
		nativeSelDelete(mInnerObject);
	}

	public void setMarbleVisible(boolean visible) {
		nativeSetMarbleVisible(mInnerObject, visible);
	}

	public boolean isMarbleVisible() {
		return nativeGetMarbleVisible(mInnerObject);
	}

	public boolean isTerrainUseLighting() {
		return nativeGetTerrainUseLighting(mInnerObject);
	}

	public void setTerrainUseLighting(boolean isLighting) {
		nativeSetTerrainUseLighting(mInnerObject, isLighting);
	}

	public boolean isModelUseLighting() {
		return nativeGetModelUseLighting(mInnerObject);
	}

	public void setModelUseLighting(boolean isLighting) {
		nativeSetModelUseLighting(mInnerObject, isLighting);
	}

	/**
	 * Passes the value straight through in both directions; no range is enforced here.
	 */
	public double getTerrainExra() {
		return nativeGetTerrainExra(mInnerObject);
	}

	public void setTerrainExra(double exra) {
		nativeSetTerrainExra(mInnerObject, exra);
	}

	public boolean isUnderGroundLocked() {
		return nativeGetUnderGroundLocked(mInnerObject);
	}

	public void setUnderGroundLocked(boolean bLocked) {
		nativeSetUnderGroundLocked(mInnerObject, bLocked);
	}

	/**
	 * The FBO and VBO switches are plain native getter and setter pairs with no Java-side state.
	 */
	public boolean isUsingFBO() {
		return nativeGetUsingFBO(mInnerObject);
	}

	public void setUsingFBO(boolean usingFBO) {
		nativeSetUsingFBO(mInnerObject, usingFBO);
	}

	public boolean isUsingVBO() {
		return nativeGetUsingVBO(mInnerObject);
	}

	public void setUsingVBO(boolean usingVBO) {
		nativeSetUsingVBO(mInnerObject, usingVBO);
	}

	public boolean isTouchRoamingEnable() {
		return nativeGetTouchRoamingEnable(mInnerObject);
	}

	public void setTouchRoamingEnable(boolean bEnable) {
		nativeSetTouchRoamingEnable(mInnerObject, bEnable);
	}

	/**
	 * Both minimum visible sizes are ints passed to and from the native side without validation.
	 */
	public int getMinModelVisibleSize() {
		return nativeGetMinModelVisibleSize(mInnerObject);
	}

	public void setMinModelVisibleSize(int minBlockSize) {
		nativeSetMinModelVisibleSize(mInnerObject, minBlockSize);
	}

	public int getMinVectorVisibleSize() {
		return nativeGetMinVectorVisibleSize(mInnerObject);
	}

	public void setMinVectorVisibleSize(int minVisibleSize) {
		nativeSetMinVectorVisibleSize(mInnerObject, minVisibleSize);
	}

	/**
	 * Zero becomes null, so callers must handle the case where no destination layer is set.
	 */
	public LSJLayer getDestLayerFeatureAdd()
	{
		long obj = nativeGetDestLayerFeatureAdd(mInnerObject);
		if (obj != 0)
			return new LSJLayer(obj);
		return null;
	}

	/**
	 * layer must be non-null, since its handle is read with no null check, unlike most setters
	 * here.
	 */
	public void SetDestLayerFeatureAdd(LSJLayer name)
	{
		nativeSetDestLayerFeatureAdd1(mInnerObject, name.mInnerObject);
	}

	/**
	 * The int is passed through unchanged to a separate native entry from the layer overload.
	 */
	public void SetDestLayerFeatureAdd(int type)
	{
		nativeSetDestLayerFeatureAdd2(mInnerObject, type);
	}

	public void CancelDestLayerFeatureAdd() {
		nativeCancelDestLayerFeatureAdd(mInnerObject);
	}

	public boolean isEditSnapObject() {
		return nativeGetEditSnapObject(mInnerObject);
	}

	public void setEditSnapObject(boolean bVal) {
		nativeSetEditSnapObject(mInnerObject, bVal);
	}

	/**
	 * align must be non-null; its value and the four float sizes are passed through together with
	 * both flags.
	 */
	public void SetNaviCompass(EnumAlign align, float dx, float dy, float dw, float dh, boolean vis, boolean a)
	{
		nativeSetNaviCompass(mInnerObject, align.getValue(), dx, dy, dw, dh, vis, a);
	}

	/**
	 * Skipped when layer or feature is null or when type is EnumEditType.None; the native boolean
	 * result is discarded.
	 */
	public void addToEditHistroy(LSJLayer layer, LSJFeature feature, EnumEditType type){
		if(layer!=null&&feature!=null&&type!=EnumEditType.None)
		nativeAddToEditHistroy(mInnerObject, layer.mInnerObject, feature.mInnerObject, type.getValue());
	}
	/**
	 * Undo and redo walk the native edit history that addToEditHistroy fills.
	 */
	public void unDoEdit(){
		nativeUnDoEdit(mInnerObject);
	}
	public void reDoEdit(){
		nativeReDoEdit(mInnerObject);
	}
	/**
	 * The size is passed unchecked; its effect on entries already stored is decided natively.
	 */
	public void setEditHistorySize(int size){
		nativeSetEditHistorySize(mInnerObject, size);
	}
	public int getEditHistorySize(){
		return nativeGetEditHistorySize(mInnerObject);
	}

	/**
	 * Returns nothing, so a failed save cannot be detected through this method.
	 */
	public void saveAsWorkSpace(String path) {
		nativeSaveAsWorkSpace(mInnerObject, path);
	}

	/**
	 * Each ruler getter wraps a nonzero handle with false as the second constructor argument and
	 * returns null for zero.
	 */
	public LSJDistanceRuler getDistanceRuler(){
		long dr = nativeGetDistanceRuler(mInnerObject);
		if(dr!=0)
			return new LSJDistanceRuler(dr, false);
		return null;
	}
	public LSJHeightRuler getHeightRuler(){
		long hr= nativeGetHeightRuler(mInnerObject);
		if(hr!=0)
			return new LSJHeightRuler(hr, false);
		return null;
	}
	public LSJAreaRuler getAreaRuler(){
		long ar= nativeGetAreaRuler(mInnerObject);
		if(ar!=0)
			return new LSJAreaRuler(ar, false);
		return null;
	}
	/**
	 * Clears the measurement on the native side; ruler wrappers obtained earlier are not touched
	 * here.
	 */
	public void clearMeasure(){
		nativeClearMeasure(mInnerObject);
	}
	/**
	 * Zero becomes null, matching the other sub-object getters.
	 */
	public LSJTerrains getTerrains() {
		long terrain = nativeGetTerrains(mInnerObject);
		if(terrain != 0)
		    return new LSJTerrains(terrain);
		return null;
	}

	/**
	 * The link and node visible distances are independent native values with no checks on this
	 * side.
	 */
	public double getPowerLineLinkVisibleDistance() {
		return nativeGetPowerLineLinkVisibleDistance(mInnerObject);
	}
	public void setPowerLineLinkVisibleDistance(double dis) {
		nativeSetPowerLineLinkVisibleDistance(mInnerObject, dis);
	}
	public double getPowerLineNodeVisibleDistance() {
		return nativeGetPowerLineNodeVisibleDistance(mInnerObject);
	}
	public void setPowerLineNodeVisibleDistance(double dis) {
		nativeSetPowerLineNodeVisibleDistance(mInnerObject, dis);
	}
	/**
	 * Both calls act on the native track tools only; nothing is returned to confirm the clear.
	 */
	public void clearLastTrackPolyline(){
		nativeClearLastTrackPolyline(mInnerObject);
	}
	public void clearLastTrackPolygon(){
		nativeClearLastTrackPolygon(mInnerObject);
	}
}
