/*
 * Turns a zoom-keyed set of tile coordinates into download jobs, launching one coroutine per tile
 * in the receiver scope. Each job fetches bytes through downloadTile and stores them with saveTile
 * under cacheName, or reports an error. It then raises a shared finished counter and pushes
 * progress to both the callback and notifyDownloadState. Clearing isDownloading stops new
 * launches, while jobs that have already started keep running.
 */
package map.tiles.download

import android.util.SparseArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * @Description 瓦片下载循环逻辑
 */
internal fun CoroutineScope.tileDownloadLoop(
    tileXYZCache: SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>>,
    downloadCallback: CustomMapSelectOverlayer.DownloadCallback?,
    customMapSelectOverlayer: CustomMapSelectOverlayer,
    urlTemplate: String,
    cacheName: String
) {
    // Counts tiles whose job has ended, whether it succeeded or failed, and is shared by every
    // launched coroutine.
    var overZoomTileCount = 0
    // Running total of queued tiles, which grows one zoom at a time and reaches the full total
    // only once the last zoom has been added.
    var tileCount = 0
    for (index in 0 until tileXYZCache.size()) {
        val zoom = tileXYZCache.keyAt(index)
        val tileList = tileXYZCache.valueAt(index)
        //瓦片数量
        tileCount += tileList.size
        // Reads tileList[0] before the loop, so each zoom's list must be non-empty.
        downloadCallback?.onProgress(overZoomTileCount, tileCount, tileList[0])
        customMapSelectOverlayer.notifyDownloadState(
            overZoomTileCount, tileCount,
            CustomMapSelectOverlayer.TileDownloadState.Progress
        )
        for (item in tileList) {
            // Placeholders match case-insensitively, so a template ending in {z}/{x}/{y} with zoom
            // 4, x 3 and y 5 becomes 4/3/5.
            val tileDownloadUrl = urlTemplate.replace(
                "{x}",
                item.x.toString(), ignoreCase = true
            ).replace(
                "{y}",
                item.y.toString(), true
            ).replace(
                "{z}", zoom.toString(), true
            )
            // Runs before each launch, so a cancel stops queuing at once and reports Finish with
            // zero counts.
            if (!customMapSelectOverlayer.isDownloading) {
                downloadCallback?.finish()
                customMapSelectOverlayer.notifyDownloadState(
                    0, 0,
                    CustomMapSelectOverlayer.TileDownloadState.Finish
                )
                customMapSelectOverlayer.isDownloading = false
                return
            }
            launch {
                //下载瓦片
                val tileBytes = customMapSelectOverlayer.downloadTile(tileDownloadUrl)
                if (tileBytes != null) {
                    //存到缓存中
                    customMapSelectOverlayer.saveTile(
                        cacheName,
                        item.x, item.y, zoom,
                        tileBytes
                    )
                } else {
                    // A failed tile still counts toward progress below, so a run can finish with
                    // tiles missing from the cache.
                    downloadCallback?.error("z=$zoom,x=${item.x},y=${item.y}瓦片下载失败")
                }
                overZoomTileCount++
                downloadCallback?.onProgress(
                    overZoomTileCount,
                    tileCount, item
                )
                customMapSelectOverlayer.notifyDownloadState(
                    overZoomTileCount,
                    tileCount,
                    CustomMapSelectOverlayer.TileDownloadState.Progress
                )
                // Fires Finish when the count of ended jobs matches the total queued so far.
                if (overZoomTileCount == tileCount && overZoomTileCount > 0) {
                    downloadCallback?.finish()
                    customMapSelectOverlayer.notifyDownloadState(
                        overZoomTileCount,
                        tileCount,
                        CustomMapSelectOverlayer.TileDownloadState.Finish
                    )
                }
            }
        }
    }

}
