/*
 * Reacts to the end of an animation by running the adapter's default handling, then having the
 * activity refresh its draw-mode button.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint

class DrawModeExitAnimationEndListener(private val activity: MainActivity) : AnimatorListenerAdapter() {
  @SuppressLint("ResourceType")
  override fun onAnimationEnd(animation: Animator) {
    super.onAnimationEnd(animation)
    activity.setDrawModeButton()
  }
}
