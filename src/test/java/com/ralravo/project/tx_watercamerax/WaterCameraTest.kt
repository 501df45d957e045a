/*
 * Drives the watermark camera's activities under Robolectric with native graphics, checking saved
 * photos by pixels and EXIF and the watermark by the texts its views hold. Every activity is built
 * through start(), which records its controller for tearDown; shoot() presses the shutter and
 * waits for a new path in the result intent. State outlives a single test: WaterConfig keeps the
 * base path, fix and address, the Water_Temp and Water_Mould preferences keep picked and saved
 * templates, and FakeCameraDevice keeps the sensor rotation. setUp therefore fixes storage, clears
 * the app folder and sets a known fix first.
 */
package com.ralravo.project.tx_watercamerax

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.ralravo.project.tx_watercamerax.util.DataUtils
import com.ralravo.project.tx_watercamerax.util.WaterConfig
import com.ralravo.project.tx_watercamerax.util.WaterUtils
import com.ralravo.project.tx_watercamerax.water_activity.WaterActivity
import com.ralravo.project.tx_watercamerax.water_activity.WaterTemplateActivity
import com.ralravo.project.tx_watercamerax.water_activity.WaterTemplateConfigerActivity
import com.ralravo.project.tx_watercamerax.water_view.BottomMenuDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaterCameraTest {
    private val external = File(System.getProperty("java.io.tmpdir"), "water-camera-test")
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private lateinit var api: com.ralravo.outerhelper.testsupport.MapApiServer

    @Before
    fun setUp() {
        // one external storage for the whole class: WaterConfig.basePath is fixed on first use
        ShadowEnvironment.setExternalStorageDirectory(external.toPath())
        // Removes earlier tests' photos so the album test finds only its own two.
        File(external, "外业精灵").deleteRecursively()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The default watermark, the EXIF position and the altitude-only template are all checked
        // against this fix: 116.3975 E, 39.9087 N, altitude 43.5.
        WaterUtils.updateWaterLocation(Location("gps").apply { longitude = 116.3975; latitude = 39.9087; altitude = 43.5 })
        api = com.ralravo.outerhelper.testsupport.MapApiServer().asProxy() // the reverse geocoding of the fix
    }

    @After
    fun tearDown() {
        // Every activity started through start() is paused, stopped and destroyed, so none keeps
        // running into the next test.
        controllers.forEach { it.pause().stop().destroy() }
        api.close()
        // Only the upright-photo test sets 90; resetting here keeps the other tests on an
        // unrotated sensor.
        com.ralravo.outerhelper.testsupport.FakeCameraDevice.sensorRotation = 0
    }

    /**
     * The controller is recorded before setup runs, so tearDown reaches it even if setup throws.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** the shutter; the photo is saved once the place of the fix is known */
    private fun shoot(camera: WaterActivity): File {
        // The path left by an earlier shot in the same activity, so the wait below ends only on a
        // new photo.
        val before = shadowOf(camera).resultIntent?.getStringExtra("path")
        camera.binding.includeWaterPreview.ivPhoto.performClick()
        return File(com.ralravo.outerhelper.AppDriver.await("the photo") { shadowOf(camera).resultIntent?.getStringExtra("path")?.takeIf { it != before } })
    }

    private fun texts(camera: WaterActivity) =
        camera.waterViewList.flatMap { it.waterOutViewBean.waterInsideViewBeans }.map { it.text.trim() }

    /** Pixels the watermark changed on the stand-in camera's grey frame. */
    private fun markedPixels(photo: File): Int {
        // Samples every second pixel both ways, e.g. 320 x 240 = 76,800 samples for a 640 x 480
        // photo, counting those whose red channel is more than 60 from Color.GRAY's red of 136.
        val bmp = BitmapFactory.decodeFile(photo.path)
        var n = 0
        for (y in 0 until bmp.height step 2) for (x in 0 until bmp.width step 2) {
            if (abs(Color.red(bmp.getPixel(x, y)) - Color.red(Color.GRAY)) > 60) n++
        }
        return n
    }

    @Test
    fun defaultTemplatePhotoCarriesWatermarkAndFix() {
        val camera = start(WaterActivity::class.java)
        val photo = shoot(camera)

        assertTrue(photo.exists())
        assertTrue(texts(camera).containsAll(listOf("116.3975 E", "39.9087 N")))
        assertTrue(markedPixels(photo) > 50)
        // The fix is also written into the JPEG's EXIF, read back as latitude then longitude.
        val latLong = ExifInterface(photo.path).latLong!!
        assertEquals(39.9087, latLong[0], 1e-6)
        assertEquals(116.3975, latLong[1], 1e-6)
    }

    @Test
    fun cameraFromTheMapNamesThePlaceOfEachFixAndShowsTheDefaultWatermarkWhenOpenedAgain() {
        com.ralravo.outerhelper.AppDriver.reinitARouter()
        val accounts = com.ralravo.outerhelper.testsupport.AccountServer().asProxy()
        val main = com.ralravo.outerhelper.AppDriver.startSignedIn(accounts, "13800000011")
        api.asProxy()
        val gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager::class.java))
        // Each fix first lets 3 s of looper time pass so the next update is due, then blocks until
        // WaterConfig holds its longitude.
        fun moveTo(lon: Double, lat: Double) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the next update is due
            gps.simulateLocation(Location(android.location.LocationManager.GPS_PROVIDER).apply {
                longitude = lon; latitude = lat; accuracy = 3f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            com.ralravo.outerhelper.AppDriver.await("the fix") { WaterConfig.location?.takeIf { it.longitude == lon } }
        }
        fun openCamera(): WaterActivity {
            main.findViewById<View>(com.ralravo.outerhelper.outerhelper.R.id.menu_water_camera).performClick()
            return com.ralravo.outerhelper.AppDriver.nextScreen() as WaterActivity
        }
        moveTo(116.3053, 39.9117)
        val camera = openCamera()
        shoot(camera)
        // The message lists all texts, so a wrong address shows in the failure.
        assertTrue(texts(camera).toString(), texts(camera).contains("西城区中街2号中心公园附近"))
        // about 1.7 km on: the next photo names the new place
        moveTo(116.3176, 39.9016)
        // The same camera, without reopening, has to pick up the new fix and its place.
        shoot(camera)
        assertTrue(texts(camera).toString(), texts(camera).containsAll(listOf("116.3176 E", "东城区南街8号火车站附近")))
        camera.finish()
        // opened again with no template picked: the default watermark
        val again = openCamera()
        assertTrue(texts(again).toString(), texts(again).containsAll(listOf("116.3176 E", "39.9016 N")))
        accounts.close()
    }

    @Test
    fun photoCarriesTheSensorValuesAndTheAddressOfTheFix() {
        WaterUtils.updateWaterLocation(Location("gps").apply { longitude = 116.3111; latitude = 39.9109 })
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.SensorManager::class.java))
        val types = listOf(android.hardware.Sensor.TYPE_LIGHT, android.hardware.Sensor.TYPE_ACCELEROMETER, android.hardware.Sensor.TYPE_MAGNETIC_FIELD)
        // One new shadow sensor per type, registered before the camera starts.
        val devices = types.map { org.robolectric.shadows.ShadowSensor.newInstance(it).also(sensors::addSensor) }
        val camera = start(WaterActivity::class.java)
        // the light, azimuth, rotation and pitch elements of the ware house
        camera.binding.includeWaterActionBar.waterAibActionAttachTitle.performClick()
        val house = camera.findViewById<RecyclerView>(R.id.recycle_ware_house)
        // Laid out 2000 px tall so rows up to position 8 are bound;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        house.measure(0, 0); house.layout(0, 0, 320, 2000)
        // Adapter position is the element type minus 2, e.g. type 6 is row 4 and type 10 is row 8.
        for (type in listOf(6, 8, 9, 10)) house.findViewHolderForAdapterPosition(type - 2)!!.itemView.performClick()
        // the device lies tilted (pitch 20°, roll -10°) in a light of 320.4 lx
        for ((device, values) in devices.zip(listOf(floatArrayOf(320.4f), floatArrayOf(1.6f, -3.36f, 9.08f), floatArrayOf(12f, 25f, -38f))))
            sensors.sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(device, values).build(), device)
        // The shot waits until WaterConfig has an address, so the place text can be checked.
        com.ralravo.outerhelper.AppDriver.await("the address") { WaterConfig.address.ifEmpty { null } }
        val photo = shoot(camera)

        assertTrue(photo.exists())
        // the default template's place (the district and the place beside the fix), then light, azimuth, rotation, pitch
        assertTrue(texts(camera).toString(), texts(camera).containsAll(listOf("东城区中路1号人民医院附近", "320Lux", "301.7°", "-10.0°", "20.0°")))
        // The picked elements come last, in the order of their types 6, 8, 9, 10.
        assertEquals(listOf("320Lux", "301.7°", "-10.0°", "20.0°"), texts(camera).takeLast(4))
    }

    @Test
    fun templateMadeInEditorIsListedAndUsedForNextPhoto() {
        val camera = start(WaterActivity::class.java)
        camera.binding.includeWaterPreview.ivWater.performClick()
        // Each screen is started from the intent the previous one fired, so its extras arrive as
        // the app sends them.
        val templates = start(WaterTemplateActivity::class.java, shadowOf(camera).nextStartedActivity)
        templates.findViewById<android.view.View>(R.id.water_atv_action_attach_title).performClick()
        val editor = start(WaterTemplateConfigerActivity::class.java, shadowOf(templates).nextStartedActivity)

        // the altitude element of the ware house, then save
        val house = editor.findViewById<RecyclerView>(R.id.water_recycle_water)
        // Row 1 of the editor's element list; the only text the next photo carries is 43.5, the
        // altitude from setUp.
        house.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        editor.findViewById<android.view.View>(R.id.water_atv_action_attach_title).performClick()
        idle()
        assertTrue(editor.isFinishing)

        val list = templates.findViewById<RecyclerView>(R.id.water_recycle_template)
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 320, 400)
        // Picking the row selects the template for the camera, whose next shot then uses it.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()

        val photo = shoot(camera)
        assertEquals(listOf("43.5"), texts(camera))
        assertTrue(markedPixels(photo) > 10)
    }

    @Test
    fun albumListsPhotosTaken() {
        val camera = start(WaterActivity::class.java)
        val taken = setOf(shoot(camera).path, shoot(camera).path)
        camera.findViewById<android.view.View>(R.id.water_atv_action_attach_title).performClick()
        idle()

        val album = camera.findViewById<RecyclerView>(R.id.recycle_album)
        assertEquals(2, album.adapter!!.itemCount)
        // Only .jpg files under basePath count, and they must be exactly the two shot here.
        assertEquals(taken, File(WaterConfig.basePath).listFiles()!!.filter { it.name.endsWith(".jpg") }.map { it.path }.toSet())
    }

    @Test
    fun wareHouseOpenedAgainListsEachWatermarkOnce() {
        // The title extra is the one entry the custom list is expected to show.
        val camera = start(WaterActivity::class.java, Intent().putExtra("title", "K1+200"))
        val bar = camera.binding.includeWaterActionBar
        fun house() = camera.findViewById<RecyclerView>(R.id.recycle_ware_house).adapter!!.itemCount
        fun custom() = camera.findViewById<RecyclerView>(R.id.recycle_custom_ware).adapter!!.itemCount
        bar.waterAibActionAttachTitle.performClick() // the ware house
        val listed = house()
        bar.waterAtvActionAttachTitle.performClick() // the album
        // Switching to the album and back must not add the house's rows a second time.
        bar.waterAibActionAttachTitle.performClick() // the ware house again
        assertEquals(listed, house())
        assertEquals(1, custom())
    }

    @Test
    fun noWaterPickTakesPlainPhotoWithFix() {
        // With Water_Temp set to No_Water the camera builds no watermark views.
        RuntimeEnvironment.getApplication().getSharedPreferences("Water_Temp", 0).edit().putString("Water_Temp", "No_Water").commit()
        val camera = start(WaterActivity::class.java)
        val photo = shoot(camera)

        assertTrue(camera.waterViewList.isEmpty())
        // No marked samples means the frame stays plain grey, yet EXIF still carries the fix.
        assertEquals(0, markedPixels(photo))
        assertEquals(39.9087, ExifInterface(photo.path).latLong!![0], 1e-6)
    }

    @Test
    fun withoutCameraPermissionNothingIsTaken() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val camera = start(WaterActivity::class.java)
        camera.binding.includeWaterPreview.ivPhoto.performClick()
        idle()

        // No result intent means no photo path was ever returned.
        assertEquals(null, shadowOf(camera).resultIntent)
    }

    @Test
    fun allSavedTemplatesAreListedAndDeleteKeepsTheOthers() {
        // Eight templates sized 320 x 426, stored as one JSON array under Water_Mould /
        // Water_Json, the store the list reads.
        val saved = (1..8).map { WaterUtils.createDefaultTemplate(320, 426) }
        RuntimeEnvironment.getApplication().getSharedPreferences("Water_Mould", 0).edit()
            .putString("Water_Json", DataUtils.toJson(saved)).commit()
        val templates = start(WaterTemplateActivity::class.java)
        val list = templates.findViewById<RecyclerView>(R.id.water_recycle_template)
        assertEquals(8, list.adapter!!.itemCount)

        list.measure(0, 0); list.layout(0, 0, 320, 400)
        // A long click on row 0 opens the bottom menu as a fragment tagged BottomMenuDialog.TAG.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        idle()
        val menu = templates.supportFragmentManager.findFragmentByTag(BottomMenuDialog.TAG) as BottomMenuDialog
        // The delete entry is found by its tag 2 in the dialog's window.
        menu.dialog!!.window!!.decorView.findViewWithTag<android.view.View>(2).performClick() // 删除
        idle()

        val left = DataUtils.parseWaterTemplates(RuntimeEnvironment.getApplication()
            .getSharedPreferences("Water_Mould", 0).getString("Water_Json", ""))
        // Only the first template's guid is gone; the other seven keep their order.
        assertEquals(saved.drop(1).map { it.guid }, left.map { it.guid })
    }

    @Test
    fun rowOfATemplateWithoutLabelsShowsNoneWhenReused() {
        val saved = (1..2).map { WaterUtils.createDefaultTemplate(320, 426) }
        // The second template has no blocks, so its row should draw no labels.
        saved[1].waterOutViewBeans = arrayListOf()
        RuntimeEnvironment.getApplication().getSharedPreferences("Water_Mould", 0).edit()
            .putString("Water_Json", DataUtils.toJson(saved)).commit()
        val templates = start(WaterTemplateActivity::class.java)
        val list = templates.findViewById<RecyclerView>(R.id.water_recycle_template)
        idle()
        fun labels() = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.ViewGroup>(R.id.water_ray_template).childCount
        assertEquals(1, labels())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        idle()
        val menu = templates.supportFragmentManager.findFragmentByTag(BottomMenuDialog.TAG) as BottomMenuDialog
        menu.dialog!!.window!!.decorView.findViewWithTag<android.view.View>(2).performClick() // 删除
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        // After the delete the first row shows the empty template, so the deleted one's labels
        // must not remain.
        assertEquals(0, labels()) // the template without labels now in the first row
    }

    private fun layOut(list: RecyclerView) {
        list.measure(0, 0); list.layout(0, 0, 320, 400)
    }

    @Test
    fun editorSavesTextColourAsColourValue() {
        val editor = start(WaterTemplateConfigerActivity::class.java,
            Intent().putExtra("mScreenWidth", 320).putExtra("pictureHeight", 426))
        editor.findViewById<RecyclerView>(R.id.water_recycle_water).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        // The first block placed on the editor's canvas; its change button opens the colour list.
        val group = editor.findViewById<android.view.ViewGroup>(R.id.water_ray_configer).getChildAt(0)
        group.findViewById<android.view.View>(R.id.ray_water_change).performClick()
        idle()
        val colours = editor.findViewById<RecyclerView>(R.id.water_recycle_color)
        // Laid out so its holders exist; position 0 is taken as red, matching the R.color.red
        // comparison below.
        layOut(colours)
        colours.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // red
        layOut(editor.findViewById(R.id.recycle_water_update))
        editor.findViewById<android.view.View>(R.id.tv_water_true).performClick()
        editor.findViewById<android.view.View>(R.id.water_atv_action_attach_title).performClick()

        val saved = DataUtils.parseWaterTemplates(RuntimeEnvironment.getApplication()
            .getSharedPreferences("Water_Mould", 0).getString("Water_Json", ""))
        // The colour is stored as a resolved colour int, hence getColor rather than the resource
        // id.
        assertEquals(editor.getColor(R.color.red), saved[0].waterOutViewBeans[0].waterInsideViewBeans[0].textColor)
    }

    @Test
    fun tapFocusesAndDoubleTapZooms() {
        val camera = start(WaterActivity::class.java)
        fun tap(at: Long) {
            // DOWN then UP 40 ms later at (100, 120), a short tap.
            for ((dt, action) in listOf(0L to MotionEvent.ACTION_DOWN, 40L to MotionEvent.ACTION_UP)) {
                camera.previewView.dispatchTouchEvent(MotionEvent.obtain(at, at + dt, action, 100f, 120f, 0))
            }
        }
        tap(SystemClock.uptimeMillis())
        // The focus view must be shown 400 ms after the tap and gone by 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, camera.focusView.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(View.GONE, camera.focusView.visibility)

        val now = SystemClock.uptimeMillis()
        // Two taps 120 ms apart count as a double tap.
        tap(now); tap(now + 120)
        idle()
        assertEquals("2 X", camera.sizeText.text.toString())
        // double-tapped again, it goes back to 1x
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        val later = SystemClock.uptimeMillis()
        tap(later); tap(later + 120)
        idle()
        assertEquals("1 X", camera.sizeText.text.toString())
    }

    /** One touch event on [view] with a finger at each of its points (x, y). */
    private fun touch(view: View, action: Int, vararg xy: Float) {
        val t = SystemClock.uptimeMillis()
        // Coordinates come in x, y pairs: touch(v, MOVE, 10f, 20f, 30f, 40f) gives finger 0 at
        // (10, 20) and finger 1 at (30, 40), ids equal to their indices.
        val n = xy.size / 2
        val ids = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val at = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        // Down and event time are both now; meta state, buttons, device, edge flags, source and
        // flags are 0 and precision is 1.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun watermarkBlockIsDraggedByItsFrameAndPinchedWithTheFingers() {
        // the default block, at the top of the picture (clear of the panel below it)
        val template = WaterUtils.createDefaultTemplate(320, 426).apply { waterOutViewBeans[0].y = 0f }
        RuntimeEnvironment.getApplication().getSharedPreferences("Water_Temp", 0).edit().putString("Water_Temp", DataUtils.toJson(template)).commit()
        val camera = start(WaterActivity::class.java)
        val overlay = camera.binding.rayAddWater
        val block = camera.waterViewList[0]
        // one finger on the strip right of the texts moves the block 20 px right, 30 px down
        val x0 = block.x; val y0 = block.y
        // 8 px in from the block's right edge and top, on its frame rather than on a text.
        val fx = block.x + block.width - 8f; val fy = block.y + 8f
        touch(overlay, MotionEvent.ACTION_DOWN, fx, fy)
        touch(overlay, MotionEvent.ACTION_MOVE, fx + 20f, fy + 30f)
        touch(overlay, MotionEvent.ACTION_UP, fx + 20f, fy + 30f)
        assertEquals(x0 + 20f, block.x, 0.5f)
        assertEquals(y0 + 30f, block.y, 0.5f)
        // two fingers 100 px apart spread to 150 px: the block grows 1.5 times and stays so while they rest
        val cx = block.x + block.width / 2f; val cy = block.y + block.height / 2f
        touch(overlay, MotionEvent.ACTION_DOWN, cx - 50f, cy)
        // Pointer index 1 is shifted into the action bits to mark the second finger going down.
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50f, cy, cx + 50f, cy)
        // Spans of 120 then 150 px against the 100 px start; the repeated moves at 150 check the
        // scale holds at 1.5 rather than compounding.
        for (half in listOf(60f, 75f, 75f, 75f)) touch(overlay, MotionEvent.ACTION_MOVE, cx - half, cy, cx + half, cy)
        assertEquals(1.5f, block.scaleX, 0.01f)
    }

    @Test
    fun photoOfASensorLyingAcrossThePhoneIsSavedUpright() {
        // as on most phones: the camera saves the sensor's 640x480 pixels with an EXIF turn of 90°
        com.ralravo.outerhelper.testsupport.FakeCameraDevice.sensorRotation = 90
        // With the sensor turned 90°, the saved picture is 480 wide and 640 tall with an EXIF
        // rotation of 0, so the pixels themselves were turned.
        val photo = shoot(start(WaterActivity::class.java))
        val bmp = BitmapFactory.decodeFile(photo.path)
        assertEquals(listOf(480, 640, 0), listOf(bmp.width, bmp.height, ExifInterface(photo.path).rotationDegrees))
    }

    @Test
    fun editorCallGetsPhotoInItsFolderWithItsFix() {
        val dir = File(external, "外业精灵/project/附件")
        // x, y and z carry the fix; path and fileName place the photo; title is a custom value.
        val camera = start(WaterActivity::class.java, Intent().putExtra("x", 120.5).putExtra("y", 30.25)
            .putExtra("z", 8.0).putExtra("path", dir.path).putExtra("fileName", "p1").putExtra("title", "K1+200"))
        val photo = shoot(camera)

        assertEquals(File(dir, "p1.jpg"), photo)
        // The latitude comes from the y extra, not from the fix set in setUp.
        assertEquals(30.25, ExifInterface(photo.path).latLong!![0], 1e-6)
        // customMap is reached through the WaterActivity class and holds just the title after this
        // shot.
        assertEquals(mapOf("title" to "K1+200"), WaterActivity.customMap)
    }
}
