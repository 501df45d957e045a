/*
 * Builds one input per custom column of the folder's index, filled from the feature's stored value
 * or the column default, and writes all inputs back to the folder's data table on save. AUTO
 * columns get a LabelRefreshTask on a shared Timer every second. Those tasks read sensor and
 * position text kept in this fragment's public fields, which onSensorChanged and the update
 * methods fill. A local broadcast carrying a new dirName triggers LabelLayoutClearer. The timer,
 * receiver and sensor listener set up in onCreateView are released in onDestroyView.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.ColumnEnumBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnTagBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext
import databases.DataBasesTools
import java.util.Timer

/**
 * 属性页：按要素所在文件夹的自定义字段生成输入框，传感器/参数字段定时刷新；保存时写入文件夹的数据表
 */
class CustomLabelFragment : Fragment(), SensorEventListener {
    private var dirName = ""
    private var guid = ""
    /**
     * Decides whether rebuildLabels reads stored values or uses column defaults.
     */
    private var isNewFeature = true
    private var featureType = FeatureType.Marker
    private var thisView: View? = null
    /**
     * Shared by the task of every AUTO column; rebuildLabels cancels and replaces it, so old tasks
     * stop on each rebuild.
     */
    private var timer: Timer? = null
    /**
     * The folder's data table, where saveLabels writes; empty when the folder has no index row.
     */
    private var dataTable = ""
    /**
     * Each column paired with its input, in column order; saveLabels walks this list.
     */
    private val labels = ArrayList<Pair<ColumnIndexBean, ImageEdittext>>()

