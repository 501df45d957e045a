package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

/**
 * Copies the fragment's current areaText into editText; no value is kept here.
 */
fun updateAreaLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.areaText)
}
