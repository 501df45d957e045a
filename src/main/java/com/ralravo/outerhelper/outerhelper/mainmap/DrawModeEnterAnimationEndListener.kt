/*
 * When the animation it is attached to ends, it calls the superclass handler first and then the
 * activity's draw-mode button refresh.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint

class DrawModeEnterAnimationEndListener(private val activity: MainActivity) : AnimatorListenerAdapter() {
  @SuppressLint("ResourceType")
  override fun onAnimationEnd(animation: Animator) {
    super.onAnimationEnd(animation)
    activity.setDrawModeButton()
  }
}
