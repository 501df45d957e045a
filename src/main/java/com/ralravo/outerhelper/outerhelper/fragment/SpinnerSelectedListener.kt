/*
 * Hides or shows a dialog's default-value input as the user picks a field type in the spinner.
 * Only position 0 shows it, and any other position sets it to GONE.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.view.View
import android.widget.AdapterView
import com.ralravo.outerhelper.outerhelper.R

/** 字段类型下拉框：只有“文本”（第 0 项）可填默认值，其余类型隐藏默认值输入框 */
class SpinnerSelectedListener(private val view: View) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, item: View?, position: Int, id: Long) {
        view.findViewById<View>(R.id.dialog_custom_name_default_edittext).visibility =
            if (position == 0) View.VISIBLE else View.GONE
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
