/*
 * Robolectric tests for the feature editors' screens. They cover the custom-attribute tab, the
 * panorama photo viewer, the polygon, polyline and marker style tabs, the info tabs fed by a
 * sticky EventBus event, the coordinate input dialog and the conversion of photo positions to
 * degrees-minutes-seconds. Tests share the application context and database fields. Helpers build
 * a marker folder with two custom columns, host a fragment in a fresh activity and remove it
 * again, and send the refresh broadcast. Fragments that listen for broadcasts or events are
 * removed at the end of a test, so they no longer react to later ones.
 */
package com.ralravo.outerhelper.editors

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.vr.sdk.widgets.pano.VrPanoramaView
import com.ralravo.outerhelper.outerhelper.data_manager.LoadVrPhotoActivity
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import com.ralravo.outerhelper.outerhelper.utils.widget.LatLonInputDialog
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.fragment.FeatureStyleFragment
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.fragment.PolygonStyleFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolygonInfoFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolylineinfoFragment
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.StandBookBean
import com.ralravo.outerhelper.outerhelper.beans.postStandBookBean
import org.greenrobot.eventbus.EventBus
import com.ralravo.outerhelper.outerhelper.fragment.PolylineStyleFragment
import java.io.File
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.CustomLabelFragment
import databases.DataBasesTools
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The marker editor's side of the style tab */
class StyleHost : FragmentActivity(), FeatureStyleFragment.FeatureStyleCallBack {
    /**
     * got is null until the style fragment calls back; each of the three callbacks overwrites it
     * with the latest bean.
     */
    var got: MarkerBean? = null
    override fun getStyleMarker(markerBean: MarkerBean) { got = markerBean }
    override fun getStyleMarkerTextSize(markerBean: MarkerBean) { got = markerBean }
    override fun getStyleMarkerIcon(markerBean: MarkerBean) { got = markerBean }
}

