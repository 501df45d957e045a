package com.ralravo.outerhelper.outerhelper.mainmap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.SolneVia.Globe.EnumFieldType
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJGeoMarker
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJGeometry
import com.SolneVia.Globe.LSJLayer
import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJPoint2d
import com.SolneVia.Globe.LSJPoint3d
import com.SolneVia.Globe.LSJRect2d
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.hoho.android.usbserial.driver.CdcAcmSerialDriver
import com.hoho.android.usbserial.driver.ProbeTable
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.lanlanix.device.UsbSerialDevice
import com.lanlanix.device.bean.DeviceInfo
import com.lanlanix.device.bean.DeviceNtripAccount
import com.lanlanix.device.bean.WLocation
import com.lanlanix.device.listener.DeviceStatesListener
import com.lanlanix.device.listener.WLocationListener
import com.ralravo.outerhelper.outerhelper.activitys.DownloadMapActivity
import com.ralravo.outerhelper.outerhelper.beans.*
import com.ralravo.outerhelper.outerhelper.beans.qrcodebeans.QrCodeBean
import com.ralravo.outerhelper.outerhelper.beans.qrcodebeans.QrCodeDataBean
import com.ralravo.outerhelper.outerhelper.beans.qrcodebeans.QrCodeHttpHeadersBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.event.ContinueDrawEvent
import com.ralravo.outerhelper.outerhelper.events.FeatureCommitEvent
import com.ralravo.outerhelper.outerhelper.events.QrCodeEvent
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.pathplan.ComputeInfoCallback
import com.ralravo.outerhelper.outerhelper.utils.widget.guidemask.GuideManager
import com.ralravo.outerhelper.outerhelper.utils.widget.guidemask.GuideMask
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerManager
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerType
import com.ralravo.outerhelper.outerhelper.pathplan.FeatureConverter
import com.ralravo.outerhelper.outerhelper.pathplan.NodeSelectedCallback
import com.ralravo.outerhelper.outerhelper.pathplan.RefreshVeiwCallback
import com.ralravo.outerhelper.outerhelper.pathplan.addField
import com.ralravo.outerhelper.outerhelper.pathplan.addLayerByPathList
import com.ralravo.outerhelper.outerhelper.pathplan.getFeatureByFieldDefnAndString
import com.ralravo.project.tx_base.MyApplication
import com.ralravo.project.tx_base.service.LocationService
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.outerhelper.outerhelper.services.UpdateManager
import com.ralravo.outerhelper.outerhelper.setting.SettingActivity
import map.tiles.download.CustomMapSelectOverlayer
import com.ralravo.project.tx_common_util.recycler.RecyclerViewHolder
import com.ralravo.project.tx_login.HelpBackActivity
import com.ralravo.project.txcompass.Compass_MainActivity
import com.ralravo.project.tx_watercamerax.water_activity.WaterActivity
import com.ralravo.project.txdistancecamera.Discamera_MainActivity
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import com.thoughtworks.xstream.XStream
import databases.DataBasesTools
import org.greenrobot.eventbus.EventBus
import web_api.PathPlan_Api
import web_api.Poi_Api
import java.io.File
import java.util.UUID

/**
 * 主地图 model：工程要素图层、标注、绘制、定位设备、二维码导入与各功能入口
 */
class MainModel(val activity: Activity, val presenter: MainConstract.iMainPresenter) : MainConstract.iMainModel {
    /** 0 为已登录；导出等功能以此为门槛 */
    var loginState = 2
    val getDataBasesTools: DataBasesTools get() = DataBasesTools.getDataBase(activity)
    private var mapControl: LSJMap2DControl? = null
    /** 当前工程的点线面 */
    var taskLayer: LSJLayer? = null
    private var isDrawMode = false
    private var usbDevice: UsbSerialDevice? = null
    private var locationService: LocationService? = null

    companion object {
        const val TASK_LAYER = "任务图层.kml"
        const val SHP_REQUEST = 3001
        const val RASTER_REQUEST = 3002
        const val DATA_MANAGER_BACK = 1
    }

    private val loginService: LoginService?
        get() = ARouter.getInstance().build("/login/loginservice").navigation(activity) as LoginService?

    // ---------- 工程要素 ----------
    override fun initFeature(lsjMap2DControl: LSJMap2DControl) {
        mapControl = lsjMap2DControl
        loadFeatures()
    }

