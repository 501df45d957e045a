/*
 * A single-method callback that a caller implements to be told when loading has finished.
 */
package com.ralravo.project.tx_common_util.widget

interface LoadingStateCallback {
    /**
     * 加载完毕
     */
    fun finish()
}
