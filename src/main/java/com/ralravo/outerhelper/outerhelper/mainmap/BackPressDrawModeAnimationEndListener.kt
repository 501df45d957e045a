/*
 * Waits for an animation to finish and then has the activity refresh its draw-mode button; the
 * superclass end handling runs first.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint

class BackPressDrawModeAnimationEndListener(private val activity: MainActivity) : AnimatorListenerAdapter() {
  @SuppressLint("ResourceType")
  override fun onAnimationEnd(animation: Animator) {
    super.onAnimationEnd(animation)
    activity.setDrawModeButton()
  }
}
