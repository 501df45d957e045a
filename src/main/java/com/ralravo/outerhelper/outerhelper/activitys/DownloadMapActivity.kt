/*
 * An Android screen where the user selects an area on a 2D map, picks a zoom depth with a seek
 * bar, names an offline map package and starts a tile download into an .mbtiles file in the map
 * directory. onCreate inflates the layout, and initMap waits for the map surface before building
 * the selection overlay. The overlay reports each selection through a listener, which stores the
 * tiles in boundsMap and their estimated size in calSize. onDownloadClick validates the name,
 * selection and level, and asks before writing into an existing file. startDownload then checks
 * free storage, prepares the database and hands the download to the overlay before the activity
 * closes.
 */
package com.ralravo.outerhelper.outerhelper.activitys

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView

import com.SolneVia.Globe.LSJMap2DControl
import com.ralravo.outerhelper.outerhelper.R
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import com.ralravo.project.txlogger.LogEvent
import map.tiles.download.CustomMapSelectOverlayer

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DownloadMapActivity : BaseActivity() {
    /**
     * The lookup is deferred until first access, which must come after setContentView in onCreate
     * so the view can be found.
     */
    private val mapViewLazy = lazy { findViewById<LSJMap2DControl>(R.id.download_mapview) }

    private val mapView: LSJMap2DControl
        get() = mapViewLazy.value

    /**
     * Stays null until the map surface exists, so seek bar moves made before then reach no
     * overlay.
     */
    private var customMapSelectOverlayer: CustomMapSelectOverlayer? = null
    /**
     * Tiles of the last selection, grouped by zoom level; stays null until the overlay reports a
     * selection, which onDownloadClick checks before downloading.
     */
    private var boundsMap: SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>>? = null

    /**
     * Estimated size in KB of the last selection, read by the storage check in startDownload;
     * stays 0.0 until a selection arrives.
     */
    private var calSize = 0.0

    /**
     * 计算预估大小，并更新UI显示
     * @param xyzMap 地图切片信息
     * @return 预估大小（KB）
     */
    private fun calculateAndUpdateSize(xyzMap: SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>>): Double {
        var tileCount = 0
        for (i in 0 until xyzMap.size()) {
            xyzMap.keyAt(i) // 获取缩放级别（未使用，但保留）
            val coordinates = xyzMap.valueAt(i)
            tileCount += coordinates.size // 累加切片数量
        }

        // 计算总大小（KB）
        val totalSizeKB = (tileCount * 80).toDouble()

        // 格式化大小显示
        val sizeText = if (totalSizeKB > 1024) {
            val totalSizeMB = totalSizeKB / 1024
            String.format("%.2f", totalSizeMB) + "M"
        } else {
            String.format("%.2f", totalSizeKB) + "K"
        }

        // 更新UI显示
        val downloadMapStart = findViewById<AppCompatTextView>(R.id.download_map_start)
        downloadMapStart.text = "开始下载（预计 $sizeText）"

        return totalSizeKB // 返回总大小
    }

    private fun initMap() {
        // The overlay is built only once the surface has been created, because it draws on the
        // live map.
        mapView.setOnSurfaceCreated {
            initOverlay()
        }
    }

    private fun initOverlay() {
        // Each new selection replaces boundsMap and recomputes calSize together with the button
        // label.
        customMapSelectOverlayer = CustomMapSelectOverlayer(this, mapView, object : CustomMapSelectOverlayer.SelectListener {
            override fun onSelected(xyzMap: SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>>) {
                boundsMap = xyzMap
                calSize = calculateAndUpdateSize(xyzMap)
            }
        })

        // Opens the map at the point returned by DataBasesTools, at zoom 15, so the user starts
        // selecting around that location.
        mapView.map2D.jumpTo(DataBasesTools.getCurrentPoint().x,DataBasesTools.getCurrentPoint().y,15.0)
    }

    private fun initView() {


        val mapCountTextView = findViewById<TextView>(R.id.download_map_count)

        // The bar runs from 0 to 18 and starts at 3.
        findViewById<AppCompatSeekBar>(R.id.download_map_seekbar).apply {
            max = 18
            progress = 3
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags are applied, so the initial progress of 3 is never pushed to
                    // the overlay. Dragging to 12 shows "12", sets the overlay level to 12 and its
                    // range to 0..12.
                    if (seekBar != null&&fromUser) {
                        mapCountTextView.text = "$progress"
                        customMapSelectOverlayer?.setZoomLevel(progress)
                        customMapSelectOverlayer?.setZoomRange(0,progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            })
        }
        findViewById<AppCompatTextView>(R.id.download_map_start).setOnClickListener {
            onDownloadClick(it)
        }


    }

    private fun onDownloadClick(view: View) {
        // Checks run in order, and the first failure shows a toast and stops.
        val mapNameText = findViewById<AppCompatEditText>(R.id.download_map_name).text.toString()
        // 验证地图包名称是否合法
        if (mapNameText.isEmpty()) {
            Toast.makeText(this, "离线地图包名不能为空", Toast.LENGTH_LONG).show()
            return
        }

        val specialChars = mapNameText.toCharArray()
        if (TextInputFilters.isAllValid(specialChars) || TextInputFilters.containsSpecialChar(specialChars)) {
            Toast.makeText(this, "离线地图包名，不支持特殊字符及第三方表情", Toast.LENGTH_LONG).show()
            return
        }

        // 验证是否已选择下载范围
        if (boundsMap == null) {
            Toast.makeText(this, "缺少下载范围，请先在地图上选中范围", Toast.LENGTH_LONG).show()
            return
        }

        // The level is read back from the text view rather than the seek bar. An empty text or 0
        // stops the download.
        val mapCountTextView = findViewById<TextView>(R.id.download_map_count)
        val mapCountText = mapCountTextView.text.toString()
        if (mapCountText.isEmpty()) {
            Toast.makeText(this, "地图下载等级不能为空", Toast.LENGTH_LONG).show()
            return
        }
        if (mapCountText.toInt()==0) {
            Toast.makeText(this, "地图下载等级必须大于0", Toast.LENGTH_LONG).show()
            return
        }
        // The same path is rebuilt in startDownload. If the file exists, the user is asked first,
        // and only the confirm button starts writing into it.
        val filePath = "${DataBasesTools.getMapDirectory()}/$mapNameText.mbtiles"
        val file = File(filePath)
        if (file.exists()) {
            AlertDialog.Builder(this)
                .setMessage("离线地图包已存在，是否继续写入瓦片？")
                .setPositiveButton("确定") { _, _ ->
                    // 处理确定按钮点击
                    startDownload(boundsMap!!,mapNameText)
                }
                .setNegativeButton("取消") { dialog, which ->
                    onCancelClick(dialog, which)
                }
                .create()
                .show()
        } else {
            startDownload(boundsMap!!,mapNameText)
        }


    }

    private fun startDownload(xyzMap: SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>>,mapNameText:String){
        val availableSize = FileUtil2.getAvailableStorageSize()

        // Refuses the download unless more than 500*1024*1024 bytes plus the estimate (KB) stay available.
        if (availableSize- 500*1024*1024<=calSize*1024) {
            // With an estimate of 1600 KB, more than 524,288,000 + 1,638,400 = 525,926,400 bytes
            // must be free.
            Toast.makeText(this, "当前剩余空间不足", Toast.LENGTH_LONG).show()
            return
        }

        LogHelper.addLog(this,LogEvent.StartMapDownload)

        // One list and one size are shared by every tile callback of this download.
        val list = arrayListOf<CustomMapSelectOverlayer.TileCoordinate>()
        var size = 0.0

        // The package name is saved under "mbt_name" in the private "tile" preferences.
        getSharedPreferences("tile", Context.MODE_PRIVATE).edit()
            .putString("mbt_name",mapNameText).apply()


        val databasePath = "${DataBasesTools.getMapDirectory()}/$mapNameText.mbtiles"
        // Everything in this block runs on the main thread, including the database preparation.
        GlobalScope.launch(Dispatchers.Main) {
        if (customMapSelectOverlayer != null) {
            customMapSelectOverlayer!!.setDatabasePath(databasePath)

            // size is assigned before the download starts, so the tile callbacks read the
            // prepared value.
            size = customMapSelectOverlayer!!.prepareDatabase(xyzMap, databasePath)
        }

        customMapSelectOverlayer?.download(databasePath,xyzMap,object : CustomMapSelectOverlayer.DownloadCallback {
            override fun onProgress(current: Int, total: Int, xyzBean: CustomMapSelectOverlayer.TileCoordinate) {
                // Each progress report posts downloadTile back to the main thread with the
                // prepared size, the shared list and the full selection.
                GlobalScope.launch(Dispatchers.Main) {
                    customMapSelectOverlayer?.downloadTile(size,xyzBean,list,xyzMap)
                }
            }

            // This is the callback's finish, not the activity's. The toast is posted to the UI
            // thread.
            override fun finish() {
                runOnUiThread {
                    Toast.makeText(this@DownloadMapActivity, "下载完成", Toast.LENGTH_LONG).show()
                    // The temporary database and its "-journal" file are removed once no tile is
                    // left in it; tiles that failed stay there for the next start.
                    customMapSelectOverlayer?.deleteQueueIfDone()
                }
            }

            override fun error(message: String) {

            }
        })

        // These lines run as soon as download() returns, so the screen releases the overlay and
        // closes without waiting for the tiles.
        Toast.makeText(this@DownloadMapActivity, "下载进度可在通知栏查看", Toast.LENGTH_LONG).show()
        customMapSelectOverlayer?.release()
        finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The overlay is released after the default back handling.
        customMapSelectOverlayer?.release()
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initMap and initView, because both look up views by id.
        setContentView(R.layout.activity_download_map)
        initMap()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun onCancelClick(dialog: DialogInterface, which: Int) {
    }
}
