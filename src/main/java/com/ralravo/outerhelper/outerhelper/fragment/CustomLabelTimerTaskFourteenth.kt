/*
 * Overwrites the edit text's whole content with the fragment's current fourteenth auto text on
 * each call.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext

fun updateFourteenthAutoLabel(editText: ImageEdittext, fragment: CustomLabelFragment) {
    editText.setText(fragment.fourteenthAutoText)
}
