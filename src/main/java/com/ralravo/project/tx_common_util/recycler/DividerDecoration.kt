/*
 * Leaves a gap of height pixels below each item and draws the divider drawable into that gap.
 */
package com.ralravo.project.tx_common_util.recycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表分割线：每行下方画一条 height 像素高的 drawable
 */
class DividerDecoration(context: Context, private val height: Int, drawableRes: Int) : RecyclerView.ItemDecoration() {
    private val divider = ContextCompat.getDrawable(context, drawableRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the bottom offset, including the last one.
        outRect.set(0, 0, 0, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The divider spans the list's width inside its horizontal padding, running from the
            // child's bottom edge down by height pixels. A null drawable leaves the gap empty.
            divider?.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + height)
            divider?.draw(c)
        }
    }
}
