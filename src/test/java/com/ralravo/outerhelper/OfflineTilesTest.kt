package com.ralravo.outerhelper

import android.content.ComponentName
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray
import android.widget.ProgressBar
import android.widget.SeekBar
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.activitys.DownloadMapActivity
import com.ralravo.outerhelper.outerhelper.services.DownloadService
import com.ralravo.outerhelper.testsupport.TileServer
import databases.DataBasesTools
import map.tiles.download.CustomMapSelectOverlayer
import tiles.db.TileDbManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J17: a small area drawn on the download screen, downloaded into <name>.mbtiles. */
@RunWith(RobolectricTestRunner::class)
class OfflineTilesTest {
    private lateinit var server: TileServer

    @Before fun up() {
        server = TileServer().asProxy()
        DataBasesTools.initDataBase(app)
        // the notification service, bound by the download
        val service = Robolectric.setupService(DownloadService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), service.onBind(null))
    }
    @After fun down() = server.close()

    @Test
    fun smallAreaAtTwoLevelsGivesOneTilePerLevel() {
        // the screen opens on the current position at level 15: a few hundred metres in Beijing
        DataBasesTools.setCurrentPoint(LSJPoint3d(116.39, 39.91, 0.0))
        val screen = Robolectric.buildActivity(DownloadMapActivity::class.java).setup().get()
        val bar = screen.findViewById<SeekBar>(R.id.download_map_seekbar)
        // the user drags the level bar to 1: levels 0 and 1
        ProgressBar::class.java.getDeclaredMethod("setProgressInternal", Int::class.java, Boolean::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(bar, 1, true, false)
        await("the selection estimate") { screen.findViewById<android.widget.TextView>(R.id.download_map_start).text.takeIf { it.contains("预计") } }
        AppDriver.type(screen, R.id.download_map_name, "北京")
        AppDriver.click(screen, R.id.download_map_start)

        val mbtiles = File(DataBasesTools.getMapDirectory(), "北京.mbtiles")
        await("the download to finish") { server.served.get().takeIf { it == 2 && !File(DataBasesTools.getMbtilesPath()).exists() } }
        val db = SQLiteDatabase.openDatabase(mbtiles.path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("select zoom_level, tile_column, tile_row, tile_data from tiles order by zoom_level", null).use {
            // level 0: the whole world; level 1: the north-east quarter (x 1, y 0 = TMS row 1)
            assertEquals(2, it.count)
            it.moveToFirst()
            assertEquals(listOf(0, 0, 0), listOf(it.getInt(0), it.getInt(1), it.getInt(2)))
            it.moveToNext()
            assertEquals(listOf(1, 1, 1), listOf(it.getInt(0), it.getInt(1), it.getInt(2)))
            assertArrayEquals(TileServer.tile(1, 1, 0), it.getBlob(3))
        }
        db.close()
        assertFalse(File(DataBasesTools.getMbtilesPath()).exists())
    }

    @Test
    fun unfinishedTilesAreFetchedOnTheNextStartEachAtItsOwnLevel() {
        // a download cut off last time: two tiles still queued, at levels 2 and 3
        val queue = TileDbManager(app, DataBasesTools.getMbtilesPath())
        queue.saveAllTiles(SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>>().apply {
            put(2, listOf(CustomMapSelectOverlayer.TileCoordinate(3, 1, 2)))
            put(3, listOf(CustomMapSelectOverlayer.TileCoordinate(6, 3, 3)))
        })
        queue.openDataBase()
        queue.saveMbtName("续传")

        assertTrue(CustomMapSelectOverlayer.checkUnFinishedTile(app))
        await("the queue to empty") { server.served.get().takeIf { it == 2 && !File(DataBasesTools.getMbtilesPath()).exists() } }
        val db = SQLiteDatabase.openDatabase(File(DataBasesTools.getMapDirectory(), "续传.mbtiles").path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("select zoom_level, tile_column, tile_row from tiles order by zoom_level", null).use {
            val rows = generateSequence { if (it.moveToNext()) listOf(it.getInt(0), it.getInt(1), it.getInt(2)) else null }.toList()
            assertEquals(listOf(listOf(2, 3, 2), listOf(3, 6, 4)), rows)
        }
        db.close()
        assertFalse(CustomMapSelectOverlayer.checkUnFinishedTile(app))
    }
}
