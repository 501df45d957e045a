package com.ralravo.outerhelper.datamgr

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.activitys.RecyclerBinActivity
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import databases.DataBasesTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** J30: a deleted marker goes to the bin; the bin's item menu restores it with its attributes. */
@RunWith(RobolectricTestRunner::class)
class RecyclerBinTest {
    @Test
    fun deletedMarkerIsRestoredFromTheBinWithItsAttributes() {
        val app = RuntimeEnvironment.getApplication()
        RecyclerHelper.initialize(app)
        RecyclerHelper.deleteAll(app) // the bin lives as long as the process: empty what earlier tests left
        val db = DataBasesTools.getDataBase(app)
        val bean = MarkerBean("井盖1", "东门外", FeatureType.Marker, "默认点文件夹", true, "", "", 15, "", "#FFFFFF",
            "g-1", "116.1,39.9", "12.5", 0f, false, "")
        db.saveMarker(bean)
        // as the feature screen deletes: to the bin, then out of the table
        assertTrue(RecyclerHelper.discard(app, bean.guid, null, FeatureType.Marker))
        db.deleteMarker(bean.guid)
        assertEquals(0, db.queryMarker("", "g-1", FeatureType.Marker, false).size)

        val bin = Robolectric.buildActivity(RecyclerBinActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = bin.findViewById<RecyclerView>(R.id.fragment_recycler)
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.item_layermanager_menu).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.feature_recycler_item_restore))
        for (i in 0 until 50) { // the restore runs on the IO dispatcher, then calls back on main
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter!!.itemCount == 0) break
            Thread.sleep(20)
        }
        assertEquals(0, list.adapter!!.itemCount)
        val back = db.queryMarker("", "g-1", FeatureType.Marker, false).single()
        assertEquals("井盖1", back.name)
        assertEquals("东门外", back.description)
        assertEquals("默认点文件夹", back.parentDir)
        assertEquals("116.1,39.9", back.lonlat)
        assertEquals("12.5", back.altitude)
        assertEquals(0, RecyclerHelper.getCount())
    }
}
