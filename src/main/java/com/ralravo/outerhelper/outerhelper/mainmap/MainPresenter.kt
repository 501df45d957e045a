/*
 * Sits between the main map screen and its model. Actions from the view are often logged through
 * LogHelper first, then passed to a MainModel that is built on first use, while results for the
 * screen go to a view held only through a weak reference. The class also subscribes to EventBus
 * events, most of them sticky. It hands each event to the view, the model or both, and then
 * usually removes it. onStart registers with EventBus; onDestroy unregisters, stops related
 * services and clears the view reference, after which every view-bound call does nothing.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.FragmentManager

import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJPoint2d
import com.SolneVia.Globe.LSJPoint3d
import com.SolneVia.Globe.LSJRect2d
import com.ralravo.outerhelper.outerhelper.beans.CenterPolygonBean
import com.ralravo.outerhelper.outerhelper.beans.LayerItemBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.MessageEvent
import com.ralravo.outerhelper.outerhelper.beans.QuickMarkerMouldBean
import com.ralravo.outerhelper.outerhelper.beans.RefreshDataSource
import com.ralravo.outerhelper.outerhelper.beans.cancelDraw
import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.beans.factorFly
import com.ralravo.outerhelper.outerhelper.beans.postFlashMould
import com.ralravo.outerhelper.outerhelper.beans.postImportCsv
import com.ralravo.outerhelper.outerhelper.beans.postService
import com.ralravo.outerhelper.outerhelper.beans.sendFeature
import com.ralravo.outerhelper.outerhelper.beans.updateAloneFeature
import com.ralravo.outerhelper.outerhelper.beans.visGonFeature
import com.ralravo.outerhelper.outerhelper.beans.visLineFeature
import com.ralravo.outerhelper.outerhelper.beans.visMarKerFeature
import com.ralravo.outerhelper.outerhelper.events.LocationChangeEvent
import com.ralravo.outerhelper.outerhelper.event.MenuSettingEvent
import com.ralravo.outerhelper.outerhelper.events.ProjectManagerChangeEvent
import com.ralravo.outerhelper.outerhelper.events.QrCodeEvent
import com.ralravo.outerhelper.outerhelper.event.ContinueDrawEvent
import com.ralravo.outerhelper.outerhelper.events.ExitMainEvent
import com.ralravo.outerhelper.outerhelper.events.FeatureCommitEvent
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerType
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.outerhelper.services.DownloadService
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.project.tx_common_util.recycler.RecyclerViewHolder
import com.ralravo.project.tx_watercamerax.util.WaterUtils
import com.ralravo.project.txlogger.LogEvent
import com.lanlanix.device.bean.WLocation

import java.lang.ref.WeakReference
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import web_api.PathPlan_Api
import web_api.Poi_Api

/**
 * The activity is the context for every LogHelper entry and for building the model. The view is
 * only ever read back through weakView, so this class never keeps a strong reference to it.
 */
class MainPresenter (var activity: Activity, var weakView: WeakReference<MainConstract.iMainView?>) : MainConstract.iMainPresenter{
    /**
     * Set only by the postService sticky event and null until that event arrives; onDestroy uses
     * it, when set, to cancel its notification.
     */
    var downloadService: DownloadService? = null

    /**
     * Built on the first delegated call rather than in the constructor, and given this presenter
     * as its second argument; lazy keeps the same instance for every later call, including
     * model.onDestroy.
     */
    private val model: MainConstract.iMainModel by lazy { MainModel(activity, this) }
    /**
     * Read from the weak reference on each access.
     * If the reference is empty at that moment, the view?.let call is skipped.
     */
    private val view: MainConstract.iMainView? get() = weakView.get()

    override fun startHelper() {
        model.startHelper()
    }

