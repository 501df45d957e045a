package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

/**
 * Copies the fragment's current positionText into editText; no value is kept here.
 */
fun updatePositionLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.positionText)
}
