/*
 * Overwrites the edit text's whole content with the fragment's current azimuth on each call.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

fun updateAzimuthLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.azimuth)
}
