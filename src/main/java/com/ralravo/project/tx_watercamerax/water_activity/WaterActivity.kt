/*
 * Runs the watermark camera screen. onCreate reads the extras, starts the address lookup and the
 * sensors, sizes the 3:4 overlay, restores a kept template and asks for camera permission before
 * CameraX is bound. Templates come from the grid fragment, from the template screen over EventBus
 * or from the saved preference, and each one rebuilds waterViewList; ware-house picks add single
 * blocks instead. For each shot, requestAddress refreshes WaterConfig.address for the current fix,
 * and only then is the overlay redrawn into the JPEG, the GPS tags written and the result set.
 */
package com.ralravo.project.tx_watercamerax.water_activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.hjq.permissions.XXPermissions
import com.ralravo.project.tx_watercamerax.R
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.project.tx_watercamerax.binding.ActivityWaterMainBinding
import com.ralravo.project.tx_watercamerax.listener.SensorHelper
import com.ralravo.project.tx_watercamerax.util.DataUtils
import com.ralravo.project.tx_watercamerax.util.WaterConfig
import com.ralravo.project.tx_watercamerax.util.WaterUtils
import com.ralravo.project.tx_watercamerax.water_databean.WaterOutViewBean
import com.ralravo.project.tx_watercamerax.water_databean.WaterTemplateBean
import com.ralravo.project.tx_watercamerax.water_databean.addWaterTemplate
import com.ralravo.project.tx_watercamerax.water_databean.updateWaterTemplate
import com.ralravo.project.tx_watercamerax.water_fragment.WaterAlbumFragment
import com.ralravo.project.tx_watercamerax.water_fragment.WaterTemplateFragment
import com.ralravo.project.tx_watercamerax.water_fragment.WaterWareHouseFragment
import com.ralravo.project.tx_watercamerax.water_view.DragViewGroup
import com.ralravo.project.tx_watercamerax.water_view.FocusImageView
import com.ralravo.project.tx_watercamerax.water_view.GestureTouchListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import web_api.PositionAddress_Api
import web_api.ReGeoCallback

/**
 * 水印相机: CameraX preview with the watermark blocks laid over it; a shot is merged with the
 * blocks, saved as JPEG with the current fix in its EXIF GPS tags, and returned to the caller.
 *
 * Extras (all optional): "title"/"detail" custom texts offered in the ware house, "x"/"y"/"z"
 * the caller's fix (lon/lat/alt, WGS-84), "fileName" (without .jpg), "path" the output folder
 * (default WaterConfig.basePath, the album's folder), "compress". Result: RESULT_OK with "path".
 */
