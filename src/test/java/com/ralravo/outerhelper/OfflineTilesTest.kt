package com.ralravo.outerhelper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.widget.ProgressBar
import android.widget.SeekBar
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.activitys.DownloadMapActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.services.DownloadService
import com.ralravo.outerhelper.testsupport.TileServer
import databases.DataBasesTools
import tiles.db.TileDbManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A small area drawn on the download screen, downloaded into <name>.mbtiles; what the host refused, fetched at the next start. */
@RunWith(RobolectricTestRunner::class)
class OfflineTilesTest {
    private lateinit var server: TileServer

    @Before fun up() {
        AppDriver.reinitARouter()
        server = TileServer().asProxy()
        DataBasesTools.initDataBase(app)
        // the notification service, bound by the download
        val service = Robolectric.setupService(DownloadService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, DownloadService::class.java),
            ComponentName(app, DownloadService::class.java), service.onBind(null))
    }
    @After fun down() = server.close()

    /** the start with a valid token opens the map */
    private fun openMap(): MainActivity {
        app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
            .putString("token", "old-token").putLong("expire", System.currentTimeMillis() + 60_000).apply()
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        return nextScreen() as MainActivity
    }

    /** the tiles (level, column, TMS row) in the package */
    private fun rows(mbtiles: File): List<List<Int>> {
        val db = SQLiteDatabase.openDatabase(mbtiles.path, null, SQLiteDatabase.OPEN_READONLY)
        return db.rawQuery("select zoom_level, tile_column, tile_row from tiles order by zoom_level", null).use {
            generateSequence { if (it.moveToNext()) listOf(it.getInt(0), it.getInt(1), it.getInt(2)) else null }.toList()
        }.also { db.close() }
    }

    @Test
    fun tilesTheHostRefusedAreFetchedAtTheNextStartEachAtItsOwnLevel() {
        // the screen opens on the current position at level 15: a few hundred metres in Beijing
        DataBasesTools.setCurrentPoint(LSJPoint3d(116.39, 39.91, 0.0))
        server.busyLevels.addAll(listOf(1, 2))
        AppDriver.click(openMap(), R.id.menu_download)
        val screen = nextScreen() as DownloadMapActivity
        val bar = screen.findViewById<SeekBar>(R.id.download_map_seekbar)
        // the user drags the level bar to 2: levels 0, 1 and 2, one tile each
        ProgressBar::class.java.getDeclaredMethod("setProgressInternal", Int::class.java, Boolean::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(bar, 2, true, false)
        await("the selection estimate") { screen.findViewById<android.widget.TextView>(R.id.download_map_start).text.takeIf { it.contains("预计") } }
        AppDriver.type(screen, R.id.download_map_name, "北京")
        AppDriver.click(screen, R.id.download_map_start)

        // the host answers 503 at levels 1 and 2: only level 0 is saved, the other two stay queued
        await("the download to end") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "下载完成" } }
        val mbtiles = File(DataBasesTools.getMapDirectory(), "北京.mbtiles")
        assertEquals(listOf(listOf(0, 0, 0)), rows(mbtiles))
        val queued = TileDbManager(app, DataBasesTools.getMbtilesPath()).queryTiles()
        assertEquals(listOf(1 to listOf(1, 0), 2 to listOf(3, 1)),
            (0 until queued.size()).flatMap { i -> queued.valueAt(i).map { queued.keyAt(i) to listOf(it.x, it.y) } })

        // the next start, the host back: the queued tiles are fetched into the same package
        server.busyLevels.clear()
        openMap()
        await("the queue to empty") { server.served.get().takeIf { it == 3 && !File(DataBasesTools.getMbtilesPath()).exists() } }
        // level 1: the north-east quarter (x 1, y 0 = TMS row 1); level 2: x 3, y 1 = TMS row 2
        assertEquals(listOf(listOf(0, 0, 0), listOf(1, 1, 1), listOf(2, 3, 2)), rows(mbtiles))
        val db = SQLiteDatabase.openDatabase(mbtiles.path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("select tile_data from tiles where zoom_level = 1", null).use {
            it.moveToFirst()
            assertArrayEquals(TileServer.tile(1, 1, 0), it.getBlob(0))
        }
        db.close()
    }
}
