/*
 * Holds the app-wide watermark state as a singleton object: location, raw compass sensor arrays,
 * display-ready sensor strings, texts and the active template. WaterUtils writes the location and
 * sensor fields, and readers get whatever was written last. time and basePath are computed once,
 * when the object is first used, and are not refreshed here.
 */
package com.ralravo.project.tx_watercamerax.util

import android.location.Location
import android.os.Environment
import com.ralravo.project.tx_watercamerax.water_databean.WaterTemplateBean
import java.io.File

object WaterConfig {
    //经度
    var longitude: Double = 0.0

    //纬度
    var latitude: Double = 0.0

    //高度
    var altitude: Double = 0.0
    var location: Location? = null

    //电子罗盘传感器的数据(磁场)
    var magneticFieldValues: FloatArray = FloatArray(3)

    //电子罗盘的数据(加速度)
    var accelerometerValues: FloatArray = FloatArray(3)
    var lux: String = "0Lux"
    var azimuth: String = "0"
    var pitch: String = "0"
    var roll: String = "0"
    var address: String = ""
    var time: String = TimeUtils.formatDateTime(System.currentTimeMillis())
    var text = "编辑文本"
    var lonLatFormat = "度格式"
    var customText = "自定义文本"
    var addFirst: Boolean = false
    val locationFailMessage: String =
        "位置信息获取失败                                                "
    val basePath: String =
        Environment.getExternalStorageDirectory().path + File.separator + "外业精灵/水印相机/"
    var translateS = false;
    var waterTemplate: WaterTemplateBean? = null
}
