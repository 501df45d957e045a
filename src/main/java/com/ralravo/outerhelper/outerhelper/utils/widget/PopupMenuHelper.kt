/*
 * Shows a popup menu anchored to a view and dims the host activity's window while it is open.
 * showMenu inflates and shows the menu, then lowers the window alpha; the dismiss listener
 * restores it through the same private setter.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu

object PopupMenuHelper {

    /**
     * The attributes are written back to the window because changing the returned copy alone does
     * not apply the new alpha.
     */
    private fun setWindowAlpha(activity: Activity, alpha: Float) {
        val layoutParams = activity.window.attributes
        layoutParams.alpha = alpha
        activity.window.attributes = layoutParams
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun showMenu(activity: Activity, context: Context, anchorView: View, menuResId: Int, dimAmount: Float = 0.5f): PopupMenu {
        val popupMenu = PopupMenu(context, anchorView).apply {
            inflate(menuResId)
            setOnDismissListener {
                setWindowAlpha(activity, 1f)
            }
            show()
        }
        // Dismissing always resets alpha to 1, not to its earlier value; for example, dimAmount
        // 0.5f leaves the window half opaque until then.
        setWindowAlpha(activity, dimAmount)
        return popupMenu
    }
}