    /**
     * azimuth, pitch and rotation hold orientation values 0, 1 and 2 as text, set in
     * onSensorChanged.
     */
    var azimuth = ""
    var pitch = ""
    var rotation = ""
    /**
     * Text that the update methods fill and the label tasks read.
     */
    var positionText = ""
    var altitudeText = ""
    var twelfthAutoText = ""
    var areaText = ""
    var fourteenthAutoText = ""
    var headingText = ""
    private var lengthText = ""
    /**
     * The latest first value from each non-orientation sensor, keyed by sensor type.
     */
    private val sensorText = HashMap<Int, String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Arguments are optional; missing ones keep the defaults above, and a featureType that is
        // not a FeatureType is ignored.
        arguments?.let {
            dirName = it.getString("dirName", "")
            guid = it.getString("guid", "")
            isNewFeature = it.getBoolean("isNewFeature", true)
            (it.getSerializable("featureType") as? FeatureType)?.let { t -> featureType = t }
        }
        thisView = inflater.inflate(R.layout.fragment_custom_label, container, false)
        // Labels are built before the receiver and the sensors are registered, so thisView must
        // already be set.
        rebuildLabels(this)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, IntentFilter("CustomLabelRefresh"))
        val sm = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Sensors the device lacks are skipped by mapNotNull.
        listOf(Sensor.TYPE_ORIENTATION, Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY)
            .mapNotNull { sm.getDefaultSensor(it) }.forEach { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
        return thisView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the timer stops every AUTO refresh task.
        timer?.cancel()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
        (requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
    }

    // 文件夹改变时按新文件夹的字段重建
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast without a dirName changes nothing.
            dirName = intent?.getStringExtra("dirName") ?: return
            LabelLayoutClearer(this@CustomLabelFragment).clear()
        }
    }

    /**
     * Throws if called before onCreateView has set the view.
     */
    fun getThisView(f: CustomLabelFragment): View = f.thisView!!

    /** 读取文件夹字段，已有要素填入其属性值，新要素填入默认值 */
    fun rebuildLabels(f: CustomLabelFragment) {
        // The old timer is cancelled before the labels are cleared, so no task keeps writing to a
        // removed input.
        timer?.cancel()
        timer = Timer()
        labels.clear()
        val layout = thisView!!.findViewById<LinearLayout>(R.id.feature_custom_label_linnear)
        val db = DataBasesTools.getDataBase(requireContext())
        val index = db.queryDirIndexByTypeName(featureType, dirName).firstOrNull()
        dataTable = index?.customInfoName ?: ""
        // Without an index row or an existing column table no inputs are built, and saveLabels
        // then returns "" at once.
        if (index == null || !db.isTableExist(index.customColumn)) return
        for (column in db.queryColumnIndex(index.customColumn, "")) {
            val edit = ImageEdittext(requireContext())
            edit.hint = column.name
            // A new feature has nothing saved; a blank stored value also falls back to the
            // default.
            val saved = if (isNewFeature) "" else db.getColumnInfoString(dataTable, column.customName, guid).trim()
            edit.setText(saved.ifEmpty { defaultText(column) })
            layout.addView(edit)
            labels.add(column to edit)
            // AUTO tasks start at once and repeat every 1000 ms; the column's defaultValue is
            // handed to the task.
            if (column.type == "AUTO") timer!!.schedule(LabelRefreshTask(column.defaultValue, this, edit), 0, 1000)
        }
    }

    /**
     * ENUM and TAG defaults are JSON. ENUM shows its selected value, and TAG joins its selected
     * items with "/", e.g. a and b give "a/b". AUTO starts blank for its task to fill.
     */
    private fun defaultText(column: ColumnIndexBean): String = when (column.type) {
        "ENUM" -> Gson().fromJson(column.defaultValue, ColumnEnumBean::class.java).selected
        "TAG" -> Gson().fromJson(column.defaultValue, ColumnTagBean::class.java).selected.joinToString("/")
        "AUTO" -> ""
        else -> column.defaultValue
    }

    /** 保存属性值，返回绑定为名称的字段的值 */
    fun saveLabels(guid: String): String {
        if (labels.isEmpty()) return ""
        val db = DataBasesTools.getDataBase(requireContext())
        val values = HashMap<String, Any>()
        // Empty inputs are stored as a single space; on reload, trim turns that back into empty
        // text, so the column default is shown again.
        labels.forEach { (column, edit) -> values[column.customName] = edit.text.toString().ifEmpty { " " } }
        // An existing row for guid is updated column by column; otherwise all values are inserted
        // in one batch.
        if (db.isColumnInfoExist(dataTable, guid)) values.forEach { (k, v) -> db.updateColumnByWhere(dataTable, k, v, "guid", guid) }
        else com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper.setColumnInfoBatch(requireContext(), dataTable, values, guid, db)
        // When several columns have isSelected == 1, the last one's text is returned; when none
        // does, the result is empty.
        return labels.lastOrNull { it.first.isSelected == 1 }?.second?.text?.toString() ?: ""
    }
    /**
     * Both aliases call saveLabels unchanged.
     */
    fun saveCustomLabel(guid: String) = saveLabels(guid)
    fun saveLabel(guid: String) = saveLabels(guid)

    /**
     * Stored until a label reads them; setLengthArea makes the same call.
     */
    fun setMeasureText(length: String, area: String) { lengthText = length; areaText = area }
    fun setLengthArea(length: String, area: String) = setMeasureText(length, area)

    fun updateCurrentPosition(edittext: ImageEdittext, f: CustomLabelFragment) {
        // Position text is the x and y of the current point, joined by a comma.
        val p = DataBasesTools.getCurrentPoint()
        f.positionText = "${p.x},${p.y}"
        updatePositionLabel(edittext, f)
    }
    fun updateAltitude(edittext: ImageEdittext, f: CustomLabelFragment) {
        // Altitude text is the z of the current point.
        f.altitudeText = DataBasesTools.getCurrentPoint().z.toString()
        updateAltitudeLabel(edittext, f)
    }
    /**
     * Accuracy and speed both go through updateTwelfthAutoLabel.
     */
    fun updateAccuracy(edittext: ImageEdittext, f: CustomLabelFragment) = updateTwelfthAutoLabel(edittext, f)
    fun updateSpeed(edittext: ImageEdittext, f: CustomLabelFragment) = updateTwelfthAutoLabel(edittext, f)
    fun updateRotation(edittext: ImageEdittext, f: CustomLabelFragment) = updateRotationLabel(edittext, f)
    fun updatePitch(edittext: ImageEdittext, f: CustomLabelFragment) = updatePitchLabel(edittext, f)
    fun updateAzimuth(edittext: ImageEdittext, f: CustomLabelFragment) = updateAzimuthLabel(edittext, f)
    fun updateArea(edittext: ImageEdittext, f: CustomLabelFragment) = updateAreaLabel(edittext, f)
    fun updateDirection(edittext: ImageEdittext, f: CustomLabelFragment) = updateAngleLabel(edittext, f)
    /**
     * Heading copies the latest azimuth text from the orientation sensor.
     */
    fun updateHeading(edittext: ImageEdittext, f: CustomLabelFragment) {
        f.headingText = f.azimuth
        updateHeadingLabel(edittext, f)
    }
    /**
     * Each sensor getter returns empty text until that sensor has reported.
     */
    fun getHumidityText(f: CustomLabelFragment) = f.sensorText[Sensor.TYPE_RELATIVE_HUMIDITY] ?: ""
    fun getPressureText(f: CustomLabelFragment) = f.sensorText[Sensor.TYPE_PRESSURE] ?: ""
    fun getTemperatureText(f: CustomLabelFragment) = f.sensorText[Sensor.TYPE_AMBIENT_TEMPERATURE] ?: ""
    fun getBrightnessText(f: CustomLabelFragment) = f.sensorText[Sensor.TYPE_LIGHT] ?: ""
    fun getLengthText(f: CustomLabelFragment) = f.lengthText

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ORIENTATION) {
            // The orientation sensor gives azimuth, pitch and roll in values 0 to 2.
            azimuth = event.values[0].toString(); pitch = event.values[1].toString(); rotation = event.values[2].toString()
        } else sensorText[event.sensor.type] = event.values[0].toString()
    }

    /**
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
