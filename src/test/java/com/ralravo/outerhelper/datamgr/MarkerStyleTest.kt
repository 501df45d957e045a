/*
 * Hosts MarkerStyleFragment for folder 井 in a bare FragmentActivity and checks that two taps on
 * the add button raise the stored text size from 15 to 17. The fragment takes the folder name from
 * its arguments. With timed save on, it writes each change to that folder's style row, and idling
 * the main looper lets those writes run before the database is read.
 */
package com.ralravo.outerhelper.datamgr

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.MarkerStyleFragment
import databases.DataBasesTools
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The folder's default marker style page saves each change at once (timed save, as the style screen sets it). */
@RunWith(RobolectricTestRunner::class)
class MarkerStyleTest {
    @Test
    fun textSizeChangeIsSavedToTheFolderStyle() {
        val db = DataBasesTools.getDataBase(RuntimeEnvironment.getApplication())
        // Text size 15 is both the value the page must show first and the starting point of the
        // count.
        db.saveDirInfo(DirInfoBean("井", "", "井", true, FeatureType.Marker, "", 15, "", "#FFFFFF", "", "", 1, "", false))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = MarkerStyleFragment().apply {
            arguments = Bundle().apply { putString("dirName", "井") }
            // Set before the fragment is added, so it applies when the view is built.
            setTimingSave(true)
        }
        // commitNow attaches the fragment at once, so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val v = page.requireView()
        assertEquals("15", v.findViewById<TextView>(R.id.feature_style_textsize).text.toString())
        v.findViewById<android.view.View>(R.id.line_style_iv_add).performClick()
        v.findViewById<android.view.View>(R.id.line_style_iv_add).performClick()
        // Each tap adds 1, so 15 + 2 = 17. The queued saves run here, before the row is read back.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(17, db.queryDirInfoByType(FeatureType.Marker).single { it.name == "井" }.textSize)
    }
}
