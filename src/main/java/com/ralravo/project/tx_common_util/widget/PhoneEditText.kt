package com.ralravo.project.tx_common_util.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 手机号输入框
 */
class PhoneEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    /** 去掉空格后的号码 */
    fun getPhoneText(): String = text.toString().replace(" ", "")
}
