/*
 * Lets the user pick a region of the map and fetch its tiles into an mbtiles file. A red frame
 * over the middle two-thirds of the map view marks the region. Each time the camera stops, select
 * converts the frame's corners to map coordinates and passes a SparseArray keyed by zoom to the
 * SelectListener. prepareDatabase writes the metadata and records every pending tile in
 * TileDbManager, and download binds DownloadService and runs the loop on a single-threaded scope.
 * saveTile and downloadTile then drop each stored tile from that record, which resume reads to
 * restart.
 */
package map.tiles.download

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.IBinder
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.SolneVia.Globe.LSJMap2DControl
import com.ralravo.outerhelper.outerhelper.services.DownloadService
import com.ralravo.outerhelper.outerhelper.utils.widget.mbtiles.TilesDatabase
import databases.DataBasesTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import tiles.db.TileDbManager
import java.io.File
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

/**
 * 离线瓦片下载：在地图上框出下载范围（地图中央的矩形），按层级列出范围内的瓦片，
 * 下载后写入 <名称>.mbtiles，进度显示在 DownloadService 的通知中；未完成的瓦片记在 TileDbManager 里，下次启动续传。
 */
class CustomMapSelectOverlayer(
    private val context: Context,
    private val mapControl: LSJMap2DControl?,
    private val selectListener: SelectListener?
) {
    interface SelectListener {
        /**
         * Called on the main thread after the tile lists are filled; keys are zoom levels, as
         * prepareDatabase reads them.
         */
        fun onSelected(xyzMap: SparseArray<List<TileCoordinate>>)
    }

    interface DownloadCallback {
        fun onProgress(current: Int, total: Int, xyzBean: TileCoordinate)
        fun finish()
        fun error(message: String)
    }

    enum class TileDownloadState { Progress, Finish }

    data class TileCoordinate(val x: Int, val y: Int, val z: Int)

    /**
     * Volatile so a value set in download or cleared in notifyDownloadState is seen by readers on
     * other threads.
     */
    @Volatile
    var isDownloading = false
    private var minZoom = 0
    /**
     * Inclusive zoom range read by select; setZoomLevel changes only this upper bound and does not
     * recompute the selection.
     */
    private var maxZoom = 3
    /**
     * Set by download; notifyDownloadState uses its file name as the progress label.
     */
    private var databasePath = ""
    /**
     * Opened by openTiles and shared by prepareDatabase and saveTile; while it is open, openTiles
     * returns it whatever path is passed, and the Finish state closes and clears it.
     */
    private var tilesDatabase: TilesDatabase? = null
    // 下载循环的计数不加锁，放在一个线程上
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    /**
     * Null until the binding connects; notifyDownloadState uses safe calls, so progress reported
     * before then is dropped.
     */
    private var downloadService: DownloadService? = null
    /**
     * Created on first use, so the pending-tile record is only opened when needed.
     */
    private val tileDb by lazy { TileDbManager(context, DataBasesTools.getMbtilesPath()) }
    /** 已写入 mbtiles 的瓦片：只有它们从续传记录中删除 */
    private val savedTiles = java.util.Collections.synchronizedSet(HashSet<TileCoordinate>())

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of another type leaves the service null.
            downloadService = (service as? DownloadService.LocalBinder)?.service
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            downloadService = null
        }
    }

    /** 地图中央的选框，四边各留出视图的 1/6 */
    private val frame = object : View(context) {
        private val paint = Paint().apply { color = Color.RED; style = Paint.Style.STROKE; strokeWidth = 4f }
        override fun onDraw(canvas: Canvas) {
            // For a 600x900 view the rectangle runs from (100,150) to (500,750), the same corners
            // select converts.
            canvas.drawRect(width / 6f, height / 6f, width * 5 / 6f, height * 5 / 6f, paint)
        }
    }

    init {
        if (mapControl != null) {
            (mapControl.parent as? ViewGroup)?.addView(frame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Recomputes the selection whenever the camera stops.
            mapControl.setOnCameraBeginStop { select() }
        }
    }

    fun setZoomLevel(level: Int) {
        maxZoom = level
    }

    fun setZoomRange(min: Int, max: Int) {
        minZoom = min
        maxZoom = max
        // Unlike setZoomLevel, recomputes the selection at once.
        select()
    }

    fun setDatabasePath(path: String) {
        databasePath = path
    }

    /** 选框四角换算为经纬度，列出 minZoom..maxZoom 各层的瓦片 */
    private fun select() {
        val control = mapControl ?: return
        val w = control.width
        val h = control.height
        // Before layout the view has no size, so no selection is made.
        if (w == 0 || h == 0) return
        val start = control.map2D.screenToMap(w / 6, h / 6)
        val end = control.map2D.screenToMap(w * 5 / 6, h * 5 / 6)
        val xyzMap = SparseArray<List<TileCoordinate>>()
        // The listener runs only after coroutineScope has finished filling xyzMap.
        CoroutineScope(Dispatchers.Main).launch {
            coroutineScope { tileZoomRangeLoop(minZoom, maxZoom, this@CustomMapSelectOverlayer, start, end, xyzMap) }
            selectListener?.onSelected(xyzMap)
        }
    }

    /** Web 墨卡托（XYZ）瓦片号 */
    fun getTileCoordinate(lon: Double, lat: Double, zoom: Int): TileCoordinate {
        // Number of tiles along each axis at this zoom.
        val n = 1 shl zoom
        // Clamps latitude to the Web Mercator limit, which keeps the y formula finite.
        val latR = Math.toRadians(lat.coerceIn(-85.05112878, 85.05112878))
        val x = floor((lon + 180) / 360 * n).toInt().coerceIn(0, n - 1)
        // At zoom 1 (n=2), lon 0 and lat 0 give x = floor(180/360*2) = 1 and y = floor((1 -
        // ln(0+1)/PI)/2*2) = 1, so tile (1,1,1).
        val y = floor((1 - ln(tan(latR) + 1 / cos(latR)) / PI) / 2 * n).toInt().coerceIn(0, n - 1)
        return TileCoordinate(x, y, zoom)
    }

    /** 建立 mbtiles 与续传记录，返回瓦片总数 */
    suspend fun prepareDatabase(xyzMap: SparseArray<List<TileCoordinate>>, path: String): Double {
        val database = openTiles(path)
        val zooms = (0 until xyzMap.size()).map { xyzMap.keyAt(it) }
        val name = File(path).nameWithoutExtension
        // Each key is deleted before the insert, so a rerun keeps one row per key; an empty map
        // gives minzoom and maxzoom 0.
        for ((key, value) in listOf("name" to name, "format" to "png", "minzoom" to "${zooms.minOrNull() ?: 0}", "maxzoom" to "${zooms.maxOrNull() ?: 0}")) {
            database.execute("DELETE FROM metadata WHERE name = ?", arrayOf(key))
            database.execute("INSERT INTO metadata (name, value) VALUES (?, ?)", arrayOf(key, value))
        }
        tileDb.openDataBase()
        tileDb.saveAllTiles(xyzMap)
        tileDb.openDataBase()
        tileDb.saveMbtName(name)
        // Sum of the list sizes over all zooms.
        return (0 until xyzMap.size()).sumOf { xyzMap.valueAt(it).size }.toDouble()
    }

    /**
     * Synchronized so concurrent first calls create only one TilesDatabase.
     */
    @Synchronized
    private fun openTiles(path: String): TilesDatabase =
        tilesDatabase ?: TilesDatabase(context, path).also { tilesDatabase = it }

    fun download(path: String, xyzMap: SparseArray<List<TileCoordinate>>, callback: DownloadCallback) {
        databasePath = path
        isDownloading = true
        // BIND_AUTO_CREATE starts the service if needed; the Finish state in notifyDownloadState
        // unbinds it.
        context.applicationContext.bindService(Intent(context, DownloadService::class.java), connection, Context.BIND_AUTO_CREATE)
        scope.launch { tileDownloadLoop(xyzMap, callback, this@CustomMapSelectOverlayer, TILE_URL, path) }
    }

    /** 一个瓦片已处理：已保存的记下并从续传记录中删除，下载失败的留待续传 */
    fun downloadTile(size: Double, xyzBean: TileCoordinate, list: ArrayList<TileCoordinate>, xyzMap: SparseArray<List<TileCoordinate>>) {
        // Skips tiles already counted and tiles that saveTile never stored, so failed downloads
        // stay in the pending record for resume.
        if (list.contains(xyzBean) || xyzBean !in savedTiles) return
        list.add(xyzBean)
        tileDb.openDataBase()
        tileDb.deleteTile(xyzBean)
    }

    /**
     * Returns null for a non-success status, a missing body or any exception, so callers see every
     * failure the same way.
     */
    fun downloadTile(url: String): ByteArray? = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.bytes() else null }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /** 写入 mbtiles（行号按 TMS 自下而上） */
    fun saveTile(cacheName: String, x: Int, y: Int, z: Int, bytes: ByteArray) {
        // XYZ counts rows from the top and mbtiles from the bottom: at z=2, y=0 becomes row 3.
        val row = (1 shl z) - 1 - y
        val database = openTiles(cacheName)
        // Delete then insert under the database lock keeps one row per tile.
        synchronized(database) {
            database.execute("DELETE FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?", arrayOf(z, x, row))
            database.execute("INSERT INTO tiles (zoom_level, tile_column, tile_row, tile_data) VALUES (?, ?, ?, ?)", arrayOf(z, x, row, bytes))
        }
        // Added only after the insert returns; downloadTile treats membership here as proof the
        // tile is stored.
        savedTiles.add(TileCoordinate(x, y, z))
    }

    fun notifyDownloadState(current: Int, total: Int, state: TileDownloadState) {
        val service = downloadService
        when (state) {
            TileDownloadState.Progress -> service?.updateProgress(File(databasePath).name, current, total)
            TileDownloadState.Finish -> {
                isDownloading = false
                service?.onDownloadFinished()
                // Clearing the field lets the next openTiles open a new database.
                tilesDatabase?.close()
                tilesDatabase = null
                context.applicationContext.unbindService(connection)
                downloadService = null
            }
        }
    }

    /** 下载结束：续传记录里没有剩下的瓦片时删除记录 */
    fun deleteQueueIfDone() {
        tileDb.openDataBase()
        // If any tile is still pending, the record is kept for a later resume.
        if (tileDb.queryTiles().size() > 0) return
        File(DataBasesTools.getMbtilesPath()).delete()
        File(DataBasesTools.getMbtilesPath() + "-journal").delete()
    }

    /** 移除地图上的选框；已开始的下载继续进行 */
    fun release() {
        (frame.parent as? ViewGroup)?.removeView(frame)
        // Stops camera stops from triggering select.
        mapControl?.setOnCameraBeginStop(null)
    }

    /** 续传上次未完成的瓦片 */
    fun resume(): Boolean {
        val tiles = tileDb.queryTiles()
        val names = tileDb.queryMbtName()
        // Needs both pending tiles and a stored name; without either there is nothing to resume.
        if (tiles.size() == 0 || names.isEmpty()) return false
        // Only the first stored name is used.
        val path = "${DataBasesTools.getMapDirectory()}/${names[0]}.mbtiles"
        val done = arrayListOf<TileCoordinate>()
        download(path, tiles, object : DownloadCallback {
            override fun onProgress(current: Int, total: Int, xyzBean: TileCoordinate) {
                // Locking done keeps concurrent callbacks from adding the same tile twice.
                synchronized(done) { downloadTile(0.0, xyzBean, done, tiles) }
            }

            override fun finish() = deleteQueueIfDone()

            override fun error(message: String) {}
        })
        return true
    }

    /**
     * checkUnFinishedTile builds an instance with no map or listener, so no frame is added, and
     * returns what resume returns.
     */
    companion object {
        const val TILE_URL = "http://tiles.example/maps/{z}/{x}/{y}.png"
        /**
         * One client shared by all instances.
         */
        private val client = OkHttpClient()

        /** 启动时检查未完成的离线瓦片下载并续传 */
        @JvmStatic
        fun checkUnFinishedTile(context: Context): Boolean = CustomMapSelectOverlayer(context, null, null).resume()
    }
}
