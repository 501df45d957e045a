package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

/**
 * Copies the fragment's current fifteenthAutoText into editText; no value is kept here.
 */
fun updateFifteenthAutoLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.fifteenthAutoText)
}
