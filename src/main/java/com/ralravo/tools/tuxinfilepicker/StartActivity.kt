/*
 * Shows a start screen of cards that each open a file browser (StorageActivity) at a fixed folder,
 * or a photo or document picker, and returns the chosen files to the caller. onCreate runs
 * initPermission first, and only once storage access is settled does it call init. init reads the
 * optional "initInfo" bundle into resultCode and extensionFilter, then initView wires the cards.
 * onActivityResult sends every pick back under this.resultCode and finishes. On return from the
 * all-files settings page it runs the permission flow again. A touch-down within 300 ms of the
 * last accepted one is swallowed.
 */
package com.ralravo.tools.tuxinfilepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.ralravo.tools.tuxinfilepicker.storage.StorageActivity
import com.ralravo.tools.tuxinfilepicker.utils.Tools

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

import java.io.File

class StartActivity : BaseActivity() {
    /**
     * Besides its use in onActivityResult, where it is handled like storageRequestCode, this code
     * makes onRequestPermissionsResult restart initPermission.
     */
    private val sdcardRequestCode = 1     // 权限获取路径code
    private val storageRequestCode = 0    // 展示文件路径返回code
    private val photoRequestCode = 2      // 照片选择code
    private val docRequestCode = 3        // 文件选择code

    private var extensionFilter: Array<String> = arrayOf("map", "mbt", "mbtiles", "lrp")  // 文件后缀显示
    private var title = ""                // 标题
    /**
     * Code passed to setResult on every successful pick. It is 99 unless the caller's "initInfo"
     * bundle has "requestCode". It shares its name with onActivityResult's parameter, so it is
     * written as this.resultCode there.
     */
    private var resultCode = 99              // 返回状态
    private var fileSelectListener: FileSelectListener? = null // 文件选择监听
    /**
     * Set when the activity is constructed, so a touch-down within 300 ms of creation also counts
     * as a fast click.
     */
    private var lastClickTime: Long = System.currentTimeMillis() //初始化最后一次点击时间

    /**
     * 判断两次点击的间隔，如果小于0.3秒，则认为是快速点击，不触发操作。
     *
     * @return 快速点击返回true，否则返回false
     */
    private fun isFastDoubleClick(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val timeInterval = currentTimeMillis - lastClickTime  //define the interval between two clicks
        // The window includes both ends. With lastClickTime 1000, a click at 1300 is rejected and
        // one at 1301 is accepted. A negative interval, for example after the wall clock moves
        // back, falls outside the range and counts as a normal click.
        return if (timeInterval in 0..300) {
            true
        } else {
            // Only accepted clicks move the reference time. After an accepted tap at 0, taps at
            // 200 and 400 give intervals of 200 and 400, so the first is rejected and the second
            // is accepted.
            lastClickTime = currentTimeMillis
            false
        }
    }

    /**
     * 初始化
     */
    private fun init() {
        // The layout must exist before initView runs, because initView finds every card and button
        // in it by id.
        setContentView(R.layout.activity_start)

        // 判断是否传递参数
        intent.getBundleExtra("initInfo")?.let{ bundle ->
            if (bundle.containsKey("requestCode")) {
                // Without this key the default 99 stays.
                this.resultCode = bundle.getInt("requestCode")
            }
            // extensionFilter holds the default list unless the "initInfo" bundle carries an
            // "extensionFilter" key. Every card that opens StorageActivity reads it.
            this.extensionFilter = if (bundle.containsKey("extensionFilter")) {
                // The `!!` throws if the key is present but getStringArray returns null for it.
                bundle.getStringArray("extensionFilter")!!
            } else {
                arrayOf("map", "mbt", "mbtiles", "lrp")
            }
        }
        // 初始化视图
        initView()
    }

