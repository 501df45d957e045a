/*
 * Runs as a TimerTask that, on each timer tick, chooses one refresh action by the label string it
 * was built with and launches it on the main thread in the fragment's lifecycleScope. Some
 * branches hand the edit text to a fragment update method, and others set its text from a fragment
 * getter. A label matching no branch makes run do nothing.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import androidx.lifecycle.lifecycleScope

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 标签刷新任务
 */
class LabelRefreshTask(
    private val label: String,
    private val fragment: CustomLabelFragment,
    private val edittext: ImageEdittext
) : TimerTask() {
    /**
     * TimerTask.run executes on the Timer's own thread, so every branch moves to Dispatchers.Main
     * before touching the view.
     */
    override fun run() {
        // Matching uses exact string equality, so the label must equal one of these names
        // character for character.
        when (label) {
            "当前位置" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updateCurrentPosition(edittext, fragment)
            }
            "海拔" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updateAltitude(edittext, fragment)
            }
            "精度" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updateAccuracy(edittext, fragment)
            }
            "速度" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updateSpeed(edittext, fragment)
            }
            "湿度" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                // This branch and the other getter branches write the returned text themselves,
                // while the remaining branches leave the whole update to the fragment.
                edittext.setText(fragment.getHumidityText(fragment))
            }
            "气压" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                edittext.setText(fragment.getPressureText(fragment))
            }
            "温度" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                edittext.setText(fragment.getTemperatureText(fragment))
            }
            "亮度" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                edittext.setText(fragment.getBrightnessText(fragment))
            }
            "旋转角" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updateRotation(edittext, fragment)
            }
            "俯仰角" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updatePitch(edittext, fragment)
            }
            "方位角" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updateAzimuth(edittext, fragment)
            }
            "长度" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                edittext.setText(fragment.getLengthText(fragment))
            }
            "面积" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updateArea(edittext, fragment)
            }
            "方向" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updateDirection(edittext, fragment)
            }
            "航向" -> fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.updateHeading(edittext, fragment)
            }
        }
    }
}
