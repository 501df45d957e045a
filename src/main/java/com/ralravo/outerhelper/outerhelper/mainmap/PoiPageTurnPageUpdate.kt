/*
 * Shows the current value of a shared page counter in the bottom page-number text and switches the
 * bottom_lastpage image on or off from it.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ralravo.outerhelper.outerhelper.R
import kotlin.jvm.internal.Ref

/**
 * The counter is a shared reference, so update reflects whatever page value a caller last stored.
 */
class PoiPageTurnPageUpdate(
  private val activity: MainActivity,
  private val page: Ref.IntRef
) {
  fun update() {
    activity.findViewById<AppCompatTextView>(R.id.bottom_pagenum).text =
        page.element.toString()
    // Only page 1 disables it; page 2 or higher enables it.
    activity.findViewById<ImageView>(R.id.bottom_lastpage).isEnabled = page.element != 1
  }
}