@RunWith(RobolectricTestRunner::class)
class EditorsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val db = DataBasesTools.getDataBase(ctx)
    private val h = TableAndColumnHelper

    /** A marker folder with a text column (bound as the name) and a number column */
    private fun folder(name: String): DirIndexBean {
        // toUInt keeps a negative hash from putting a minus sign into the table name. Names with
        // equal hashes would share a table.
        val t = "W_" + name.hashCode().toUInt()
        val dir = DirIndexBean(name, "存放未分类数据", FeatureType.Marker, t, t + "_index")
        h.saveDirIndexInfo(ctx, dir, db)
        // Column A_0 is text with "J-" as the value its field shows before editing; A_1 is a
        // double with no preset value. The trailing 0 and 1 set their order, which the field order
        // follows.
        h.addNewColumn(ctx, "A_0", "编号", t, t + "_index", "TEXT", "J-", 0, db)
        h.addNewColumn(ctx, "A_1", "深度", t, t + "_index", "DOUBLE", "", 1, db)
        // Setting isSelected to 1 on A_0 makes it the bound column, whose value saveLabels returns
        // as the feature name.
        db.updateColumnIndex(t + "_index", db.queryColumnIndex(t + "_index", "A_0")[0].apply { isSelected = 1 })
        return dir
    }

    /**
     * Arguments are set before the fragment is added, and commitNow builds its view before
     * returning, so callers can use requireView at once. Each call builds a new host activity.
     */
    private fun <F : Fragment> host(f: F, args: Bundle): F {
        f.arguments = args
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return f
    }

    /** the screen is left: the fragment goes, with its subscriptions */
    private fun leave(vararg f: Fragment) = f.forEach { it.parentFragmentManager.beginTransaction().remove(it).commitNow() }

    private fun labels(dir: String, guid: String, isNew: Boolean) = host(CustomLabelFragment(), Bundle().apply {
        putString("dirName", dir); putString("guid", guid); putBoolean("isNewFeature", isNew)
        putSerializable("featureType", FeatureType.Marker)
    })

    /**
     * Every child of the label container is cast to EditText, so any other child type would throw
     * here.
     */
    private fun fields(f: CustomLabelFragment) =
        f.requireView().findViewById<LinearLayout>(R.id.feature_custom_label_linnear).let { l -> (0 until l.childCount).map { l.getChildAt(it) as EditText } }

    @Test
    fun attributeTabSavesTwoValuesAndReturnsTheBoundName() {
        val dir = folder("检查井")
        val f = labels("检查井", "g1", true)
        val edits = fields(f)
        // Hints carry the column labels, in the columns' order.
        assertEquals(listOf("编号", "深度"), edits.map { it.hint.toString() })
        assertEquals("J-", edits[0].text.toString())
        // a tap on the field's icon, which has no action here, leaves the text as it is
        val icon = edits[0].run { width - paddingRight - 5f }
        // A lone ACTION_UP event at (icon, 5), with down and event times of 0.
        edits[0].dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, icon, 5f, 0))
        assertEquals("J-", edits[0].text.toString())
        edits[0].setText("J-07"); edits[1].setText("2.5")
        // The returned name is the bound column A_0's new value, not the value of A_1.
        assertEquals("J-07", f.saveLabels("g1"))
        val cols = h.getColumnIndexInfo(ctx, dir.customColumn, "", db)
        assertEquals(mapOf("编号" to "J-07", "深度" to "2.5"), h.getColumnDataInfo(ctx, dir.customInfoName, "g1", cols, db))

        // editing again shows the saved values and updates the same row
        val again = labels("检查井", "g1", false)
        assertEquals(listOf("J-07", "2.5"), fields(again).map { it.text.toString() })
        fields(again)[1].setText("3.0")
        again.saveLabels("g1")
        // Only 深度 is checked; it changed from 2.5 to 3.0 on the same guid.
        assertEquals("3.0", h.getColumnDataInfo(ctx, dir.customInfoName, "g1", h.getColumnIndexInfo(ctx, dir.customColumn, "", db), db)["深度"])
    }

    @Test
    fun panoramaPhotoOpensInThePanoramaWidget() {
        val photo = File(ctx.filesDir, "pano.jpg")
        // A real 400×200 JPEG is written, so the viewer has a readable file to decode.
        photo.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = Intent(ctx, LoadVrPhotoActivity::class.java).putExtra("photoUrl", photo.path)
        val vr = Robolectric.buildActivity(LoadVrPhotoActivity::class.java, intent).setup().get()
        // The latest dialog after setup is the loading dialog. Idling the main looper then runs
        // the posted work that should dismiss it.
        val loading = ShadowDialog.getLatestDialog()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(loading.isShowing)
        // The cast relies on the panorama view's first child being an ImageView that holds a
        // BitmapDrawable; its size must match the 400×200 source.
        val shown = (vr.findViewById<VrPanoramaView>(R.id.vr_panorama_view).getChildAt(0) as ImageView).drawable as BitmapDrawable
        assertEquals(400 to 200, shown.bitmap.width to shown.bitmap.height)

    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy BitmapFactory makes a bitmap for any path
    fun aMissingPanoramaPhotoClosesTheLoadingDialog() {
        // The path points to a file that is never created.
        val intent = Intent(ctx, LoadVrPhotoActivity::class.java).putExtra("photoUrl", File(ctx.filesDir, "gone.jpg").path)
        Robolectric.buildActivity(LoadVrPhotoActivity::class.java, intent).setup()
        val loading = ShadowDialog.getLatestDialog()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(loading.isShowing)
    }

    @Test
    fun styleTabsShowTheFeatureStyleAndSaveTheFolderStyle() {
        // The folder's own style has a line width of 3.
        db.saveDirInfo(DirInfoBean("地块", "", "地块", true, FeatureType.Polygon, "", 15, "", "#FFFFFF", "#fea208", "#2033cc66", 3, "", false))
        val gon = PolygonBean("一号地", "", FeatureType.Polygon, "地块", true, 15, "", "#FFFFFF", "#FF0000FF", "#2000FF00", 7, "", "p1", "", "", false, "")
        db.insertPolygon(gon)
        val gonStyle = host(PolygonStyleFragment(), Bundle().apply { putString("dirName", "地块"); putSerializable("polygonBean", gon) })
        // The tab shows the feature's width of 7, not its folder's width of 3.
        assertEquals("7", gonStyle.requireView().findViewById<TextView>(R.id.polygon_style_linewidth_edittext).text.toString())
        // The colour is shown as hex plus its opacity; alpha FF gives 100%.
        assertEquals("#FF0000FF(100%)", gonStyle.requireView().findViewById<TextView>(R.id.polygon_style_outer_color_textview_numerical).text.toString())

        // the folder style page saves each change at once
        val line = PolylineStyleFragment().apply { setTimingSave(true) }
        // The folder 管线 has no saved style row yet.
        host(line, Bundle().apply { putString("dirName", "管线"); putSerializable("featureType", FeatureType.Polyline) })
        line.requireView().findViewById<ImageView>(R.id.line_style_iv_add).performClick()
        line.requireView().findViewById<ImageView>(R.id.line_style_iv_add).performClick()
        // Two taps on the plus button add 2 to the default width. The row exists afterwards, so
        // the first save created it.
        assertEquals(DataBasesTools.getDefaultLineWidth() + 2, db.queryDirInfoByNameType("管线", FeatureType.Polyline)[0].lineWidth)
    }

    /** the info tab names another folder: the style page shows that folder's style and saves to it */
    private fun refresh(dir: String) = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcastSync(Intent("CustomLabelRefresh").putExtra("dirName", dir))

    @Test
    fun theFolderStylePageSavesToTheFolderARefreshNamed() {
        // All four folders start with line width 3.
        for ((dir, type) in listOf("菜地" to FeatureType.Polygon, "果园" to FeatureType.Polygon, "小路" to FeatureType.Polyline, "大路" to FeatureType.Polyline))
            db.saveDirInfo(DirInfoBean(dir, "", dir, true, type, "", 15, "", "#FFFFFF", "#fea208", "#2033cc66", 3, "", false))
        val gon = host(PolygonStyleFragment().apply { setTimingSave(true) }, Bundle().apply { putString("dirName", "菜地") })
        val line = host(PolylineStyleFragment().apply { setTimingSave(true) }, Bundle().apply { putString("dirName", "小路"); putSerializable("featureType", FeatureType.Polyline) })
        refresh("果园")
        gon.requireView().findViewById<ImageView>(R.id.polygon_style_iv_add).performClick()
        refresh("大路")
        line.requireView().findViewById<ImageView>(R.id.line_style_iv_add).performClick()
        // Each refreshed folder went from 3 to 4 with one tap. That shows each tap was saved to
        // the folder named by the last refresh, not to the folder the page opened with.
        assertEquals(4 to 4, db.queryDirInfoByNameType("果园", FeatureType.Polygon)[0].lineWidth to db.queryDirInfoByNameType("大路", FeatureType.Polyline)[0].lineWidth)
        leave(gon, line)
    }

    @Test
    fun aRefreshToAFolderWithoutAStyleSavesItsStyleOnce() {
        val gon = host(PolygonStyleFragment().apply { setTimingSave(true) }, Bundle().apply { putString("dirName", "新地") })
        refresh("新地2")
        gon.requireView().findViewById<ImageView>(R.id.polygon_style_iv_add).performClick()
        // Exactly one style row must exist for 新地2 after the tap.
        assertEquals(1, db.queryDirInfoByNameType("新地2", FeatureType.Polygon).size)
        leave(gon)
    }

    @Test
    fun aStandBookRowPickedBeforeTheInfoTabOpensFillsItsNameAndDescription() {
        // postSticky keeps the event, so a fragment created afterwards still receives it when it
        // subscribes.
        fun pick() = EventBus.getDefault().postSticky(postStandBookBean(StandBookBean("台账名", "台账描述")))
        pick()
        val gon = host(PolygonInfoFragment(), Bundle().apply { putSerializable("polygonBean", PolygonBean("一号地", "", FeatureType.Polygon, "地块", true, 15, "", "#FFFFFF", "#FF0000FF", "#2000FF00", 7, "", "p9", "", "", false, "")) })
        assertEquals("台账名" to "台账描述", gon.requireView().let { it.findViewById<EditText>(R.id.polygon_info_name).text.toString() to it.findViewById<EditText>(R.id.polygon_info_desc).text.toString() })
        leave(gon)
        // The event is posted again, so the polyline tab gets its own sticky event whatever the
        // polygon tab did with the first one.
        pick()
        val line = host(PolylineinfoFragment(), Bundle().apply { putSerializable("polylineBean", PolylineBean("路1", "", FeatureType.Polyline, "路", true, 15, "", "#FFFFFF", "#ff0000", 3, "", "l9", "", "", false, "")) })
        assertEquals("台账名", line.requireView().findViewById<EditText>(R.id.polyline_info_name).text.toString())
        leave(line)
    }

    @Test
    fun markerStyleTabHandsTextSizeAndRotationToTheEditor() {
        // The marker starts with text size 15 and rotation 0.
        val marker = MarkerBean("井1", "", FeatureType.Marker, "检查井", true, "", "", 15, "", "#FFFFFF", "m1", "116.1,39.2,50", "50", 0f, false, "")
        val host = Robolectric.buildActivity(StyleHost::class.java).setup().get()
        val f = FeatureStyleFragment().apply { arguments = Bundle().apply { putSerializable("markBean", marker) } }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        // This plus button shares its id with the line style page's button; one tap raises the
        // text size from 15 to 16 and calls back to the host.
        f.requireView().findViewById<ImageView>(R.id.line_style_iv_add).performClick()
        assertEquals(16, host.got!!.textSize)
        f.requireView().findViewById<EditText>(R.id.feature_style_rotation).setText("45")
        // sendCurrentData hands over the rotation typed into the field along with the text size
        // already set.
        f.sendCurrentData(host)
        assertEquals(16 to 45f, host.got!!.textSize to host.got!!.rotation)
    }

    @Test
    fun coordinatesTypedInDegreesMinutesSecondsIncludingSouthAndWest() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = LatLonInputDialog.create(activity)
        dialog.show()
        // Position 2 of the format spinner is the degrees-minutes-seconds format, as the next
        // assertion confirms.
        dialog.findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.asp_lonlat_dialog_format).setSelection(2)
        // Idling delivers the spinner's selection to the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("度分秒格式", dialog.selectedFormat)
        fun type(id: Int, v: String) = dialog.findViewById<EditText>(id).setText(v)
        // A bare minus sign is typed before the full value, the way a user types a negative
        // number.
        type(R.id.dialog_edit_lon_degree, "-") // the sign typed first
        type(R.id.dialog_edit_lon_degree, "-70"); type(R.id.dialog_edit_lon_min, "30"); type(R.id.dialog_edit_lon_second, "36")
        type(R.id.dialog_edit_lat_degree, "-33"); type(R.id.dialog_edit_lat_min, "15"); type(R.id.dialog_edit_lat_second, "0")
        // The sign applies to the whole value: -(70 + 30/60 + 36/3600) = -(70 + 0.5 + 0.01) =
        // -70.51. The latitude is -(33 + 15/60) = -33.25.
        assertEquals(-70.51, dialog.longitude, 1e-9)
        assertEquals(-33.25, dialog.latitude, 1e-9)
    }

    @Test
    fun coordinatesShownUnderALocaleWithADecimalComma() {
        val was = java.util.Locale.getDefault()
        // The German locale uses a decimal comma.
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        try {
            val dialog = LatLonInputDialog.create(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
            dialog.setLonLat(116.3974128, 39.9087)
            // The text must use a dot and six decimals, whatever the locale; 116.3974128 rounds to
            // 116.397413.
            assertEquals("116.397413", dialog.lonDegreeText)
        } finally {
            // The default locale is restored even on failure, so other tests keep theirs.
            java.util.Locale.setDefault(was)
        }
    }

    @Test
    fun photoPositionIsWrittenAsDegreesMinutesSecondsRationals() {
        // seconds takes the third comma-separated part, a "numerator/denominator" rational, and
        // divides it.
        fun seconds(dms: String) = dms.split(",")[2].split("/").let { it[0].toDouble() / it[1].toDouble() }
        // 30.51° = 30° 30' 36"; 116.25° = 116° 15' 0"
        assertEquals(36.0, seconds(com.ralravo.outerhelper.outerhelper.utils.widget.CompressUtil.covertLatToDMS(30.51)!!), 0.01)
        // 116.25° has no seconds part: 0.25° is exactly 15 minutes.
        assertEquals(0.0, seconds(com.ralravo.outerhelper.outerhelper.utils.widget.CompressUtil.covertLongToDMS(116.25)!!), 0.01)
    }
}
