/*
 * Waits for an animation to finish and then asks the activity to refresh its draw-mode button,
 * after the adapter's own end handling.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint

class ContinueDrawAnimationEndListener(private val activity: MainActivity) : AnimatorListenerAdapter() {
  @SuppressLint("ResourceType")
  override fun onAnimationEnd(animation: Animator) {
    super.onAnimationEnd(animation)
    activity.setDrawModeButton()
  }
}
