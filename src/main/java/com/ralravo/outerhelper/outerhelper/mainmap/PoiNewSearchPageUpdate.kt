/*
 * Writes a shared page counter into the bottom page-number text and enables or disables the
 * bottom_lastpage image from that same number.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ralravo.outerhelper.outerhelper.R
import kotlin.jvm.internal.Ref

/**
 * The page counter is a shared mutable reference, so each update reads whatever value a caller
 * stored last.
 */
class PoiNewSearchPageUpdate(
  private val activity: MainActivity,
  private val page: Ref.IntRef
) {
  fun update() {
    activity.findViewById<AppCompatTextView>(R.id.bottom_pagenum).text =
        page.element.toString()
    // Disabled only on page 1; page 3, for example, leaves it enabled.
    activity.findViewById<ImageView>(R.id.bottom_lastpage).isEnabled = page.element != 1
  }
}
