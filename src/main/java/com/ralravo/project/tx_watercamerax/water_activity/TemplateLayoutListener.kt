/*
 * Draws a scaled-down preview of one saved watermark template inside a list item's RelativeLayout
 * once that layout has been measured. It is registered as a global layout listener, and it
 * unregisters itself on its first callback. It clears the layout, then adds one white, shadowed
 * TextView for each WaterOutViewBean, placed and sized from the bean's percentage values.
 */
package com.ralravo.project.tx_watercamerax.water_activity

import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView

import com.ralravo.project.tx_watercamerax.R
import com.ralravo.project.tx_watercamerax.util.WaterUtils2
import com.ralravo.project.tx_watercamerax.water_databean.WaterOutViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterTemplateBean

class TemplateLayoutListener(
    private val layout: RelativeLayout,
    private val bean: WaterTemplateBean,
    private val activity: WaterTemplateActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removing the listener first makes the preview get built once; otherwise every later
        // layout pass would clear the layout and add the views again.
        layout.viewTreeObserver.removeGlobalOnLayoutListener(this)
        val parentHeight: Int = layout.measuredHeight
        val parentWidth: Int = layout.measuredWidth
        val list: List<WaterOutViewBean> = bean.waterOutViewBeans
        // Clearing first means a recycled list item never keeps views from the template it showed
        // before.
        layout.removeAllViews()
        if (list.isNotEmpty()) {
            for (outViewBean: WaterOutViewBean in list) {
                val text: TextView = TextView(activity)
                var x: Float = outViewBean.x
                var y: Float = outViewBean.y
                if (x < 0) x = 0f
                // Keep items near the bottom edge inside the preview
                if (y > 85 && y < 100) y = 85f
                // Positions are percentages of the measured parent; for example, x = 50 in a 300
                // px wide layout puts the view at 150 px.
                text.x = (parentWidth * x / 100)
                text.y = (parentHeight * y / 100)
                text.text = WaterUtils2.getTypeName(outViewBean.type)
                text.rotation = outViewBean.rotation
                text.setShadowLayer(
                    1f,
                    2f,
                    2f,
                    activity.resources.getColor(R.color.text_ff000000)
                )
                text.setTextColor(
                    activity.resources.getColor(R.color.white)
                )
                // The result is an Int assigned to an Int setter, so the division truncates; for
                // example, 333 * 10 / 100 gives 33 px.
                text.width = (parentWidth * outViewBean.width / 100)
                text.height = (parentHeight * outViewBean.height / 100)
                // Since y was already clamped to 85, this only drops items whose y is 100 or more,
                // or whose x is 100 or more.
                if (x < 100 && y < 100) layout.addView(text)
            }
        }
    }
}
