/*
 * Scans character arrays for surrogate halves or other-symbol characters, and separately for the
 * characters listed in SPECIAL. Any surrogate counts, so every character outside the Basic
 * Multilingual Plane is flagged, not only emoji.
 */
package com.ralravo.project.tx_common_util.utils

/**
 * 输入检查：表情与文件名中不能用的字符
 */
object TextInputFilters {
    private const val SPECIAL = "\\/:*?\"<>|'"

    /** 含表情或其它符号字符时为 true */
    @JvmStatic
    fun containsEmoji(chars: CharArray): Boolean =
        chars.any { Character.isSurrogate(it) || Character.getType(it) == Character.OTHER_SYMBOL.toInt() }

    /** 与 containsEmoji 相同：为 true 时输入不可用 */
    @JvmStatic
    fun isAllValid(chars: CharArray): Boolean = containsEmoji(chars)

    /** 含文件名不能用的字符或引号时为 true */
    @JvmStatic
    fun containsSpecialChar(chars: CharArray): Boolean = chars.any { it in SPECIAL }
}
