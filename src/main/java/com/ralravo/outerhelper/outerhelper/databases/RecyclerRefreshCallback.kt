/*
 * Single-method callback that RecyclerHelper hands to the restore and restoreAll operations.
 */
package com.ralravo.outerhelper.outerhelper.databases

/**
 *Desc:回收站数据刷新回调
 */
interface RecyclerRefreshCallback {
    fun dataRefresh()
}