    /**
     * Logs first, then passes the nullable feature and point through unchanged together with the
     * scene coordinates.
     */
    override fun onFeatureClick(lsjFeature: LSJFeature?, lsjPoint3d: LSJPoint3d?, sceneX: Float, sceneY: Float) {
        LogHelper.addLog(activity, LogEvent.FeatureClick)
        model.onFeatureClick(lsjFeature, lsjPoint3d, sceneX, sceneY)
    }

    override fun addDrawNode(lon: Double, lat: Double) {
        LogHelper.addLog(activity, LogEvent.DrawingAdd)
        model.addDrawNode(lon, lat)
    }

    override fun addAttentionPoint(lon: Double, lat: Double) {
        model.addAttentionPoint(lon, lat)
    }

    /**
     * The model step runs first and the search view is cleared second; if the view has gone, only
     * the model step happens.
     */
    override fun searchViewBack() {
        model.searchViewBack()
        view?.let { it.clearSearchView() }
    }

    /**
     * The two flags are independent: both true writes two log entries, both false writes none, and
     * the view is told in every case.
     */
    override fun setmOnOkClickListener(gps: Boolean, path: Boolean) {
        if (gps)
            LogHelper.addLog(activity, LogEvent.DrawingToolAutoGPS)
        if (path)
            LogHelper.addLog(activity, LogEvent.DrawingToolGuiStart)
        view?.let { it.setmOnOkClickListener(gps, path) }
    }

    override fun startRasterAdd() {
        model.startRasterAdd()
    }

    override fun startShpAdd() {
        model.startShpAdd()
    }

    override fun startWaterCamera() {
        LogHelper.addLog(activity, LogEvent.OpenWaterCamera)
        model.startWaterCamera()
    }

    override fun startDisCamera() {
        LogHelper.addLog(activity, LogEvent.OpenDisCamera)
        model.startDisCamera()
    }

    override fun startCompass() {
        LogHelper.addLog(activity, LogEvent.OpenCompass)
        model.startCompass()
    }

    override fun clearDraw() {
        LogHelper.addLog(activity, LogEvent.DrawingClear)
        model.clearDraw()
    }

    override fun removeLastDrawNode() {
        LogHelper.addLog(activity, LogEvent.DrawingRemove)
        model.removeLastDrawNode()
    }

    override fun changeDrawType() {
        LogHelper.addLog(activity, LogEvent.DrawingModeChange)
        model.changeDrawType()
    }

    override fun exitDraw(map2D: LSJMap2D) {
        LogHelper.addLog(activity, LogEvent.CloseDrawing)
        model.exitDraw(map2D)
    }

    override fun turnToDownload() {
        LogHelper.addLog(activity, LogEvent.ToMapDownload)
        model.turnToDownload()
    }

    override fun startFeedBack() {
        LogHelper.addLog(activity, LogEvent.ToFeedBack)
        model.startFeedBack()
    }

    override fun startCallPhone(phone: String) {
        LogHelper.addLog(activity, LogEvent.ToBusinessCooperation)
        model.startCallPhone(phone)
    }

    override fun startUserInfo() {
        LogHelper.addLog(activity, LogEvent.ToUserInfo)
        model.startUserInfo()
    }

    override fun startSetting() {
        LogHelper.addLog(activity, LogEvent.ToSetting)
        model.startSetting()
    }

    override fun startDataManager() {
        LogHelper.addLog(activity, LogEvent.ToDataManager)
        model.startDataManager()
    }

    override fun startProjectManager() {
        LogHelper.addLog(activity, LogEvent.ToProject)
        model.startProjectManager()
    }

    /**
     * Paired with endPathPlan further down; both pass the center point straight to the model and
     * neither writes a log entry.
     */
    override fun startPathPlan(centerPoint: LSJPoint2d) {
        model.startPathPlan(centerPoint)
    }

    /**
     * Only switching drawing on is logged; switching it off still reaches the model.
     */
    override fun drawModeSwitch(isDraw: Boolean) {
        if (isDraw)
            LogHelper.addLog(activity, LogEvent.OpenDrawing)
        model.drawModeSwitch(isDraw)
    }

