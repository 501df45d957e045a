/*
 * Ties one seek bar to the opacity of one layer, identified by layerIndex in the model's
 * layerManager, and mirrors the value in a text view.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.project.txlogger.LogEvent

class OpacitySeekBarListener(private val textView: AppCompatTextView, private val model: MainModel, private val layerIndex: Int) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        textView.text = model.activity.resources.getString(R.string.layer_opaque, progress)
        // Progress is scaled to a fraction, so 40 becomes 0.4f.
        model.layerManager.setLayerOpacity(layerIndex, progress / 100.0f)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Keeps the parent view from taking over the drag while the thumb is held.
        seekBar?.parent?.requestDisallowInterceptTouchEvent(true)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Logs once per finished drag, not on every progress change, then hands touch handling
        // back to the parent.
        LogHelper.addLog(model.activity, LogEvent.TransparentLayer)
        seekBar?.parent?.requestDisallowInterceptTouchEvent(false)
    }
}