class WaterActivity : AppCompatActivity(), WaterWareHouseFragment.WareHouseClickListener,
    WaterTemplateFragment.TemplateClickListener, WaterAlbumFragment.AlbumClickListener {

    lateinit var binding: ActivityWaterMainBinding
    lateinit var focusView: FocusImageView
    lateinit var sizeText: TextView
    lateinit var previewView: PreviewView
    /**
     * lateinit and assigned only when startCamera binds the camera; reading it earlier throws.
     */
    lateinit var mCameraControl: CameraControl
    /**
     * Null until startCamera binds the capture use case; while null, takePhoto returns at once.
     */
    private var imageCapture: ImageCapture? = null

    /** The watermark blocks over the preview, drawn onto each photo. */
    val waterViewList = arrayListOf<DragViewGroup>()
    /**
     * Each panel fragment is created once and swapped in by showPanel, so albumFragment is the
     * same instance whether or not it is shown.
     */
    private val templateFragment = WaterTemplateFragment()
    private val houseFragment = WaterWareHouseFragment()
    private val albumFragment = WaterAlbumFragment()
    /**
     * Replaced by the path extra in readIntent when one is given.
     */
    private var outDir = WaterConfig.basePath
    /**
     * Null without a fileName extra, which makes takePhoto name each shot by timestamp.
     */
    private var fileName: String? = null
    private var compress = false
    private var screenWidth = 0
    /**
     * Set in onCreate as screenWidth * 4 / 3; for example, a 1080-pixel-wide screen gives 1440.
     */
    private var pictureHeight = 0

    /** 光强、加速度与磁场：水印的光强与方位角、俯仰角、旋转角 */
    private val sensorHelper by lazy {
        // Lazy, so it is first built by the initSensors call in onCreate; every sensor event is
        // handed to WaterUtils.updateWaterSensor.
        SensorHelper(this).setLightEnabled(true).setAccelerometerEnabled(true).setMagneticEnabled(true)
            .setListener(object : SensorHelper.SensorListener {
                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
                override fun onSensorChanged(sensorEvent: SensorEvent) = WaterUtils.updateWaterSensor(sensorEvent)
            })
    }

    /**
     * Companion state outlives any one Activity; readIntent rewrites customMap on every opening.
     */
    companion object {
        /** Custom texts the ware house offers as text blocks. */
        var customMap: Map<String, String>? = null
        var helpMode = false
        var helpModeLast = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWaterMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        focusView = binding.focusImageView
        sizeText = binding.sizeText
        previewView = binding.previewView
        // Runs before requestAddress so the x/y/z extras reach WaterUtils before the lookup
        // starts.
        readIntent()
        // each opening starts with nothing sent: the template grid sends its default mould unless a pick was kept
        WaterConfig.addFirst = false
        requestAddress()
        sensorHelper.initSensors()
        // The picture is 3:4 and as wide as the screen; the fragments and the template screens
        // read its height from Water_Pixel.
        screenWidth = resources.displayMetrics.widthPixels
        pictureHeight = screenWidth * 4 / 3
        // commit() writes synchronously, so the height is stored before showPanel attaches the
        // template fragment below.
        getSharedPreferences("Water_Pixel", Context.MODE_PRIVATE).edit()
            .putInt("Water_Pixel_Height", pictureHeight).commit()
        // The overlay gets the exact picture size, so block percentages and the scaling in
        // mergeWatermark refer to the same screenWidth by pictureHeight box.
        binding.rayAddWater.layoutParams.width = screenWidth
        binding.rayAddWater.layoutParams.height = pictureHeight

        val bar = binding.includeWaterActionBar
        bar.waterAtvActionTitle.text = "水印相机"
        bar.waterAibBack.setOnClickListener { finish() }
        bar.waterAtvActionAttachTitle.visibility = View.VISIBLE
        bar.waterAtvActionAttachTitle.setText(R.string.water_pick_photo)
        bar.waterAtvActionAttachTitle.setOnClickListener { showPanel(albumFragment) }
        bar.waterAibActionAttachTitle.setOnClickListener { showPanel(houseFragment) }
        binding.includeWaterPreview.ivWater.setOnClickListener {
            startActivity(Intent(this, WaterTemplateActivity::class.java)
                .putExtra("mScreenWidth", screenWidth).putExtra("pictureHeight", pictureHeight))
        }
        binding.includeWaterPreview.ivPhoto.setOnClickListener { takePhoto() }

        // With nothing picked yet the template grid sends its default mould.
        applySavedTemplate()
        // Shown after applySavedTemplate, so WaterConfig.addFirst is already settled when the grid
        // attaches; commitNow attaches it synchronously.
        showPanel(templateFragment)
        // Receives addWaterTemplate and updateWaterTemplate; unregistered in onDestroy.
        EventBus.getDefault().register(this)
        // Until startCamera runs, imageCapture stays null and shutter taps do nothing.
        XXPermissions.with(this).permission(Manifest.permission.CAMERA)
            .request(PermissionCallback(this) { startCamera() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the sensors and the EventBus registration taken in onCreate.
        sensorHelper.unregister()
        EventBus.getDefault().unregister(this)
    }

    /** The fix that WaterConfig.address names. */
    private var addressFix: Location? = null

    /** 水印的地点：当前定位点经应用的逆地理编码（同地图长按）得到的地址；定位点变了就重新查询，查完再 [then] */
    private fun requestAddress(then: () -> Unit = {}) {
        val location = WaterConfig.location
        // Same coordinates as the last successful lookup: the cached address stays and then runs
        // at once.
        if (location != null && addressFix?.let { it.longitude == location.longitude && it.latitude == location.latitude } == true) return then()
        // Cleared before a new query, so no address for an older fix is left in place while it
        // runs.
        WaterConfig.address = ""
        if (location == null) return then()
        // A copy of the fix, so addressFix records the coordinates actually queried even if
        // WaterConfig.location changes meanwhile.
        val fix = Location(location)
        // Appends lon,lat to REGEO_URL with six decimals; for example, 116.4 and 39.9 become
        // 116.400000,39.900000.
        PositionAddress_Api().reGeoCode(MainModel.REGEO_URL + "%.6f,%.6f".format(fix.longitude, fix.latitude), object : ReGeoCallback {
            // Both outcomes go through runOnUiThread, so WaterConfig and the blocks are only
            // changed on the main thread.
            override fun reGeoCodeInfo(formatted_address: String, adcode: String) = runOnUiThread {
                WaterConfig.address = formatted_address
                addressFix = fix
                // Each block's onDone is called after the new address is set.
                waterViewList.forEach { it.onDone() }
                then()
            }
            // On failure the address stays empty and addressFix is left as it was, so the next
            // call queries again; then still runs.
            override fun error() = runOnUiThread { then() }
        })
    }

    private fun readIntent() {
        val extras = intent.extras
        // Keeps only non-empty title and detail extras; for example, title "A" with an empty
        // detail gives {title=A}, and no extras give an empty map.
        customMap = listOf("title", "detail").mapNotNull { k ->
            extras?.getString(k)?.takeIf { it.isNotEmpty() }?.let { k to it }
        }.toMap()
        if (extras == null) return
        // Both x and y must be present; a missing z is read as 0.0.
        if (extras.containsKey("x") && extras.containsKey("y")) {
            WaterUtils.updateWaterLonLat(extras.getDouble("x"), extras.getDouble("y"), extras.getDouble("z"))
        }
        extras.getString("path")?.let { outDir = it }
        fileName = extras.getString("fileName")
        // Defaults to false when the extra is absent.
        compress = extras.getBoolean("compress")
    }

    private fun showPanel(fragment: Fragment) {
        // commitNow applies the replace before returning, so the new panel is attached at once.
        supportFragmentManager.beginTransaction().replace(R.id.water_panel, fragment).commitNow()
    }

    /** The pick kept by WaterTemplateActivity under Water_Temp. */
    private fun applySavedTemplate() {
        val temp = getSharedPreferences("Water_Temp", Context.MODE_PRIVATE).getString("Water_Temp", "")
        if (temp.isNullOrEmpty()) return
        // a pick was kept: the template grid must not replace it with its default mould
        WaterConfig.addFirst = true
        // Water_Temp holds either one of two marker strings or a whole template as JSON; anything
        // that is not a marker is parsed by DataUtils.
        when (temp) {
            "Water_Temp_One" -> applyTemplate(WaterUtils.createDefaultTemplate(screenWidth, pictureHeight))
            "No_Water" -> applyTemplate(null)
            else -> applyTemplate(DataUtils.fromJsonString(temp, WaterTemplateBean::class.java))
        }
    }

    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        // The provider arrives asynchronously; the listener runs on the main executor, so binding
        // and the touch listener are set up on the UI thread.
        future.addListener({
            val provider = future.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(previewView.surfaceProvider)
            val capture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
            // Clears earlier use cases before binding preview and capture together to the back
            // camera for this lifecycle.
            provider.unbindAll()
            val camera = provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
            imageCapture = capture
            mCameraControl = camera.cameraControl
            val gesture = GestureTouchListener(this)
            gesture.setCallback(CameraTouchListener(camera.cameraInfo.zoomState, this))
            previewView.setOnTouchListener(gesture)
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Replaces every block: the overlay and the list are emptied first, so a null template, or one
     * without blocks, leaves no watermark.
     */
    fun applyTemplate(template: WaterTemplateBean?) {
        binding.rayAddWater.removeAllViews()
        waterViewList.clear()
        template?.waterOutViewBeans?.forEach { addWaterView(it) }
    }

    /** Places a block at its percent position, measured against the picture area. */
    private fun addWaterView(bean: WaterOutViewBean) {
        // The block's percentages are measured against the picture area, whatever area it was
        // saved with.
        bean.maxWidth = screenWidth
        bean.maxHeight = pictureHeight
        val group = DragViewGroup(this)
        group.setSeatData()
        group.setCustomView(bean, true)
        group.setFragmentManager(supportFragmentManager)
        group.setEditState(false)
        group.dragType = bean.type
        // Full width or more starts at the left edge; otherwise x is a percentage, e.g. x 25 on a
        // 1080 width gives 270.
        group.x = if (bean.width >= 100) 0f else bean.x * screenWidth / 100
        // Likewise y 50 with pictureHeight 1440 gives 720; a full-height block starts at the top.
        group.y = if (bean.height >= 100) 0f else bean.y * pictureHeight / 100
        // The block shares waterViewList, and its remove action takes it out of both the list and
        // the overlay.
        group.setDragList(waterViewList)
        group.setRemove {
            waterViewList.remove(group)
            binding.rayAddWater.removeView(group)
        }
        waterViewList.add(group)
        binding.rayAddWater.addView(group)
    }

    fun takePhoto() {
        val capture = imageCapture ?: return
        // With a fileName extra every shot reuses that name and overwrites the same file;
        // otherwise a millisecond timestamp keeps names apart.
        val name = fileName ?: SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        // Adds .jpg only when it is missing, so both photo and photo.jpg give photo.jpg.
        val file = File(outDir, if (name.endsWith(".jpg")) name else "$name.jpg")
        // Creates missing parent folders before CameraX writes the file.
        file.parentFile?.mkdirs()
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
                // Waits for requestAddress so a changed fix is looked up before the blocks are
                // redrawn; if the lookup fails, the steps still run with an empty address.
                override fun onImageSaved(results: ImageCapture.OutputFileResults) = requestAddress {
                    // The merge comes before writeGps because the re-encode writes a new JPEG
                    // without the camera's EXIF, which would drop tags written earlier.
                    mergeWatermark(file)
                    writeGps(file)
                    albumFragment.updateAlbum()
                    // Set on every shot while the screen stays open, so the caller receives the
                    // path of the last shot.
                    setResult(RESULT_OK, Intent().putExtra("path", file.path))
                    Toast.makeText(this@WaterActivity, "照片已保存", Toast.LENGTH_SHORT).show()
                }

                override fun onError(exception: ImageCaptureException) {
                    Toast.makeText(this@WaterActivity, "拍照出错啦", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /** Draws the blocks, refreshed with the current fix, time and address, onto the shot. */
    private fun mergeWatermark(file: File) {
        // With no blocks the camera's file stays untouched, with its own orientation tag.
        if (waterViewList.isEmpty()) return
        val overlay = binding.rayAddWater
        // Blocks refresh first; then the overlay is measured and laid out at exactly the picture
        // size, so it draws at that size whatever its current layout.
        for (group in waterViewList) group.onDone()
        overlay.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(pictureHeight, View.MeasureSpec.EXACTLY))
        overlay.layout(overlay.left, overlay.top, overlay.left + screenWidth, overlay.top + pictureHeight)
        // the camera may keep the sensor's pixels and name their turn in the EXIF orientation,
        // which the re-encode below drops: turn them upright first
        val shot = BitmapFactory.decodeFile(file.path)
        val turn = Matrix().apply { postRotate(ExifInterface(file.path).rotationDegrees.toFloat()) }
        // Rotating a 4000×3000 shot by 90 gives 3000×4000; the ARGB_8888 copy is mutable, as a
        // Canvas requires.
        val photo = Bitmap.createBitmap(shot, 0, 0, shot.width, shot.height, turn, true).copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(photo)
        // Maps overlay pixels onto photo pixels; for example, a 3000×4000 photo over a 1080×1440
        // overlay scales by about 2.78 both ways.
        canvas.scale(photo.width / screenWidth.toFloat(), photo.height / pictureHeight.toFloat())
        overlay.draw(canvas)
        // Overwrites the camera's file; quality is 70 when compress was asked for, else 95.
        FileOutputStream(file).use { photo.compress(Bitmap.CompressFormat.JPEG, if (compress) 70 else 95, it) }
    }

    private fun writeGps(file: File) {
        // Without a fix the photo gets no GPS tags.
        val location = WaterConfig.location ?: return
        val exif = ExifInterface(file.path)
        // Takes the coordinates from the Location; saveAttributes then rewrites the file.
        exif.setGpsInfo(location)
        exif.saveAttributes()
    }

    @Subscribe
    fun addWaterTemplate(event: addWaterTemplate) {
        // Sent by the template screen; a null template clears every block.
        applyTemplate(event.template)
    }

    @Subscribe
    fun updateWaterTemplate(event: updateWaterTemplate) {
        // Refreshes the grid only while it is attached; while another panel is shown, the event
        // changes nothing.
        if (templateFragment.isAdded) templateFragment.updateTemplate()
    }

    override fun TemplateChose(position: Int, templateBean: WaterTemplateBean) {
        applyTemplate(templateBean)
    }

    /**
     * Adds one block on top of the current ones instead of replacing them.
     */
    override fun houseChose(position: Int, waterOutViewBean: WaterOutViewBean) {
        addWaterView(waterOutViewBean)
    }

    /**
     * Opens the tapped album photo in a plain dialog, with Glide loading it into a new ImageView.
     */
    override fun albumChose(position: Int, imageView: ImageView, imagePath: String) {
        val big = ImageView(this)
        Glide.with(this).load(imagePath).into(big)
        Dialog(this).apply { setContentView(big) }.show()
    }
}
