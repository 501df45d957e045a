/*
 * Overwrites the edit text's whole content with the fragment's current rotation on each call.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

fun updateRotationLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.rotation)
}
