package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

/**
 * Copies the fragment's current eleventhAutoText into editText; no value is kept here.
 */
fun updateEleventhAutoLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.eleventhAutoText)
}
