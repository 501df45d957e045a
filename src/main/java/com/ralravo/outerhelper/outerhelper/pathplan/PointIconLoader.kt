/*
 * Supplies the point1 drawable as icon bytes through DrawLayerManager.commonNodeIconOf each time
 * it is invoked.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.ralravo.outerhelper.outerhelper.R

// 以字节数组形式提供点图标
object PointIconLoader : () -> ByteArray {
    override fun invoke() = DrawLayerManager.commonNodeIconOf(R.drawable.point1)
}