    /**
     * Each call logs either an open or a close entry; isException is not logged and only reaches
     * the model.
     */
    override fun recordGeoGui(isOpen: Boolean, isException: Boolean) {
        if (isOpen)
            LogHelper.addLog(activity, LogEvent.OpenGeoGui)
        else
            LogHelper.addLog(activity, LogEvent.CloseGeoGui)
        model.recordGeoGui(isOpen, isException)
    }

    override fun getDrawState() {
        model.getDrawState()
    }

    override fun drawTools(isDrawingGPS: Boolean, isDrawingPathPlan: Boolean) {
        LogHelper.addLog(activity, LogEvent.DrawingTool)
        model.drawTools(isDrawingGPS, isDrawingPathPlan)
    }

    /**
     * Goes to the view without touching the model; the same four values reach the model later
     * through longPressSave.
     */
    override fun showLongClickView(formatAddress: String, info: String, lsjPoint2d: LSJPoint2d, lsjFeature: LSJFeature) {
        LogHelper.addLog(activity, LogEvent.LongPressPOI)
        view?.let { it.showLongClickView(formatAddress, info, lsjPoint2d, lsjFeature) }
    }

    override fun bdLocation(location: WLocation) {
        view?.let { it.bdLocation(location) }
    }

    override fun bdSearching() {
        model.bdSearching()
    }

    /**
     * One of many methods that only forward to the view; with an empty reference they do nothing,
     * and nothing is queued for later delivery.
     */
    override fun updateIsExistNode(isExist: Boolean, nodeCount: Int) {
        view?.let { it.updateIsExistNode(isExist, nodeCount) }
    }

    override fun updateDrawState(isDrawLine: Boolean) {
        view?.let { it.updateDrawState(isDrawLine) }
    }

    override fun updateMoveState(isMove: Boolean) {
        view?.let { it.updateMoveState(isMove) }
    }

    override fun sensorRoatation(roatation: Double) {
        view?.let { it.sensorRoatation(roatation) }
    }

    override fun startLog() {
        view?.let { it.startLog() }
    }

    override fun bdOffLine() {
        view?.let { it.bdOffLine() }
    }

    override fun bdBluetooth() {
        view?.let { it.bdBluetooth() }
    }

    override fun mapMoveEvent() {
    }

    override fun goToLocation() {
        LogHelper.addLog(activity, LogEvent.ToLocation)
        model.goToLocation()
    }

    override fun goToLocationXY() {
        model.goToLocationXY()
    }

    override fun locationTask() {
        model.locationTask()
    }

    override fun lonlatChange() {
        model.lonlatChange()
    }

    /**
     * Takes screen pixel coordinates as Ints, unlike addDrawNode, which takes longitude and
     * latitude as Doubles.
     */
    override fun addMarker(screenX: Int, screenY: Int) {
        LogHelper.addLog(activity, LogEvent.AddMarker)
        model.addMarker(screenX, screenY)
    }

    override fun longPressSave(formatAddress: String, info: String, lsjPoint2d: LSJPoint2d, lsjFeature: LSJFeature) {
        LogHelper.addLog(activity, LogEvent.ToMarkerEdit)
        model.longPressSave(formatAddress, info, lsjPoint2d, lsjFeature)
    }

    override fun initFeature(lsjMap2DControl: LSJMap2DControl) {
        model.initFeature(lsjMap2DControl)
    }

    /**
     * Both lists are object references, so any change the model makes to them is visible to
     * whoever passed them in.
     */
    override fun getPoiResule(poiList: ArrayList<Poi_Api.PoiPointBean>, poiMarkerList: ArrayList<MarkerBean>) {
        model.getPoiResule(poiList, poiMarkerList)
    }

    override fun planHolderClick(item: Poi_Api.PoiPointBean) {
        view?.let { it.planHolderClick(item) }
    }

    override fun startLayerAdd() {
        model.startLayerAdd()
    }

