/*
 * Builds, for each zoom from minZoom to maxZoom inclusive, the list of tiles that covers the
 * rectangle spanned by two points, and stores that list in tileXYZCache under the zoom. Each zoom
 * is computed in its own coroutine, so the cache fills asynchronously and must be complete before
 * tileDownloadLoop reads it.
 */
package map.tiles.download

import android.util.SparseArray
import com.SolneVia.Globe.LSJPoint2d
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * @Description 层级循环
 */
internal fun CoroutineScope.tileZoomRangeLoop(
    minZoom: Int,
    maxZoom: Int,
    customMapSelectOverlayer: CustomMapSelectOverlayer,
    startPoint: LSJPoint2d,
    endPoint: LSJPoint2d,
    tileXYZCache: SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>>
) {
    for (zoom in minZoom..maxZoom) {
        launch {
            //起点、终点对应的瓦片xy、z
            val startTileXYZ = customMapSelectOverlayer.getTileCoordinate(
                startPoint.x,
                startPoint.y, zoom
            )
            val endTileXYZ = customMapSelectOverlayer.getTileCoordinate(
                endPoint.x,
                endPoint.y, zoom
            )
            //xy起止瓦片坐标
            val xStart = minOf(startTileXYZ.x, endTileXYZ.x)
            // Taking min and max lets the two points be any pair of opposite corners.
            val xEnd = maxOf(startTileXYZ.x, endTileXYZ.x)
            val yStart = minOf(startTileXYZ.y, endTileXYZ.y)
            val yEnd = maxOf(startTileXYZ.y, endTileXYZ.y)
            // Both ranges are inclusive, so tiles (3,5) and (1,6) give x 1..3 by y 5..6, which is
            // six entries.
            val xyzInScreenTileList = ArrayList<CustomMapSelectOverlayer.TileCoordinate>()
            //遍历范围内的xy，生成对应缩放等级下的瓦片
            for (x in xStart..xEnd) {
                for (y in yStart..yEnd) {
                    val tileCoordinate = CustomMapSelectOverlayer.TileCoordinate(x, y, zoom)
                    xyzInScreenTileList.add(tileCoordinate)
                }
            }
            // Replaces any earlier list stored for this zoom.
            tileXYZCache.put(zoom, xyzInScreenTileList)
        }
    }
}
