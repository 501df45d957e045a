package com.ralravo.outerhelper.outerhelper.utils

import android.util.Log

/** 以 tag 输出一条 info 日志 */
fun String.xLogI(tag: String) {
    Log.i(tag, this)
}
