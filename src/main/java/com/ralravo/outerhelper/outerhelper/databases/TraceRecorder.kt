/*
 * Records a GPS track as a GeoGui polyline, keeping the track in progress in this singleton's
 * mutable fields, in its database row and in a styled map feature. guiStart opens a session: it
 * makes a fresh guid, makes sure a default folder exists, inserts the polyline row with its first
 * point and adds a highlighted feature to the layer. lonlatChange hands each new location to
 * LonlatChangeTask in a coroutine. guiStop closes the session and, depending on the distance and
 * the exception flag, either saves through a naming dialog or discards the track. clearData is the
 * shared teardown that detaches the feature and resets the per-track fields so the next guiStart
 * begins empty.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.location.Location
import android.widget.Toast
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJLayer
import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJPoint3d
import com.SolneVia.Globe.LSJPoint3ds
import com.SolneVia.Globe.LSJSimpleLineStyle3D
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.KeyAndValue
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.pathplan.FeatureConverter
import com.ralravo.outerhelper.outerhelper.beans.sendFeature
import org.greenrobot.eventbus.EventBus
import com.ralravo.outerhelper.outerhelper.utils.widget.SaveTrackDialog
import com.ralravo.project.tx_common_util.task.Stopwatch
import com.ralravo.project.tx_common_util.time.DateTimeUtils
import com.ralravo.project.tx_common_util.widget.ToastUtils
import databases.DataBasesTools
import java.math.BigDecimal
import java.util.LinkedList
import java.util.UUID
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TraceRecorder {

    /**
     * guiStop resets minAltitude, maxAltitude and lastAltitude to zero, but never minHeight or
     * maxHeight.
     */
    var minHeight = 0.0f

    var lastAltitude = 0.0f

    var maxHeight = 0.0f

    var minAltitude = 0.0f

    var maxAltitude = 0.0f

    var lastPoint: Point? = null

    var lastGuiLength = 0.0f

    /**
     * The map feature for the track being recorded; clearData removes it from the layer by its ID
     * and then nulls it.
     */
    var recordingGui: LSJFeature? = null

    var isRecordGeoGui = false  //是否记录轨迹

    /**
     * Built in guiStart, renamed and persisted on save, and nulled by clearData; the dialog
     * listeners dereference it with !!, so it must still be set when OK is tapped.
     */
    var guiBean: PolylineBean? = null  //当前记录轨迹

    private var geoGuiClickListener: GeoGuiClickListener? = null

    /**
     * Guid of the polyline row and its points for the current session, a new UUID on each guiStart
     * and an empty string between sessions.
     */
    var recordGuid=""

    val TAG="geoguidata"

    /**
     * Saves or discards the finished track based on how many points the database holds for
     * recordGuid. An empty name on OK only shows a toast and leaves the dialog open. Cancel
     * deletes the row. With fewer than two points, context must be an Activity because of the cast
     * in the toast call.
     */
    private fun showSaveDialog(
        context: Context,
        map: LSJMap2D,
        layer: LSJLayer,
        dataBasesTools: DataBasesTools
    ) {
        val dataBase=DataBasesTools.getInstance(context)
        val list=dataBase.queryGuiPoint(recordGuid)
        if (list.size >= 2) {
            val dialog = SaveTrackDialog.create(context, dataBasesTools,guiBean)
            dialog.setOkClickListener { v ->
                val trackName = dialog.getTrackName()
                if (trackName.isNotEmpty()) {
                    val dirBeans = DataBasesTools.getInstance(context)
                        .queryDirInfoByType(FeatureType.GeoGui)

                    // endTime is stamped only here, so the description runs from guiStart to the
                    // OK tap, not to guiStop.
                    endTime = DateTimeUtils.formatDateTime(System.currentTimeMillis())
                    guiBean!!.name = trackName
                    guiBean!!.parentDir = dialog.getSelectedDir()
                    guiBean!!.description = "开始时间:$startTime/结束时间:$endTime"
                    // Copies color and width from the folder entry whose parentDir equals the
                    // chosen folder. If several entries match, the last one wins; if none match,
                    // the values set in guiStart stay.
                    if (null != dirBeans && dirBeans.size > 0) {
                        for (bean in dirBeans) {
                            if (dialog.getSelectedDir() == bean.parentDir) {
                                guiBean!!.outerColor = bean.outerColor
                                guiBean!!.lineWidth = bean.lineWidth
                            }
                        }
                    }

                    dataBasesTools.updatePolyline(guiBean!!, false)

                    //插入到地图：地图按 guid 认出它，之后的改名、清空同样到达地图
                    val bean=getPolylineBean(context,guiBean!!.guid)
                    if(bean!=null){
                        EventBus.getDefault().post(sendFeature(FeatureType.GeoGui, bean, false))
                    }
                    //清空数据
                    clearData(map, layer, false,dataBasesTools)

                    dialog.dismiss()
                } else {
                    Toast.makeText(context, "轨迹名称不能为空", Toast.LENGTH_LONG).show()
                }
            }
            dialog.setCancelClickListener { v ->
                clearData(map, layer, true ,dataBasesTools)
                dialog.dismiss()
            }
            dialog.show()
        } else {
            // With fewer than two stored points the row is removed right away, with no dialog, and
            // the state is cleared with deletion as well.
            dataBase.deletePolyline(recordGuid,false)
            clearData(map,layer,true,dataBase)
            ToastUtils.showDelayedToast(
                context as Activity,
                "当前轨迹无效，保存失败",
                2000
            )

        }
    }

    /**
     * Reads the GeoGui polyline with this guid back from the database and returns the first match,
     * or null when the query finds nothing.
     */
    fun getPolylineBean(context: Context,guid:String):PolylineBean?{
        var result:PolylineBean?=null
        val list=DataBasesTools.getInstance(context).queryPolyline("",guid, FeatureType.GeoGui,false)
        if(list.isNotEmpty()){
            result=list[0]
        }
        return result
    }
    private var isStartCreateGui = false
    /**
     * isStartCreateGui guards re-entry, so a second call before guiStop does nothing. recordGuid
     * is set before guiBean is built because the bean carries it as its guid.
     */
    fun guiStart(context: Context, map: LSJMap2D, layer: LSJLayer, lsjPoint3d: LSJPoint3d,) {
        if (isStartCreateGui) return
        isStartCreateGui = true
        //启动一个定时器
        launchTimer()
        length=0.0f
        chartMap= LinkedList()
        // recordedPoints is not cleared here; this relies on clearData having emptied it at the
        // end of the previous session.
        recordedPoints.add(lsjPoint3d)
        lastLsjPoint = lsjPoint3d
        recordGuid = UUID.randomUUID().toString()
        //创建第一个点
        val dataBasesTools = DataBasesTools.getInstance(context)
        //获取目录
        val dirIndexBeans = dataBasesTools.queryDirIndexByType(FeatureType.GeoGui)
        // When no GeoGui folder index exists, a default one is created whose id is "W_" plus a
        // dash-free UUID and whose index name is that id plus "_index".
        if (dirIndexBeans.isEmpty()) {
            //创建默认目录
            val defaultName: String = "默认轨迹文件夹"
            val guid =
                "W_" + UUID.randomUUID().toString().replace("-", "")
            val indexName = "${guid}_index"
            val dirIndexBean = DirIndexBean(
                defaultName,
                "存放未分类数据",
                FeatureType.GeoGui,
                guid,
                indexName,
            )
            dataBasesTools.saveDirIndex(dirIndexBean)
        }
        startTime = DateTimeUtils.formatDateTime(System.currentTimeMillis())
        val dirBeans = dataBasesTools.queryDirInfoByType(FeatureType.GeoGui)
        // With no folder entries, a default folder is saved and the track uses the default color
        // and width. Otherwise the track goes into the first folder returned and takes its
        // parentDir, color and width. This branch names the track with startTime, while the other
        // branch formats a new timestamp.
        if (dirBeans.isEmpty()) {
            dataBasesTools.saveDirInfo(
                DirInfoBean(
                    "默认轨迹文件夹",
                    "",
                    "默认轨迹文件夹",
                    true,
                    FeatureType.GeoGui,
                    "",
                    0,
                    "",
                    "",
                    DataBasesTools.getDefaultColor(),
                    DataBasesTools.getDefaultColor(),
                    DataBasesTools.getDefaultLineWidth(),
                    "",
                    false
                )
            )
            guiBean = PolylineBean(
                startTime, "轨迹",
                FeatureType.GeoGui,
                "默认轨迹文件夹",
                true,
                DataBasesTools.getDefaultTransparency(),
                "",
                DataBasesTools.getDefaultColor(),
                DataBasesTools.getDefaultColor(),
                DataBasesTools.getDefaultLineWidth(),
                "",
                recordGuid,
                "",
                "",
                false,
                ""
            )
        } else {
            //默认存放第一个索引的第一个子目录
            val bean = dirBeans[0]
            guiBean = PolylineBean(
                DateTimeUtils.formatDateTime(System.currentTimeMillis()),
                "轨迹",
                FeatureType.GeoGui,
                bean.parentDir,
                true,
                DataBasesTools.getDefaultTransparency(),
                "",
                bean.outerColor,
                bean.outerColor,
                bean.lineWidth,
                "",
                recordGuid,
                "",
                "",
                false,
                ""
            )
        }
        // The list is emptied before the feature is built from it, so the first point reaches only
        // the database.
        guiPointBeanList.clear()
        dataBasesTools.saveGuiPointInfo(GuiPointBean(guiBean!!.guid, lsjPoint3d.x, lsjPoint3d.y, lsjPoint3d.z, 0.0f, 0.0f, System.currentTimeMillis()))
        dataBasesTools.insertPolyline(guiBean!!, false)


        recordingGui=FeatureConverter.polylineToFeature(guiBean!!,guiPointBeanList)

        if(recordingGui!=null){
            // The track being recorded is always drawn in light blue at width 5, whatever color
            // guiBean holds from its folder.
            val style: LSJSimpleLineStyle3D = recordingGui!!.getGeometry().getStyle() as LSJSimpleLineStyle3D
            style.setLineColor("#03a9f4")
            style.setLineWidth(5f)
            layer.addFeature(recordingGui)
        }
        map.refresh()
    }



    /**
     * A nonzero length either clears the track (on exception) or opens the save dialog, and then
     * resets the running statistics and the stopwatch. A zero length clears the track with
     * deletion and shows a toast.
     */
    fun guiStop(context: Activity, map: LSJMap2D, layer: LSJLayer,isException:Boolean) {
        if (!isStartCreateGui) return
        isStartCreateGui = false
        val dataBasesTools = DataBasesTools.getInstance(context)
        if (length!=0.0f) {
            // On exception, clearData runs with isDeleteGui false, so the row and its points stay
            // in the database.
            if(isException){
                clearData(map, layer, false, dataBasesTools)
                ToastUtils.showDelayedToast(
                    context,
                    "轨迹记录出现异常，已关闭",
                    3000
                )
            }else{
                showSaveDialog(context, map, layer, dataBasesTools)
            }

            // These resets run as soon as showSaveDialog returns, before the user answers the
            // dialog. The dialog depends only on guiBean and recordGuid, which only clearData
            // resets.
            length=0.0f
            minAltitude = 0.0f
            maxAltitude = 0.0f
            maxSpeed = 0.0f
            avdSpeed = 0.0f
            totalUpAltitude = 0.0f
            totalDownAltitude = 0.0f
            lastAltitude = 0.0f
            lastGuiLength = 0.0f
            locationBear = 0.0f
            stopWatch?.reset()
            stopWatch=null
            chartMap?.clear()
        }else{
            // The finally block makes sure the toast is shown even if clearing throws.
            try {
                clearData(map, layer, true ,dataBasesTools)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if(isException){
                    ToastUtils.showDelayedToast(
                        context,
                        "轨迹记录出现异常，已关闭",
                        3000
                    )
                }else{
                    ToastUtils.showDelayedToast(
                        context,
                        "当前轨迹无效，保存失败",
                        2000
                    )
                }

            }
        }

    }

    /**
     * Each call builds a new scope on the main dispatcher with a SupervisorJob and
     * GuiErrorHandler. The scope is not stored, so nothing in this object can cancel GuiTimerJob.
     */
    fun launchTimer() {
        CoroutineScope(Dispatchers.Main + SupervisorJob() + GuiErrorHandler(CoroutineExceptionHandler.Key))
            .launch(block = GuiTimerJob())
    }
    fun lonlatChange(
        layer: LSJLayer,
        map: LSJMap2D,
        location: Location, context: Context, isResume: Boolean,
        geoGuiList: ArrayList<GuiPointBean>?,
    ) {
        // Runs LonlatChangeTask on the main dispatcher in GlobalScope for each location, so the
        // work is not tied to any lifecycle.
        GlobalScope.launch(Dispatchers.Main, block = LonlatChangeTask(context, location, isResume, geoGuiList, map))
    }

    /**
     * Leaves length and the speed and altitude statistics alone, since guiStop resets those.
     * Deleting the row is optional so that a saved track survives teardown.
     */
    fun clearData(map: LSJMap2D,layer: LSJLayer,isDeleteGui:Boolean,dataBasesTools: DataBasesTools) {
        if (null != recordingGui) {
            layer.removeFeatureByID(recordingGui!!.getID())
        }
        if(isDeleteGui){
            dataBasesTools.deletePolyline(recordGuid,false)
        }
        recordingGui = null
        guiBean = null
        recordGuid = ""
        lastPoint = null
        startTime = ""
        endTime = ""
        guiPointBeanList.clear()
        lastLsjPoint = null
        recordedPoints.removeAll()
        map.refresh()
    }
    // 将经纬度转换为弧度
    fun toRadians(degrees: Double): Double {
        // For example, 180 degrees becomes π.
        return degrees * Math.PI / 180.0
    }
    //地球半径Km
    var EARTH_RADIUS = 6378.137

    /**
     * Haversine distance on a sphere of EARTH_RADIUS kilometres, converted to metres and rounded
     * half-up to two decimals. Example: two points 0.001° of latitude apart on one meridian give a
     * ≈ 1.745e-5 rad and s ≈ a; multiplied by 6378.137 that is ≈ 0.11132 km, returned as 111.32.
     */
    fun getDistance(
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double
    ): Double {
        val radLat1 = toRadians(lat1)
        val radLat2 = toRadians(lat2)
        val a = radLat1 - radLat2
        val b = toRadians(lng1) - toRadians(lng2)
        var s = 2 * Math.asin(
            sqrt(
                (sin(a / 2).pow(2.0)
                        + cos(radLat1) * cos(radLat2) * sin(b / 2).pow(2.0))
            )
        )
        s = s * EARTH_RADIUS
        val bigDecimal = BigDecimal(s * 1000).setScale(2,BigDecimal.ROUND_HALF_UP)
        return bigDecimal.toDouble()
    }
    var guiGuid: String? = null
    private var currentGuiLengthSize = 1
    var recordedPoints = LSJPoint3ds()
    private var guiPointBeanList = ArrayList<GuiPointBean>()
    var lastLsjPoint: LSJPoint3d? = null
    var startTime: String = ""
    var endTime: String = ""

    var length = 0.0f
    var currentSpeed = 0.0f
    var maxSpeed = 0.0f
    var avdSpeed = 0.0f
    var totalUpAltitude = 0.0f
    var totalDownAltitude = 0.0f
    var locationBear = 0.0f
    /**
     * Replaced by a new list in guiStart and cleared in guiStop.
     */
    var chartMap: MutableList<KeyAndValue>? = null
    /**
     * guiStop resets it and nulls it; nothing in this object creates it.
     */
    var stopWatch: Stopwatch? = null
    private var isInitAltitude = false
    /**
     * Above 1000 metres the length is shown in kilometres, so 1500 becomes "1.500千米", while
     * exactly 1000 stays "1000.000米". String.format uses the default locale, so the decimal
     * separator can differ.
     */
    fun getFormatGeoGuiLength():String{
        val text: String
        if (length > 1000.0f) {
            text = "${ String.format("%.3f" ,(length/1000))}千米"
        } else {
            text =  "${ String.format("%.3f" ,(length))}米"
        }
        return text
    }
    /**
     * The caller suspends while GeoGuiLoader runs on Dispatchers.Default.
     */
    suspend  fun getGeoGuiFromDataBases(context: Context, map: LSJMap2D,layer:LSJLayer) {
        withContext(Dispatchers.Default, GeoGuiLoader(context, map,layer))
    }
    /**
     * Callback type for the private geoGuiClickListener field.
     */
    interface GeoGuiClickListener{
        fun onGeoGuiClick(polylineBean: PolylineBean)
    }
}
