/*
 * Converts dp to pixels using the screen's display metrics. dpToPx truncates toward zero, so 10.3
 * dp at density 1.5 gives 15.45 and then 15.
 */
package com.ralravo.project.tx_common_util.density

import android.content.Context
import android.util.TypedValue

object DensityUtil {
    /** dp 转 px */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dp2px(context, dp).toInt()
}
