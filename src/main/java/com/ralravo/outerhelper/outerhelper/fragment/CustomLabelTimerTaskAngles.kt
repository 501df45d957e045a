/*
 * Writes the fragment's azimuth, pitch and rotation together into one edit text, replacing its
 * content.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

fun updateAngleLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {

    // All three values are read fresh on each call.
    val azimuth = fragment.azimuth
    val pitch = fragment.pitch
    val rotation = fragment.rotation
    editText.setText("方位角：$azimuth，俯仰角：$pitch，旋转角:$rotation")
}
