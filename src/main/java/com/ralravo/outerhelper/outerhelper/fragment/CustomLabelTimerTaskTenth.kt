package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

/**
 * Copies the fragment's current tenthAutoText into editText; no value is kept here.
 */
fun updateTenthAutoLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.tenthAutoText)
}
