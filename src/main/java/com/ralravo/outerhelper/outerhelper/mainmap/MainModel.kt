/*
 * Backs the main map screen for a presenter. It keeps a task layer in step with the current
 * project database, runs draw mode through DrawLayerManager, adds and deletes markers, connects a
 * BeiDou receiver over USB or Bluetooth, and draws search, route, district, long-press and
 * staking-out results in named layers. Most map work needs mapControl, which initFeature,
 * initDrawLayer or onMapLongPress set; until then those methods return early, and taskLayer is
 * replaced on every loadFeatures. Receiver fixes and phone fixes both reach onPosition, which
 * stores the current point, adds draw nodes and redraws the staking line. onDestroy releases the
 * receiver, heading sensor listener, install receiver and location service.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.IntentFilter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.SolneVia.Globe.LSJGeoPolygon3D
import com.SolneVia.Globe.LSJSimpleLineStyle3D
import com.SolneVia.Globe.LSJSimplePolygonStyle3D
import com.SolneVia.Globe.LSJVariant
import com.ralravo.outerhelper.outerhelper.data_manager.QuickMarkerMouldActyivity
import com.ralravo.outerhelper.outerhelper.databases.MarkerDataBaseHelper
import com.ralravo.outerhelper.outerhelper.pathplan.getFeatureCustomMap
import com.ralravo.outerhelper.outerhelper.pathplan.getScreenTwoPointLength
import com.ralravo.outerhelper.outerhelper.pathplan.getString
import com.ralravo.outerhelper.outerhelper.pathplan.removeLayerByIndex
import com.ralravo.outerhelper.outerhelper.pathplan.setLayerOpaqueByIndex
import com.ralravo.outerhelper.outerhelper.pathplan.setLayerVisibleByIndex
import com.ralravo.outerhelper.outerhelper.pathplan.addLocalLayer
import com.ralravo.outerhelper.outerhelper.pathplan.getIndexList
import com.ralravo.outerhelper.outerhelper.pathplan.layerPositionChange
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.project.tx_poi.network.StringCallback
import com.ralravo.project.tx_poi.poi.District
import com.ralravo.project.tx_poi.poi.GaodeDistrictBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import okhttp3.Call
import web_api.PositionAddress_Api
import web_api.ReGeoCallback
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.bluetooth.BluetoothManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.lanlanix.device.BDevice
import com.lanlanix.device.DeviceController
import android.location.Location
import android.net.Uri
import com.ralravo.project.tx_common_util.system.SystemUtil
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
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.beans.qrcodebeans.QrCodeDataBean
import com.ralravo.outerhelper.outerhelper.beans.qrcodebeans.QrCodeHttpHeadersBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.data_manager.DataManagerActivity
import com.ralravo.outerhelper.outerhelper.event.ContinueDrawEvent
import com.ralravo.outerhelper.outerhelper.events.FeatureCommitEvent
import com.ralravo.outerhelper.outerhelper.events.QrCodeEvent
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.data_manager.MarkerEditActivity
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
    /**
     * Each read calls DataBasesTools.getDataBase(activity) again rather than keeping a field.
     */
    val getDataBasesTools: DataBasesTools get() = DataBasesTools.getDataBase(activity)
    /**
     * Stays null until initFeature, initDrawLayer or onMapLongPress stores the control. Methods
     * that reach the map through it return early or do nothing while it is null.
     */
    private var mapControl: LSJMap2DControl? = null
    /** 当前工程的点线面 */
    var taskLayer: LSJLayer? = null
    /**
     * While true, feature taps go to DrawLayerManager for node selection, touch events move nodes,
     * long press drags a node, and back exits drawing instead of finishing the activity.
     */
    private var isDrawMode = false
    /** 已连接的北斗接收机（USB 或蓝牙） */
    private var device: DeviceController? = null
    /**
     * Set by rebindLocationService; onDestroy stops it and clears it.
     */
    private var locationService: LocationService? = null

    /**
     * Each layer name is the key passed to RemoveLayerByName and AddLayer, so a rebuilt layer
     * replaces the old one of that name instead of stacking. DATA_MANAGER_BACK is used both as the
     * request code that opens the data manager and as the result code onActivityResult checks.
     */
    companion object {
        const val TASK_LAYER = "任务图层.kml"
        const val SHP_REQUEST = 3001
        const val RASTER_REQUEST = 3002
        const val DATA_MANAGER_BACK = 1
        const val POI_LAYER = "兴趣点.kml"
        const val DISTRICT_LAYER = "行政区.kml"
        const val PATH_LAYER = "路径规划.kml"
        const val LONG_PRESS_LAYER = "长按点.kml"
        const val ATTENTION_LAYER = "关注点.kml"
        const val BD_LAYER = "北斗定位.kml"
        /**
         * onMapLongPress appends its six-decimal "lon,lat" text directly to the end of this
         * string.
         */
        const val REGEO_URL = "https://restapi.amap.com/v3/geocode/regeo?key=YOUR_AMAP_KEY&location="

        /** 要素与其 bean 的 guid 绑定：要素上还没有这个 guid 时写上，选中的记为当前要素 */
        fun bindFeatureToGuid(model: MainModel, feature: LSJFeature, isSelected: Boolean, beanGuid: String, featureGuid: String) {
            // The field is written only when the two guids differ. With featureGuid "" and
            // beanGuid "abc", the feature gets guid "abc".
            if (featureGuid != beanGuid) feature.addField("guid", "", beanGuid, EnumFieldType.Text)
            // Each selected bind overwrites the previous selection.
            if (isSelected) model.selectedFeature = feature
        }
    }

    /** 最近一次选中（绑定时标为选中）的要素 */
    var selectedFeature: LSJFeature? = null

    /**
     * Each read asks ARouter for the service again; a null result makes checkLoginState return
     * without changes.
     */
    private val loginService: LoginService?
        get() = ARouter.getInstance().build("/login/loginservice").navigation(activity) as LoginService?

    // ---------- 工程要素 ----------
    override fun initFeature(lsjMap2DControl: LSJMap2DControl) {
        // Must be stored before loadFeatures, which reads the map through mapControl and returns
        // if it is null.
        mapControl = lsjMap2DControl
        // 上次保存的图层列表（要素图层随后加在最上面）
        lsjMap2DControl.map2D.addLocalLayer(activity, DataBasesTools.queryAllLayerItems())
        // Runs after the saved layers are added, so the task layer is created last.
        loadFeatures()
    }

    /** 重建要素图层：当前工程库中的点、线、面、轨迹 */
    private fun loadFeatures() {
        // With no map, taskLayer keeps its previous value.
        val map = mapControl?.map2D ?: return
        // Dropping the old layer by name first leaves exactly one task layer. taskLayer points at
        // the new empty layer before the coroutine fills it, so findFeature sees only the features
        // added so far.
        map.layers.RemoveLayerByName(TASK_LAYER)
        val layer = map.layers.AddLayer(TASK_LAYER)
        taskLayer = layer
        val db = getDataBasesTools
        // 点按编号或绑定名称画出（实验室开关"要素编号"），再按查询顺序绑定各自的 guid
        loadJob?.cancel()
        // Runs on the main dispatcher. The cancel just above stops an earlier load that is still
        // pending from filling a layer that has already been replaced.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            // Draws the project's points into the layer, labelled by code or by name according to
            // the config flag.
            MarkerDataBaseHelper.getDataFromDataBase(layer, map, activity, MapConfigManager.getConfig().isFeature_code)
            // Reads the marker beans again so each drawn point can be paired with its bean.
            val markers = db.queryMarker("", "", FeatureType.Marker, true)
            // Copies the layer's features into a list and keeps those MarkerFeatureFilter accepts,
            // which at this point are the points just drawn.
            val features = layer.allFeatures.let { f -> (0 until f.GetCount()).map { f.GetAt(it) } }.filter(MarkerFeatureFilter)
            // zip pairs features and beans by position, so binding depends on the drawing order
            // matching the query order. Pairing stops at the shorter list, and any extra features
            // or beans stay unbound. false binds without selecting.
            features.zip(markers).forEach { (feature, bean) -> MarkerFeatureAction(bean, this@MainModel, false, null).invoke(feature) }
            // Lines and tracks both come from queryPolyline; the type passed on is stored in
            // featureType, and longPressDelete later uses it to choose the delete call.
            for (type in arrayOf(FeatureType.Polyline, FeatureType.GeoGui)) {
                db.queryPolyline("", "", type, true).forEach { layer.addFeature(toFeature(it, type)) }
            }
            // Polygons are added after lines and tracks.
            db.queryPolygon("", "", FeatureType.Polygon, true).forEach { layer.addFeature(toFeature(it, FeatureType.Polygon)) }
        }
    }
    /**
     * Holds the last load so the next loadFeatures can cancel it.
     */
    private var loadJob: Job? = null

    /** bean 转要素，并记下 guid 与类型以便点击、飞行、显隐时找回 */
    private fun toFeature(bean: FeatureBean, type: FeatureType): LSJFeature {
        // Chooses the converter by the bean's runtime class. Polygon and line vertices are read
        // from the database by guid, and any bean that is neither a MarkerBean nor a PolygonBean
        // is treated as a PolylineBean.
        val feature = when (bean) {
            is MarkerBean -> FeatureConverter.markerToFeature(bean)
            is PolygonBean -> FeatureConverter.polygonToFeature(bean, getDataBasesTools.queryGuiPoint(bean.guid))
            else -> FeatureConverter.polylineToFeature(bean as PolylineBean, getDataBasesTools.queryGuiPoint(bean.guid))
        }
        // findFeature, onFeatureClick and longPressDelete look features up by guid. beanType goes
        // to the detail screen, and featureType selects the delete call in longPressDelete.
        feature.addField("guid", "", bean.guid, EnumFieldType.Text)
        feature.addField("beanType", "", bean.javaClass.simpleName, EnumFieldType.Text)
        feature.addField("featureType", "", type.name, EnumFieldType.Text)
        return feature
    }

    /**
     * Null when there is no task layer or no feature with that guid.
     */
    private fun findFeature(guid: String) = taskLayer?.getFeatureByFieldDefnAndString("guid", guid)

    /**
     * Does nothing when the guid is not on the map.
     */
    private fun removeFeature(guid: String) {
        findFeature(guid)?.let { taskLayer?.removeFeatureByID(it.id) }
    }

    /**
     * All four refresh paths rebuild the whole task layer from the database instead of patching
     * it.
     */
    override fun refreshDataSource() = loadFeatures()
    override fun onProjectChange() = loadFeatures()
    override fun refreshMapView() = loadFeatures()
    override fun importCsv(event: postImportCsv) = loadFeatures()

    /**
     * The bean is required; without it nothing changes.
     */
    override fun sendFeature(featureBean: sendFeature) {
        val bean = featureBean.featureBean ?: return
        // On update the old feature is removed first, so the edited one does not appear twice.
        if (featureBean.isUpdate) removeFeature(bean.guid)
        taskLayer?.addFeature(toFeature(bean, featureBean.type))
    }

    /**
     * A non-empty single guid takes precedence; only when it is empty is the list used, and a null
     * list removes nothing.
     */
    override fun deleteManager(manager: deleteManager) {
        if (manager.guid.isNotEmpty()) removeFeature(manager.guid)
        else manager.featureList?.forEach { removeFeature(it.guid) }
    }

    /**
     * Null beans and guids with no feature on the map are skipped.
     */
    private fun setVisible(visible: Boolean, beans: List<FeatureBean?>) {
        beans.forEach { b -> b?.let { findFeature(it.guid)?.isVisible = visible } }
    }

    /**
     * The list is used when present; otherwise the single bean is wrapped in a list, which may
     * hold a null that setVisible skips.
     */
    override fun visMarKerFeature(manager: visMarKerFeature) = setVisible(manager.visible, manager.markerList ?: listOf(manager.markerBean))
    override fun visLineFeature(manager: visLineFeature) = setVisible(manager.visible, manager.polylineList ?: listOf(manager.polylineBean))
    override fun visGonFeature(manager: visGonFeature) = setVisible(manager.visible, manager.polygonList ?: listOf(manager.polygonBean))

    /** 飞到要素：点到其位置，线面到其范围 */
    override fun factorFly(guid: String) {
        // Needs a map and a feature with a geometry under that guid; otherwise nothing happens.
        val map = mapControl?.map2D ?: return
        val geometry = findFeature(guid)?.geometry ?: return
        // Points are centred at level 17; lines and polygons are fitted to their bounds.
        if (geometry is LSJGeoMarker) map.jumpTo(geometry.x, geometry.y, 17.0) else map.jumpToBounds(geometry.getBounds)
    }

    /** 点击要素打开其详情 */
    override fun onFeatureClick(lsjFeature: LSJFeature?, lsjPoint3d: LSJPoint3d?, sceneX: Float, sceneY: Float) {
        // A null tap does nothing.
        val feature = lsjFeature ?: return
        // In draw mode the tap selects a draw node, and no detail screen opens.
        if (isDrawMode) {
            DrawLayerManager.setNodeClick(feature)
            return
        }
        // Features without a guid field, or with an empty guid, do not open details.
        val guid = feature.getValue("guid")?.string ?: return
        if (guid.isEmpty()) return
        // beanType falls back to "MarkerBean" when the field is missing; lonlat is the tapped
        // point as "x,y", and level is the current map level.
        val bundle = Bundle().apply {
            putString("guid", guid)
            putString("beanType", feature.getValue("beanType")?.string ?: "MarkerBean")
            lsjPoint3d?.let { putString("lonlat", "${it.x},${it.y}") }
            mapControl?.map2D?.let { putDouble("level", it.mapLevel) }
        }
        // Opened with request code 0, so onActivityResult matches it only through the result-code
        // branch.
        activity.startActivityForResult(
            Intent(activity, com.ralravo.outerhelper.outerhelper.data_manager.MarkerViewActivity::class.java)
                .putExtra("beanInfo", bundle), 0
        )
    }

    // ---------- 标注 ----------
    override fun addMarker(screenX: Int, screenY: Int) {
        // Converts screen pixels to map coordinates and saves a plain marker with no template.
        val p = mapControl?.map2D?.screenToMap(screenX, screenY) ?: return
        saveMarker(p, null)
    }

    override fun addFlashMarker(screenX: Int, screenY: Int, quickMarkerMouldBean: QuickMarkerMouldBean) {
        val p = mapControl?.map2D?.screenToMap(screenX, screenY) ?: return
        // Returns here with the saved marker unless the name contains the text-input placeholder.
        if (!quickMarkerMouldBean.name.contains("{文本输入}")) return saveMarker(p, quickMarkerMouldBean)
        // 名称中的 {文本输入} 由用户为这个点输入
        val input = EditText(activity)
        // Cancelling the dialog saves nothing. Confirming passes the typed text into flashName
        // through saveMarker.
        AlertDialog.Builder(activity).setTitle("文本输入").setView(input)
            .setPositiveButton("确定") { _, _ -> saveMarker(p, quickMarkerMouldBean, text = input.text.toString()) }
            .setNegativeButton("取消", null).show()
    }

    /** 快速标注的名称：{编号} 为文件夹中的下一个序号，{要素点数量} 为加上此点后工程中点的数量，{文本输入} 为输入的文字 */
    private fun flashName(db: DataBasesTools, mould: QuickMarkerMouldBean, dir: String, text: String) = mould.name
        .replace("{编号}", "${db.queryDirFeatureCount(dir) + 1}")
        .replace("{要素点数量}", "${db.getFeatureCount(DataBasesTools.MARKER) + 1}")
        .replace("{文本输入}", text)

    /** 在 p 处存一个点（快速标注按模板取名称、文件夹与样式），并画到地图上 */
    private fun saveMarker(p: LSJPoint2d, mould: QuickMarkerMouldBean?, name: String? = null, description: String = "", text: String = "") {
        // Every marker is written to the database first and only then drawn, so the map never
        // shows an unsaved point.
        val db = getDataBasesTools
        // The folder is the template's parentDir, else the first existing marker folder, else a
        // newly created default folder. A plain tap in a project with no marker folders therefore
        // creates "默认点文件夹".
        val dir = mould?.parentDir ?: db.queryDirInfoByType(FeatureType.Marker).firstOrNull()?.name ?: defaultMarkerDir(db)
        // The name is the template-derived name, else the explicit name, else the marker count
        // plus one (12 saved markers give "13"). Position is stored as "lon,lat", and each marker
        // gets a fresh random UUID as its guid.
        val bean = MarkerBean(
            mould?.let { flashName(db, it, dir, text) } ?: name ?: "${db.getFeatureCount(DataBasesTools.MARKER) + 1}", mould?.description ?: description, FeatureType.Marker, dir, true,
            mould?.iconPath ?: DataBasesTools.getDefaultIconPath(), "", mould?.textSize ?: DataBasesTools.getDefaultTextSize(),
            mould?.textStyle ?: "", mould?.textColor ?: DataBasesTools.getDefaultTextColor(), UUID.randomUUID().toString(),
            "${p.x},${p.y}", mould?.altitude ?: "0", mould?.rotation ?: 0f, false, ""
        )
        db.saveMarker(bean)
        // toFeature adds the guid, beanType and featureType fields so the new point can be tapped,
        // flown to and deleted at once.
        taskLayer?.addFeature(toFeature(bean, FeatureType.Marker))
    }

    /** 工程中还没有点文件夹：建立“默认点文件夹”，连同其记录、样式与字段表 */
    private fun defaultMarkerDir(db: DataBasesTools): String {
        // This folder name must match the one saveMarker checks for through queryDirInfoByType.
        val name = "默认点文件夹"
        // The index and its tables are created only when no marker index has this name yet.
        if (db.queryDirIndexByTypeName(FeatureType.Marker, name).isEmpty()) {
            // The table name is "W_" followed by the 32 hex digits of a UUID with its dashes
            // removed, and the index table name adds "_index".
            val table = "W_" + UUID.randomUUID().toString().replace("-", "")
            db.saveDirIndex(DirIndexBean(name, "存放未分类数据", FeatureType.Marker, table, table + "_index"))
        }
        db.saveDirInfo(DirInfoBean(name, "", name, true, FeatureType.Marker, DataBasesTools.getDefaultIconPath(),
            DataBasesTools.getDefaultTextSize(), "", DataBasesTools.getDefaultTextColor(), "", "", 0, "", false))
        // Returns the name so saveMarker can put the new bean in that folder.
        return name
    }

    /**
     * Features without a guid field are not deleted.
     */
    override fun longPressDelete(lsjFeature: LSJFeature) {
        val guid = lsjFeature.getValue("guid")?.string ?: return
        // Uses the stored featureType; when absent, a feature that MarkerFeatureFilter accepts
        // counts as a marker, and any other feature is left alone.
        val type = lsjFeature.getValue("featureType")?.string?.let { FeatureType.valueOf(it) }
            ?: if (MarkerFeatureFilter(lsjFeature)) FeatureType.Marker else return
        // 与数据管理中的删除相同：先放进回收站，再删要素行与属性
        com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper.discard(activity, guid, null, type)
        // Lines and tracks share deletePolyline, and the flag is true only for ordinary lines.
        when (type) {
            FeatureType.Marker -> getDataBasesTools.deleteMarker(guid)
            FeatureType.Polygon -> getDataBasesTools.deletePolygon(guid)
            else -> getDataBasesTools.deletePolyline(guid, type == FeatureType.Polyline)
        }
        // The map feature is removed last, after the recycle-bin copy and the database rows.
        getDataBasesTools.deleteFeatureRecord(guid, type)
        removeFeature(guid)
    }

    override fun initCameraPosition(mapview: LSJMap2DControl) {
        val p = DataBasesTools.getCurrentPoint()
        // A stored point of exactly 0,0 is treated as no saved position, and the camera stays
        // where it is; otherwise it jumps to level 15.
        if (p.x != 0.0 || p.y != 0.0) mapview.map2D.jumpTo(p.x, p.y, 15.0)
    }

    // ---------- 绘制（DrawLayerManager） ----------
    override fun initDrawLayer(context: Context, mapview: LSJMap2DControl, isDrawLine: Boolean) {
        // Stores the control so later draw calls and exitDraw can reach the map.
        mapControl = mapview
        // The draw type is line or polygon by isDrawLine. The callbacks report the selected node,
        // length or area, and node refreshes to the presenter.
        DrawLayerManager.getInstance(context, mapview.map2D,
            if (isDrawLine) DrawLayerType.DrawLayerLine else DrawLayerType.DrawLayerPolygon,
            object : NodeSelectedCallback {
                override fun onNodeSelected(selectedNode: LSJPoint3d?, nextNode: LSJPoint3d?, drawMode: DrawLayerType) =
                    presenter.updateSurfaceView(selectedNode, nextNode, drawMode)
            },
            object : ComputeInfoCallback {
                // A line reports its spatial length and no area.
                override fun onComputeInfo(geometry: LSJGeometry, isPolyline: Boolean) = if (isPolyline)
                    // Polygons measure the outer ring closed by appending its first vertex, so
                    // ring A,B,C becomes A,B,C,A and the closing edge counts in the perimeter.
                    presenter.computeGeometryInfo((geometry as LSJGeoPolyline3D).getSpaceLength(true, 6378137.0), null, true)
                else (geometry as com.SolneVia.Globe.LSJGeoPolygon3D).getPart(0).let { ring ->
                    val perimeter = LSJGeoPolyline3D().apply { setPart(0, ring + ring.take(1)) }.getSpaceLength(true, 6378137.0)
                    // Passes the perimeter together with the polygon's own area, flagged as not a
                    // line.
                    presenter.computeGeometryInfo(perimeter, geometry.area, false)
                }
            },
            object : RefreshVeiwCallback {
                // Each redraw asks the presenter to check again whether draw nodes exist.
                override fun refresh() = presenter.checkHasDrawNode()
            })
    }

    /**
     * Reports whether any node exists and how many there are, so the presenter can enable or
     * disable node actions.
     */
    private fun nodeState() = presenter.updateIsExistNode(DrawLayerManager.isHasNode(), DrawLayerManager.getNodeCount())

    /**
     * Entering draw mode always starts with a line. Leaving it destroys the draw layer through
     * exitDraw, which also clears isDrawMode.
     */
    override fun drawModeSwitch(isDraw: Boolean) {
        isDrawMode = isDraw
        if (isDraw) mapControl?.let { initDrawLayer(activity, it, true) } else mapControl?.let { exitDraw(it.map2D) }
    }

    /**
     * Touches are ignored outside draw mode. After each event the node count and drag state are
     * pushed to the presenter.
     */
    override fun onTouchEvent(view: View, event: MotionEvent, mapview: LSJMap2DControl) {
        if (!isDrawMode) return
        DrawLayerManager.mapViewTouchMoveEvent(event, mapview)
        nodeState()
        moveState()
    }

    /** 节点拖动的开始与结束告诉界面 */
    private var isNodeMove = false
    /**
     * Calls the presenter only when the drag state changes, so one drag produces one start call
     * and one end call, not one per touch event.
     */
    private fun moveState() {
        if (DrawLayerManager.isMarkerMove() == isNodeMove) return
        isNodeMove = !isNodeMove
        presenter.updateMoveState(isNodeMove)
    }

    /**
     * Each added node is reported at once, including nodes added from GPS fixes in onPosition.
     */
    override fun addDrawNode(lon: Double, lat: Double) {
        DrawLayerManager.addNode(lon, lat)
        nodeState()
    }

    /**
     * Removes the most recent node and reports the new count.
     */
    override fun removeLastDrawNode() {
        DrawLayerManager.removeNode()
        nodeState()
    }

    /**
     * After switching between line and polygon, the presenter is told the new type.
     */
    override fun changeDrawType() {
        DrawLayerManager.changeDrawType()
        getDrawState()
    }

    /**
     * Reports true while drawing a line and false while drawing a polygon.
     */
    override fun getDrawState() = presenter.updateDrawState(DrawLayerManager.curretnWorkType == DrawLayerType.DrawLayerLine)

    /** 清除节点，仍在绘制模式中继续画 */
    override fun clearDraw() {
        // Outside draw mode nothing is cleared, but the node state is still reported.
        if (isDrawMode) DrawLayerManager.clearDraw(false)
        nodeState()
    }

    /**
     * Does not reset the activity's draw button; cancelDraw does that separately.
     */
    override fun exitDraw(map2D: LSJMap2D) {
        isDrawMode = false
        DrawLayerManager.destroyDraw(map2D)
    }

    /** 自动定位：绘制时每个定位点加为节点 */
    private var isDrawingGps = false

    /** 定位设置确定后：路径规划、自动定位开关生效，定位按新的间隔与距离重新请求 */
    override fun drawTools(isDrawingGPS: Boolean, isDrawingPathPlan: Boolean) {
        // The path-plan flag goes straight to DrawLayerManager. The GPS flag is read in
        // onPosition, and restarting the provider applies the new interval and distance.
        DrawLayerManager.isPathPlan = isDrawingPathPlan
        isDrawingGps = isDrawingGPS
        presenter.startLocationProvider()
    }

    /** 提交绘制：节点交给线/面编辑界面 */
    override fun featureCommitClick() {
        // With no nodes there is nothing to commit.
        if (!DrawLayerManager.isHasNode()) return
        // The first part of the line or polygon gives the vertices. They are joined as "x,y;x,y",
        // for example "116.1,39.9;116.2,39.8".
        val geometry = DrawLayerManager.getCommitGeometry()
        val points = if (geometry is LSJGeoPolyline3D) geometry.getPart(0).toList()
        else (geometry as com.SolneVia.Globe.LSJGeoPolygon3D).getPart(0).toList()
        // Posted as a sticky event so the edit screen, created after this call, still receives the
        // points when it subscribes.
        EventBus.getDefault().postSticky(FeatureCommitEvent(points.joinToString(";") { "${it.x},${it.y}" }, points))
        // The geometry type picks both the edit screen and the extra key. An empty guid there
        // marks a new feature rather than an edit.
        activity.startActivityForResult(Intent().setClassName(activity, "com.ralravo.outerhelper.outerhelper.data_manager." + (if (geometry is LSJGeoPolyline3D) "PolylineEditActivity" else "PolygonEditActivity"))
            .putExtra(if (geometry is LSJGeoPolyline3D) "polylineInfo" else "polygonInfo", Bundle().apply { putString("guid", "") }), 0)
    }

    /**
     * Resumes drawing an existing feature: continueMap keeps only this guid, mapped to true for a
     * line and false for a polygon.
     */
    override fun onFeatureCommitEvent(event: ContinueDrawEvent) {
        MainActivity.continueMap.clear()
        MainActivity.continueMap[event.guid] = !event.isPolygon
        // Draw mode is set before the layer is rebuilt, so the restored nodes respond to touch at
        // once.
        isDrawMode = true
        mapControl?.let { initDrawLayer(activity, it, !event.isPolygon) }
        // The saved vertices become nodes again, and the count is reported.
        DrawLayerManager.addNodeList(event.points)
        nodeState()
    }

    /**
     * Forgets the feature being continued and destroys the draw layer.
     */
    override fun cancelDraw(draw: cancelDraw) {
        MainActivity.continueMap.remove(draw.guid)
        mapControl?.let { exitDraw(it.map2D) }
        // 地图的绘制按钮与工具条随之退出绘制模式
        (activity as? MainActivity)?.run { isDrawMode = false; setDrawModeButton() }
    }

    /** 第一次进入时依次显示菜单与加点的引导蒙层 */
    override fun startHelper() {
        // Shows the guide only on MainActivity, and only while the "guide_first" preference is
        // missing or true.
        if (activity !is MainActivity || !activity.getSharedPreferences("guide_first", Context.MODE_PRIVATE).getBoolean("guide_first", true)) return
        GuideManager(activity).apply {
            // Two masks are queued in order, the menu button first and then the add-marker button;
            // each advances through the guide's next button.
            for ((target, layout) in listOf(R.id.main_menu_btn to R.layout.main_guide_menu, R.id.main_add_marker to R.layout.main_guide_marker)) {
                addMask(GuideMask.Builder(activity).attach(activity).setTargetView(activity.findViewById(target))
                    .setLayoutId(layout).setTargetViewId(R.id.main_guide_next).build())
            }
            // Starts showing the queued masks.
            start()
        }
    }

    // ---------- 入口 ----------
    override fun startWaterCamera() = activity.startActivity(Intent(activity, WaterActivity::class.java))
    /**
     * Each entry below only starts a screen and keeps no state here.
     */
    override fun startDisCamera() = activity.startActivity(Intent(activity, Discamera_MainActivity::class.java))
    override fun startCompass() = activity.startActivity(Intent(activity, Compass_MainActivity::class.java))
    override fun turnToDownload() = activity.startActivity(Intent(activity, DownloadMapActivity::class.java))
    override fun startFeedBack() = activity.startActivity(Intent(activity, HelpBackActivity::class.java))
    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     */
    override fun startCallPhone(phone: String) = activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    override fun startUserInfo() { ARouter.getInstance().build("/unlogin/userinfo").navigation(activity) }

    /**
     * The picker result returns through onActivityResult with SHP_REQUEST.
     */
    override fun startShpAdd() = FilePickerConfig.openFilePicker(activity, true, "添加SHP图层", SHP_REQUEST, arrayOf("shp"), false, 9)
    /**
     * The picker result returns with RASTER_REQUEST; both request codes share one branch in
     * onActivityResult.
     */
    override fun startRasterAdd() =
        FilePickerConfig.openFilePicker(activity, true, "添加影像图层", RASTER_REQUEST, arrayOf("tif", "tiff", "mbtiles", "kml", "dxf"), false, 9)

    /**
     * Matches picker results by request code and data-manager returns by result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            (requestCode == SHP_REQUEST || requestCode == RASTER_REQUEST) && data != null -> {
                // No selected paths or no map means nothing is added.
                val paths = data.getStringArrayListExtra(FilePickerConfig.resultExtraName) ?: return
                val map = mapControl?.map2D ?: return
                // Layer paths are taken before and after adding. A path counts as added only if it
                // appears afterwards and was missing before. Picking a.shp and b.tif with a.shp
                // already loaded lists a.shp as refused and reports only b.tif.
                val before = map.layers.getIndexList().map { it.path }
                // 重复、读不了或范围异常的文件单独提示；只报真正加上的图层（待选坐标系的 DXF 不算）
                val refused = map.addLayerByPathList(activity, paths)
                if (refused.isNotEmpty()) Toast.makeText(activity, "图层已存在或范围异常：$refused", Toast.LENGTH_SHORT).show()
                val now = map.layers.getIndexList().map { it.path }
                val added = paths.filter { it in now && it !in before }
                if (added.isNotEmpty()) presenter.onLayerAdd(added.toMutableList())
            }
            // 数据管理里点了要素：飞过去
            resultCode == DATA_MANAGER_BACK && data?.getStringExtra("guid") != null -> factorFly(data.getStringExtra("guid")!!)
        }
    }

    /**
     * Opens the project database before any query runs.
     */
    override fun initEnviroment(context: Context) = DataBasesTools.initDataBase(context)

    /**
     * Without a login service the state keeps its last value, 2 at start.
     */
    override fun checkLoginState() {
        val service = loginService ?: return
        loginState = service.getLoginState(activity)
        // The menu title shows logged in only for state 0, with the stored user name or an empty
        // string.
        presenter.changeMenuTitle(loginState == 0, activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", "")!!)
    }

    /**
     * Exits the whole application, not just this screen.
     */
    override fun onExit() = MyApplication.getInstance().exitApp()

    override fun onBackKeyDown() {
        // In draw mode back only leaves drawing; otherwise the screen closes.
        if (isDrawMode) mapControl?.let { exitDraw(it.map2D) } else activity.finish()
    }

    // ---------- 北斗设备（USB、蓝牙）与差分账号 ----------
    /** 已连接时设差分账号；否则先找 USB 接收机，再列出已配对的蓝牙接收机 */
    override fun bdSearching() {
        // A connected receiver opens the NTRIP dialog. A receiver that never reported a connection
        // is disconnected and the search starts over.
        device?.let { if (bdConnected) return askNtripAccount(it) else it.disconnect() }
        val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        // The probe table lists one USB product for the CDC-ACM driver, and the first matching
        // driver is used.
        val driver = UsbSerialProber(ProbeTable().addProduct(0x0483, 0x5740, CdcAcmSerialDriver::class.java))
            .findAllDrivers(usbManager).firstOrNull()
        if (driver != null) return connectDevice(UsbSerialDevice(driver))
        // Only bonded Bluetooth devices are offered; with no Bluetooth service or adapter the list
        // is empty.
        val bonded = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter?.bondedDevices.orEmpty().toList()
        if (bonded.isEmpty()) {
            // Nothing USB or bonded was found, so the presenter shows its receiver notice.
            presenter.showBdAttention()
            return
        }
        // Devices without a name are listed by address. The tapped entry is connected as a
        // Bluetooth receiver.
        AlertDialog.Builder(activity).setTitle("蓝牙接收机")
            .setItems(bonded.map { it.name ?: it.address }.toTypedArray()) { _, which -> connectDevice(BDevice(bonded[which])) }
            .show()
    }

    /**
     * Becomes true only in the state callback, after the receiver reports a connection, not when
     * connect is called.
     */
    private var bdConnected = false
    private fun connectDevice(bd: DeviceController) {
        // The new controller replaces device before connecting, so callbacks from an older
        // controller fail the identity checks below.
        device = bd
        bdConnected = false
        // Listeners are registered before connect so early fixes and state changes are not lost.
        bd.registerLocationListener(object : WLocationListener {
            override fun onReceiveLocation(location: WLocation) = bdPosition(location)
            override fun onError(errCode: Int, message: String) =
                Toast.makeText(activity, "北斗设备错误 $errCode：$message", Toast.LENGTH_LONG).show()
        })
        bd.registerSatesListener(object : DeviceStatesListener {
            // State changes run on the UI thread. A connection counts only if this controller is
            // still the current device.
            override fun onConnectionStateChange(connected: Boolean) = activity.runOnUiThread {
                if (!connected) bdLost(bd) else if (device === bd) {
                    bdConnected = true
                    // Only Bluetooth receivers produce the extra presenter notice.
                    if (bd is BDevice) presenter.bdBluetooth()
                }
            }
            override fun onDeviceInfoChange(info: DeviceInfo) {}
            override fun onDeviceAccountChange(account: DeviceNtripAccount) {}
            override fun onLaserStateChange(open: Boolean) {}
        })
        // Starts connecting; success or failure arrives later through the state listener.
        bd.connect(activity)
    }

    /** 接收机的位置即当前位置：画在地图上，放样、海拔、轨迹随之更新 */
    private fun bdPosition(location: WLocation) {
        // Fixes that arrive after bdLost has cleared the device are dropped.
        if (device == null) return
        // Wraps the fix in an Android Location with provider "bd" and the phone's current time, so
        // the phone-location path can reuse it.
        val fix = Location("bd").apply {
            longitude = location.longitude; latitude = location.latitude; altitude = location.altitude
            accuracy = location.accuracy; time = System.currentTimeMillis()
        }
        mapControl?.let {
            // The receiver layer is rebuilt on every fix, so only the latest position shows as a
            // red point of size 12.
            resultLayer(BD_LAYER).addFeature(LSJFeature().apply {
                name = "北斗"
                geometry = LSJGeoMarker(fix.longitude, fix.latitude, fix.altitude).apply {
                    style = com.SolneVia.Globe.LSJSimplePointStyle3D().apply { pointColor = "#FF0000"; pointSize = 12f }
                }
            })
        }
        // The presenter gets the raw fix first. The shared position handling and track recording
        // follow.
        presenter.bdLocation(location)
        onPosition(fix)
        recordFix(fix)
    }

    /** 接收机断开：提示离线；正在记录的轨迹因定位中断而停止 */
    private fun bdLost(bd: DeviceController) {
        // Disconnects from a controller that has already been replaced are ignored.
        if (device !== bd) return
        device = null
        // Removes the receiver's marker layer.
        mapControl?.map2D?.layers?.RemoveLayerByName(BD_LAYER)
        presenter.bdOffLine()
        // A track being recorded is saved as stopped by an exception, and the presenter is told of
        // the abnormal stop.
        if (com.ralravo.outerhelper.outerhelper.databases.TraceRecorder.isRecordGeoGui) {
            recordGeoGui(false, true)
            presenter.guiExceptionStop()
        }
    }

    /** 差分（NTRIP）账号：上次填的预先填好，确定后交给接收机 */
    private fun askNtripAccount(bd: DeviceController) {
        // Values typed last time are stored under these five keys in the "ntrip" preferences.
        val prefs = activity.getSharedPreferences("ntrip", Context.MODE_PRIVATE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_ntrip_account, null)
        val fields = listOf(R.id.ntrip_host, R.id.ntrip_port, R.id.ntrip_user, R.id.ntrip_password, R.id.ntrip_mount)
            .map { view.findViewById<EditText>(it) }
        val keys = listOf("host", "port", "user", "password", "mount")
        // Fields and keys pair by position: host, port, user, password, mount point.
        fields.zip(keys).forEach { (f, k) -> f.setText(prefs.getString(k, "")) }
        AlertDialog.Builder(activity).setTitle(R.string.ntrip_account).setView(view)
            .setPositiveButton("确定") { _, _ ->
                val v = fields.map { it.text.toString().trim() }
                // The port must parse as an integer; "abc" gives null and fails the check.
                val port = v[1].toIntOrNull()
                // User and password may be empty; host, port and mount point may not. On failure
                // nothing is saved or sent.
                if (v[0].isEmpty() || port == null || v[4].isEmpty()) {
                    Toast.makeText(activity, "地址、端口与挂载点不可为空", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Values are saved only after they pass the check, then sent to the receiver.
                prefs.edit().apply { keys.zip(v).forEach { (k, x) -> putString(k, x) } }.apply()
                bd.setAccount(v[0], port, v[2], v[3], v[4])
            }.setNegativeButton("取消", null).show()
    }

    /** 手机定位；接了北斗接收机时以接收机为准 */
    override fun updateLocation(location: Location, zuobiao: String, moveDistance: Double, moveAngle: Float) {
        // While a receiver is attached, phone fixes are ignored.
        if (device == null) onPosition(location)
    }

    private fun onPosition(location: Location) {
        // The stored current point feeds staking, goToLocation and the start of track recording.
        DataBasesTools.setCurrentPoint(LSJPoint3d(location.longitude, location.latitude, location.altitude))
        presenter.updateAltitude()
        // Each fix becomes a draw node only while drawing with automatic positioning on.
        if (isDrawMode && isDrawingGps) addDrawNode(location.longitude, location.latitude)
        // Redraws the staking line for the new position.
        locationTask()
    }

    /** 朝向：旋转矢量传感器的方位角（度，北为 0，顺时针） */
    private val headingListener = object : SensorEventListener {
        // Reused on every event so no arrays are allocated per sensor update.
        private val matrix = FloatArray(9)
        private val orientation = FloatArray(3)
        override fun onSensorChanged(event: SensorEvent) {
            SensorManager.getRotationMatrixFromVector(matrix, event.values)
            SensorManager.getOrientation(matrix, orientation)
            // getOrientation gives the azimuth in radians from -π to π. Adding 360 and taking the
            // remainder moves it into 0 to 360, so -90° becomes 270.
            presenter.sensorRoatation((Math.toDegrees(orientation[0].toDouble()) + 360) % 360)
        }
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
    /**
     * Looked up on each use and used both to register and to unregister the heading listener.
     */
    private val sensorManager get() = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    // ---------- 二维码：分享的图源工程 ----------
    /** 扫到的文本（图源描述 JSON）写成图源描述文件放进地图目录 */
    override fun qrCodeEvent(qrCodeEvent: QrCodeEvent) {
        // Unparsable text or a missing data block yields null and ends in the unrecognised-code
        // toast.
        val dd = try {
            Gson().fromJson(qrCodeEvent.result, QrCodeBean::class.java)?.dd
        } catch (e: Exception) {
            null
        }
        // A name is required; it becomes the file name and the toast text.
        if (dd?.na.isNullOrEmpty()) {
            Toast.makeText(activity, "无法识别的二维码", Toast.LENGTH_SHORT).show()
            return
        }
        // Copies the compact QR fields into the full description bean. An absent file extension
        // becomes an empty list, and size and row direction become text.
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
        // File(name).name keeps only the last path segment, so a name "a/b" writes "b.xml" in the
        // map directory, replacing any file with that name.
        val file = File(DataBasesTools.getMapDirectory(), "${File(dd!!.na).name}.xml")
        // XStream reads QrCodeDataBean's annotations before writing the XML.
        file.writeText(XStream().apply { processAnnotations(QrCodeDataBean::class.java) }.toXML(data))
        // 图源作为在线图层加到地图上（进入图层列表并保存）
        val map = mapControl?.map2D
        // The presenter is told only when a map exists and no path was refused. Otherwise only a
        // toast reports the import.
        if (map != null && map.addLayerByPathList(activity, listOf(file.path)).isEmpty()) presenter.onLayerAdd(arrayListOf(file.path))
        else Toast.makeText(activity, "已导入 ${dd.na}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Disconnects the receiver and clears it, so late fixes are dropped in bdPosition.
     */
    override fun onDestroy() {
        device?.disconnect()
        device = null
        // Stops the heading updates that onResume registers.
        sensorManager.unregisterListener(headingListener)
        // Unregisters the install broadcast receiver that initReceiver registered.
        installReceiver?.let { LocalBroadcastManager.getInstance(activity).unregisterReceiver(it) }
        installReceiver = null
        locationService?.destoryLocation()
        locationService = null
    }

    /**
     * Opens settings and keeps no state here.
     */
    override fun startSetting() = activity.startActivity(Intent(activity, SettingActivity::class.java))

    override fun checkUpdateByHand() {
        // The update service's answer arrives through the receiver set up in initReceiver.
        activity.startService(Intent(activity, UpdateManager::class.java))
    }

    /** 后台定位：ARouter 首次取得时绑定定位服务，定位经 "/main/service" 成为 LocationChangeEvent */
    override fun rebindLocationService(context: Context) {
        // Attaches the application context rather than the activity, so the service is not tied to
        // this screen.
        locationService = (ARouter.getInstance().build("/location_a/location_service").navigation() as LocationService)
            .also { it.attachContext(MyApplication.getInstance()) }
        // 已绑定时按当前的定位设置（间隔、距离）重新请求
        locationService?.updateLocation()
    }

    /** 上次未下完的瓦片继续下载 */
    override fun checkUnFinishedTile() {
        // Resumes tile downloads left unfinished earlier.
        CustomMapSelectOverlayer.checkUnFinishedTile(activity)
    }

    /** 导出整个工程（CSV/SHP/KMZ）；未登录（loginState != 0）时各导出只给登录提示 */
    override fun deriveData() =
        ExportKml.showExportDialog(activity, ExportFileCallback(this), true, "", FeatureType.Marker, false, false)

    // ---------- 其余入口：所在模块尚未进入构建（见 README） ----------
    override fun startDataManager() = activity.startActivityForResult(Intent(activity, DataManagerActivity::class.java), DATA_MANAGER_BACK)
    /**
     * Project management opens the same data manager screen, with the same request code.
     */
    override fun startProjectManager() = startDataManager()
    /** 记录轨迹：从当前位置起，地图收到的每个定位点都记入轨迹；停止时存为轨迹（或异常关闭） */
    override fun recordGeoGui(isOpen: Boolean, isException: Boolean) {
        // Recording needs both the map and the task layer; without them nothing starts or stops.
        val map = mapControl?.map2D ?: return
        val layer = taskLayer ?: return
        val recorder = com.ralravo.outerhelper.outerhelper.databases.TraceRecorder
        if (isOpen) {
            // The track starts at the stored current point.
            recorder.guiStart(activity, map, layer, DataBasesTools.getCurrentPoint())
            recorder.isRecordGeoGui = true
            // The check avoids registering the subscriber twice, which EventBus rejects.
            if (!EventBus.getDefault().isRegistered(trackFixes)) EventBus.getDefault().register(trackFixes)
        } else {
            // Stops phone fixes first, then clears the flag and finishes the track.
            EventBus.getDefault().unregister(trackFixes)
            recorder.isRecordGeoGui = false
            recorder.guiStop(activity, map, layer, isException)
        }
    }
    /**
     * Receives phone fixes for recording on the main thread. Fixes are taken only when no receiver
     * is attached, because receiver fixes reach recordFix directly from bdPosition, so each fix is
     * recorded from one source.
     */
    private val trackFixes = object {
        @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
        fun onFix(event: com.ralravo.outerhelper.outerhelper.events.LocationChangeEvent) {
            if (device == null) recordFix(event.location)
        }
    }
    /**
     * Fixes are recorded only while a track is running and a task layer exists.
     */
    private fun recordFix(location: Location) {
        val map = mapControl?.map2D ?: return
        if (!com.ralravo.outerhelper.outerhelper.databases.TraceRecorder.isRecordGeoGui) return
        com.ralravo.outerhelper.outerhelper.databases.TraceRecorder.lonlatChange(taskLayer ?: return, map, location, activity, true, null)
    }
    /**
     * Does nothing here.
     */
    override fun featureCommitEvent() {}
    /**
     * New projects are created in the data manager.
     */
    override fun createNewProject() = startDataManager()

    // ---------- 路径规划 ----------
    private var pathStart: LSJPoint2d? = null
    private var pathEnd: LSJPoint2d? = null

    override fun startPathPlan(centerPoint: LSJPoint2d) {
        // Only stored until endPathPlan and pathPlanFindClick use it.
        pathStart = centerPoint
        // The toast shows the point formatted through getString.
        Toast.makeText(activity, "起点 " + LSJPoint3d(centerPoint.x, centerPoint.y, 0.0).getString(), Toast.LENGTH_SHORT).show()
    }

    override fun endPathPlan(centerPoint: LSJPoint2d) {
        // Stored for pathPlanFindClick.
        pathEnd = centerPoint
        Toast.makeText(activity, "终点 " + LSJPoint3d(centerPoint.x, centerPoint.y, 0.0).getString(), Toast.LENGTH_SHORT).show()
    }

    /** 起终点间规划路线：每一步一条线画在路径图层，步骤交给界面列表 */
    override fun pathPlanFindClick(source: String, mode: String, pathPlanLineList: ArrayList<LSJGeoPolyline3D>, pathPlanList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        // Both ends must be chosen before planning.
        val s = pathStart ?: return
        val e = pathEnd ?: return
        // Source and mode are enum names as text; the two points go in as x,y pairs.
        PathPlan_Api.PathPlan(PathPlan_Api.PathPlanSource.valueOf(source), PathPlan_Api.PathPlanMode.valueOf(mode), s.x, s.y, e.x, e.y,
            object : PathPlan_Api.PathPlanDetailCallback {
                // Callbacks update the shared lists on the UI thread, so the presenter's adapters
                // are not changed from another thread.
                override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) = activity.runOnUiThread {
                    pathPlanList.clear()
                    pathPlanList.addAll(polylineDetailList)
                }
                override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) = activity.runOnUiThread {
                    pathPlanLineList.clear()
                    pathPlanLineList.addAll(polylineArray)
                    // The route layer is rebuilt, so only the latest route is shown, each line in
                    // blue with width 5.
                    val layer = resultLayer(PATH_LAYER)
                    polylineArray.forEach { line ->
                        line.style = LSJSimpleLineStyle3D().apply { lineColor = "#1E90FF"; lineWidth = 5f }
                        layer.addFeature(LSJFeature().apply { geometry = line })
                    }
                    // Refreshes the step list after the lines are drawn.
                    presenter.notifyRecyclerView(null)
                }
                // Planning errors only show the service-check toast.
                override fun error(e: Exception) = activity.runOnUiThread { CheckServiceToast(this@MainModel).run() }
            }, true)
    }

    override fun pathPlanBindData(holder: RecyclerViewHolder?, position: Int, item: PathPlan_Api.PathPlanDetailBean?) {
        // Rows without an item stay as bound before.
        val step = item ?: return
        // Steps are numbered from 1. Distance and duration are shown with no decimals, 1234.6
        // metres as "1235米".
        holder?.setText(R.id.main_result_title, "${position + 1}. ${step.instruction}")
            ?.setText(R.id.main_result_detail, "%s %.0f米 %.0f分钟".format(step.road, step.distance, step.duration / 60))
    }

    /** 搜索结果、路线各自一个图层，每次重建 */
    private fun resultLayer(name: String): LSJLayer {
        // Requires mapControl. Removing by name first means the returned layer is always new and
        // empty.
        val layers = mapControl!!.map2D.layers
        layers.RemoveLayerByName(name)
        return layers.AddLayer(name)
    }

    // ---------- 兴趣点搜索 ----------
    private var poiRect: LSJRect2d? = null
    /**
     * Kept so page turns repeat the last search.
     */
    private var poiKeyWord = ""
    private var poiTotal = 0
    /**
     * A shared counter, so the page-update helpers read and change the same page number as this
     * class.
     */
    private val poiPage = Ref.IntRef().apply { element = 1 }

    /**
     * A new search always starts at page 1.
     */
    override fun searchViewSearch(lsjRect2d: LSJRect2d, keyWord: String, resource: String) {
        poiRect = lsjRect2d
        poiKeyWord = keyWord
        searchPoi(1, true)
    }

    /** 按页搜索；新搜索与翻页各自更新页码 */
    private fun searchPoi(page: Int, isNew: Boolean) {
        // Assumes the activity is MainActivity.
        val main = activity as MainActivity
        // Without a search area nothing is sent.
        Poi_Api.searchPoi(poiRect ?: return, poiKeyWord, page, object : Poi_Api.PoiCallback {
            override fun onResult(list: ArrayList<Poi_Api.PoiPointBean>, page: Int, total: Int) = activity.runOnUiThread {
                // The page and total reported by the service replace the local values before the
                // page controls are updated.
                poiPage.element = page
                poiTotal = total
                if (isNew) PoiNewSearchPageUpdate(main, poiPage).update() else PoiPageTurnPageUpdate(main, poiPage).update()
                presenter.getResule(list)
            }
            override fun error(e: Exception) = activity.runOnUiThread { PoiSearchFailToast(main).show() }
        })
    }

    /** 底部列表的上一页、下一页 */
    override fun startPoiSearchCallBack() {
        // Previous goes back only from page 2 or later.
        activity.findViewById<View>(R.id.bottom_lastpage).setOnClickListener { if (poiPage.element > 1) searchPoi(poiPage.element - 1, false) }
        activity.findViewById<View>(R.id.bottom_nextpage).setOnClickListener {
            // Next runs only while results remain. With a page size of 20 and 45 results, page 2
            // allows it (40 < 45) and page 3 does not (60 ≥ 45).
            if (poiPage.element * Poi_Api.PAGE_SIZE < poiTotal) searchPoi(poiPage.element + 1, false)
        }
    }

    /** 本页的兴趣点画成点 */
    override fun getPoiResule(poiList: ArrayList<Poi_Api.PoiPointBean>, poiMarkerList: ArrayList<MarkerBean>) {
        // The result layer and marker list are replaced with the current page only.
        poiMarkerList.clear()
        val layer = resultLayer(POI_LAYER)
        poiList.forEach {
            // Each result becomes a marker bean using the service id as guid and the POI layer
            // name as folder. These beans are drawn but never saved.
            val bean = MarkerBean(it.name, it.address, FeatureType.Marker, POI_LAYER, true, DataBasesTools.getDefaultIconPath(), "",
                DataBasesTools.getDefaultTextSize(), "", DataBasesTools.getDefaultTextColor(), it.id, "${it.lon},${it.lat}", "0", 0f, false, "")
            poiMarkerList.add(bean)
            layer.addFeature(FeatureConverter.markerToFeature(bean))
        }
    }

    /**
     * Rows without an item are skipped.
     */
    override fun bindPoiDate(holder: RecyclerViewHolder?, position: Int, item: Poi_Api.PoiPointBean?, poiMarkerList: ArrayList<MarkerBean>) {
        val poi = item ?: return
        // Numbers continue across pages: with a page size of 20, row 0 of page 3 shows 41.
        holder?.setText(R.id.main_result_title, "${(poiPage.element - 1) * Poi_Api.PAGE_SIZE + position + 1}. ${poi.name}")
            ?.setText(R.id.main_result_detail, poi.address)
        // Tapping a row hands the POI to the presenter.
        holder?.itemView?.setOnClickListener { presenter.planHolderClick(poi) }
    }

    override fun clearPoiResule(isOut: Boolean, poiList: ArrayList<Poi_Api.PoiPointBean>, poiMarkerList: ArrayList<MarkerBean>) {
        // Removes the drawn results. Only leaving search also forgets the keyword.
        mapControl?.map2D?.layers?.RemoveLayerByName(POI_LAYER)
        poiList.clear()
        poiMarkerList.clear()
        if (isOut) poiKeyWord = ""
    }

    override fun searchViewBack() {
        // Resets keyword and page and clears the search, district and route layers; long-press and
        // staking layers stay.
        poiKeyWord = ""
        poiPage.element = 1
        for (name in arrayOf(POI_LAYER, DISTRICT_LAYER, PATH_LAYER)) mapControl?.map2D?.layers?.RemoveLayerByName(name)
    }

    // ---------- 行政区搜索 ----------
    var districtList: List<District>? = null
    /**
     * Kept so the name reply can match the district level.
     */
    private var districtKeyWord = ""
    /**
     * Read on each use; a missing token is sent as an empty string.
     */
    private val districtHeaders
        get() = hashMapOf("token" to (activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("token", "") ?: ""))

    /**
     * The reply comes through MyStringCallback.
     */
    override fun searchDistSearch(keyWord: String) {
        districtKeyWord = keyWord
        DistrictSearchTask(districtHeaders, keyWord, this).run()
    }

    /** 名称搜索的回复：取名称与关键字相符的那一级，再请求其范围 */
    inner class MyStringCallback : StringCallback() {
        /**
         * Assumes MainActivity for the failure toast.
         */
        override fun onError(call: Call, e: Exception, id: Int) = DistrictSearchFailToast(activity as MainActivity).show()
        override fun onResponse(response: String, id: Int) {
            // The whole list is kept in districtList. An empty list only shows a toast.
            val list = Gson().fromJson(response, GaodeDistrictBean::class.java).districts
            districtList = list
            if (list.isEmpty()) {
                Toast.makeText(activity, "未找到行政区：$districtKeyWord", Toast.LENGTH_SHORT).show()
                return
            }
            // Walks down the first child at most three times until a name contains the keyword.
            // With keyword "B", top level "A省" and first child "B市", the walk stops at level 1.
            var level = 0
            var district = list[0]
            while (level < 3 && !district.name.contains(districtKeyWord) && !district.children.isNullOrEmpty()) {
                district = district.children[0]
                level++
            }
            // The matched depth selects which range request is sent; depth 3 or more uses the
            // deepest one.
            when (level) {
                0 -> DistrictRangeLevel0Task(districtHeaders, this@MainModel)
                1 -> DistrictRangeLevel1Task(districtHeaders, this@MainModel)
                2 -> DistrictRangeLevel2Task(districtHeaders, this@MainModel)
                else -> DistrictRangeLevel3Task(districtHeaders, this@MainModel)
            }.run()
        }
    }

    /** 范围的回复：外轮廓画在行政区图层并飞过去 */
    inner class DistrictRangeCallback : StringCallback() {
        /**
         * Range failures show the same toast as name failures.
         */
        override fun onError(call: Call, e: Exception, id: Int) = DistrictSearchFailToast(activity as MainActivity).show()
        override fun onResponse(response: String, id: Int) {
            // Missing outline text becomes an empty string, which produces no polygons.
            val list = ArrayList<CenterPolygonBean>()
            Gson().fromJson(response, GaodeDistrictBean::class.java).districts.forEach { list.add(CenterPolygonBean(it.name, it.code, it.polyline ?: "")) }
            val layer = resultLayer(DISTRICT_LAYER)
            // Rings are separated by "|", points by ";" and coordinates by ",", so
            // "1,2;3,4;5,6|7,8;9,10;11,12" gives two outline-only red polygons named after the
            // district.
            list.forEach { bean ->
                bean.lonlat.split("|").filter { it.isNotEmpty() }.forEach { ring ->
                    val polygon = LSJGeoPolygon3D()
                    polygon.setPart(0, ring.split(";").map { p -> p.split(",").let { LSJPoint3d(it[0].toDouble(), it[1].toDouble(), 0.0) } }.toTypedArray())
                    polygon.style = LSJSimplePolygonStyle3D().apply {
                        isFill = false
                        isOutlineVisible = true
                        outlineStyle = LSJSimpleLineStyle3D().apply { lineColor = "#FF0000"; lineWidth = 3f }
                    }
                    layer.addFeature(LSJFeature().apply { name = bean.name; geometry = polygon })
                }
            }
            // The map flies to the layer only when a district came back; the presenter gets the
            // list even when it is empty.
            if (list.isNotEmpty()) mapControl?.map2D?.jumpToLayer(layer)
            presenter.getDistrictResult(list)
        }
    }

    override fun bindDistrictDate(holder: RecyclerViewHolder?, position: Int, item: CenterPolygonBean?, districtPolygonList: ArrayList<CenterPolygonBean>) {
        // Rows without an item are skipped.
        val district = item ?: return
        holder?.setText(R.id.main_result_title, district.name)?.setText(R.id.main_result_detail, district.code)
        // Every row flies to the whole district layer, not only to its own district.
        holder?.itemView?.setOnClickListener { mapControl?.map2D?.layers?.GetLayerByName(DISTRICT_LAYER)?.let { mapControl?.map2D?.jumpToLayer(it) } }
    }

    /**
     * Only leaving search drops the stored name-search results.
     */
    override fun clearDistrictResult(isOut: Boolean, distPolygonList: ArrayList<CenterPolygonBean>) {
        mapControl?.map2D?.layers?.RemoveLayerByName(DISTRICT_LAYER)
        distPolygonList.clear()
        if (isOut) districtList = null
    }

    // ---------- 图层面板 ----------
    /** 面板滑条改图层透明度 */
    inner class LayerManager {
        /**
         * Sets the opacity on the map and then tells the presenter, so the stored layer list can
         * follow.
         */
        fun setLayerOpacity(index: Int, opacity: Float) {
            mapControl?.map2D?.setLayerOpaqueByIndex(index, opacity)
            presenter.onLayerOpaqueChange(index, opacity)
        }
    }
    /**
     * One instance kept so each row's seek-bar listener can reach setLayerOpacity.
     */
    val layerManager = LayerManager()

    /**
     * Choice 0 opens the raster picker; any other choice opens the SHP picker.
     */
    override fun startLayerAdd() {
        AlertDialog.Builder(activity).setTitle("添加图层")
            .setItems(arrayOf("影像/KML/DXF", "SHP")) { _, which -> if (which == 0) startRasterAdd() else startShpAdd() }
            .show()
    }

    /** 图层行：显隐、透明度、SHP 标注列、删除 */
    override fun bindData(holder: RecyclerViewHolder?, position: Int, item: LayerItemBean?, dataList: MutableList<LayerItemBean>) {
        // Rows without a holder, an item or a map are left unbound.
        val h = holder ?: return
        val bean = item ?: return
        val map = mapControl?.map2D ?: return
        h.setText(R.id.main_layer_name, File(bean.path).name)
        val visible = h.findView(R.id.main_layer_visible) as CheckBox
        // Old listeners are cleared before setting values, so a recycled row does not fire its
        // previous layer's listener.
        visible.setOnCheckedChangeListener(null)
        visible.isChecked = bean.isVisible
        visible.setOnCheckedChangeListener { _, checked ->
            bean.isVisible = checked
            // bean.id is the map layer index used for visibility, opacity, removal and moves.
            map.setLayerVisibleByIndex(bean.id, checked)
            presenter.onChangeVisible(bean.id, checked)
        }
        val opaqueText = h.findView(R.id.main_layer_opaque_text) as AppCompatTextView
        val seekBar = h.findView(R.id.main_layer_opaque) as SeekBar
        seekBar.setOnSeekBarChangeListener(null)
        // Opacity 0.35 shows as progress 35 and "35" in the label.
        seekBar.progress = Math.round(bean.opaque * 100)
        opaqueText.text = activity.getString(R.string.layer_opaque, seekBar.progress)
        seekBar.setOnSeekBarChangeListener(OpacitySeekBarListener(opaqueText, this, bean.id))
        val spinner = h.findView(R.id.main_layer_column) as AppCompatSpinner
        // Only .shp paths, matched case-insensitively, get a label-column choice.
        val features = if (bean.path.endsWith(".shp", true)) map.layers.GetLayerByIndex(bean.id).allFeatures else null
        if (features != null && features.GetCount() > 0) {
            // Column names come from the first feature's custom fields, and the saved title column
            // is selected when present.
            val fields = ArrayList(getFeatureCustomMap(features.GetAt(0)).keys)
            spinner.visibility = View.VISIBLE
            spinner.adapter = SpinnerStringAdapter(activity, fields)
            fields.indexOf(bean.titleColumn).takeIf { it >= 0 }?.let { spinner.setSelection(it) }
            spinner.onItemSelectedListener = ShpColumnSelectListener(bean, spinner, fields, dataList)
        } else spinner.visibility = View.GONE
        // Removes the layer by index, then passes path and position to the presenter.
        h.findView(R.id.main_layer_delete).setOnClickListener {
            map.removeLayerByIndex(bean.id)
            presenter.onItemRemove(bean.path, position)
        }
        // 上移/下移：换到相邻一行图层的位置
        for ((id, next) in listOf(R.id.main_layer_up to position - 1, R.id.main_layer_down to position + 1)) {
            // The first row's up and the last row's down have no neighbour and do nothing.
            h.findView(id).setOnClickListener {
                val other = dataList.getOrNull(next) ?: return@setOnClickListener
                // The two layers swap places by index on the map, then in the presenter's list.
                map.layerPositionChange(bean.id, other.id)
                presenter.onPositionChange(bean.id, other.id)
            }
        }
    }

    // ---------- 长按菜单 ----------
    /** 长按：先画一个长按点，再取地址弹出菜单 */
    override fun onMapLongPress(position: LSJPoint2d, sceneX: Float, sceneY: Float, mapview: LSJMap2DControl) {
        // In draw mode a long press starts a drag instead of opening the menu.
        if (isDrawMode) {
            // 长按绘制节点（或线、面在其顶点处）：开始拖动它
            mapview.map2D.hitTest(sceneX.toInt(), sceneY.toInt(), false)?.let { hit ->
                val vertices = when (val g = hit.geometry) {
                    is LSJGeoMarker -> null
                    is LSJGeoPolyline3D -> g.getPart(0)
                    is LSJGeoPolygon3D -> g.getPart(0)
                    else -> return@let
                }
                // A point hit must pass selectTest; hits on other geometry types are skipped.
                if (vertices == null && !DrawLayerManager.selectTest(hit, null)) return@let
                // For lines and polygons, the first-part vertex nearest the finger in screen
                // pixels is dragged.
                val vertex = vertices?.minByOrNull { p -> mapview.map2D.mapToScreen(p.x, p.y).let { Math.hypot(it.x - sceneX.toDouble(), it.y - sceneY.toDouble()) } }
                DrawLayerManager.longPressStartMove(hit, vertex, mapview.map2D)
            }
            // Reports the drag start even when nothing was hit, so moveState can resync.
            moveState()
            return
        }
        // Stored so the menu actions that follow can reach this map.
        mapControl = mapview
        // An existing feature under the finger is used; otherwise a temporary long-press marker is
        // drawn in its own rebuilt layer.
        val feature = mapview.map2D.hitTest(sceneX.toInt(), sceneY.toInt(), false) ?: FeatureConverter.markerToFeature(
            MarkerBean("长按点", "", FeatureType.Marker, LONG_PRESS_LAYER, true, DataBasesTools.getDefaultIconPath(), "", DataBasesTools.getDefaultTextSize(),
                "", DataBasesTools.getDefaultTextColor(), "", "${position.x},${position.y}", "0", 0f, false, "")
        ).also { resultLayer(LONG_PRESS_LAYER).addFeature(it) }
        // Six decimals, for example "116.397128,39.916527", used both in the request and in the
        // menu.
        val info = "%.6f,%.6f".format(position.x, position.y)
        // The menu opens on the UI thread either way, with "未知地址" when lookup fails.
        PositionAddress_Api().reGeoCode(REGEO_URL + info, object : ReGeoCallback {
            override fun reGeoCodeInfo(formatted_address: String, adcode: String) =
                activity.runOnUiThread { presenter.showLongClickView(formatted_address, info, position, feature) }
            override fun error() = activity.runOnUiThread { presenter.showLongClickView("未知地址", info, position, feature) }
        })
    }

    /** 菜单已在长按时弹出，抬起只结束绘制中的节点拖动 */
    override fun onMapLongPressUp(position: LSJPoint2d, sceneX: Float, sceneY: Float) {
        // Outside draw mode lifting the finger changes nothing.
        if (!isDrawMode) return
        DrawLayerManager.longPressUpStopMove()
        moveState()
    }

    /** 长按点存为标注：名称为地址，说明为坐标 */
    /** 长按点的“保存”：在标绘编辑页中新建标绘点（名称为该点地址） */
    override fun longPressSave(formatAddress: String, info: String, lsjPoint2d: LSJPoint2d, lsjFeature: LSJFeature) {
        // The temporary long-press point is removed before the edit screen opens with the point,
        // address and coordinate text.
        mapControl?.map2D?.layers?.RemoveLayerByName(LONG_PRESS_LAYER)
        activity.startActivityForResult(Intent(activity, MarkerEditActivity::class.java)
            .putExtra("markInfo", Bundle().apply { putString("lonlat", "${lsjPoint2d.x},${lsjPoint2d.y}"); putString("name", formatAddress); putString("description", info) }), 0)
    }

    /** 长按菜单其余项：关注、放样、复制坐标 */
    override fun longPressOtherClick(lsjPoint2d: LSJPoint2d, type: String) {
        // Every menu action first removes the temporary long-press point.
        mapControl?.map2D?.layers?.RemoveLayerByName(LONG_PRESS_LAYER)
        // "关注" and "放样" both set the staking target; "复制" puts the formatted coordinates on the
        // clipboard.
        when (type) {
            "关注", "放样" -> addAttentionPoint(lsjPoint2d.x, lsjPoint2d.y)
            "复制" -> (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("lonlat", LSJPoint3d(lsjPoint2d.x, lsjPoint2d.y, 0.0).getString()))
        }
    }

    // ---------- 定位与放样 ----------
    /** 关注点：放样目标，随定位画出到它的连线与距离 */
    private var attentionPoint: LSJPoint2d? = null

    override fun addAttentionPoint(lon: Double, lat: Double) {
        // Only one target is kept, and its layer is rebuilt to show just the new point.
        attentionPoint = LSJPoint2d(lon, lat)
        resultLayer(ATTENTION_LAYER).addFeature(FeatureConverter.markerToFeature(
            MarkerBean("关注点", "", FeatureType.Marker, ATTENTION_LAYER, true, DataBasesTools.getDefaultIconPath(), "", DataBasesTools.getDefaultTextSize(),
                "", DataBasesTools.getDefaultTextColor(), "", "$lon,$lat", "0", 0f, false, "")))
        // Draws the staking line at once if a position is known.
        locationTask()
    }

    /** 放样：当前位置到关注点的屏幕连线与大地距离 */
    override fun locationTask() {
        // Needs a map, a target and a stored position other than 0,0.
        val map = mapControl?.map2D ?: return
        val target = attentionPoint ?: return
        val here = DataBasesTools.getCurrentPoint()
        if (here.x == 0.0 && here.y == 0.0) return
        val me = LSJPoint2d(here.x, here.y)
        // Both ends are converted to screen pixels for the overlay line, while the distance is
        // computed from the map coordinates.
        val a = map.mapToScreen(me.x, me.y)
        val b = map.mapToScreen(target.x, target.y)
        presenter.pointerLofting(a.x.toDouble(), a.y.toDouble(), b.x.toDouble(), b.y.toDouble(), "距离 %.2f 米".format(map.getScreenTwoPointLength(me, target)))
    }

    override fun goToLocation() {
        // 0,0 means no fix yet.
        val p = DataBasesTools.getCurrentPoint()
        if (p.x == 0.0 && p.y == 0.0) Toast.makeText(activity, "尚未定位", Toast.LENGTH_SHORT).show()
        else mapControl?.map2D?.jumpTo(p.x, p.y, 17.0)
    }

    /** 输入经纬度跳转 */
    override fun goToLocationXY() {
        // The first field is longitude and the second latitude.
        val lon = EditText(activity).apply { hint = "经度" }
        val lat = EditText(activity).apply { hint = "纬度" }
        AlertDialog.Builder(activity).setTitle("坐标定位")
            .setView(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(lon); addView(lat) })
            .setPositiveButton("确定") { _, _ ->
                val x = lon.text.toString().toDoubleOrNull()
                val y = lat.text.toString().toDoubleOrNull()
                // Non-numbers or out-of-range values, such as longitude 200, only show the error
                // toast.
                if (x == null || y == null || x !in -180.0..180.0 || y !in -90.0..90.0) Toast.makeText(activity, "坐标有误", Toast.LENGTH_SHORT).show()
                else mapControl?.map2D?.jumpTo(x, y, 17.0)
            }.show()
    }

    /** 经纬度显示格式：度、度分、度分秒轮换 */
    override fun lonlatChange() {
        val prefs = activity.getSharedPreferences("lonlat_format", Context.MODE_PRIVATE)
        val formats = listOf("度格式", "度分格式", "度分秒格式")
        // Steps to the next of three formats and wraps: "度分秒格式" at index 2 becomes index 0. An
        // unknown stored value gives index -1 and therefore the first format.
        val next = formats[(formats.indexOf(prefs.getString("lonlat_format", formats[0])) + 1) % formats.size]
        prefs.edit().putString("lonlat_format", next).apply()
        Toast.makeText(activity, next, Toast.LENGTH_SHORT).show()
    }

    // ---------- 快速标注 ----------
    /** 选一个快速标注模板，之后轻点地图即按模板加点 */
    override fun openFlashDialog(fragmentManager: FragmentManager) {
        // A missing file counts as having no templates.
        val file = File(DataBasesTools.getMouldFilePath())
        val moulds = if (file.exists()) Gson().fromJson(file.readText(), OuterQuickMarkerMouldBean::class.java)?.quickMarkerMouldBeans.orEmpty() else emptyList()
        // With no templates, the template screen opens instead of the dialog.
        if (moulds.isEmpty()) {
            activity.startActivity(Intent(activity, QuickMarkerMouldActyivity::class.java))
            return
        }
        // Names and templates share positions, so the tapped index picks the template.
        val names = moulds.map { it.mouldName }.toTypedArray()
        // One intent serves both new and edit; a pending sticky event decides which mode the
        // screen shows.
        val mouldScreen = Intent(activity, QuickMarkerMouldActyivity::class.java)
        AlertDialog.Builder(activity).setTitle("快速标注模板")
            .setItems(names) { _, which -> EventBus.getDefault().postSticky(postFlashMould(moulds[which])) }
            .setPositiveButton("新建模板") { _, _ -> activity.startActivity(mouldScreen) }
            // 模板页收到粘性的 updateFlashMould 后以编辑方式打开该模板
            .setNeutralButton("编辑模板") { _, _ ->
                AlertDialog.Builder(activity).setTitle("编辑模板").setItems(names) { _, which ->
                    EventBus.getDefault().postSticky(updateFlashMould(moulds[which]))
                    activity.startActivity(mouldScreen)
                }.show()
            }
            .show()
    }

    /** 图层中单个要素（SHP 点）改了属性与样式 */
    override fun updateAloneFeature(featureBean: updateAloneFeature) {
        // Custom values are written as strings on the existing feature.
        val feature = featureBean.lsjFeature
        featureBean.customInfoMap.forEach { (k, v) -> feature.setValue(k, LSJVariant().apply { setString(v) }) }
        // Only markers get a rebuilt point style. A size that is not a number, such as "abc",
        // falls back to 15.0.
        if (featureBean.beanType == "MarkerBean") feature.geometry?.style = FeatureConverter.createAloneMarkerStyle(
            ShpAloneFeatureBean("", feature.id, true, "", featureBean.iconPath, "", featureBean.size.toDoubleOrNull() ?: 15.0, featureBean.customInfoMap))
        // Redraws the map so the changes appear.
        mapControl?.map2D?.refresh()
    }

    /**
     * Kept so onDestroy can unregister it.
     */
    private var installReceiver: BroadcastReceiver? = null

    /** 更新服务的广播：有新安装包时提示安装，已是最新则提示 */
    override fun initReceiver(context: Context) {
        // Listens on the local broadcast action the update service sends.
        installReceiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val info = intent.getBundleExtra("installInfo")
                // An intent without install details means no update is available.
                if (info == null) {
                    Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show()
                    return
                }
                // A forced update cannot be dismissed by cancelling. A missing path or name is
                // passed as an empty string.
                AlertDialog.Builder(activity).setTitle("新版本 " + info.getString("version")).setMessage(info.getString("info"))
                    .setCancelable(!info.getBoolean("force"))
                    // 安装包经 FileProvider 交给安装器（file:// 在 targetSdk 24 起会抛 FileUriExposedException）
                    .setPositiveButton("安装") { _, _ -> SystemUtil.installApk(activity, info.getString("path") ?: "", info.getString("name") ?: "") }.show()
            }
        }.also { LocalBroadcastManager.getInstance(context).registerReceiver(it, IntentFilter("com.ralravo.outerhelper.install")) }
    }

    /** 回到地图：登录状态可能已变 */
    override fun onResume() {
        // The login state may have changed on another screen.
        checkLoginState()
        locationTask()
        // Devices without a rotation-vector sensor get no heading updates.
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
            sensorManager.registerListener(headingListener, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /** 再次打开（如重新登录）：按新的登录方式刷新 */
    override fun onNewIntent(intent: Intent?) {
        // The new intent replaces the activity's intent before the login state is checked again.
        intent?.let { activity.intent = it }
        checkLoginState()
    }
}