    override fun onLayerAdd(paths: MutableList<String>) {
        LogHelper.addLog(activity, LogEvent.AddLayer)
        view?.let { it.onLayerAdd(paths) }
    }

    /**
     * Forwarded under the view's onLayerDelete name; path may be null, and position is passed
     * unchanged.
     */
    override fun onItemRemove(path: String?, position: Int) {
        LogHelper.addLog(activity, LogEvent.DeleteLayer)
        view?.let { it.onLayerDelete(path, position) }
    }

    override fun onItemClick(index: Int) {
        view?.let { it.onItemClick(index) }
    }

    override fun initReceiver(context: Context) {
        model.initReceiver(context)
    }

    override fun initEnviroment(context: Context) {
        model.initEnviroment(context)
    }

    override fun rebindLocationService(context: Context) {
        model.rebindLocationService(context)
    }

    override fun deriveData() {
        model.deriveData()
    }

    /**
     * The view reacts first, then the same event object is posted on the default EventBus, so
     * other subscribers see it after the view has begun to exit.
     */
    override fun exitMain(event: ExitMainEvent) {
        view?.let { it.exitMain() }
        EventBus.getDefault().post(event)
    }

    override fun onExit() {
        model.onExit()
    }

    override fun changeMenuTitle(isShowTitle: Boolean, userName: String) {
        view?.let { it.changeMenuTitle(isShowTitle, userName)}
    }

    /**
     * The event object is not passed on; the model learns only that a commit happened.
     */
    override fun featureCommitEvent(event: FeatureCommitEvent) {
        model.featureCommitEvent()
    }

    override fun featureCommitClick() {
        LogHelper.addLog(activity, LogEvent.DrawingSave)
        model.featureCommitClick()
    }

    override fun clearPoiResule(isOut: Boolean, poiList: ArrayList<Poi_Api.PoiPointBean>, poiMarkerList: ArrayList<MarkerBean>) {
        model.clearPoiResule(isOut, poiList, poiMarkerList)
    }

    override fun getResule(list: ArrayList<Poi_Api.PoiPointBean>) {
        view?.let { it.getResule(list) }
    }

    override fun getDistResult(distPolygonList: ArrayList<CenterPolygonBean>) {
        TODO("Not yet implemented")
    }

    /**
     * Results are shown through the view's showDistrictResult, while clearing them goes to the
     * model via clearDistrictResult.
     */
    override fun getDistrictResult(list: ArrayList<CenterPolygonBean>) {
        view?.let { it.showDistrictResult(list) }
    }

    override fun clearDistrictResult(isOut: Boolean, distPolygonList: ArrayList<CenterPolygonBean>) {
        model.clearDistrictResult(isOut, distPolygonList)
    }

    override fun bindDistrictDate(holder: RecyclerViewHolder?, position: Int, item: CenterPolygonBean?, districtPolygonList: ArrayList<CenterPolygonBean>) {
        model.bindDistrictDate(holder, position, item, districtPolygonList)
    }

    override fun bindPoiDate(holder: RecyclerViewHolder?, position: Int, item: Poi_Api.PoiPointBean?, poiMarkerList: ArrayList<MarkerBean>) {
        model.bindPoiDate(holder, position, item, poiMarkerList)
    }

    /**
     * Every visibility change is logged with the HideLayer event, whether isVisible is true or
     * false.
     */
    override fun onChangeVisible(index: Int, isVisible: Boolean) {
        LogHelper.addLog(activity, LogEvent.HideLayer)
        view?.let { it.onChangeVisible(index, isVisible) }
    }

    override fun onLayerOpaqueChange(index: Int, opaque: Float) {
        view?.let { it.onLayerOpaqueChange(index, opaque) }
    }

    override fun onPositionChange(from: Int, to: Int) {
        view?.let { it.onPositionChange(from, to) }
    }

    /**
     * area may be null and is forwarded as null; length is always present.
     */
    override fun computeGeometryInfo(length: Double, area: Double?, isPolyline: Boolean) {
        view?.let { it.computeGeometryInfo(length, area, isPolyline) }
    }