    /** 重建要素图层：当前工程库中的点、线、面、轨迹 */
    private fun loadFeatures() {
        val map = mapControl?.map2D ?: return
        map.layers.RemoveLayerByName(TASK_LAYER)
        val layer = map.layers.AddLayer(TASK_LAYER)
        taskLayer = layer
        val db = getDataBasesTools
        db.queryMarker("", "", FeatureType.Marker, true).forEach { layer.addFeature(toFeature(it, FeatureType.Marker)) }
        for (type in arrayOf(FeatureType.Polyline, FeatureType.GeoGui)) {
            db.queryPolyline("", "", type, true).forEach { layer.addFeature(toFeature(it, type)) }
        }
        db.queryPolygon("", "", FeatureType.Polygon, true).forEach { layer.addFeature(toFeature(it, FeatureType.Polygon)) }
    }

    /** bean 转要素，并记下 guid 与类型以便点击、飞行、显隐时找回 */
    private fun toFeature(bean: FeatureBean, type: FeatureType): LSJFeature {
        val feature = when (bean) {
            is MarkerBean -> FeatureConverter.markerToFeature(bean)
            is PolygonBean -> FeatureConverter.polygonToFeature(bean, getDataBasesTools.queryGuiPoint(bean.guid))
            else -> FeatureConverter.polylineToFeature(bean as PolylineBean, getDataBasesTools.queryGuiPoint(bean.guid))
        }
        feature.addField("guid", "", bean.guid, EnumFieldType.Text)
        feature.addField("beanType", "", bean.javaClass.simpleName, EnumFieldType.Text)
        feature.addField("featureType", "", type.name, EnumFieldType.Text)
        return feature
    }

    private fun findFeature(guid: String) = taskLayer?.getFeatureByFieldDefnAndString("guid", guid)

    private fun removeFeature(guid: String) {
        findFeature(guid)?.let { taskLayer?.removeFeatureByID(it.id) }
    }

    override fun refreshDataSource() = loadFeatures()
    override fun onProjectChange() = loadFeatures()
    override fun refreshMapView() = loadFeatures()
    override fun importCsv(event: postImportCsv) = loadFeatures()

    override fun sendFeature(featureBean: sendFeature) {
        val bean = featureBean.featureBean ?: return
        if (featureBean.isUpdate) removeFeature(bean.guid)
        taskLayer?.addFeature(toFeature(bean, featureBean.type))
    }

    override fun deleteManager(manager: deleteManager) {
        if (manager.guid.isNotEmpty()) removeFeature(manager.guid)
        else manager.featureList?.forEach { removeFeature(it.guid) }
    }

    private fun setVisible(visible: Boolean, beans: List<FeatureBean?>) {
        beans.forEach { b -> b?.let { findFeature(it.guid)?.isVisible = visible } }
    }

    override fun visMarKerFeature(manager: visMarKerFeature) = setVisible(manager.visible, manager.markerList ?: listOf(manager.markerBean))
    override fun visLineFeature(manager: visLineFeature) = setVisible(manager.visible, manager.polylineList ?: listOf(manager.polylineBean))
    override fun visGonFeature(manager: visGonFeature) = setVisible(manager.visible, manager.polygonList ?: listOf(manager.polygonBean))

    /** 飞到要素：点到其位置，线面到其范围 */
    override fun factorFly(guid: String) {
        val map = mapControl?.map2D ?: return
        val geometry = findFeature(guid)?.geometry ?: return
        if (geometry is LSJGeoMarker) map.jumpTo(geometry.x, geometry.y, 17.0) else map.jumpToBounds(geometry.getBounds)
    }

    /** 点击要素打开其详情 */
    override fun onFeatureClick(lsjFeature: LSJFeature?, lsjPoint3d: LSJPoint3d?, sceneX: Float, sceneY: Float) {
        val feature = lsjFeature ?: return
        if (isDrawMode) {
            DrawLayerManager.setNodeClick(feature)
            return
        }
        val guid = feature.getValue("guid")?.string ?: return
        if (guid.isEmpty()) return
        val bundle = Bundle().apply {
            putString("guid", guid)
            putString("beanType", feature.getValue("beanType")?.string ?: "MarkerBean")
            lsjPoint3d?.let { putString("lonlat", "${it.x},${it.y}") }
            mapControl?.map2D?.let { putDouble("level", it.mapLevel) }
        }
        activity.startActivityForResult(
            Intent().setClassName(activity, "com.ralravo.outerhelper.outerhelper.data_manager.MarkerViewActivity")
                .putExtra("beanInfo", bundle), 0
        )
    }

