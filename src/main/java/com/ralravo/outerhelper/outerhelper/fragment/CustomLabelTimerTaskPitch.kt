/*
 * Overwrites the edit text's whole content with the fragment's current pitch on each call.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

fun updatePitchLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.pitch)
}
