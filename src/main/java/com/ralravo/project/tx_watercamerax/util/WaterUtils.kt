/*
 * Helpers for watermark templates and live sensor data. copyTemplate rebuilds a template through
 * cloneInside and cloneWaterOut, building each inner list before its outer view so the list can be
 * attached. The update methods write into the shared WaterConfig object. In particular,
 * updateWaterSensor fills the two compass arrays across separate events, and only turns them into
 * azimuth, pitch and roll once both hold usable readings.
 */
package com.ralravo.project.tx_watercamerax.util

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.ralravo.project.tx_watercamerax.water_databean.WaterInsideViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterOutViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterTemplateBean
import java.util.UUID

object WaterUtils {

    @SuppressLint("MissingPermission")
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var networkInfo: NetworkInfo? = cm.getActiveNetworkInfo()
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Copies every field but gives the copy a new guid, so the copy keeps its id but is told apart
     * by guid. The copy is appended to list rather than returned.
     */
    private fun cloneInside(
        waterInsideViewBean: WaterInsideViewBean,
        list: ArrayList<WaterInsideViewBean>
    ) {
        val copy: WaterInsideViewBean = WaterInsideViewBean()
        copy.id = waterInsideViewBean.id
        copy.guid = UUID.randomUUID().toString()
        copy.width = waterInsideViewBean.width
        copy.height = waterInsideViewBean.height
        copy.type = waterInsideViewBean.type
        copy.textColor = waterInsideViewBean.textColor
        copy.textSize = waterInsideViewBean.textSize
        copy.imageId = waterInsideViewBean.imageId
        copy.imagePath = waterInsideViewBean.imagePath
        copy.x = waterInsideViewBean.x
        copy.y = waterInsideViewBean.y
        copy.isSelect = waterInsideViewBean.isSelect
        copy.text = waterInsideViewBean.text
        list.add(copy)
    }


    /**
     * insideList is attached as-is, not copied, so each outer copy needs its own new inner list.
     */
    private fun cloneWaterOut(
        waterOutViewBean: WaterOutViewBean,
        list: ArrayList<WaterOutViewBean>,
        insideList: ArrayList<WaterInsideViewBean>
    ) {
        val copy: WaterOutViewBean = WaterOutViewBean()
        // The copy gets a new guid while keeping the source id, just as cloneInside does for inner
        // views.
        copy.guid = UUID.randomUUID().toString()
        copy.id = waterOutViewBean.id
        copy.tempName = waterOutViewBean.tempName
        copy.isCustom = waterOutViewBean.isCustom
        copy.width = waterOutViewBean.width
        copy.maxWidth = waterOutViewBean.maxWidth
        copy.height = waterOutViewBean.height
        copy.maxHeight = waterOutViewBean.maxHeight
        copy.x = waterOutViewBean.x
        copy.isPresupposition = waterOutViewBean.isPresupposition
        copy.y = waterOutViewBean.y
        copy.scale = waterOutViewBean.scale
        copy.type = waterOutViewBean.type
        copy.rotation = waterOutViewBean.rotation
        copy.waterInsideViewBeans = insideList
        list.add(copy)
    }

    /**
     * This deep-copies the template. For example, two outer views holding three and one inner
     * views give two new outer views and four new inner views, each with a new guid. The template
     * itself keeps the source guid and id. An empty outer list gives a template with an empty
     * list.
     */
    fun copyTemplate(waterTemplateBean: WaterTemplateBean): WaterTemplateBean {
        val list: ArrayList<WaterOutViewBean> = ArrayList()
        val waterOutViewBeans = waterTemplateBean.getWaterOutViewBeans()
        for (waterOut in waterOutViewBeans) {
            val insideList: ArrayList<WaterInsideViewBean> = ArrayList()
            val waterInsideViewBeans = waterOut.getWaterInsideViewBeans()
            for (inside in waterInsideViewBeans) {
                cloneInside(inside, insideList)
            }
            cloneWaterOut(waterOut, list, insideList)
        }
        val template = WaterTemplateBean()
        template.guid = waterTemplateBean.guid
        template.id = waterTemplateBean.id
        template.tempName = waterTemplateBean.tempName
        template.waterOutViewBeans = list
        return template
    }

