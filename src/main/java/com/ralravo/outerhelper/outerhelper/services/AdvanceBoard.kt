/*
 * Opens the advurl link with an ACTION_VIEW intent at a chance set by random; an absent or empty
 * link does nothing, and a launch failure is only printed.
 */
package com.ralravo.outerhelper.outerhelper.services

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 提前公告：版本配置里有公告页 advurl 时，按 random（0-100）的概率打开它
 */
suspend fun advanceBoard(hashMap: HashMap<String, String>, context: Context) {
    val url = hashMap["advurl"] ?: return
    val chance = hashMap["random"]?.toIntOrNull() ?: 100
    // The roll is 0..99, so random 30 opens on 30 of 100 rolls; a missing or non-numeric random
    // counts as 100 and always opens.
    if (url.isEmpty() || (Math.random() * 100).toInt() >= chance) return
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