    /**
     * Calls callback once storage access is settled. From Android 11 on, all-files access is
     * needed first, and without it the user is sent to the system settings page and the flow
     * resumes in onActivityResult.
     */
    private fun initPermission(callback: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // The runtime permissions are requested together in one XXPermissions call, and
                // the result comes back through one callback object.
                XXPermissions.with(this).apply {
                    permission("android.permission.READ_MEDIA_IMAGES")
                    permission("android.permission.READ_MEDIA_VIDEO")
                    permission("android.permission.ACCESS_FINE_LOCATION")
                    permission("android.permission.ACCESS_COARSE_LOCATION")
                    permission("android.permission.READ_MEDIA_AUDIO")
                    permission("android.permission.READ_PHONE_STATE")
                    // All-files access is already granted here, so init runs whether these are
                    // granted (onGranted with all true) or some are denied (onDenied).
                    permission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
                }
                    .request(object : OnPermissionCallback {
                        // 授权回调方式一：全部授权成功才会回调成功方法，否则只会返回失败的方法
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            // 权限申请成功回调，如果只有以前授予过或者本次申请了，那么只有所有权限都授予才会回调
                            if (permissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
                                // 如果本次申请包含精确定位权限，也要继续申请后台定位权限
                                XXPermissions.with(this@StartActivity).permission("android.permission.ACCESS_BACKGROUND_LOCATION")
                                    .request(OnPermissionCallback { _, _ -> })
                            }
                            // 判断用户是否同意获取权限
                            if (!all) {
                                // A partial grant shows a toast and returns from this method
                                // without calling callback.
                                Toast.makeText(this@StartActivity, "权限申请未完成", Toast.LENGTH_SHORT).show()
                                return
                            }
                            // callback is init, so the layout and the cards are built only from
                            // here or from onDenied.
                            callback()
                        }

                        // 授权回调方式一：授权失败的权限，某些情况下可能只拒绝了其中一两个权限
                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            // callback runs before the checks below, so the screen is built even
                            // when the user is then sent to the app's permission settings page.
                            callback()
                            // 如果选择了不再询问，那么就打开应用权限设置页面，让用户手动授权
                            if (never) {
                                // After a permanent denial the denied list opens in the system
                                // permission page, and the toast is skipped.
                                XXPermissions.startPermissionActivity(this@StartActivity, permissions)
                                return
                            }
                            Toast.makeText(this@StartActivity, "权限获取失败", Toast.LENGTH_SHORT).show()
                        }
                    })
            } else {
                // 未获得所有文件访问权限时，跳转系统设置页申请
                val settingsIntent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                // The package: URI points the all-files access screen at this app's own entry.
                settingsIntent.data = Uri.parse("package:$packageName")
                // onActivityResult runs the permission flow again on return from settings (code 9)
                // once access has been granted.
                startActivityForResult(settingsIntent, 9)
            }
        } else {
            // On this branch onDenied never calls callback, so init runs only from onGranted and
            // only when every permission was granted.
            XXPermissions.with(this).apply {
                permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            }.request(object : OnPermissionCallback {
                // 授权回调方式一：授权失败的权限，某些情况下可能只拒绝了其中一两个权限
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // 如果选择了不再询问，那么就打开应用权限设置页面，让用户手动授权
                    if (never) {
                        XXPermissions.startPermissionActivity(this@StartActivity, permissions)
                        return
                    }
                }

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // 判断用户是否同意获取权限
                    if (!all) {
                        Toast.makeText(this@StartActivity, "权限申请未完成", Toast.LENGTH_SHORT).show()
                        return
                    }
                    callback()
                }
            })
        }
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // 设置标题返回等
        findViewById<View>(R.id.action_bar).run {
            // 隐藏未用按钮
            findViewById<AppCompatTextView>(R.id.scan).visibility = View.GONE
            // 返回事件
            findViewById<AppCompatImageButton>(R.id.back).setOnClickListener { view ->
                setResult(Activity.RESULT_CANCELED)
                // The caller gets RESULT_CANCELED for a back press, while picks come back with
                // this.resultCode.
                finish()
            }
            // The title comes from FilePickerConfig, not from the title field. An empty config
            // title keeps the layout's own text.
            if (FilePickerConfig.title.isNotEmpty())
                findViewById<AppCompatTextView>(R.id.action_bar_title).text = FilePickerConfig.title
        }
        // 应用目录
        findViewById<CardView>(R.id.card5).setOnClickListener { view ->
            val intent = Intent(this, StorageActivity::class.java)
            val bundle = Bundle().apply {
                // The root is a fixed app folder directly under external storage. Every browse
                // card sends StorageActivity the same three keys: rootPath, extensionFilter and
                // resultExtraName.
                putString("rootPath", "${Environment.getExternalStorageDirectory().path}${File.separator}外业精灵")
                putStringArray("extensionFilter", extensionFilter)
                putString("resultExtraName", FilePickerConfig.resultExtraName)
            }
            intent.putExtra("initInfo", bundle)
            this.startActivityForResult(intent, storageRequestCode)
        }
        // 在线地图
        findViewById<CardView>(R.id.card9).setOnClickListener { view ->
            val intent = Intent(this, StorageActivity::class.java)
            val bundle = Bundle().apply {
                // One level deeper: the external root, then the same app folder, then its
                // subfolder.
                putString("rootPath", "${Environment.getExternalStorageDirectory().path}${File.separator}外业精灵" + File.separator + "在线图源")
                putStringArray("extensionFilter", extensionFilter)
                putString("resultExtraName", FilePickerConfig.resultExtraName)
            }
            intent.putExtra("initInfo", bundle)
            this.startActivityForResult(intent, storageRequestCode)
        }
        // 手机存储
        findViewById<CardView>(R.id.card1).setOnClickListener { view ->
            val intent = Intent(this, StorageActivity::class.java)
            val bundle = Bundle().apply {
                // The whole external storage root, with no subfolder.
                putString("rootPath", Environment.getExternalStorageDirectory().path)
                putStringArray("extensionFilter", extensionFilter)
                putString("resultExtraName", FilePickerConfig.resultExtraName)
            }
            intent.putExtra("initInfo", bundle)
            this.startActivityForResult(intent, storageRequestCode)
        }
        // sd卡
        Tools.getStoragePath(this, true).run {
            // When getStoragePath returns null or an empty string, the card is hidden instead of
            // getting a listener.
            if(!this.isNullOrEmpty()) {
                findViewById<CardView>(R.id.card2).setOnClickListener { view ->
                    val intent = Intent(this@StartActivity, StorageActivity::class.java)
                    val bundle = Bundle().apply {
                        // this@run is the path string returned when initView ran. It is not read
                        // again on click.
                        putString("rootPath", this@run)
                        // The labels this@StartActivity are needed because inside run the receiver
                        // is the path string, not the activity.
                        putStringArray("extensionFilter", this@StartActivity.extensionFilter)
                        putString("resultExtraName", FilePickerConfig.resultExtraName)
                    }
                    intent.putExtra("initInfo", bundle)
                    this@StartActivity.startActivityForResult(intent, storageRequestCode)
                }
            }
            else
                findViewById<CardView>(R.id.card2).visibility = View.GONE
        }
        // 照片
        findViewById<CardView>(R.id.card3).run {
            // The photo card is shown only when FilePickerConfig allows multiple selection.
            visibility = if (FilePickerConfig.multipleSelectable) View.VISIBLE else View.GONE
            // The picks come back to onActivityResult under photoRequestCode, in the
            // "SELECTED_PHOTOS" extra.
            setOnClickListener { view ->
                FilePickerBuilder.instance
                    .setMaxCount(FilePickerConfig.imageSelectCount)
                    .setActivityTheme(R.style.LibAppTheme)
                    .setActivityTitle("相册选择")
                    .enableCameraSupport(false)
                    .enableImagePicker(true)
                    .enableVideoPicker(true)
                    .pickPhoto(this@StartActivity, photoRequestCode)
            }
        }
        // 类型
        findViewById<CardView>(R.id.card4).setOnClickListener { view ->
            FilePickerBuilder.instance
                .setMaxCount(FilePickerConfig.imageSelectCount)
                .setActivityTheme(R.style.LibAppTheme)
                .setActivityTitle("文件类型选择")
                .enableDocSupport(false)
                .addFileSupport("在线地图", arrayOf(".lrc", "LRC"))
                .addFileSupport("离线地图", arrayOf(".mbtiles", ".mbt", ".lrp", ".MBTILES", ".MBT", ".LRP"))
                .addFileSupport("矢量数据", arrayOf(".shp", ".shapefile", ".kml", ".kmz", ".SHP", ".KML", ".KMZ", ".DXF", ".dxf"))
                .addFileSupport("多媒体", arrayOf(".mp3", ".amr", ".MP3", ".AMR"))
                .addFileSupport("模版", arrayOf(".wpm"))
                .addFileSupport("文件", arrayOf(".pdf", ".csv", "doc", "docx", "dot",
                    "dotx", ".excel", "ppt", "pptx", "xls", "xlsx", ".txt",
                    ".TXT", ".PPT", ".DOC"))
                .sortDocumentsBy(SortingTypes.name)
                .pickFile(this@StartActivity,
                    docRequestCode)
        }
        // qq接收
        findViewById<CardView>(R.id.card6).setOnClickListener { view ->
            val intent = Intent(this, StorageActivity::class.java)
            val bundle = Bundle().apply {
                // A fixed folder under another app's Android/data directory. Nothing here checks
                // that it exists before StorageActivity opens it.
                putString("rootPath", "${Environment.getExternalStorageDirectory().path}${File.separator}Android/data/com.tencent.mobileqq/Tencent/QQfile_recv")
                putStringArray("extensionFilter", extensionFilter)
                putString("resultExtraName", FilePickerConfig.resultExtraName)
            }
            intent.putExtra("initInfo", bundle)
            this.startActivityForResult(intent, storageRequestCode)
        }
        // 腾讯下载
        findViewById<CardView>(R.id.card7).setOnClickListener { view ->
            val intent = Intent(this, StorageActivity::class.java)
            val bundle = Bundle().apply {
                // A fixed download folder under the external root, passed on like the other browse
                // cards.
                putString("rootPath", "${Environment.getExternalStorageDirectory().path}${File.separator}tencent/MicroMsg/Download")
                putStringArray("extensionFilter", extensionFilter)
                putString("resultExtraName", FilePickerConfig.resultExtraName)
            }
            intent.putExtra("initInfo", bundle)
            this.startActivityForResult(intent, storageRequestCode)
        }
        // 微信数据
        findViewById<CardView>(R.id.card8).setOnClickListener { view ->
            val intent = Intent(this, StorageActivity::class.java)
            val bundle = Bundle().apply {
                // Another fixed path under Android/data, built the same way as the card above.
                putString("rootPath", "${Environment.getExternalStorageDirectory().path}${File.separator}Android/data/com.tencent.mm/MicroMsg/Download")
                putStringArray("extensionFilter", extensionFilter)
                putString("resultExtraName", FilePickerConfig.resultExtraName)
            }
            intent.putExtra("initInfo", bundle)
            this.startActivityForResult(intent, storageRequestCode)
        }
        // 微信下载
        findViewById<CardView>(R.id.card10).setOnClickListener { view ->
            val intent = Intent(this, StorageActivity::class.java)
            val bundle = Bundle().apply {
                // A download subfolder of the shared Download directory.
                putString("rootPath", "${Environment.getExternalStorageDirectory().path}${File.separator}Download/WeiXin")
                putStringArray("extensionFilter", extensionFilter)
                putString("resultExtraName", FilePickerConfig.resultExtraName)
            }
            intent.putExtra("initInfo", bundle)
            this.startActivityForResult(intent, storageRequestCode)
        }
    }

    /**
     *  分发屏幕触摸事件,防抖处理
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is throttled. Once a down is let through, its MOVE and UP events pass
        // through as usual.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                // Returning true consumes the down without passing it to super, so no view
                // receives the start of that gesture.
                return true
            }
        }
        return  super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both browse codes send StorageActivity's intent on unchanged. A cancel from it leaves
        // this screen open for another choice.
        if (requestCode == storageRequestCode || requestCode == sdcardRequestCode) {  // 资源、sd卡路径
            if (resultCode != Activity.RESULT_CANCELED) {
                // This is the caller's code, not the child's. A child result of RESULT_OK (-1)
                // goes out as 99 by default.
                setResult(this.resultCode, data)
                finish()
            }
        }
        else if ((requestCode == photoRequestCode)) {  // 照片选择
            // When data is null nothing is returned and this screen stays open. The child's result
            // code is not checked.
            data?.run {
                // 获取选择的文件
                val selectedPhotos = getStringArrayListExtra("SELECTED_PHOTOS")
                //返回数据
                removeExtra("SELECTED_PHOTOS")
                // The picker's key is renamed to FilePickerConfig.resultExtraName, so the caller
                // reads photos under the same key as browser picks.
                putStringArrayListExtra(FilePickerConfig.resultExtraName, selectedPhotos)
                this@StartActivity.setResult(this@StartActivity.resultCode, data)
                finish()
            }
        }
        else if (requestCode == 9) {  // 所有文件访问权限设置页返回
            // The SDK check short-circuits, so isExternalStorageManager, which exists only from
            // Android 11, is never called on older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                // With access granted, the flow runs again and now takes the runtime-permission
                // branch.
                initPermission(this::init)
            } else {
                Toast.makeText(this, "权限获取失败", Toast.LENGTH_SHORT).show()
                // Without access the screen closes without calling setResult, so the caller sees
                // RESULT_CANCELED.
                finish()
            }
        }
        else if (requestCode == docRequestCode) {  // 文件选择
            // As with photos, a null intent returns nothing and leaves the screen open.
            data?.run {
                // 获取选择的文件
                val selectedDocs = getStringArrayListExtra("SELECTED_DOCS")
                //返回数据
                removeExtra("SELECTED_DOCS")
                // The same renaming as for photos, here from "SELECTED_DOCS".
                putStringArrayListExtra(FilePickerConfig.resultExtraName, selectedDocs)
                this@StartActivity.setResult(this@StartActivity.resultCode, this@run)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No layout is set here. setContentView waits inside init until initPermission calls it,
        // so the screen stays empty until then.
        initPermission(this::init)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for other request codes are ignored here.
        if (requestCode == sdcardRequestCode) {  // 判断请求码，以便区分不同的权限请求
            initPermission(this::init)
        }
    }

}
