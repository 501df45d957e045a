package com.ralravo.outerhelper.datamgr

import android.os.Looper
import android.widget.EditText
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.QuickMarkerMouldBean
import com.ralravo.outerhelper.outerhelper.beans.updateFlashDialog
import com.ralravo.outerhelper.outerhelper.data_manager.QuickMarkerMouldActyivity
import com.ralravo.outerhelper.outerhelper.utils.GeoFileUtils
import databases.DataBasesTools
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J32: a template is made on the template screen; the map's quick-marker dialog receives it and reads it back. */
@RunWith(RobolectricTestRunner::class)
class QuickMarkerMouldTest {
    var received: QuickMarkerMouldBean? = null
    @Subscribe fun onMould(e: updateFlashDialog) { received = e.quickMarkerMouldBean }

    @Test
    fun templateIsSavedAndHandedToTheQuickMarker() {
        EventBus.getDefault().register(this)
        val screen = Robolectric.buildActivity(QuickMarkerMouldActyivity::class.java).setup().get()
        assertEquals("{编号}", screen.findViewById<EditText>(R.id.adt_auto_name).text.toString())
        screen.findViewById<EditText>(R.id.adt_quick_mould_name).setText("井盖模板")
        screen.findViewById<EditText>(R.id.adt_auto_name).setText("井盖{编号}")
        screen.findViewById<EditText>(R.id.adt_quick_mould_desc).setText("雨水井")
        screen.findViewById<android.view.View>(R.id.action_bar_finish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)

        val stored = GeoFileUtils.parseQuickMarkerMould(GeoFileUtils.readFileToString(DataBasesTools.getMouldFilePath()))
            .quickMarkerMouldBeans.single()
        assertEquals("井盖模板", stored.mouldName)
        assertEquals("井盖{编号}", stored.name)
        assertEquals("{编号}", stored.autoType)
        assertEquals("雨水井", stored.description)
        assertEquals("默认点文件夹", stored.parentDir) // the folder the screen made for an empty project
        assertEquals(File(DataBasesTools.getCurrentDbPath()).name, stored.projectName)
        assertEquals(stored.guid, received!!.guid)
        EventBus.getDefault().unregister(this)
    }
}
