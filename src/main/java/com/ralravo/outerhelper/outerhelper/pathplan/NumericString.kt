/*
 * Adds a String check that is true only when every character is an ASCII digit, so signs and
 * decimal points fail.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 判断是否为数字
 */
fun String.isNumber():Boolean{
    val pattern: Pattern = Pattern.compile("[0-9]*")
    val isNum: Matcher = pattern.matcher(this)
    return isNum.matches()
}
