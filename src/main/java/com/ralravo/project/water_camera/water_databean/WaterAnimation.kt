/*
 * Gives a view a rotation about its centre from 0 to the given degrees, lasting 200 ms after a 100
 * ms delay.
 */
package com.ralravo.project.water_camera.water_databean

import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

fun View.onOritationChange(rotation:Float){
    val rotateAnimation = RotateAnimation(
        0F,
        rotation,
        RotateAnimation.RELATIVE_TO_SELF,
        0.5F,
        RotateAnimation.RELATIVE_TO_SELF,
        0.5F
    )
    rotateAnimation.interpolator = LinearInterpolator()
    rotateAnimation.duration = 200
    // A repeat count of 1 plays the rotation twice in total.
    rotateAnimation.repeatCount = 1
    rotateAnimation.fillAfter = true
    //设置执行效果之后就立刻停留在那个状态上了
    rotateAnimation.startOffset = 100L
    animation = rotateAnimation
}
