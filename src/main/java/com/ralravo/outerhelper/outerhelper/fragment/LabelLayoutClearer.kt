/*
 * Empties the fragment's custom label row, then has the fragment rebuild its labels.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.view.View
import android.widget.LinearLayout

import com.ralravo.outerhelper.outerhelper.R

/**
 * 标签布局清空器
 */
class LabelLayoutClearer(private val fragment: CustomLabelFragment) {
    
    /**
     * 清空标签布局并重新生成标签
     */
    fun clear() {
        val view: View = fragment.getThisView(fragment)
        view.findViewById<LinearLayout>(R.id.feature_custom_label_linnear).removeAllViews()
        // Rebuilding only after removeAllViews keeps old label views from staying next to the new
        // ones.
        fragment.rebuildLabels(fragment)
    }
}
