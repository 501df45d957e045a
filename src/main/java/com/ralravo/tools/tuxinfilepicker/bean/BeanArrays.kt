/*
 * Holds the picker's list row model; StorageActivity flips isChecked in place, and size is null
 * for directories.
 */
package com.ralravo.tools.tuxinfilepicker.bean

object BeanArrays {
    /** 列表中的一个文件或目录 */
    data class FileBean(
        val name: String,
        val path: String,
        val parent: String?,
        val size: Long?,
        var isDir: Boolean,
        val selectable: Boolean,
        var isChecked: Boolean
    )
}