    /**
     * Builds a template with one outer view sized width by height. guid, id and tempName are not
     * set here.
     */
    fun createDefaultTemplate(width: Int, height: Int): WaterTemplateBean {
        val list: ArrayList<WaterOutViewBean> = ArrayList()
        val waterOutView = WaterUtils2.createOutViewBean(
            "",
            true,
            true,
            4,
            48,
            18,
            width,
            height,
            -4f, 85f,
            4
        )
        list.add(waterOutView)
        val waterTemplateBean = WaterTemplateBean()
        waterTemplateBean.waterOutViewBeans = list
        return waterTemplateBean
    }

    /**
     * 设置经纬度格式
     */
    fun setLonLatFormat(s: String) {
        WaterConfig.lonLatFormat = s
    }

    /**
     * 更新地址位置信息
     */
    fun updateWaterLocation(location: Location) {
        WaterConfig.location = location
    }

    /**
     * 更新传感器数据：光强；加速度与磁场算出方位角、俯仰角（pitch）与旋转角（roll），
     * 即水印的方位角、俯仰角、旋转角三项所读的值
     */
    fun updateWaterSensor(event: SensorEvent) {
        // Light events only update lux. Accelerometer and magnetic events copy their first three
        // values into the shared arrays, so each array keeps its latest reading until the next
        // event of its own type.
        when (event.sensor.type) {
            Sensor.TYPE_LIGHT -> WaterConfig.lux = "${Math.round(event.values[0])}Lux"
            Sensor.TYPE_ACCELEROMETER -> event.values.copyInto(WaterConfig.accelerometerValues, 0, 0, 3)
            Sensor.TYPE_MAGNETIC_FIELD -> event.values.copyInto(WaterConfig.magneticFieldValues, 0, 0, 3)
        }
        val r = FloatArray(9)
        // Light events stop here. If getRotationMatrix cannot build a matrix, it returns false and
        // the previous azimuth, pitch and roll strings stay as they are.
        if (event.sensor.type == Sensor.TYPE_LIGHT ||
            !SensorManager.getRotationMatrix(r, null, WaterConfig.accelerometerValues, WaterConfig.magneticFieldValues)) return
        // getOrientation fills azimuth, pitch and roll in radians in that order, and they are
        // converted to degrees here.
        val o = SensorManager.getOrientation(r, FloatArray(3)).map { Math.toDegrees(it.toDouble()) }
        // Maps azimuth from -180..180 onto 0..360. For example, -90 becomes (270 % 360), shown as
        // "270.0°". "%.1f" follows the default locale for the decimal separator.
        WaterConfig.azimuth = "%.1f°".format((o[0] + 360) % 360)
        WaterConfig.pitch = "%.1f°".format(o[1])
        WaterConfig.roll = "%.1f°".format(o[2])
    }

    /**
     * 更新经纬度
     */
    fun updateWaterLonLat(longitude: Double, latitude: Double, altitude: Double) {
        // An existing Location is changed in place, so anyone holding that same reference sees the
        // new values. Otherwise a new Location with provider "gps" is stored. The separate
        // longitude, latitude and altitude fields of WaterConfig are not touched.
        if (WaterConfig.location != null) {
            WaterConfig.location!!.longitude = (longitude)
            WaterConfig.location!!.latitude = (latitude)
            WaterConfig.location!!.altitude = (altitude)
        } else {
            val location = Location("gps")
            location.longitude = (longitude)
            location.latitude = (latitude)
            location.altitude = (altitude)
            WaterConfig.location = location
        }
    }


}