    override fun guiExceptionStop() {
        view?.let { it.guiExceptionStop() }
    }

    override fun longPressOtherClick(lsjPoint2d: LSJPoint2d, type: String) {
        model.longPressOtherClick(lsjPoint2d, type)
    }

    override fun showBdAttention() {
        view?.let { it.showBdAttention()}
    }

    override fun updateAltitude() {
        view?.let { it.updateAltitude()}
    }

    override fun startLocationProvider() {
        view?.let { it.startLocationProvider()}
    }

    override fun checkHasDrawNode() {
        view?.let { it.checkHasDrawNode()}
    }

    override fun payForVip() {
        view?.let { it.payForVip()}
    }

    override fun checkLoginState() {
        model.checkLoginState()
    }

    override fun checkUnFinishedTile() {
        model.checkUnFinishedTile()
    }

    override fun checkUpdateByHand() {
        model.checkUpdateByHand()
    }

    override fun pointerLofting(x: Double, y: Double, x1: Double, y1: Double, text: String) {
        view?.let { it.pointerLofting(x, y, x1, y1, text) }
    }

    override fun onBackKeyDown() {
        model.onBackKeyDown()
    }

    override fun refreshMapView() {
        model.refreshMapView()
    }

    override fun onMapLongPress(position: LSJPoint2d, sceneX: Float, sceneY: Float, mapview: LSJMap2DControl) {
        model.onMapLongPress(position, sceneX, sceneY, mapview)
    }

    override fun onMapLongPressUp(position: LSJPoint2d, sceneX: Float, sceneY: Float) {
        model.onMapLongPressUp(position, sceneX, sceneY)
    }

    override fun addFlashMarker(screenX: Int, screenY: Int, quickMarkerMouldBean: QuickMarkerMouldBean) {
        model.addFlashMarker(screenX, screenY, quickMarkerMouldBean)
    }

    override fun longPressDelete(lsjFeature: LSJFeature) {
        model.longPressDelete(lsjFeature)
    }

    override fun openFlashDialog(fragmentManager: FragmentManager) {
        model.openFlashDialog(fragmentManager)
    }

    override fun initCameraPosition(mapview: LSJMap2DControl) {
        model.initCameraPosition(mapview)
    }

    /**
     * A null position is forwarded as is.
     */
    override fun notifyRecyclerView(position: Int?) {
        view?.let { it.notifyRecyclerView(position)}
    }

    override fun startPoiSearchCallBack() {
        model.startPoiSearchCallBack()
    }

    override fun bindData(holder: RecyclerViewHolder?, position: Int, item: LayerItemBean?,
                          dataList: MutableList<LayerItemBean>) {
        model.bindData(holder, position, item, dataList)
    }

    override fun createNewProject() {
        model.createNewProject()
    }

    override fun initDrawLayer(context: Context, mapview: LSJMap2DControl, isDrawLine: Boolean) {
        model.initDrawLayer(context, mapview, isDrawLine)
    }

    override fun endPathPlan(centerPoint: LSJPoint2d) {
        model.endPathPlan(centerPoint)
    }

    override fun pathPlanFindClick(source: String, mode: String, pathPlanLineList: ArrayList<LSJGeoPolyline3D>, pathPlanList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        model.pathPlanFindClick(source, mode, pathPlanLineList, pathPlanList)
    }

    override fun searchDistSearch(keyWord: String) {
        model.searchDistSearch(keyWord)
    }

    override fun searchViewSearch(lsjRect2d: LSJRect2d, keyWord: String, resource: String) {
        model.searchViewSearch(lsjRect2d, keyWord, resource)
    }

    /**
     * The view parameter is the touched Android View and shadows the presenter's view property
     * inside this method; it goes to the model untouched.
     */
    override fun onTouchEvent(view: View, event: MotionEvent, mapview: LSJMap2DControl) {
        model.onTouchEvent(view, event, mapview)
    }

