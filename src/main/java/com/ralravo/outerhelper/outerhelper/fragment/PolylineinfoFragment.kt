/*
 * Edits one polyline feature's name, description, layer and attachments, then hands the edited
 * PolylineBean to a caller. onCreateView binds the views and calls initData, which reads the bean
 * from the "polylineBean" argument, loads the polyline layers and rebuilds assestList from the
 * bean's semicolon-separated assest_path. Photos, videos, audio and picked files enter assestList
 * through addAssest, either directly or via onActivityResult and mHandler on the main looper.
 * Camera and microphone starts go through a permission dialog and then CameraHelper or
 * MicroPhoneHelper, which call back onCameraStartSuccess or onMicroPhoneStartSuccess. A sticky
 * postStandBookBean event can overwrite name and description, and sendCurrentData writes the form
 * back into the bean.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.SolneVia.Globe.LSJPoint3d
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.hjq.permissions.XXPermissions
import com.previewlibrary.GPVideoPlayerActivity
import com.previewlibrary.GPreviewActivity
import com.previewlibrary.GPreviewBuilder
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.FeatureAssestBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.SingleSelectorItem
import com.ralravo.outerhelper.outerhelper.beans.StandBookBean
import com.ralravo.outerhelper.outerhelper.beans.ThumbViewInfo
import com.ralravo.outerhelper.outerhelper.beans.postCustomStandBook
import com.ralravo.outerhelper.outerhelper.beans.postStandBookBean
import com.ralravo.outerhelper.outerhelper.databases.DbDirHelper
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.outerhelper.utils.widget.CompressUtil
import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.MapPolygonHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.PopupWindowHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleSelectorPopWindow
import com.ralravo.project.tx_audio.AudioCapture
import com.ralravo.project.tx_audio.LameEncode
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_audio.MicroPhoneHelper
import com.ralravo.project.tx_common_util.camera.CameraHelper
import com.ralravo.project.tx_common_util.filetype.FileTypeUtil
import com.ralravo.project.tx_common_util.image.BitmapUtil
import com.ralravo.project.tx_common_util.time.DateTimeUtils
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.tx_login.ui.PopupDialog
import com.ralravo.project.txlogger.LogEvent
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import databases.DataBasesTools
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PolylineinfoFragment : Fragment(), CameraHelper.CameraStartListener, MicroPhoneHelper.MicroPhoneStartListener {

    private lateinit var polylineName: ImageEdittext
    private lateinit var polylineDescription: AppCompatEditText
    private lateinit var polyline_edit_folder: TextView
    /**
     * Set only in initData from the fragment arguments; setMarkerInfo, onGetStandBook and
     * sendCurrentData all read or write it, so none of them may run before initData.
     */
    private lateinit var polylineBean: PolylineBean
    private var dirStryle:DirInfoBean? = null
    /**
     * Layer index entries of type Polyline, queried once in initData; dirNameList holds their
     * names for the selector popup, and only dirNameList grows when a new layer is created there.
     */
    private lateinit var dirList: ArrayList<DirIndexBean>
    private lateinit var dirNameList: ArrayList<SingleSelectorItem>
    private lateinit var polyline_info_recycler: RecyclerView
    private lateinit var polyline_info_xiangji: ImageView//相机
    private lateinit var polyline_info_compress_xiangji: ImageView//压缩相机
    private lateinit var polyline_info_select: TextView//选择
    private lateinit var polyline_info_shexiangji: ImageView//射像机
    private lateinit var polyline_info_luyin: ImageView//录音
    /**
     * Path of the file the system camera writes to, assigned in goToCamera before the intent
     * starts and read again on CAMERA_RESULT in onActivityResult and mHandler.
     */
    private lateinit var photoUrl: String
    private lateinit var polyline_info_length: AppCompatEditText

    /**
     * Backing list of mAdapter; the same list and adapter are handed to CompressUtil and
     * MapPolygonHelper, so entries can be added outside this class as well.
     */
    private lateinit var assestList: ArrayList<FeatureAssestBean>
    private lateinit var mAdapter: BaseListAdapter<FeatureAssestBean>
    /**
     * Chosen in startCamera and consumed once by mHandler on CAMERA_RESULT, which resets it to
     * false after compressing.
     */
    var isCompress: Boolean = false
    private lateinit var polyline_edit_folder_w: RelativeLayout
    /**
     * True from press to release of the record button; the popup's dismiss listener uses it to
     * decide whether the capture still needs stopping.
     */
    private var isAudioRecoding: Boolean = false
    /**
     * Copy of the ACTION_DOWN that reached the permission-checking touch listener, kept so
     * goToMicroPhone can replay it after the microphone is granted.
     */
    private var firstEvent: MotionEvent? = null
    /**
     * Filled by setPolylineLength and copied into the length field only in onCreateView.
     */
    private var lengthInfo: String = ""
    private var isWaterCamera: Boolean = false
    private lateinit var db: DataBasesTools

    private var audioCapture: AudioCapture? = null
    private var mPop: PopupWindowHelper? = null
    private var mImageView: ImageView? = null
    private var mTextView: TextView? = null
    private var audioPath: String = ""
    /**
     * Read by onCameraStartSuccess to choose video (true) or photo (false) capture.
     */
    var is_shexiangji: Boolean = false
    private lateinit var voiceUrl: String
    private var pointsList: ArrayList<LSJPoint3d> = ArrayList()

    /**
     * IMAGE, CAMERA_RESULT and FILE_SELECT are used as activity request codes; CAMERA and
     * CAMERA_RESULT double as mHandler message codes. The IMAGE result posts what=1, which
     * mHandler matches under the name CAMERA, since both equal 1.
     */
    companion object {
        const val CAMERA = 1
        const val IMAGE = 1
        const val FILE_SELECT = 3
        const val CAMERA_RESULT = 2
        const val PHOTO_SELECTOR_RESULT = 2
    }

    /**
     * 删除过短的录音文件并提示
     */
    private fun invaildAudio(file: File) {
        // Nothing happens, not even the toast, when the file is already gone.
        if (file.exists()) {
            file.delete()
            ToastUtils.showDelayedToast(requireActivity(), "录音时间过短，请尽量长按", 2000)
        }
    }

    /**
     * 录音开始回调
     */
    private fun goToMicroPhone(isFirst: Boolean) {
        // Swaps the permission-checking touch listener set in initData for a recording one, so
        // later presses record without asking again; the click listener is cleared first.
        polyline_info_luyin.setOnClickListener(null)
        polyline_info_luyin.setOnTouchListener { _, event ->
            // 按住事件发生后执行代码的区域
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A fresh timestamped path is built only when no recording is running, so
                    // every new press records into a new file.
                    if (!isAudioRecoding) {
                        initAudioPath()
                    }
                    // The popup shows the level icon and timer that audioCaptureListener updates
                    // while recording.
                    mPop!!.showAtLocation(polyline_info_luyin, Gravity.CENTER, 0, 0)
                    isAudioRecoding = true
                    audioCapture!!.start()
                }
                MotionEvent.ACTION_UP -> {
                    // Releasing ends the recording; the length check and adding to the list happen
                    // in the capture listener's onCaptureStop.
                    mPop?.dismissPopup()
                    isAudioRecoding = false;
                    audioCapture!!.stop()
                }
                MotionEvent.ACTION_MOVE -> {

                    // Keeps a scrolling parent from taking over the gesture while the finger moves
                    // during a recording.
                    polyline_info_luyin.parent.requestDisallowInterceptTouchEvent(true)
                    // Right after permission is granted the first press was spent on the
                    // permission flow, so recording starts on the first move instead if nothing is
                    // running yet.
                    if (isFirst && !isAudioRecoding) {
                        initAudioPath()
                        mPop!!.showAtLocation(polyline_info_luyin, Gravity.CENTER, 0, 0)
                        isAudioRecoding = true
                        audioCapture!!.start()
                    }
                }
            }
            // Returning false lets the view's own touch handling run after this listener.
            false
        }
        if (isFirst) {
            // Passes the saved press to the view's own onTouchEvent, then recycles it and clears
            // the field so the same event is never reused.
            polyline_info_luyin.onTouchEvent(firstEvent)
            firstEvent?.recycle()
            firstEvent = null
        }
    }

    /**
     * 启动系统相机拍照或录像
     */
    private fun goToCamera(video: Boolean) {
        // Each capture gets a new file name from CompressUtil.getPhotoName, stored in the 附件
        // folder next to the current database file, so captures do not overwrite each other.
        val timeStamp = CompressUtil.getPhotoName(activity)
        var suffix: String
        var cameraType: String
        if (video) {
            cameraType = MediaStore.ACTION_VIDEO_CAPTURE
            suffix = ".mp4"
        } else {
            cameraType = MediaStore.ACTION_IMAGE_CAPTURE
            suffix = ".jpg"
        }
        val intent = Intent(cameraType)
        val dbFile =
            File(DataBasesTools.getCurrentDbPath())
        // Creates the 附件 folder on first use so createNewFile below has a parent directory.
        if (!File(dbFile.parentFile.path + "/附件").exists()) {
            File(dbFile.parentFile.path + "/附件").mkdirs()
        }
        val tempFilePath = (File(DataBasesTools.getCurrentDbPath()).parentFile.path
                + "/附件/" + timeStamp + suffix)
        photoUrl = tempFilePath
        val file = File(tempFilePath)
        if (!file.exists()) {
            try {
                // An empty target file is created up front; if that fails the camera is not
                // launched and photoUrl already points at the missing file.
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
        }
        //拍摄的图片名称必须动态生成，不然每张拍摄的图片将会作为同一张图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // authority 即是在清单文件中配置的 authorities
            val uri = FileProvider.getUriForFile(
                requireContext(),
                "com.ralravo.outerhelper.outerhelper.provider", file
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // 给目标文件一个临时的权限
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        } else {
            // 从文件中创建uri
            val uri = Uri.fromFile(file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }
        // The result returns to onActivityResult under CAMERA_RESULT, where photoUrl is scanned
        // and then added.
        startActivityForResult(intent, CAMERA_RESULT)
    }

    /**
     * 水印相机拍照
     */
    private fun startWaterCamera() {

        // The current position from DataBasesTools is passed on as the photo's x, y and z.
        val x = DataBasesTools.getCurrentPoint().x
        val y = DataBasesTools.getCurrentPoint().y
        val z = DataBasesTools.getCurrentPoint().z

        CompressUtil.getUserName(requireActivity())
        val waterMarkName = CompressUtil.getWaterFileName(activity)

        val db =
            File(DataBasesTools.getCurrentDbPath())
        // The water camera receives assestList, mAdapter and the 附件 path, so the finished photo
        // reaches the list without going through onActivityResult.
        MapPolygonHelper.openWaterCamera(
            requireActivity(),
            "", waterMarkName, x, y, z, true, true, isCompress,
            assestList, mAdapter, db.parentFile.path + "/附件/"
        )
    }

    /**
     * 启动拍照或者视频
     *
     * @param cover_camera 是否使用水印相机
     * @param shexiangji   是否是小视频
     * @param compress     是否使用压缩功能
     */
    private fun startCamera(cover_camera: Boolean, shexiangji: Boolean, compress: Boolean) {

        // Flags are stored first because, on the dialog path, the capture starts later in a click
        // listener or in onCameraStartSuccess, which read them.
        is_shexiangji = shexiangji
        isCompress = compress
        if (cover_camera) {
            isWaterCamera = true
            // Without the CAMERA permission a non-cancelable explanation dialog appears first;
            // confirming continues, dismissing drops the capture.
            if (!XXPermissions.isGranted(
                    requireActivity(),
                    Manifest.permission.CAMERA
                )
            ) {
                val view: View =
                    android.view.View.inflate(requireContext(), R.layout.dialog_apply_for_right, null)
                val customDialog = PopupDialog.Builder(requireContext())
                    .setContentView(view)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setWidthRatio(0.75f)
                    .setGravity(Gravity.CENTER)
                    .create()
                customDialog.show()

                view.findViewById<TextView>(R.id.dialog_adv_center_message).text =
                    "使用相机拍照功能，需要您同意相机及存储权限。"

                view.findViewById<View>(R.id.dialog_dis).setOnClickListener { view ->
                    customDialog.dismiss()
                }
                view.findViewById<View>(R.id.dialog_sure)
                    .setOnClickListener { view ->
                        customDialog.dismiss()
                        // Confirming goes straight to startWaterCamera; the shown code makes no
                        // CameraHelper permission request on this path.
                        startWaterCamera()
                    }
            } else {
                startWaterCamera()
            }
        } else {
            isWaterCamera = false
            if (!XXPermissions.isGranted(
                    requireActivity(),
                    Manifest.permission.CAMERA
                )
            ) {
                val view: android.view.View =
                    android.view.View.inflate(requireContext(), R.layout.dialog_apply_for_right, null)
                val customDialog = PopupDialog.Builder(requireContext())
                    .setContentView(view)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setWidthRatio(0.75f)
                    .setGravity(Gravity.CENTER)
                    .create()
                customDialog.show()

                view.findViewById<TextView>(R.id.dialog_adv_center_message).text =
                    "使用相机拍照功能，需要您同意相机及存储权限。"

                view.findViewById<View>(R.id.dialog_dis).setOnClickListener { view ->
                    customDialog.dismiss()
                }
                view.findViewById<View>(R.id.dialog_sure)
                    .setOnClickListener { view ->
                        customDialog.dismiss()
                        // CameraHelper uses request code 102 and this fragment as listener; on
                        // success it calls onCameraStartSuccess, which opens the system camera.
                        CameraHelper(context, activity, 102, this).requestCameraPermission()
                    }
            } else {
                CameraHelper(context, activity, 102, this).requestCameraPermission()
            }
        }
    }

    /**
     * 生成录音文件路径
     */
    private fun initAudioPath() {
        // The file name is a compact timestamp with ".mp3", written into the same 附件 folder as the
        // photos.
        val readFile = File(DataBasesTools.getCurrentDbPath()).parentFile.path
        audioPath =
            "$readFile/附件/" +
                    DateTimeUtils.getCompactTimestamp() + ".mp3"
        // Safe call: if initAudio failed, audioCapture is null and no path is set.
        audioCapture?.setFilePath(audioPath)
    }

    private var audioCaptureListener: AudioCapture.AudioCaptureListener = object : AudioCapture.AudioCaptureListener {
        // Called during recording; the db value becomes the popup icon's drawable level, and the
        // elapsed time is shown as minutes and seconds.
        override fun onCaptureListener(time: Long, db: Int) {
            val level: Int = db
            mImageView!!.drawable.level = level
            mTextView!!.text = DateTimeUtils.formatMinutesSeconds(time)
        }

        override fun onCaptureStop(path: String?, allTime: Long) {
            // Closes the popup and resets the timer text before the file is judged.
            mPop!!.dismissPopup()
            mTextView!!.text = DateTimeUtils.formatMinutesSeconds(0)
            // A null or empty path returns without adding anything.
            if (null == path || "" == path) {
                path?.let { invaildAudio(File(it)) }
                return
            }
            val file = File(path)
            // Files of 1000 bytes or less count as too short: an 800-byte recording is deleted
            // with a toast, a 5000-byte one goes on to the duplicate check.
            if (!file.exists() || file.length() <= 1000) { //1000 byte = 1 kb
                invaildAudio(file)
            } else {
                // Looks for an entry whose imageName equals the file's base name; if one exists
                // the recording is not added a second time.
                var isDolbutFile: FeatureAssestBean? = null
                for (oneBean in assestList) {
                    if (oneBean.imageName == file.nameWithoutExtension) {
                        isDolbutFile = oneBean
                        break
                    }
                }
                if (isDolbutFile == null) {
                    addAssest(path)
                }
            }
        }
    }

    /**
     * 检查名称是否非空
     */
    private fun checkEmpty(): Boolean {
        // True for any non-empty name; a name of only spaces also counts as non-empty.
        val name: String = polylineName.text.toString()
        return if (name.length <= 0) {
            false
        } else true
    }

    /**
     * 添加照片或者视频
     *
     * @param filePath
     */
    private fun addAssest(filePath: String) {
        // The media scan runs in GlobalScope without being awaited; the list entry below is added
        // at once, independent of the scan.
        GlobalScope.launch {
            context?.let { MediaScannerConnection.scanFile(it, arrayOf(filePath), null, null) }
        }
        val newBean = FeatureAssestBean()
        val file = File(filePath)
        newBean.imageName = file.nameWithoutExtension
        // Size uses whole units from integer division: 2,500,000 bytes gives 2,500,000 / 1,048,576
        // = 2, shown "2M"; 500,000 bytes is under 1 MiB and gives 500,000 / 1024 = 488, shown
        // "488K".
        if (file.length() / (1024 * 1024) >= 1) newBean.imageSize =
            (file.length() / (1024 * 1024)).toString() + "M"
        else newBean.imageSize =
            (file.length() / 1024).toString() + "K"
        newBean.imagePath = filePath
        assestList.add(newBean)
        // Needs the main thread, since it refreshes the RecyclerView; every caller shown here runs
        // there.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 判断点位否已经存在其中
     *
     * @param imaePath 路径
     * @param isInit   是否需要进行初始化
     */
    private fun showImage(imaePath: String, isInit: Boolean) {
        // Empty segments, such as the one after a trailing ";" in assest_path, are skipped.
        if (imaePath.isEmpty()) {
            return
        }
        // Paths containing "_view_shot" are never shown as attachments.
        if (imaePath.contains("_view_shot")) {
            return
        }
        // Compares each existing imageName with the whole path; with isInit true the loop never
        // returns, so during initData every path is taken.
        for (oneBean in assestList) {
            if (oneBean.imageName.equals(imaePath) && !isInit) {
                return;
            }
        }
        val newBean = FeatureAssestBean()
        newBean.imagePath = imaePath
        val file = File(imaePath)
        var fis: FileInputStream? = null
        // Unlike addAssest, the name keeps its extension here.
        newBean.imageName = file.name
        try {
            fis = FileInputStream(file)
            // Size is the stream's available byte count / 1024 with a "kb" suffix, e.g. 204,800
            // bytes gives "200kb".
            newBean.imageSize = (fis.available() / 1024).toString() + "kb"
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
        }
        try {
            // If the file could not be opened, fis is null, the caught NullPointerException skips
            // the add; a file reporting 0 bytes is skipped too.
            if (fis!!.available() == 0) {
                return
            }
            // No adapter refresh here; during initData mAdapter is created afterwards over this
            // same list.
            assestList.add(newBean)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Removes the attachment file from disk; the adapter's delete button calls it before taking
     * the entry out of the list.
     */
    private fun deleteAccess(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Gallery result: the content Uri is resolved to a file path through MediaStore's DATA
        // column, and the file is copied into the 附件 folder.
        if (requestCode == IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val uri = data.data
                val proj = arrayOf(
                    MediaStore.Images.Media.DATA
                )
                val actualImageCursor = requireActivity().contentResolver.query(
                    uri!!,
                    proj, null, null, null
                )
                actualImageCursor!!.moveToFirst()
                val actualImagePath =
                    actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]))
                actualImageCursor.close()
                val actualImageFile = File(actualImagePath)
                val db =
                    File(DataBasesTools.getCurrentDbPath())
                FileUtil2.copyRecursively(actualImageFile,
                    File(db.parentFile.path + "/附件/" + actualImageFile.name))
                // what=1 makes mHandler add the path; the message carries the gallery path that
                // was read, not the path of the copy.
                val msg = Message()
                msg.what = 1
                msg.obj = actualImagePath
                mHandler.sendMessage(msg)
            }
        } else if (requestCode == CAMERA_RESULT && resultCode == Activity.RESULT_OK) {
            try {
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                mediaScanIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaScanIntent.data = FileUtil2.getImageContentUri(context, File(photoUrl))
                } else {
                    mediaScanIntent.data = Uri.fromFile(File(photoUrl))
                }
                requireActivity().sendBroadcast(mediaScanIntent)
                mHandler.sendEmptyMessage(2)
            } catch (e: Exception) {
            }
        } else if (requestCode == FILE_SELECT && data != null) {
            val resultList = data.getStringArrayListExtra(FilePickerConfig.resultExtraName)
            for (oneFile in resultList!!) {
                addAssest(oneFile)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the layout's root layout parameters come from the fragment
        // container at attach time.
        val view: View =
            android.view.View.inflate(context, R.layout.fragment_polyline_info, null)
        polylineName =
            view.findViewById(R.id.polyline_info_name)
        polylineDescription =
            view.findViewById(R.id.polyline_info_desc)
        polyline_edit_folder_w = view.findViewById(R.id.polyline_edit_folder_w)
        polyline_edit_folder = view.findViewById(R.id.polyline_edit_folder)
        polyline_info_recycler =
            view.findViewById(R.id.polyline_info_recycler)
        polyline_info_xiangji =
            view.findViewById(R.id.polyline_info_xiangji)
        polyline_info_compress_xiangji =
            view.findViewById(R.id.polyline_info_compress_xiangji)
        polyline_info_select =
            view.findViewById(R.id.polyline_info_select)
        polyline_info_shexiangji =
            view.findViewById(R.id.polyline_info_shexiangji)
        polyline_info_luyin =
            view.findViewById(R.id.polyline_info_luyin)
        polyline_info_length =
            view.findViewById(R.id.polyline_info_length)

        polylineName.setImageResource(resources.getDrawable(R.drawable.delete_nor2))
        polylineName.setImageClickListener { polylineName.setText("") }
        // Must follow the findViewById calls, because initData and setMarkerInfo write into these
        // views.
        initData()
        // Registering delivers a pending sticky postStandBookBean at once, and onGetStandBook
        // writes to polylineBean, which initData sets.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Shows whatever setPolylineLength stored before the view was created.
        polyline_info_length.setText(lengthInfo)
        return view
    }

    /**
     * Bound to the main looper, so list changes posted from onActivityResult run on the UI thread.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CAMERA -> {
                    // what=1 carries the image path in obj.
                    val actualImagePath = msg.obj as String
                    addAssest(actualImagePath)
                }
                CAMERA_RESULT ->
                    if (isCompress) {
                        // The compress path hands assestList and mAdapter to CompressUtil, so the
                        // compressed photo is added there and not by addAssest.
                        CompressUtil.CompressImage(context!!,photoUrl, assestList, mAdapter)
                        isCompress = false
                    } else {
                        addAssest(photoUrl)
                    }
            }
        }
    }

    private fun initData() {
        // The recording popup and its views are built before initAudio, since the capture listener
        // writes to mImageView and mTextView.
        val view = View.inflate(activity, R.layout.layout_microphone, null)
        mPop = PopupWindowHelper(activity, view)
        mImageView = view.findViewById<View>(R.id.iv_recording_icon) as ImageView
        mTextView = view.findViewById<View>(R.id.tv_recording_time) as TextView
        initAudio()
        db = DataBasesTools.getDataBase(requireContext())
        // The argument must hold a PolylineBean under "polylineBean"; otherwise this cast throws.
        polylineBean = requireArguments().getSerializable("polylineBean") as PolylineBean
        dirList = db.queryDirIndexByType(FeatureType.Polyline)
        dirNameList = ArrayList()
        if(dirList.isNotEmpty()){
            for (one in dirList){
                dirNameList.add(SingleSelectorItem(one.name))
            }
        }
        polylineBean.parentDir
        db.queryDirInfoByType(FeatureType.Polyline)
        // setMarkerInfo fills the name, layer and description fields from polylineBean.
        setMarkerInfo()
        assestList = ArrayList<FeatureAssestBean>()
        // Restores attachments from the stored string, e.g. "/a.jpg;/b.mp3;" splits into "/a.jpg",
        // "/b.mp3" and an empty segment that showImage ignores.
        for (onePath in polylineBean.assest_path.split(";")) {
            showImage(onePath, true)
        }
        mAdapter = object : BaseListAdapter<FeatureAssestBean>(
            context,
            assestList
        ) {
            override fun getItemLayoutRes(position: Int): Int {
                return R.layout.feature_info_assest_item
            }

            override fun bindItem(
                holder: BaseViewHolder,
                position: Int,
                data: FeatureAssestBean
            ) {
                try {
                    // Rows with an empty imagePath skip the type detection and keep whatever size
                    // text the row already has.
                    if (!data.imagePath.equals("")) {
                        var text2 = ""
                        val address = data.imagePath
                        val f = File(address)
                        // The row's date is the file's last-modified time, e.g. "2024.05.01 14:30"
                        // in the yyyy.MM.dd HH:mm pattern.
                        val modifiedTime: String =
                            SimpleDateFormat("yyyy.MM.dd HH:mm").format(Date(f.lastModified()))
                        // Checks run in order image, video, audio, so a file matching several
                        // types is shown as the first match.
                        val flag: Boolean = FileTypeUtil.isImageFile(address)
                        when {
                            flag -> {
                                text2 = "图片"
                                holder.setImageBitmap(
                                    R.id.marker_image,
                                    BitmapUtil.getScaledBitmap(address, 360, 640)
                                )
                                holder.setViewClickListener(
                                    R.id.marker_image
                                ) {
                                    // On Android P and later a preview activity opens the single
                                    // image, using the row's on-screen bounds; older versions show
                                    // it in a dialog through Glide at 0.2 thumbnail size.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        val assestPathList =
                                            ArrayList<ThumbViewInfo>()
                                        assestPathList.add(
                                            ThumbViewInfo(
                                                data.imagePath
                                            )
                                        )
                                        // Passes this row's adapter position so the bounds of
                                        // exactly this row's thumbnail are stored.
                                        computeBoundsBackward(
                                            position, assestPathList
                                        )
                                        val builder = GPreviewBuilder.from(
                                            activity!!
                                        )
                                        builder.to(GPreviewActivity::class.java)
                                            .setData(assestPathList)
                                            .setCurrentIndex(0)
                                            .setSingleFling(true)
                                            .setType(GPreviewBuilder.IndicatorType.Dot) //指示器类型
                                            .start() //启动
                                    } else {
                                        val view: View =
                                            View.inflate(requireContext(), R.layout.dialog_imageview, null)
                                        val customDialog = PopupDialog.Builder(requireContext())
                                            .setContentView(view)
                                            .setCanceledOnTouchOutside(true)
                                            .setCancelable(true)
                                            .setWidthRatio(0.75f)
                                            .setGravity(Gravity.CENTER)
                                            .create()
                                        customDialog.show()
                                        Glide.with(context!!).load(data.imagePath)
                                            .thumbnail(0.2f).into(view.findViewById<ImageView>(R.id.imageview))
                                    }
                                }
                            }
                            FileTypeUtil.isVideoFile(address) -> {
                                text2 = "视频"
                                // The thumbnail is the frame MediaMetadataRetriever returns for
                                // its default time; the retriever is released in finally even when
                                // setDataSource throws.
                                val media = MediaMetadataRetriever()
                                val myVideoBitmap = try {
                                    media.setDataSource(data.imagePath)
                                    media.frameAtTime
                                } finally {
                                    media.release()
                                }
                                holder.setImageBitmap(
                                    R.id.marker_image,
                                    myVideoBitmap
                                )
                                holder.setViewClickListener(
                                    R.id.marker_image
                                ) { GPVideoPlayerActivity.startActivity(activity!!, data.imagePath) }
                            }
                            FileTypeUtil.isAudioFile(address) -> {
                                text2 = "音频"
                                holder.setImageRes(R.id.marker_image, R.drawable.music)
                                holder.setViewClickListener(
                                    R.id.marker_image
                                ) {
                                }
                            }
                            else -> {
                                text2 = "其他"
                                holder.setImageRes(R.id.marker_image, R.drawable.wenjian)
                            }
                        }

                        holder.setText(R.id.marker_imageSize, "$text2 | ${data.imageSize} | $modifiedTime")
                    }
                } catch (w: Exception) {
                    holder.setText(R.id.marker_imageSize, "")
                }
                val name: String = data.imageName!!
                if (name.length > 14) {
                    // For names longer than 14 characters, keeps the first 10 and last 4 and
                    // replaces what lies between. "abcdefghijklmnop" (16 chars) shows
                    // "abcdefghij***mnop".
                    holder.setText(R.id.marker_imageName, name.replaceRange(10, name.length - 4, "***"))
                } else {
                    holder.setText(R.id.marker_imageName, data.imageName)
                }
                holder.setViewClickListener(R.id.delete_item) {
                    MessageDialog(requireContext())
                        .setTitleText("温馨提示")
                        .setMessage("是否删除当前附件")
                        .setOkButton(resources.getString(R.string.ok)) { dialog, which ->
                            val deletePath = assestList[position].imagePath!!
                            deleteAccess(deletePath)
                            assestList.removeAt(position)
                            notifyDataSetChanged()
                            dialog.dismiss()
                        }
                        .setCancelButton(resources.getString(R.string.cancel)) { dialog, which ->
                            dialog.dismiss()
                        }
                        .show()
                }
            }
        }
        polyline_info_recycler.setAdapter(mAdapter)
        polyline_info_recycler.setLayoutManager(LinearLayoutManager(context))

        //点击相机拍摄按钮，弹出popw
        val cover_camera = MapConfigManager.getConfig().isCover_camera
        polyline_info_xiangji.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.LineEditTakePhoto)
            startCamera(cover_camera, false, false)
        }

        //点击相机压缩拍摄按钮，弹出popw
        polyline_info_compress_xiangji.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.LineEditCompressPhoto)
            // A missing LoginService counts as status 0, so compressed capture then stays blocked
            // with the toast.
            val loginService =
                ARouter.getInstance().build("/login/loginservice").navigation() as LoginService?
            val checkIsVip = if (loginService == null) 0
            else loginService.getVipStatus(requireActivity())
            if (checkIsVip != 0) {
                startCamera(cover_camera, false, true)
            } else {
                Toast.makeText(requireContext(), "开通会员，享受照片压缩权益", Toast.LENGTH_LONG).show()
            }
        }

        //点击选择文件
        polyline_info_select.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.LineEditAddPhoto)
            // Results return with request code FILE_SELECT; only the listed extensions are
            // offered.
            FilePickerConfig.openFilePicker(requireActivity(), true, "附件选择", FILE_SELECT,
                arrayOf("jpg", "JPG", "JPEG", "jpeg", "png", "PNG","doc","DOC","arm","ARM"), true, 5)
        }
        //点击视频拍摄按钮
        polyline_info_shexiangji.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.LineEditRecordVideo)
            // Marks the next capture as video, not to be compressed.
            is_shexiangji=true
            isCompress = false
            if (!XXPermissions.isGranted(
                    requireActivity(),
                    Manifest.permission.CAMERA
                )
            ) {
                val view: View =
                    android.view.View.inflate(requireContext(), R.layout.dialog_apply_for_right, null)
                val customDialog = PopupDialog.Builder(requireContext())
                    .setContentView(view)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setWidthRatio(0.75f)
                    .setGravity(Gravity.CENTER)
                    .create()
                customDialog.show()

                view.findViewById<TextView>(R.id.dialog_adv_center_message).text =
                    "使用相机拍照功能，需要您同意相机及存储权限。"

                view.findViewById<View>(R.id.dialog_dis).setOnClickListener { view ->
                    customDialog.dismiss()
                }
                view.findViewById<View>(R.id.dialog_sure)
                    .setOnClickListener { view ->
                        customDialog.dismiss()
                        CameraHelper(context, activity, 102, this).requestCameraPermission()
                    }
            } else {
                CameraHelper(context, activity, 102, this).requestCameraPermission()
            }

        }
        //点击语音录制按钮
        polyline_info_luyin.setOnTouchListener { v, event ->
            LogHelper.addLog(requireContext(), LogEvent.LineEditRecordAudio)
            // Each new press replaces the saved copy, recycling the previous one first.
            if (event.action == MotionEvent.ACTION_DOWN) {
                firstEvent?.recycle()
                firstEvent = MotionEvent.obtain(event)
            }
            // This check and the startMicroPhone call run on every touch event of the gesture, not
            // only on the press; once MicroPhoneHelper succeeds, goToMicroPhone replaces this
            // listener.
            if (!XXPermissions.isGranted(requireActivity(), Manifest.permission.RECORD_AUDIO)) {
                val view: android.view.View = android.view.View.inflate(requireContext(), R.layout.dialog_apply_for_right, null)
                val customDialog = PopupDialog.Builder(requireContext())
                    .setContentView(view)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setWidthRatio(0.75f)
                    .setGravity(Gravity.CENTER)
                    .create()
                customDialog.show()

                view.findViewById<TextView>(R.id.dialog_adv_center_message).text =
                    "使用录音功能，需要您同意相机及存储权限。"

                view.findViewById<View>(R.id.dialog_dis).setOnClickListener {
                    customDialog.dismiss()
                }
                view.findViewById<View>(R.id.dialog_sure).setOnClickListener{
                    customDialog.dismiss()
                    MicroPhoneHelper(context, activity, 103, this).startMicroPhone()
                }
            } else {
                MicroPhoneHelper(context, activity, 103, this).startMicroPhone()
            }

            false
        }
        //语音监听
        mPop!!.setOnDismissListener { // 弹窗消失释放资源
            if (isAudioRecoding) {
                audioCapture?.stop()
            }
            isAudioRecoding = false
        }
    }

    private fun initAudio() {
        // On any exception audioCapture stays null, and recording has no capture object.
        try {
            LameEncode.init(44100, 2, 44100, 7)
            audioCapture = AudioCapture(requireActivity())
            audioCapture!!.setCaptureListener(audioCaptureListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCameraStartSuccess() {
        // CameraHelper's success callback; is_shexiangji was set by startCamera or the video
        // button.
        goToCamera(is_shexiangji)
    }

    @SuppressLint("SetTextI18n")
    fun setPolylineLength(length: String){
        lengthInfo = length
    }

    /**
     * 用线要素信息初始化名称、图层与描述
     */
    @SuppressLint("SetTextI18n")
    private fun setMarkerInfo() {
        polylineName.setText(polylineBean.name)
        // Cursor goes to the end of the loaded text; setting it requires the name to be in the
        // field first.
        polylineName.setSelection(polylineBean.name.length)
        polyline_edit_folder.text = polylineBean.parentDir
        // Tapping the layer row opens a selector of dirNameList with a header for creating a new
        // layer.
        polyline_edit_folder_w.setOnClickListener {
            val mListPopupWindow =
                SingleSelectorPopWindow(requireActivity(), dirNameList,
                    object: SingleSelectorPopWindow.OnItemSelectedListener{
                        override fun onItemSelected(selected: SingleSelectorItem) {
                            // Choosing the current layer again does nothing; otherwise the column
                            // info bound under the old layer for this guid is deleted, and a local
                            // "CustomLabelRefresh" broadcast names the new layer before the bean
                            // and label switch.
                            if(polylineBean.parentDir != selected.name){
                                TableAndColumnHelper.deleteColumnInfo(
                                    requireActivity(), polylineBean.parentDir,
                                    polylineBean.guid, db
                                )
                                val intent = Intent("CustomLabelRefresh")
                                intent.putExtra("dirName", selected.name)
                                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
                                polylineBean.parentDir = selected.name
                                //直接使用新图层定义覆盖原始图层定义
                                polyline_edit_folder.text = polylineBean.parentDir
                            }
                        }
                    },
                    object: SingleSelectorPopWindow.OnDismissListener{
                        override fun onDismiss() {

                        }

                    }
                )
            mListPopupWindow.showHeader()
            mListPopupWindow.setHeaderClickListener {
                DbDirHelper.createNewParentDir(requireActivity(),db,FeatureType.Polyline,
                    object: DbDirHelper.CreateNewDirListener{
                        override fun createSuccess(newName: String) {
                            // The layer guid is "W_" plus the UUID with its dashes removed, 34
                            // characters in all, and its index table name adds "_index".
                            val uuid = UUID.randomUUID().toString()
                            var dirGuid = "W_"+uuid.replace("-","")
                            val indexDirBean = DirIndexBean(newName,
                                "存放未分类数据",
                                FeatureType.Polyline,
                                dirGuid,
                                dirGuid+"_index"
                            )
                            // Both the index entry and the layer info are saved before the
                            // polyline is moved, so the new layer exists when the refresh
                            // broadcast goes out.
                            db.saveDirIndex(indexDirBean)

                            val infoDirBean = DirInfoBean(newName,
                                "",
                                newName,
                                true,
                                FeatureType.Polyline,
                                "",
                                0,
                                "",
                                "",
                                DataBasesTools.getDefaultOuterColor(),
                                DataBasesTools.getDefaultInnerColor(),
                                DataBasesTools.getDefaultLineWidth(),
                                "",
                                false
                            )
                            db.saveDirInfo(infoDirBean)
                            // Only dirNameList gains the new name; dirList keeps the entries
                            // queried in initData.
                            dirNameList.add(SingleSelectorItem(newName))
                            //清除上一个图层集合中已被绑定的数据
                            TableAndColumnHelper.deleteColumnInfo(
                                requireActivity(), polylineBean.parentDir,
                                polylineBean.guid, db
                            )
                            val intent = Intent("CustomLabelRefresh")
                            intent.putExtra("dirName", newName)
                            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
                            polylineBean.parentDir = newName
                            //直接使用新图层定义覆盖原始图层定义
                            polyline_edit_folder.text = polylineBean.parentDir
                        }

                    }
                )

            }

            mListPopupWindow.showAsDropDown(polyline_edit_folder);
        }
        polylineDescription.setText(polylineBean.description)
        polylineDescription.setSelection(polylineBean.description.length)
    }

    /**
     * Stores the on-screen rectangle of the thumbnail in row firstCompletelyVisiblePos + i in
     * preview entry i. A row with no view on screen gets an empty Rect.
     */
    fun computeBoundsBackward(firstCompletelyVisiblePos: Int, assestPathList: ArrayList<ThumbViewInfo>) {
        for (i in 0 until assestPathList.size) {
            // findViewByPosition returns null for a row with no view on screen, so that entry
            // keeps an empty Rect.
            val view = ((polyline_info_recycler.layoutManager)!! as LinearLayoutManager).findViewByPosition(firstCompletelyVisiblePos + i)
            val bounds = Rect()
            if (view != null) {
                val startimage1 = view.findViewById<ImageView>(R.id.marker_image)
                // Global visible rect gives the thumbnail's position on screen, which the preview
                // uses as its start bounds.
                startimage1.getGlobalVisibleRect(bounds)
            }
            assestPathList[i].setBounds(bounds)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView; the check keeps a second unregister from
        // being attempted.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Sticky, so an event posted before this fragment registered is delivered as soon as it
     * registers.
     */
    @Subscribe(sticky = true)
    fun onGetStandBook(event: postStandBookBean) {
        val standBookInfo: StandBookBean = event.standBookBean
        val desc: String = standBookInfo.desc
        val name: String = standBookInfo.name
        // The event's name and description replace both the bean's values and the text fields.
        polylineBean.name = name
        polylineBean.description = desc
        polylineName.setText(polylineBean.name)
        polylineName.setSelection(polylineBean.name.length)
        polylineDescription.setText(polylineBean.description)
        val customStandBook = postCustomStandBook(standBookInfo)
        // Forwards the same record as a sticky postCustomStandBook, then removes the consumed
        // sticky event so a later registration does not apply it again.
        EventBus.getDefault().postSticky(customStandBook)
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onMicroPhoneStartSuccess(boolean: Boolean) {
        // The flag from MicroPhoneHelper becomes isFirst, which decides whether the saved press is
        // replayed.
        goToMicroPhone(boolean)
    }

    /**
     * Receives the edited bean from sendCurrentData.
     */
    interface PolylineInfoCallBack{
        fun getInfoPolyline(polyline: PolylineBean)
    }

    fun sendCurrentData(callBack: PolylineInfoCallBack) {
        // An empty name only shows a toast; the bean is still filled in and passed to the
        // callback.
        if(!checkEmpty()) ToastUtils.showDelayedToast(requireActivity(), "检查名称是否为空", 2000)
        polylineBean.name = polylineName.text.toString()
        polylineBean.description = polylineDescription.text.toString()
        var assest_path = ""
        // Every path gets a trailing ";", e.g. two attachments "/a.jpg" and "/b.mp3" give
        // "/a.jpg;/b.mp3;", and an empty list gives an empty string.
        for(one in assestList){
            assest_path += one.imagePath+";"
        }
        polylineBean.assest_path = assest_path
        // The callback receives this fragment's bean object itself, with the form's values written
        // into it.
        callBack.getInfoPolyline(polylineBean)
    }
}
