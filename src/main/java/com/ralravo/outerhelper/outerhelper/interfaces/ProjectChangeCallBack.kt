package com.ralravo.outerhelper.outerhelper.interfaces

/**
 * 工程改变的回调
 */
interface ProjectChangeCallBack {
    /**
     * 工程状态改变
     */
    fun onProjectChanged()
}
