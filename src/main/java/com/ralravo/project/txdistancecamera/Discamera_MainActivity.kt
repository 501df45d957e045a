/*
 * Runs a full-screen camera preview with a MoveView overlay and turns the overlay's callbacks into
 * on-screen distance and height readings. After the permission request succeeds, initCameraAndUi
 * binds the views, reads the screen size and the saved distanceX, and starts an AutoFocusTask that
 * posts MSG_AUTOFUCS to the handler, which then calls Camera.autoFocus. In the default mode,
 * onRotationChanged turns the pitch angle and taskHeight into a distance and, once the distance is
 * locked, into a height. onPreviewRadiusChanged converts the overlay radius into photo pixels and
 * derives a distance from it, or a height while the pixel lock is on. The camera is opened in
 * onResume and switchCamera and released in onPause, surfaceDestroyed and switchCamera, and every
 * preview start goes through startCameraPreview.
 */
package com.ralravo.project.txdistancecamera

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.graphics.Color
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.ralravo.project.tx_common_util.widget.MyWebView
import java.io.IOException
import java.util.Locale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.tan

/**
 * The activity is its own SurfaceHolder callback, registered in bindViews, and its own MoveView
 * callback. Surface events drive the camera preview, and MoveView events drive the measurements.
 */
class Discamera_MainActivity : AppCompatActivity(), SurfaceHolder.Callback,
    MoveView.MoveViewCallback {

    // 预览图形的半径
    private var previewRadius: Int = 0
    /**
     * Opened in loadDisplayAndPrefs, which reads only the distanceX key from it, with 37.4 as the
     * default.
     */
    private lateinit var sharePreference: SharedPreferences

    // 当前测距方式，false为键控法测应宽，true为像素法测应宽
    var isPixelMeasure = false

    // 是否锁定距离
    private var isDistanceLock = false

    // 是否锁定高度
    private var isHeightLock = false

    // 像素法测距锁定的角度，计算距离比例差
    private var pixelDistanceLockAngle = 0.0f

    // 是否锁定像素法测距
    private var isPixelDistanceLock = false

    // 像素法测距的所有参数像素与高度的比例
    private var pixel2HeightProportion = 0.0f

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity. Messages other than MSG_AUTOFUCS are ignored, and a message that
     * arrives while the camera is released does nothing. autoFocusCallback is the same
     * AutoFocusTask that posts these messages, so it also receives the focus result.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_AUTOFUCS) {
                if (mCamera != null) {
                    mCamera!!.autoFocus(autoFocusCallback)
                }
            }
        }
    }

    /**
     * The initializer writes the field directly, so the setter does not run here. Every later
     * assignment refreshes the dx button and the distance text, and that needs
     * distanceTextviewDistance to be bound already.
     */
    var distanceX = 37.4f
        set(value) {
            field = value
            // The default-locale format is used because this text is only displayed. Values that
            // are parsed back elsewhere go through Locale.ROOT instead.
            distanceButtonDx?.text = resources.getString(
                R.string.distance_task_dx_string, String.format("%.1f", value)
            )
            // Recomputes with the last converted radius. For example, previewRadius 1000,
            // taskHeight 1.2 and distanceX 40.0 give 1.2 / 1000 * 1600 = 1.92.
            updateDistanceText(previewRadius)
        }

    // 请求权限消息标记
    private val AUTHORITY_MANAGEMENT = 9

    // 预览器
    private var distancePreviewView: MoveView? = null
    /**
     * Warning label, switched between visible and invisible by setAttentionVisible when MoveView
     * reports a warning.
     */
    private var distanceAttention: AppCompatTextView? = null
    private var distanceTextviewHeight: AppCompatTextView? = null
    private var distanceTextviewDistance: AppCompatTextView? = null
    private var distanceButtonHeight: AppCompatButton? = null
    private var distanceButtonDistance: AppCompatButton? = null
    private var distanceButtonDx: AppCompatButton? = null
    private var distanceButtonThick: AppCompatButton? = null
    /**
     * Shows taskHeight with its mode-dependent label, and opens the task-height dialog when
     * tapped.
     */
    private var distanceTaskHeight: AppCompatButton? = null
    private var distanceMeasureModeGroup: RadioGroup? = null
    /**
     * Instruction line, rewritten by the lock and mode changes to say what the user should align
     * next.
     */
    private var distanceHelp: AppCompatTextView? = null
    private var distanceWebview: MyWebView? = null

    // 相机
    private var mCamera: Camera? = null
    /**
     * Stays null until bindViews runs. Until then onResume and switchCamera only open the camera,
     * and surfaceCreated starts the preview later.
     */
    private var mHolder: SurfaceHolder? = null
    /**
     * Created on first use inside startCameraPreview.
     */
    private val cameraInstance: CameraUtil by lazy { CameraUtil() }
    /**
     * Screen size in pixels. startCameraPreview passes the two values swapped, and
     * onPreviewRadiusChanged uses half the height as its radius scale.
     */
    private var screenWidth: Int = 0
    private var screenHeight = 0

    // 照片大小
    private var picWidth = 0
    /**
     * Both values are set from the chosen picture size on every preview start. picWidth is the
     * scale that onPreviewRadiusChanged uses to convert the overlay radius.
     */
    private var picHeight = 0

    // 摄像头ID
    private var mCameraId = 0

    // 对焦消息
    private val MSG_AUTOFUCS = 101
    /**
     * Null until initCameraAndUi runs. The handler passes it to autoFocus as the focus callback.
     */
    private var autoFocusCallback: AutoFocusTask? = null

    /**
     * Labelled 相机高度 (camera height) in pitch mode and 目标高度 (target height) in pixel mode. Every
     * distance and height result scales linearly with it.
     */
    var taskHeight = 1.2f
    /**
     * Last computed distance, written by onRotationChanged and updateDistanceText and cleared by
     * resetTaskForMode. updateResultHeightFromPitch reads it.
     */
    private var resultDistance: Double = 0.0
    /**
     * Written only through setResultHeight, which keeps it in step with the height text.
     */
    private var resultHeight: Double = 0.0

    // 镜头俯仰角度
    private var pitchAngle = 0.0f

    // 锁定距离时记录的镜头角度
    private var distanceLockPitch = 0.0f

    // 镜头旋转角度
    private var rotationAngle = 0.0f


    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        // The views in this layout are looked up only in initCameraAndUi, which runs after every
        // requested permission is granted. Until then the view fields stay null.
        setContentView(R.layout.discamera_activity_main)
        // 申请权限
        requestPermissions {
            // 权限全部获得的情况下实现的方法
            initCameraAndUi()  // 初始化摄像头视图
        }
    }

    /**
     * releaseCamera leaves mCamera null, and that null is what makes onResume open the camera
     * again.
     */
    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    override fun onResume() {
        super.onResume()
        // If bindViews has not run yet, mHolder is null and only the camera is opened here.
        if (mCamera == null) {
            mCamera = openCamera(mCameraId)
            mHolder?.also { startCameraPreview(mCamera, it) }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The preview is stopped first because startCameraPreview changes the preview size, which
        // android.hardware.Camera only accepts while no preview is running.
        mCamera?.stopPreview()
        startCameraPreview(mCamera, holder)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        startCameraPreview(mCamera, holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    override fun onWarningChanged(isWarnning: Boolean) {
        setAttentionVisible(isWarnning)
    }

    /**
     * Example: radius 540 on a 2160-pixel-high screen with picWidth 4000 gives 540 / 1080 * 2000 =
     * 1000 photo pixels. Before any preview has started picWidth is 0, so every radius converts to
     * 0.
     */
    override fun onPreviewRadiusChanged(radius: Int) {
        // 预览半径按屏幕高度的一半换算为照片像素长度
        val resultRadius = (radius / (screenHeight / 2.0f) * (picWidth / 2.0f)).toInt()
        // The converted photo-pixel radius is stored, so setPixelDistanceLock and the distanceX
        // setter use the same unit as this callback.
        previewRadius = resultRadius
        // Without the pixel lock the radius yields a distance. With the lock, it is multiplied by
        // the locked pixel-to-height ratio to yield a height.
        if (!isPixelDistanceLock) {
            updateDistanceText(resultRadius)
        } else {
            updatePixelResult(resultRadius)
        }
    }

    /**
     * Reads the zoom from the current camera parameters on each call, and returns 0 when no camera
     * is open.
     */
    fun getZoom(): Int {
        mCamera?.let {
            val parameters = it.parameters
            return parameters.zoom
        }
        return 0
    }

    fun switchCamera() {
        releaseCamera()
        // Cycles through the camera IDs, for example 0 → 1 → 0 with two cameras. The current
        // camera has already been released, so only one instance is open at a time.
        mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras()
        mCamera = openCamera(mCameraId)
        mHolder?.also { startCameraPreview(mCamera, it) }
    }

    /**
     * Stores both angles for the lock and height methods. In pitch mode it then derives the
     * distance from the camera height using a pitch shifted by 90 degrees. For example, taskHeight
     * 1.2 at pitch -60 gives an angle of 30°, tan 0.577, and a distance of 1.2 / 0.577 ≈ 2.08.
     */
    override fun onRotationChanged(pitchNum: Float, rotatioNum: Float) {

        pitchAngle = pitchNum
        rotationAngle = rotatioNum
        val resultPitch = (90 + pitchNum) * Math.PI / 180
        // At pitch -90 the shifted angle is 0, tan is 0, and the distance becomes infinite.
        val tanPitch = tan(resultPitch)
        if (!isPixelMeasure) {
            // While the distance is locked this block is skipped, so the pitch no longer changes
            // resultDistance.
            if (!isDistanceLock) {
                distanceLockPitch = pitchNum
                resultDistance = roundTwoDecimals(abs(taskHeight / abs(tanPitch)))
                distanceTextviewDistance!!.text = resources.getString(
                    R.string.distance_task_distance_string,
                    "" + resultDistance
                )
            }
            // With the distance locked and the height not yet locked, each new pitch recomputes
            // the live height. Locking the height stops these updates.
            if (isDistanceLock and !isHeightLock) {
                updateResultHeightFromPitch()
            }
        }
    }

    /**
     * Asks XXPermissions for the permission set that fits the running SDK, and calls action only
     * when the grant callback reports all of them granted. On denial it either shows a toast or,
     * when the callback's boolean is true, passes the denied list to
     * XXPermissions.startPermissionActivity.
     */
    private fun requestPermissions(action: () -> Unit) {
        // The branches differ in the storage permissions: this one asks for the READ_MEDIA_* set,
        // the other for READ_MEDIA_IMAGES and WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val permissionsBuilder = XXPermissions.with(this)
            permissionsBuilder.permission("android.permission.CAMERA")
            permissionsBuilder.permission("android.permission.ACCESS_FINE_LOCATION")
            permissionsBuilder.permission("android.permission.ACCESS_COARSE_LOCATION")
            permissionsBuilder.permission("android.permission.READ_MEDIA_IMAGES")
            permissionsBuilder.permission("android.permission.READ_MEDIA_VIDEO")
            permissionsBuilder.permission("android.permission.READ_MEDIA_AUDIO")
            permissionsBuilder.permission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
            permissionsBuilder.request(object : OnPermissionCallback {
                override fun onDenied(permissions: MutableList<String>, all: Boolean) {
                    if (all) XXPermissions.startPermissionActivity(this@Discamera_MainActivity, permissions)
                    else Toast.makeText(this@Discamera_MainActivity, "权限获取失败", Toast.LENGTH_SHORT).show()
                }

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // Background location is requested separately once fine location is granted.
                    // Its result is ignored, and action below does not wait for it.
                    if (permissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        val permissionsBuilder = XXPermissions.with(this@Discamera_MainActivity)
                        permissionsBuilder.permission("android.permission.ACCESS_BACKGROUND_LOCATION")
                            .request { permissions, allGranted ->
                                return@request
                            }
                    }
                    // A partial grant shows a toast and skips action, so the camera UI is not set
                    // up.
                    if (!all) {
                        Toast.makeText(
                            this@Discamera_MainActivity,
                            "权限申请未完成",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    action()
                }
            })
        } else {
            val permissionsBuilder = XXPermissions.with(this)
            permissionsBuilder.permission("android.permission.CAMERA")
            permissionsBuilder.permission("android.permission.READ_MEDIA_IMAGES")
            permissionsBuilder.permission("android.permission.WRITE_EXTERNAL_STORAGE")
            permissionsBuilder.permission("android.permission.ACCESS_FINE_LOCATION")
            permissionsBuilder.permission("android.permission.ACCESS_COARSE_LOCATION")
            permissionsBuilder.request(object : OnPermissionCallback {
                override fun onDenied(permissions: MutableList<String>, all: Boolean) {
                    if (all) XXPermissions.startPermissionActivity(this@Discamera_MainActivity, permissions)
                    else Toast.makeText(this@Discamera_MainActivity, "拍照出错啦", Toast.LENGTH_SHORT).show()
                }

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (!all) {
                        Toast.makeText(
                            this@Discamera_MainActivity,
                            "权限申请未完成",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    action()
                }
            })
        }
    }

    /**
     * bindViews must come before loadDisplayAndPrefs, because assigning distanceX there runs its
     * setter on views that bindViews looks up.
     */
    private fun initCameraAndUi() {
        // 绑定View
        bindViews()
        loadDisplayAndPrefs()
        Message().what = MSG_AUTOFUCS
        // 启动定时对焦任务
        autoFocusCallback = AutoFocusTask().apply {
            start(
                handler,
                MSG_AUTOFUCS
            )
        }
    }

    /**
     * Registers the activity for surface and MoveView events and wires every button.
     */
    private fun bindViews() {
        val surfaceView: SurfaceView = findViewById(R.id.camera_surface)
        mHolder = surfaceView.holder
        mHolder?.addCallback(this)
        distancePreviewView = findViewById(R.id.distance_preview_view)
        distancePreviewView!!.moveViewCallback = this
        distanceAttention = findViewById(R.id.distance_attention)
        distanceTextviewHeight = findViewById(R.id.distance_textview_height)
        distanceTextviewDistance = findViewById(R.id.distance_textview_distance)
        distanceButtonHeight = findViewById(R.id.distance_button_height)
        distanceButtonDistance = findViewById(R.id.distance_button_distance)
        distanceButtonDx = findViewById(R.id.distance_button_dx)
        distanceButtonThick = findViewById(R.id.distance_button_thick)
        distanceButtonHeight = findViewById(R.id.distance_button_height)
        distanceMeasureModeGroup = findViewById(R.id.distance_measure_mode_group)
        distanceHelp = findViewById(R.id.distance_help)

        distanceTaskHeight = findViewById(R.id.distance_task_height)
        // 设置初始显示
        distanceTaskHeight!!.text = resources.getString(
            R.string.distance_task_string, "" + taskHeight,
            "相机高度"
        )

        // One inflated dialog view and edit text are given to both TaskHeightClickListener and
        // TaskDxClickListener, so the two dialogs share the same widgets.
        val dialogView: View = View.inflate(this, R.layout.dialog_distance_task, null)
        val editText = dialogView.findViewById<AppCompatEditText>(R.id.distance_task_edittext)
        // 点击后编辑设置任务高度的弹窗
        distanceTaskHeight!!.setOnClickListener(
            TaskHeightClickListener(
                this,
                dialogView,
                editText
            )
        )
        // 设置距离锁定
        distanceButtonDistance!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setDistanceLock(!isDistanceLock)
            }
        })
        // 设置高度锁定
        distanceButtonHeight!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Locking the height computes it once from the current pitch; unlocking clears it
                // to 0.0. setDistanceLock enables this button only while the distance is locked.
                setHeightLock(!isHeightLock)
                if (isHeightLock) {
                    updateResultHeightFromPitch()
                } else {
                    setResultHeight(0.0)
                }
            }
        })
        distanceHelp!!.text = "请保持中心线与测量物体底部重合"
        // This first text uses the initial distanceX. loadDisplayAndPrefs then rewrites it through
        // the setter with the saved value.
        val resultDx = String.format("%.1f", distanceX)
        distanceButtonDx!!.text = resources.getString(
            R.string.distance_task_dx_string, resultDx
        )
        distanceButtonDx!!.setOnClickListener(
            TaskDxClickListener(
                this,
                dialogView,
                editText
            )
        )
        //像素测距的RadioGroup的选中事件
        distanceMeasureModeGroup!!.setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // applyPixelMeasure must run first, because resetTaskForMode receives the field
                // that applyPixelMeasure has just updated.
                applyPixelMeasure(checkedId == R.id.grout_pixel)
                resetTaskForMode(isPixelMeasure)
            }
        })
        // 像素法测距锁定
        distanceButtonThick!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setPixelDistanceLock(!isPixelDistanceLock)
            }
        })
    }

    /**
     * Returns null instead of throwing when Camera.open fails. Every caller handles the null
     * through a null check or a safe call.
     */
    private fun openCamera(mCameraId: Int): Camera? {
        var camera: Camera? = null
        //打开当前选中的摄像头
        try {
            camera = Camera.open(mCameraId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return camera
    }

    /**
     * Clears the preview callback and stops the preview before release. mCamera is set to null
     * even when it was already null, which is what onResume checks.
     */
    private fun releaseCamera() {
        mCamera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        mCamera = null
    }

    private fun loadDisplayAndPrefs() {
        // 获取屏幕的尺寸
        resources.displayMetrics.also {
            screenWidth = it.widthPixels
            screenHeight = it.heightPixels
        }
        sharePreference = getSharedPreferences("distanceCamera", MODE_PRIVATE)
        // Assigning through the setter refreshes the dx button and the distance text straight
        // away.
        distanceX = sharePreference.getFloat("distanceX", 37.4F)
    }

    /**
     * Sets the focus mode, preview size and SurfaceView size for the given camera, and records the
     * picture width used by onPreviewRadiusChanged. It then attaches the holder and starts the
     * preview, and does nothing when the camera is null.
     */
    private fun startCameraPreview(openCamera: Camera?, holder: SurfaceHolder?) {
        openCamera?.let {
            try {
                val parameters = it.parameters
                val focusModes = parameters.supportedFocusModes
                // Continuous picture focus is set only when supported; otherwise the default focus
                // mode stays, and the handler's autoFocus calls still run.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                }
                val sizes: List<Camera.Size> = parameters.supportedPreviewSizes
                val surfaceWidth = screenHeight
                val surfaceHeight = screenWidth
                val previewSize =
                    cameraInstance.getOptimalPreviewSize(sizes, surfaceWidth, surfaceHeight)
                parameters.setPreviewSize(previewSize.width, previewSize.height)
                // 预览按横屏计算，所以屏幕的高宽相反传入
                val picSizes: List<Camera.Size> = parameters.supportedPictureSizes
                // The picture size is only read into picWidth and picHeight; it is not set on the
                // parameters.
                val picSize = cameraInstance.getOptimalPictureSize(picSizes, 4, 3)
                // Only the IOException from setPreviewDisplay is caught below; exceptions from
                // setting the parameters propagate.
                it.parameters = parameters
                // 图片长宽
                picWidth = picSize.width
                picHeight = picSize.height
                // 设置新的布局显示SurfaceView的宽高
                val newLayoutParams =
                    FrameLayout.LayoutParams(previewSize.height, previewSize.width)
                val surfaceView: SurfaceView = findViewById<SurfaceView>(R.id.camera_surface)
                surfaceView.layoutParams = newLayoutParams

                it.setPreviewDisplay(holder) // 设置预览展示的画布
                //当屏幕方向出现变化时，需要重新调整预览画面的方向
                cameraInstance.setDisplayOrientation(this, mCameraId, it)
                it.startPreview() // 开启预览
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 根据预览半径计算距离，在屏幕上显示出来
     */
    private fun updateDistanceText(resultRadius: Int) {
        // 根据相机高度以及拍摄照片中的比例计算
        resultDistance =
            taskHeight / resultRadius * distanceX.toDouble().pow(2)
        // Example: taskHeight 1.2, radius 1000 and distanceX 37.4 give 1.2 / 1000 * 1398.76 ≈
        // 1.68. The first division is done in Float, so a radius of 0 gives an infinite distance.
        // resultDistance keeps the unrounded value.
        val resultDistanceString = String.format("%.2f", resultDistance)
        distanceTextviewDistance!!.text = resources.getString(
            R.string.distance_task_distance_string,
            "" + resultDistanceString
        )
    }

    /**
     * Uses the angle between the pitch and -90. Pitches below -90 add the offset to taskHeight;
     * all others subtract it. With taskHeight 1.2 and resultDistance 2.08, pitch -120 gives 30°
     * and 1.2 + 2.08 × 0.577 ≈ 2.40, while pitch -80 gives 10° and 1.2 − 2.08 × 0.176 ≈ 0.83.
     */
    private fun updateResultHeightFromPitch() {
        // 判断当前镜头角度在水平线的上面还是下面
        setResultHeight(
            if (pitchAngle < -90) {
                roundTwoDecimals(taskHeight + resultDistance * abs(tan((-90 - pitchAngle) * Math.PI / 180)))
            } else {
                roundTwoDecimals(taskHeight - resultDistance * abs(tan((-90 - pitchAngle) * Math.PI / 180)))
            }
        )
    }

    /**
     * The text update is skipped while the views are unbound.
     */
    private fun setResultHeight(resultHeight: Double) {
        this.resultHeight = resultHeight
        distanceTextviewHeight?.text =
            resources.getString(R.string.distance_task_height_string, "" + resultHeight)
    }

    /**
     * Locking enables the height button. Unlocking also drops the height lock and greys the button
     * out, so the height lock is cleared whenever the distance lock is.
     */
    private fun setDistanceLock(lock: Boolean) {
        isDistanceLock = lock
        if (isDistanceLock) {
            distanceButtonHeight?.isEnabled = true
            distanceButtonHeight?.setTextColor(Color.BLACK)
            distanceHelp?.text = "请将中心线与测量物体顶部重合，点击高度锁定"
        } else {
            setHeightLock(false)
            distanceButtonHeight?.isEnabled = false
            distanceButtonHeight?.setTextColor(Color.GRAY)
            distanceHelp?.text = "请保持中心线与测量物体底部重合"
        }
        distanceButtonDistance?.apply { setIsCheck(lock) }
    }

    /**
     * Changes only the flag and the button state; callers update the displayed height.
     */
    private fun setHeightLock(lock: Boolean) {
        isHeightLock = lock
        distanceButtonHeight?.apply { setIsCheck(lock) }
    }

    /**
     * A view that is GONE is left as it is; only VISIBLE and INVISIBLE are switched.
     */
    private fun setAttentionVisible(show: Boolean) {
        if (show) {
            if (distanceAttention!!.visibility == View.INVISIBLE) {
                distanceAttention!!.visibility = View.VISIBLE
            }
        } else {
            if (distanceAttention!!.visibility == View.VISIBLE) {
                distanceAttention!!.visibility = View.INVISIBLE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun resetTaskForMode(isPixelMeasure: Boolean) {
        //刚切换时，所有任务参数全部重置
        setResultHeight(0.0) // 清除结果
        resultDistance = 0.0 // 清除结果
        // 设置初始显示
        distanceTaskHeight!!.text = resources.getString(
            R.string.distance_task_string, "" + taskHeight,
            if (!isPixelMeasure) "相机高度" else "目标高度"
        )

        if (isPixelMeasure) {
            // Entering pixel mode drops all three locks; the pitch-mode branch below drops only
            // the pixel lock.
            setDistanceLock(false)
            setHeightLock(false)
            setPixelDistanceLock(false)
            distanceTextviewDistance!!.text = resources.getString(
                R.string.distance_task_distance_string,
                "" + "0"
            )
            distanceButtonDistance!!.visibility = View.GONE
            distanceButtonHeight!!.visibility = View.GONE
            findViewById<View>(R.id.view1).visibility = View.GONE
            findViewById<View>(R.id.view2).visibility = View.GONE
            findViewById<View>(R.id.view3).visibility = View.VISIBLE
            findViewById<View>(R.id.view4).visibility = View.VISIBLE
            setResultHeight(0.0)
            distanceButtonDx!!.visibility = View.VISIBLE
            distanceButtonThick!!.visibility = View.VISIBLE
            distanceButtonThick!!.setIsCheck(false)
        } else {
            setPixelDistanceLock(false)
            distanceTextviewDistance!!.text = resources.getString(
                R.string.distance_task_distance_string,
                "" + "0"
            )
            distanceButtonDistance!!.visibility = View.VISIBLE
            distanceButtonHeight!!.visibility = View.VISIBLE
            findViewById<View>(R.id.view3).visibility = View.GONE
            findViewById<View>(R.id.view4).visibility = View.GONE
            findViewById<View>(R.id.view1).visibility = View.VISIBLE
            findViewById<View>(R.id.view2).visibility = View.VISIBLE
            setResultHeight(0.0)
            distanceButtonDx!!.visibility = View.GONE
            distanceButtonThick!!.visibility = View.GONE
            distanceButtonThick!!.setIsCheck(false)
        }
    }

    /**
     * Locking stores the current pitch and the height per photo pixel; for example, taskHeight 1.2
     * over previewRadius 600 gives 0.002. Unlocking sets both to zero, and a previewRadius of 0
     * makes the ratio infinite.
     */
    private fun setPixelDistanceLock(lock: Boolean) {
        isPixelDistanceLock = lock
        pixelDistanceLockAngle = if (lock) pitchAngle else 0.0f
        pixel2HeightProportion = if (lock) taskHeight / previewRadius else 0.0f
        if (lock) {
            distanceHelp?.text = "请保持距离不变，框选同一垂直面上的目标"
        } else {
            distanceHelp?.text = "请保证参照物底边和顶点对齐取景框"
        }
        distanceButtonThick?.apply { setIsCheck(lock) }
    }


    /**
     * 通过像素比例计算高度，按当前角度与锁定角度的差值修正
     */
    private fun updatePixelResult(resultRadius: Int) {
        // Scales the locked ratio by 1/cos of the tilt since locking. Radius 300 with ratio 0.002
        // gives 0.60 at the lock angle, and a 60° change doubles it to 1.20.
        val co = (1 / cos(
            Math.toRadians(abs(pitchAngle - pixelDistanceLockAngle).toDouble())
        ))
        val standardPixel2HeightProportion = resultRadius * pixel2HeightProportion * co
        val result = String.format(Locale.ROOT, "%.2f", standardPixel2HeightProportion)
        setResultHeight(result.toDouble())
    }

    private fun applyPixelMeasure(pixelMeasure: Boolean) {
        this.isPixelMeasure = pixelMeasure
        // Copies the mode into the MoveView so the overlay and these calculations use the same
        // mode.
        distancePreviewView?.apply { this.isPixelMeasure = pixelMeasure }
        distanceHelp?.text = if (pixelMeasure) "请保证参照物底边和顶点对齐取景框" else "请保持中心线与测量物体底部重合"
    }

    /**
     * Rounds half-up to two places through formatting, so 2.078 becomes 2.08. The root locale
     * keeps the string parseable in any device language.
     */
    private fun roundTwoDecimals(number: Double): Double {
        val resultTan = String.format(Locale.ROOT, "%.2f", number)
        return resultTan.toDouble()
    }

}
