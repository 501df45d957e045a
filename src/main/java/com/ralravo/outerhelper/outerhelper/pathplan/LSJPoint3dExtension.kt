/*
 * Formats a point's x and y as "x,y;" and drops z.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJPoint3d

/*
 * LSJPoint3d扩展方法
 */

/**
 * 获取点位信息字符串
 */
fun LSJPoint3d.getString(): String {
    val pointsSourceTarget =
        String.format(
            "%s,%s;",
            x, y
        )
    return pointsSourceTarget
}