    // ---------- 标注 ----------
    override fun addMarker(screenX: Int, screenY: Int) {
        val p = mapControl?.map2D?.screenToMap(screenX, screenY) ?: return
        saveMarker(p, null)
    }

    override fun addFlashMarker(screenX: Int, screenY: Int, quickMarkerMouldBean: QuickMarkerMouldBean) {
        val p = mapControl?.map2D?.screenToMap(screenX, screenY) ?: return
        saveMarker(p, quickMarkerMouldBean)
    }

    /** 在 p 处存一个点（快速标注按模板取名称、文件夹与样式），并画到地图上 */
    private fun saveMarker(p: LSJPoint2d, mould: QuickMarkerMouldBean?) {
        val db = getDataBasesTools
        val dir = mould?.parentDir ?: db.queryDirInfoByType(FeatureType.Marker).firstOrNull()?.name ?: "默认点文件夹"
        val bean = MarkerBean(
            mould?.name ?: "${db.getFeatureCount(DataBasesTools.MARKER) + 1}", mould?.description ?: "", FeatureType.Marker, dir, true,
            mould?.iconPath ?: DataBasesTools.getDefaultIconPath(), "", mould?.textSize ?: DataBasesTools.getDefaultTextSize(),
            mould?.textStyle ?: "", mould?.textColor ?: DataBasesTools.getDefaultTextColor(), UUID.randomUUID().toString(),
            "${p.x},${p.y}", mould?.altitude ?: "0", mould?.rotation ?: 0f, false, ""
        )
        db.saveMarker(bean)
        taskLayer?.addFeature(toFeature(bean, FeatureType.Marker))
    }

    override fun longPressDelete(lsjFeature: LSJFeature) {
        val guid = lsjFeature.getValue("guid")?.string ?: return
        val type = FeatureType.valueOf(lsjFeature.getValue("featureType")?.string ?: return)
        getDataBasesTools.deleteFeatureRecord(guid, type)
        removeFeature(guid)
    }

    override fun initCameraPosition(mapview: LSJMap2DControl) {
        val p = DataBasesTools.getCurrentPoint()
        if (p.x != 0.0 || p.y != 0.0) mapview.map2D.jumpTo(p.x, p.y, 15.0)
    }

    // ---------- 绘制（DrawLayerManager） ----------
    override fun initDrawLayer(context: Context, mapview: LSJMap2DControl, isDrawLine: Boolean) {
        mapControl = mapview
        DrawLayerManager.getInstance(context, mapview.map2D,
            if (isDrawLine) DrawLayerType.DrawLayerLine else DrawLayerType.DrawLayerPolygon,
            object : NodeSelectedCallback {
                override fun onNodeSelected(selectedNode: LSJPoint3d?, nextNode: LSJPoint3d?, drawMode: DrawLayerType) =
                    presenter.updateSurfaceView(selectedNode, nextNode, drawMode)
            },
            object : ComputeInfoCallback {
                override fun onComputeInfo(geometry: LSJGeometry, isPolyline: Boolean) = if (isPolyline)
                    presenter.computeGeometryInfo((geometry as LSJGeoPolyline3D).getSpaceLength(true, 6378137.0), null, true)
                else (geometry as com.SolneVia.Globe.LSJGeoPolygon3D).getPart(0).let { ring ->
                    val perimeter = LSJGeoPolyline3D().apply { setPart(0, ring + ring[0]) }.getSpaceLength(true, 6378137.0)
                    presenter.computeGeometryInfo(perimeter, geometry.area, false)
                }
            },
            object : RefreshVeiwCallback {
                override fun refresh() = presenter.checkHasDrawNode()
            })
    }

    private fun nodeState() = presenter.updateIsExistNode(DrawLayerManager.isHasNode(), DrawLayerManager.getNodeCount())

