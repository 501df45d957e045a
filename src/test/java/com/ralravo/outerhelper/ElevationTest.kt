package com.ralravo.outerhelper

import android.content.ComponentName
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.services.HgtDownLoadService
import com.ralravo.outerhelper.outerhelper.utils.HgtUtils
import com.ralravo.outerhelper.testsupport.DemServer
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The DEM sheet is downloaded and unpacked through the HGT dialog; the altitude is read from it. */
@RunWith(RobolectricTestRunner::class)
class ElevationTest {
    // N39E116, rows north to south: 39°40'..40° is the first row
    private val grid = arrayOf(shortArrayOf(100, 200, 300), shortArrayOf(400, 500, 600), shortArrayOf(700, 800, 900))
    private lateinit var server: DemServer
    private lateinit var service: HgtDownLoadService

    @Before fun up() {
        server = DemServer("J50", "N39E116", grid).asProxy()
        unnamed.CacheManager.hgtCache.clear() // the HGT cache lives as long as the process
        DataBasesTools.initDataBase(app)
        // the download service the dialog starts, bound as on a device
        service = Robolectric.setupService(HgtDownLoadService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, HgtDownLoadService::class.java),
            ComponentName(app, HgtDownLoadService::class.java), service.onBind(null))
    }
    @After fun down() = server.close()

    @Test
    fun altitudeInsideTheServedGridIsTheGridsHeight() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var altitude: Int? = null
        // no sheet yet: -1, on which the marker screen offers this download (AltitudeFetchTask)
        assertEquals(-1, HgtUtils.getHgtAltitude(116.4, 39.9))
        // 116.4E 39.9N lies in sheet J50, in the grid's north row, middle column
        HgtUtils.showHgtDownloadDialog(activity, 116.4, 39.9, object : HgtUtils.HgtDownloadListener {
            override fun onDownloadSuccess(hgtAltitude: Int, downLoadDialog: AlertDialog) { altitude = hgtAltitude }
        })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        await("the size probe") { dialog.findViewById<android.widget.TextView>(R.id.dialog_hgt_down_load)!!.text.takeIf { it == "下载" } }
        dialog.findViewById<android.view.View>(R.id.dialog_hgt_down_load)!!.performClick()
        assertEquals(200, await("the altitude") { altitude })
        assertEquals(true, File(DataBasesTools.getHgtPath(), "N39E116.hgt").exists())
        // the south-east cell
        assertEquals(900, HgtUtils.getHgtAltitude(116.9, 39.1))
        // the service that was started ran the download and stops once it is done
        await("the service stopped") { shadowOf(service).isStoppedBySelf.takeIf { it } }
    }

    @Test
    fun aSouthernPositionDownloadsItsSouthernSheet() {
        server.close()
        server = DemServer("SI56", "S34E151", grid).asProxy()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var altitude: Int? = null
        // 151.2E 33.9S lies in sheet SI56 (I: 32-36°S), in the tile's south-west cell
        HgtUtils.showHgtDownloadDialog(activity, 151.2, -33.9, object : HgtUtils.HgtDownloadListener {
            override fun onDownloadSuccess(hgtAltitude: Int, downLoadDialog: AlertDialog) { altitude = hgtAltitude }
        })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        await("the size probe") { dialog.findViewById<android.widget.TextView>(R.id.dialog_hgt_down_load)!!.text.takeIf { it == "下载" } }
        dialog.findViewById<android.view.View>(R.id.dialog_hgt_down_load)!!.performClick()
        assertEquals(700, await("the altitude") { altitude })
    }
}