    /**
     * With no threadMode set, EventBus runs each handler here on the thread that posted the event.
     * Being sticky, a ContinueDrawEvent posted while unregistered is delivered as soon as onStart
     * registers. The view is updated before the model, and the sticky copy is removed last so the
     * next registration does not deliver it again.
     */
    @Subscribe(sticky = true)
    fun onFeatureCommitEvent(event: ContinueDrawEvent) {
        view?.let { it.onContinueDraw(event)}
        model.onFeatureCommitEvent(event)
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * This sticky event is never removed here, so each registration replays the last known
     * location at once to the view, the model and WaterUtils, in that order.
     */
    @Subscribe(sticky = true)
    override fun onLocationChange(event: LocationChangeEvent) {
        view?.let { it.updateLocation(event.location, event.zuobiao, event.moveDistance, event.moveAngle)}
        model.updateLocation(event.location, event.zuobiao, event.moveDistance, event.moveAngle)
        WaterUtils.updateWaterLocation(event.location)
    }

    override fun pathPlanBindData(holder: RecyclerViewHolder?, position: Int, item: PathPlan_Api.PathPlanDetailBean?) {
        model.pathPlanBindData(holder, position, item)
    }

    /**
     * Handled by the model alone, then removed so a later registration does not apply the same
     * update twice.
     */
    @Subscribe(sticky = true)
    fun updateAloneFeature(featureBean: updateAloneFeature) {
        model.updateAloneFeature(featureBean)
        EventBus.getDefault().removeStickyEvent(featureBean);
    }

    /**
     * Either node may be null; both go to the view together with the current drawMode.
     */
    override fun updateSurfaceView(selectedNode: LSJPoint3d?, nextNode: LSJPoint3d?, drawMode: DrawLayerType) {
        view?.let { it.updateSurfaceView(selectedNode, nextNode, drawMode)}
    }

    override fun onNewIntent(intent: Intent?) {
        model.onNewIntent(intent)
    }

    /**
     * The event's fields are not read. Each delivery rereads MapConfigManager.getConfig() and
     * pushes four toggles to the view, and since the event stays sticky, the view is resynced on
     * every registration.
     */
    @Subscribe(sticky = true)
    override fun MenuSettingChange(event: MenuSettingEvent) {
        view?.updateCompass(MapConfigManager.getConfig().isCompass)
        view?.updateDistanceCamera(MapConfigManager.getConfig().isDistance_camera)
        view?.updateWaterCamera(MapConfigManager.getConfig().isWater_camera)
        view?.updateFlashMarker(MapConfigManager.getConfig().isFlash_marker)
    }

    /**
     * The message is removed even when the view is gone and nothing was shown, so a message that
     * arrives with no view is lost rather than shown later.
     */
    @Subscribe(sticky = true)
    override fun callBoardMessageEvent(messageEvent: MessageEvent) {
        view?.showMessage(messageEvent.message);
        EventBus.getDefault().removeStickyEvent(messageEvent);
    }

    /**
     * These sticky events are removed after handling, so a return to the map does not replay them.
     */
    @Subscribe(sticky = true)
    fun cancelDraw(draw: cancelDraw) {
        model.cancelDraw(draw)
        EventBus.getDefault().removeStickyEvent(draw)
    }

    /**
     * Same handle-then-remove pattern as cancelDraw above, with the model doing all the work.
     */
    @Subscribe(sticky = true)
    fun deleteManager(manager: deleteManager) {
        model.deleteManager(manager)
        EventBus.getDefault().removeStickyEvent(manager)
    }

    /**
     * The template reaches the view and the event is then removed; with an empty view reference
     * the template is dropped, because removal happens anyway.
     */
    @Subscribe(sticky = true)
    fun getFlashMould(mould: postFlashMould) {
        view?.let { it.setFlashMould(mould.quickMarkerMouldBean)}
        EventBus.getDefault().removeStickyEvent(mould);
    }

    /** 模板页保存的模板（新建或编辑后）成为当前的快速标注模板 */
    @Subscribe
    fun getFlashDialog(mould: com.ralravo.outerhelper.outerhelper.beans.updateFlashDialog) {
        // Not sticky, so only events posted between onStart and onDestroy, while the presenter is
        // registered, arrive here.
        view?.setFlashMould(mould.quickMarkerMouldBean)
    }

    @Subscribe(sticky = true)
    fun PostImportCsv(event: postImportCsv) {
        // The whole event goes to model.importCsv and is then removed, so it is not delivered
        // again on the next registration.
        model.importCsv(event)
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true)
    fun factorFly(fly: factorFly) {
        // Only the guid field of the event reaches the model.
        model.factorFly(fly.guid)
        EventBus.getDefault().removeStickyEvent(fly)
    }

    @Subscribe(sticky = true)
    override fun getDownloadService(postService: postService) {
        // The sticky event is kept, so the same service is delivered again on each registration
        // and the field is set once more rather than lost.
        downloadService = postService.downloadService
    }

    @Subscribe(sticky = true)
    fun visLineFeature(manager: visLineFeature) {
        // This handler and the two below pass the whole event to the matching model method and
        // remove it afterwards.
        model.visLineFeature(manager)
        EventBus.getDefault().removeStickyEvent(manager)
    }

    @Subscribe(sticky = true)
    fun visGonFeature(manager: visGonFeature) {
        model.visGonFeature(manager)
        EventBus.getDefault().removeStickyEvent(manager)
    }

    @Subscribe(sticky = true)
    fun visMarKerFeature(manager: visMarKerFeature) {
        model.visMarKerFeature(manager)
        EventBus.getDefault().removeStickyEvent(manager)
    }

    @Subscribe(sticky = true)
    fun sendFeature(featureBean: sendFeature) {
        // A null featureBean skips the model call, but the sticky event is removed in both cases,
        // so an empty event is discarded rather than retried.
        if(featureBean.featureBean != null)
          model.sendFeature(featureBean)
        EventBus.getDefault().removeStickyEvent(featureBean)
    }

    @Subscribe(sticky = true)
    override fun refreshDataSource(refreshDataSource: RefreshDataSource) {
        // The event carries nothing the model uses; it only triggers model.refreshDataSource and
        // is then removed.
        model.refreshDataSource()
        EventBus.getDefault().removeStickyEvent(refreshDataSource);
    }

    @Subscribe
    override fun qrCodeEvent(qrCodeEvent: QrCodeEvent) {
        // Not sticky: a QR code event posted while the presenter is unregistered never reaches
        // this handler.
        model.qrCodeEvent(qrCodeEvent)
    }

    override fun onStart() {
        // EventBus throws if an already registered subscriber registers again, so the check lets
        // onStart run on every return to the screen. Registering is also what delivers pending
        // sticky events to the handlers above.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(sticky = true)
    override fun ProjectManagerChange(event: ProjectManagerChangeEvent) {
        // A project switch goes to the model, and the event is removed so the switch is applied
        // once.
        model.onProjectChange()
        EventBus.getDefault().removeStickyEvent(event);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        model.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * onStart is handled in this class, but onResume is left entirely to the model.
     */
    override fun onResume() {
        model.onResume()
    }

    override fun onDestroy() {
        // Unregistering comes first so no handler can run during teardown. The view reference is
        // cleared only afterwards, which turns every later view call into a no-op, and the model
        // is destroyed last.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Acts only if a postService event arrived earlier; otherwise no notification is
        // cancelled.
        downloadService?.let { it.cancelNotification()}
        // Runs with DataBasesTools as receiver, so hgtService is its property. The service is
        // stopped and then set to null, so a repeated teardown finds nothing to stop.
        DataBasesTools.run {
            if(hgtService != null)
               hgtService?.let { it.stopSelfSafely()
                   hgtService = null;
               }
        }

        weakView.clear()
        model.onDestroy()
    }


}