    override fun drawModeSwitch(isDraw: Boolean) {
        isDrawMode = isDraw
        if (isDraw) mapControl?.let { initDrawLayer(activity, it, true) } else mapControl?.let { exitDraw(it.map2D) }
    }

    override fun onTouchEvent(view: View, event: MotionEvent, mapview: LSJMap2DControl) {
        if (!isDrawMode) return
        DrawLayerManager.mapViewTouchMoveEvent(event, mapview)
        nodeState()
    }

    override fun addDrawNode(lon: Double, lat: Double) {
        DrawLayerManager.addNode(lon, lat)
        nodeState()
    }

    override fun removeLastDrawNode() {
        DrawLayerManager.removeNode()
        nodeState()
    }

    override fun changeDrawType() {
        DrawLayerManager.changeDrawType()
        getDrawState()
    }

    override fun getDrawState() = presenter.updateDrawState(DrawLayerManager.curretnWorkType == DrawLayerType.DrawLayerLine)

    override fun clearDraw() {
        DrawLayerManager.clearDraw(true)
        nodeState()
    }

    override fun exitDraw(map2D: LSJMap2D) {
        isDrawMode = false
        DrawLayerManager.destroyDraw(map2D)
    }

    override fun drawTools(isDrawingGPS: Boolean, isDrawingPathPlan: Boolean) {
        DrawLayerManager.isPathPlan = isDrawingPathPlan
    }

    /** 提交绘制：节点交给线/面编辑界面 */
    override fun featureCommitClick() {
        if (!DrawLayerManager.isHasNode()) return
        val geometry = DrawLayerManager.getCommitGeometry()
        val points = if (geometry is LSJGeoPolyline3D) geometry.getPart(0).toList()
        else (geometry as com.SolneVia.Globe.LSJGeoPolygon3D).getPart(0).toList()
        EventBus.getDefault().postSticky(FeatureCommitEvent(points.joinToString(";") { "${it.x},${it.y}" }, points))
        activity.startActivityForResult(Intent().setClassName(activity, "com.ralravo.outerhelper.outerhelper.data_manager." + (if (geometry is LSJGeoPolyline3D) "PolylineEditActivity" else "PolygonEditActivity"))
            .putExtra(if (geometry is LSJGeoPolyline3D) "polylineInfo" else "polygonInfo", Bundle().apply { putString("guid", "") }), 0)
    }

    override fun onFeatureCommitEvent(event: ContinueDrawEvent) {
        MainActivity.continueMap.clear()
        MainActivity.continueMap[event.guid] = !event.isPolygon
        isDrawMode = true
        mapControl?.let { initDrawLayer(activity, it, !event.isPolygon) }
        DrawLayerManager.addNodeList(event.points)
        nodeState()
    }

    override fun cancelDraw(draw: cancelDraw) {
        MainActivity.continueMap.remove(draw.guid)
        mapControl?.let { exitDraw(it.map2D) }
    }

    /** 第一次进入时依次显示菜单与加点的引导蒙层 */
    override fun startHelper() {
        if (activity !is MainActivity || !activity.getSharedPreferences("guide_first", Context.MODE_PRIVATE).getBoolean("guide_first", true)) return
        GuideManager(activity).apply {
            for ((target, layout) in listOf(R.id.main_menu_btn to R.layout.main_guide_menu, R.id.main_add_marker to R.layout.main_guide_marker)) {
                addMask(GuideMask.Builder(activity).attach(activity).setTargetView(activity.findViewById(target))
                    .setLayoutId(layout).setTargetViewId(R.id.main_guide_next).build())
            }
            start()
        }
    }

    // ---------- 入口 ----------
    override fun startWaterCamera() = activity.startActivity(Intent(activity, WaterActivity::class.java))
    override fun startDisCamera() = activity.startActivity(Intent(activity, Discamera_MainActivity::class.java))
    override fun startCompass() = activity.startActivity(Intent(activity, Compass_MainActivity::class.java))
    override fun turnToDownload() = activity.startActivity(Intent(activity, DownloadMapActivity::class.java))
    override fun startFeedBack() = activity.startActivity(Intent(activity, HelpBackActivity::class.java))
    override fun startCallPhone(phone: String) = activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    override fun startUserInfo() { ARouter.getInstance().build("/unlogin/userinfo").navigation(activity) }

