/*
 * Callback that receives the possibly null DirInfoBean tied to a style.
 */
package com.ralravo.outerhelper.outerhelper.interfaces

import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean

interface DirStyleInfoCallback {
    /**
     * 发送此样式相关的要素类信息
     */
    fun sendStyleDirInfo(dirInfoBean: DirInfoBean?)
}
