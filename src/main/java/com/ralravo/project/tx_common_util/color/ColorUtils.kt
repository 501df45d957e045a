/*
 * Reorders the channels of hex colour strings, splits a colour string into alpha, red, green and
 * blue integers, and colours one substring of a TextView. The three functions share no state and
 * can be called in any order; each reads only its arguments and returns or applies its result at
 * once.
 */
package com.ralravo.project.tx_common_util.color

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * 颜色相关工具类
 */
object ColorUtils {

    /**
     * 特定格式的颜色转换
     * 依据type的类型 转换(位置切换)
     */
    fun argbToBgra(type: String, argb: String): String {
        val cs = argb.toCharArray()
        val argbSize =
            if (cs.size / 2 + cs.size % 2 != 0)
                cs.size / 2 + cs.size % 2
            else
                return ""
        val argbArray = arrayOfNulls<String>(argbSize)
        // Pairs characters from the front: "FF102030" becomes FF, 10, 20, 30.
        for (i in 0 until cs.size / 2) {
            argbArray[i] = cs[i * 2].toString() + cs[i * 2 + 1]
        }
        // An odd-length string keeps its last character as a single-character group.
        if (cs.size % 2 == 1) argbArray[cs.size / 2] = cs[cs.size - 1].toString()
        val a = argbArray[0]
        val r = argbArray[1]
        val g = argbArray[2]
        val b = argbArray[3]
        // Only the first four groups are used, so "FF102030" gives "302010FF" for BGRA and
        // "FF302010" for ABGR; "ARGB" returns the input untouched and any other type returns "".
        when (type) {
            "ABGR" -> return a.toString() + b.toString() + g.toString() + r.toString()
            "BGRA" -> return b.toString() + g.toString() + r.toString() + a.toString()
            "ARGB" -> return argb
            else -> return ""
        }
    }

    /**
     * 解析颜色字符串得到argb的值
     * @param    Rgba  e.g. "#FF091928"
     * @return int[0] = aValue; int[1] = rValue; int[2] = gValue; int[3] = bValue
     */
    fun RgbaToColor(Rgba: String): IntArray {
        val aValue: Int
        val rValue: Int
        val gValue: Int
        val bValue: Int
        // An empty string yields fixed default components rather than a parse.
        if (Rgba.isEmpty()) {
            aValue = 0x22
            rValue = 0x2b
            gValue = 0x20
            bValue = 0x17
        } else {
            // Lengths below 9 are read as "#RRGGBB" with alpha forced to 255, otherwise as
            // "#AARRGGBB"; index 0 is always skipped, so "#FF091928" gives 255, 9, 25, 40.
            aValue = if (Rgba.length < 9) Integer.parseInt("ff", 16) else Integer.parseInt(
                Rgba.substring(1, 3),
                16
            )
            rValue = if (Rgba.length < 9) Integer.parseInt(
                Rgba.substring(1, 3),
                16
            ) else Integer.parseInt(Rgba.substring(3, 5), 16)
            gValue = if (Rgba.length < 9) Integer.parseInt(
                Rgba.substring(3, 5),
                16
            ) else Integer.parseInt(Rgba.substring(5, 7), 16)
            bValue = if (Rgba.length < 9) Integer.parseInt(
                Rgba.substring(5, 7),
                16
            ) else Integer.parseInt(Rgba.substring(7, 9), 16)
        }
        return intArrayOf(aValue, rValue, gValue, bValue)
    }

    /**
     * 给textview的指定文字设置颜色
     */
    fun stringInterceptionChangeRed(numtext: TextView, string: String, string2: String) {
        val spaceslst = string2
        val fullstring = string
        // The search is case-insensitive and finds only the first occurrence.
        val startIndex = fullstring.indexOf(spaceslst, 0, true)
        val endIndex = startIndex + spaceslst.length
        // Returns without changing the view when the substring is absent, or when it is empty and
        // matched at index 0.
        if (endIndex == 0 || startIndex == -1) return

        // Create a spannable with the string's text.
        val spannable = SpannableStringBuilder(string)
        // Set the color using the color span from start to end.
        val aValue = 0xff
        val rValue = 3 and 0xff
        val gValue = 169 and 0xff
        val bValue = 244 and 0xff
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span uncoloured.
        spannable.setSpan(
            ForegroundColorSpan(Color.argb(aValue, rValue, gValue, bValue)),
            startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        numtext.text = spannable
    }
}
