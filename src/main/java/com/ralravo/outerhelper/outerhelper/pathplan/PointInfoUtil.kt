/*
 * Finds the map coordinate under the screen centre and parses "x,y,z" strings into 3D points. The
 * WindowManager is taken from the first activity passed in and cached for later calls.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJPoint2d
import com.SolneVia.Globe.LSJPoint3d

object PointInfoUtil {
    private var windowManager: WindowManager? = null
    fun getCenterPoint2D(activity: Activity,lsjMap2D:LSJMap2D): LSJPoint2d {
        // Once the manager is cached, later activities are not used for it.
        windowManager ?: activity.apply {
            PointInfoUtil.windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        val dm = DisplayMetrics()
        windowManager!!.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        //获取地图中心点二维坐标
        return lsjMap2D.run {
            // The centre uses full display pixels with integer division, so a 1080x2340 display
            // gives (540,1170).
            this.screenToMap(screenWidth / 2, screenHeight / 2)
        }
    }

    // 获取经纬度列表
    fun getLonLatList(lonlatList: List<String>): List<LSJPoint3d> {
        // Empty strings are skipped, and strings with fewer than three comma parts throw. Parts
        // after the third are ignored, and non-numeric parts throw NumberFormatException.
        return lonlatList.fold(arrayListOf<LSJPoint3d>()) { acc, s ->
            if (s.isNotEmpty()) {
                with(s.split(",")) {
                    if (this.size > 2) this[0] to this[1] to this[2]
                    else throw ArrayIndexOutOfBoundsException("切割多段线点数据时，越界")
                }.let {
                    acc.add(
                        LSJPoint3d(
                            it.first.first.toDouble(),
                            it.first.second.toDouble(),
                            it.second.toDouble()
                        )
                    )
                }
            }
            acc
        }
    }
}
