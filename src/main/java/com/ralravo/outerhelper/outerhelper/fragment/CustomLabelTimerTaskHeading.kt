package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

/**
 * Copies the fragment's current headingText into editText; no value is kept here.
 */
fun updateHeadingLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.headingText)
}
