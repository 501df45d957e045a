package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

/**
 * Copies the fragment's current altitudeText into editText; no value is kept here.
 */
fun updateAltitudeLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.altitudeText)
}