    override fun startShpAdd() = FilePickerConfig.openFilePicker(activity, true, "添加SHP图层", SHP_REQUEST, arrayOf("shp"), false, 9)
    override fun startRasterAdd() =
        FilePickerConfig.openFilePicker(activity, true, "添加影像图层", RASTER_REQUEST, arrayOf("tif", "tiff", "mbtiles", "kml", "dxf"), false, 9)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            (requestCode == SHP_REQUEST || requestCode == RASTER_REQUEST) && data != null -> {
                val paths = data.getStringArrayListExtra(FilePickerConfig.resultExtraName) ?: return
                mapControl?.map2D?.addLayerByPathList(activity, paths)
                presenter.onLayerAdd(paths)
            }
            // 数据管理里点了要素：飞过去
            resultCode == DATA_MANAGER_BACK && data?.getStringExtra("guid") != null -> factorFly(data.getStringExtra("guid")!!)
        }
    }

    override fun initEnviroment(context: Context) = DataBasesTools.initDataBase(context)

    override fun checkLoginState() {
        val service = loginService ?: return
        loginState = service.getLoginState(activity)
        presenter.changeMenuTitle(loginState == 0, activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", "")!!)
    }

    override fun onExit() = MyApplication.getInstance().exitApp()

    override fun onBackKeyDown() {
        if (isDrawMode) mapControl?.let { exitDraw(it.map2D) } else activity.finish()
    }

    // ---------- 北斗设备（USB） ----------
    override fun bdSearching() {
        val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        val driver = UsbSerialProber(ProbeTable().addProduct(0x0483, 0x5740, CdcAcmSerialDriver::class.java))
            .findAllDrivers(usbManager).firstOrNull()
        if (driver == null) {
            presenter.showBdAttention()
            return
        }
        usbDevice?.disconnect()
        usbDevice = UsbSerialDevice(driver).apply {
            registerLocationListener(object : WLocationListener {
                override fun onReceiveLocation(location: WLocation) = presenter.bdLocation(location)
                override fun onError(errCode: Int, message: String) {}
            })
            registerSatesListener(object : DeviceStatesListener {
                override fun onConnectionStateChange(connected: Boolean) { if (!connected) presenter.bdOffLine() }
                override fun onDeviceInfoChange(info: DeviceInfo) {}
                override fun onDeviceAccountChange(account: DeviceNtripAccount) {}
                override fun onLaserStateChange(open: Boolean) {}
            })
            connect(activity)
        }
    }

    override fun updateLocation(location: Location, zuobiao: String, distance3: Double, moveAngle: Float) =
        DataBasesTools.setCurrentPoint(LSJPoint3d(location.longitude, location.latitude, location.altitude))

    // ---------- 二维码：分享的图源工程 ----------
    /** 扫到的文本（图源描述 JSON）写成图源描述文件放进地图目录 */
    override fun qrCodeEvent(qrCodeEvent: QrCodeEvent) {
        val dd = try {
            Gson().fromJson(qrCodeEvent.result, QrCodeBean::class.java)?.dd
        } catch (e: Exception) {
            null
        }
        if (dd?.na.isNullOrEmpty()) {
            Toast.makeText(activity, "无法识别的二维码", Toast.LENGTH_SHORT).show()
            return
        }
        val data = QrCodeDataBean().apply {
            attribution = dd!!.att; dataType = dd.dt; dataVersion = dd.dv; fileExt = listOfNotNull(dd.fe)
            geoGridType = dd.ggt; localPath = dd.lp; mapSpaceType = dd.mt; name = dd.na; netPath = dd.np
            sampleSize = dd.size.toString(); serverParts = dd.sp; tileRowDir = dd.tr.toString(); urlScript = dd.us; version = dd.va
            httpHeaders = dd.hh?.let { h ->
                QrCodeHttpHeadersBean().apply {
                    accept = h.ac; acceptEncoding = h.ae; acceptLanguage = h.al; cookie = h.ck
                    connection = h.con; referer = h.ref; userAgent = h.ua; xRequestedWith = h.xrw
                }
            }
        }
        val file = File(DataBasesTools.getMapDirectory(), "${dd!!.na}.xml")
        file.writeText(XStream().apply { processAnnotations(QrCodeDataBean::class.java) }.toXML(data))
        Toast.makeText(activity, "已导入 ${dd.na}", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        usbDevice?.disconnect()
        usbDevice = null
        locationService?.destoryLocation()
        locationService = null
    }

    override fun startSetting() = activity.startActivity(Intent(activity, SettingActivity::class.java))

    override fun checkUpdateByHand() {
        activity.startService(Intent(activity, UpdateManager::class.java))
    }

    /** 后台定位：ARouter 首次取得时绑定定位服务，定位经 "/main/service" 成为 LocationChangeEvent */
    override fun rebindLocationService(context: Context) {
        locationService = (ARouter.getInstance().build("/location_a/location_service").navigation() as LocationService)
            .also { it.attachContext(MyApplication.getInstance()) }
    }

    /** 上次未下完的瓦片继续下载 */
    override fun checkUnFinishedTile() {
        CustomMapSelectOverlayer.checkUnFinishedTile(activity)
    }

    // ---------- 其余入口：所在模块尚未进入构建（见 README） ----------
    override fun addAttentionPoint(lon: Double, lat: Double) {}
    override fun searchViewBack() {}
    override fun startDataManager() {}
    override fun startProjectManager() {}
    override fun startPathPlan(centerPoint: LSJPoint2d) {}
    override fun endPathPlan(centerPoint: LSJPoint2d) {}
    override fun recordGeoGui(isOpen: Boolean, isException: Boolean) {}
    override fun goToLocation() {}
    override fun goToLocationXY() {}
    override fun locationTask() {}
    override fun lonlatChange() {}
    /** 长按点的“保存”：在标绘编辑页中新建标绘点 */
    override fun longPressSave(formatAddress: String, info: String, lsjPoint2d: LSJPoint2d, lsjFeature: LSJFeature) =
        activity.startActivityForResult(Intent().setClassName(activity, "com.ralravo.outerhelper.outerhelper.data_manager.MarkerEditActivity")
            .putExtra("markInfo", Bundle().apply { putString("lonlat", "${lsjPoint2d.x},${lsjPoint2d.y}"); putString("name", formatAddress); putString("description", info) }), 0)
    override fun getPoiResule(poiList: ArrayList<Poi_Api.PoiPointBean>, poiMarkerList: ArrayList<MarkerBean>) {}
    override fun startLayerAdd() {}
    override fun initReceiver(context: Context) {}
    override fun deriveData() {}
    override fun featureCommitEvent() {}
    override fun clearPoiResule(isOut: Boolean, poiList: ArrayList<Poi_Api.PoiPointBean>, poiMarkerList: ArrayList<MarkerBean>) {}
    override fun clearDistrictResult(isOut: Boolean, distPolygonList: ArrayList<CenterPolygonBean>) {}
    override fun bindDistrictDate(holder: RecyclerViewHolder?, position: Int, item: CenterPolygonBean?, districtPolygonList: ArrayList<CenterPolygonBean>) {}
    override fun bindPoiDate(holder: RecyclerViewHolder?, position: Int, item: Poi_Api.PoiPointBean?, poiMarkerList: ArrayList<MarkerBean>) {}
    override fun longPressOtherClick(lsjPoint2d: LSJPoint2d, type: String) {}
    override fun onMapLongPress(position: LSJPoint2d, sceneX: Float, sceneY: Float, mapview: LSJMap2DControl) {}
    override fun onMapLongPressUp(position: LSJPoint2d, sceneX: Float, sceneY: Float) {}
    override fun openFlashDialog(fragmentManager: FragmentManager) {}
    override fun startPoiSearchCallBack() {}
    override fun bindData(holder: RecyclerViewHolder?, position: Int, item: LayerItemBean?, dataList: MutableList<LayerItemBean>) {}
    override fun createNewProject() {}
    override fun pathPlanFindClick(source: String, mode: String, pathPlanLineList: ArrayList<LSJGeoPolyline3D>, pathPlanList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {}
    override fun searchDistSearch(keyWord: String) {}
    override fun searchViewSearch(lsjRect2d: LSJRect2d, keyWord: String, resource: String) {}
    override fun pathPlanBindData(holder: RecyclerViewHolder?, position: Int, item: PathPlan_Api.PathPlanDetailBean?) {}
    override fun updateAloneFeature(featureBean: updateAloneFeature) {}
    override fun onNewIntent(intent: Intent?) {}
    override fun onResume() {}
}
