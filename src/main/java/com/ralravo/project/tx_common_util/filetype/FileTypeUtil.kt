/*
 * Classifies a path as image, video or audio by its lowercased extension.
 */
package com.ralravo.project.tx_common_util.filetype

/**
 * 按扩展名判断附件类型（图片、视频、音频）
 */
object FileTypeUtil {
    /**
     * A null path or a name without a dot gives an empty extension, so every check returns false.
     */
    private fun ext(path: String?) = path?.substringAfterLast('.', "")?.lowercase() ?: ""

    fun isImageFile(path: String?) = ext(path) in setOf("jpg", "jpeg", "png", "bmp", "gif", "webp")

    fun isVideoFile(path: String?) = ext(path) in setOf("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv")

    fun isAudioFile(path: String?) = ext(path) in setOf("mp3", "amr", "wav", "aac", "m4a", "ogg")
}
