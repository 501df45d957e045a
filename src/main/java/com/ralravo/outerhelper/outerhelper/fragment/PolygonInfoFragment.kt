/*
 * Edits the attributes of one polygon feature: its name, its description, the folder it belongs
 * to, and a list of attachments. The attachments can be photos, videos, audio clips or picked
 * files. setupViews reads the serialized PolygonBean argument, loads the folder list from
 * DataBasesTools, and rebuilds the attachment list from the bean's ';'-separated assest_path.
 * Capture buttons go through a permission dialog and then CameraHelper, MicroPhoneHelper,
 * MapPolygonHelper or FilePickerConfig. Results come back through onActivityResult, the handler or
 * the AudioCapture listener, and all of them append to assestList, which the adapter renders.
 * sendCurrentData writes the edited fields and the joined attachment paths back into the bean and
 * hands it to a PolygonInfoCallBack.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.media.MediaMetadataRetriever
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
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.SolneVia.Globe.LSJPoint3d
import com.hjq.permissions.XXPermissions
import com.previewlibrary.GPVideoPlayerActivity
import com.previewlibrary.GPreviewActivity
import com.previewlibrary.GPreviewBuilder
import com.bumptech.glide.Glide
import com.alibaba.android.arouter.launcher.ARouter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.greenrobot.eventbus.EventBus
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.FeatureAssestBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.SingleSelectorItem
import com.ralravo.outerhelper.outerhelper.beans.ThumbViewInfo
import com.ralravo.outerhelper.outerhelper.beans.postCustomStandBook
import com.ralravo.outerhelper.outerhelper.beans.postStandBookBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.databases.DbDirHelper
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.outerhelper.utils.widget.CompressUtil
import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.PopupWindowHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleSelectorPopWindow
import com.ralravo.outerhelper.outerhelper.utils.widget.MapPolygonHelper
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

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.UUID

/**
 * Acts as its own camera and microphone start listener: CameraHelper calls onCameraStartSuccess
 * and MicroPhoneHelper calls onMicroPhoneStartSuccess once their permission requests succeed,
 * passing this fragment as the listener.
 */
class PolygonInfoFragment : Fragment(), CameraHelper.CameraStartListener,
    MicroPhoneHelper.MicroPhoneStartListener {

    private lateinit var db: DataBasesTools
    private var isAudioRecording: Boolean = false
    private lateinit var recordButton: ImageView
    /**
     * Created in initAudioCapture; stays null if that setup throws, so the later non-null
     * assertions on it depend on that setup having succeeded.
     */
    private var audioRecord: AudioCapture? = null
    private lateinit var polygonBean: PolygonBean
    /**
     * Holds the ACTION_DOWN that triggered the microphone permission flow, so bindRecordTouch can
     * hand it to the button once recording is enabled.
     */
    private var firstEvent: MotionEvent? = null
    private lateinit var dirList: ArrayList<DirIndexBean>
    private lateinit var dirNameList: ArrayList<SingleSelectorItem>
    private var dirInfo: DirInfoBean? = null
    private lateinit var polygonName: ImageEdittext
    private lateinit var polygonDescription: AppCompatEditText
    private lateinit var editFolderLayout: RelativeLayout
    private lateinit var folderTextView: TextView
    private lateinit var cameraButton: ImageView
    private lateinit var videoButton: ImageView
    private lateinit var compressCameraButton: ImageView
    private lateinit var selectButton: TextView
    private lateinit var lengthEdit: AppCompatEditText
    private lateinit var areaEdit: AppCompatEditText
    private lateinit var assestRecycler: RecyclerView
    private lateinit var assestList: ArrayList<FeatureAssestBean>
    private lateinit var assestAdapter: BaseListAdapter<FeatureAssestBean>
    /**
     * Target file of the last system capture intent; set in openCaptureApp and read again in
     * onActivityResult and the handler, so it must stay unchanged until the result arrives.
     */
    private lateinit var photoUrl: String
    /**
     * Chosen per capture in checkCameraPermission; handler message 2 reads it and resets it to
     * false after compressing.
     */
    var isCompress = false
    /**
     * When true, onCameraStartSuccess asks openCaptureApp for a video instead of a photo.
     */
    var is_shexiangji = false
    private var micPopup: PopupWindowHelper? = null
    private var recordingIcon: ImageView? = null
    private var recordingTime: TextView? = null

    /**
     * Filled by setLengthArea and copied into the edit texts only in onCreateView, so values set
     * after the view exists are not shown.
     */
    private var areaInfo = ""
    private var lengthInfo = ""

    private var pointsList = arrayListOf<LSJPoint3d>()

    /**
     * 音频地址
     */
    private var audioPath: String = ""

    private var isCameraPending = false

    /**
     * Copies the bean's name, folder and description into the views and puts the cursor at the end
     * of each text. It also wires the folder row to a drop-down of polygon folders, where picking
     * a folder or creating one moves the polygon.
     */
    @SuppressLint("SetTextI18n")
    private fun fillPolygonInfo() {
        polygonName.setText(polygonBean.name)
        polygonName.setSelection(polygonBean.name.length)
        folderTextView.text = polygonBean.parentDir
        editFolderLayout.setOnClickListener {
            val dirListPopupWindow = SingleSelectorPopWindow(
                requireActivity(),
                dirNameList,
                object : SingleSelectorPopWindow.OnItemSelectedListener {
                    // Picking the folder the polygon is already in does nothing; any other folder
                    // moves it.
                    override fun onItemSelected(selectedItem: SingleSelectorItem) {
                        // Handle the selected item
                        if (polygonBean.parentDir != selectedItem.name) {
                            // Removes the polygon's column info from the old folder, keyed by
                            // folder name and guid, before the folder name on the bean changes.
                            TableAndColumnHelper.deleteColumnInfo(
                                requireActivity(),
                                polygonBean.parentDir,
                                polygonBean.guid,
                                db
                            )
                            // Tells local receivers of "CustomLabelRefresh" which folder to
                            // refresh.
                            val intent = Intent("CustomLabelRefresh")
                            intent.putExtra("dirName", selectedItem.name)
                            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                                intent
                            )
                            polygonBean.parentDir = selectedItem.name
                            folderTextView.text = polygonBean.parentDir
                        }
                    }
                },
                object : SingleSelectorPopWindow.OnDismissListener {
                    override fun onDismiss() {}

                })

            // The header entry opens the create-folder flow instead of selecting an existing
            // folder.
            dirListPopupWindow.showHeader()
            dirListPopupWindow.setHeaderClickListener {
                showCreateFolderDialog()
            }
            dirListPopupWindow.showAsDropDown(folderTextView)
        }
        polygonDescription.setText(polygonBean.description)
        polygonDescription.setSelection(polygonBean.description.length)
    }

    /**
     * After DbDirHelper creates the folder name, saves a DirIndexBean and a default DirInfoBean
     * for it. It then moves the polygon into the new folder with the same delete, broadcast and
     * update steps used when an existing folder is selected.
     */
    private fun showCreateFolderDialog() {
        DbDirHelper.createNewParentDir(
            requireContext(),
            db,
            FeatureType.Polygon,
            object : DbDirHelper.CreateNewDirListener {
                override fun createSuccess(newDirName: String) {
                    val uuid = UUID.randomUUID().toString()
                    // Builds a table name from a random UUID with its dashes removed, e.g.
                    // "123e4567-e89b-…" becomes "W_123e4567e89b…", with "_index" appended for the
                    // index name.
                    val uuidNameW = "W_${uuid.replace("-", "")}"
                    val dirIndexBean = DirIndexBean(
                        newDirName,
                        "存放未分类数据",
                        FeatureType.Polygon,
                        uuidNameW,
                        uuidNameW + "_index"
                    )
                    db.saveDirIndex(dirIndexBean)
                    // Adds the folder to the in-memory selector list so it appears the next time
                    // the drop-down opens, without a new query.
                    dirNameList.add(SingleSelectorItem(newDirName))

                    /**
                    新建文件夹后添加设置信息
                     */
                    val dirBean = DirInfoBean(
                        newDirName,
                        "",
                        newDirName,
                        true,
                        FeatureType.Polygon,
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
                    // Stores the default colours and line width for the new polygon folder, taken
                    // from DataBasesTools.
                    db.saveDirInfo(dirBean)

                    TableAndColumnHelper.deleteColumnInfo(
                        requireActivity(),
                        polygonBean.parentDir,
                        polygonBean.guid,
                        db
                    )
                    val intent = Intent("CustomLabelRefresh")
                    intent.putExtra("dirName", newDirName)
                    LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
                    polygonBean.parentDir = newDirName
                    folderTextView.text = polygonBean.parentDir
                }

            }
        )
    }

    private fun hasPolygonName(): Boolean {
        val name = polygonName.text.toString()
        return name.isNotEmpty()
    }

    /**
     * Adds a stored attachment path to assestList, keeping the full file name and a size in kb.
     * Empty paths, such as the trailing element after the final ';', and "_view_shot" paths are
     * skipped. Does not notify the adapter, so it is meant to run before the adapter is built.
     */
    private fun addAssestIfNew(path: String, persistent: Boolean) {
        if (path.isNotEmpty()) {
            if (path.contains("_view_shot")) {
                return
            }
            // With persistent false, returns if any entry's imageName equals the path; with
            // persistent true the loop never returns.
            for (assest in assestList) {
                if (assest.imageName.equals(path)) {
                    if (!persistent) {
                        return
                    }
                }
            }
            val assest = FeatureAssestBean()
            assest.imagePath = path
            val file = File(path)
            assest.imageName = file.name
            var inputStream: FileInputStream? = null
            try {
                inputStream = FileInputStream(file)
                // available() divided by 1024 with integer division, e.g. 5000 bytes gives "4kb".
                assest.imageSize = "${inputStream.available() / 1024}kb"
            } catch (e1: FileNotFoundException) {
                e1.printStackTrace()
            } catch (e1: IOException) {
                e1.printStackTrace()
            } catch (e1: java.lang.NullPointerException) {

            }
            try {
                // If the file could not be opened, inputStream is null and the
                // NullPointerException is swallowed, so missing files are dropped. Zero-length
                // files are dropped as well.
                if (inputStream!!.available() != 0) {
                    assestList.add(assest)
                }
            } catch (e1: IOException) {
                e1.printStackTrace()
            } catch (e1: java.lang.NullPointerException) {
            }
        }
    }

    /**
     * Runs attachment additions on the main thread. what 1 carries a path in obj; what 2 handles
     * the photo at photoUrl, compressing it through CompressUtil when isCompress is set and
     * otherwise adding it as is.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> addAssestFromPath(msg.obj as String)
                2 -> {
                    if (isCompress) {
                        CompressUtil.CompressImage(requireContext(), photoUrl, assestList, assestAdapter)
                        isCompress = false
                    } else {
                        addAssestFromPath(photoUrl)
                    }
                }

            }
        }
    }

    /**
     * 用户自定义相片添加的主体
     *
     * @param path 相片路径
     */
    private fun addAssestFromPath(path: String) {
        // JpgInfoSaver runs in a background coroutine and is not awaited, so the list entry below
        // is added without waiting for it.
        GlobalScope.launch {
            JpgInfoSaver(path).run()
        }

        val assest = FeatureAssestBean()
        val photoFile = File(path)

        assest.imageName = photoFile.nameWithoutExtension
        // Uses whole megabytes once the file reaches 1 MiB, otherwise whole kilobytes, both by
        // integer division. For example, 2,500,000 bytes gives "2M" and 500,000 bytes gives
        // "488K". The name is stored without its extension, unlike in addAssestIfNew.
        if (photoFile.length() / (1024 * 1024) >= 1) {
            assest.imageSize = "${photoFile.length() / (1024 * 1024)}M"
        } else {
            assest.imageSize = "${photoFile.length() / 1024}K"
        }
        assest.imagePath = path
        assestList.add(assest)
        assestAdapter.notifyDataSetChanged()
    }

    /**
     * Records the video and compression choices in fields, then starts one of two capture paths.
     * refreshImg comes from the isCover_camera config. When it is true, the watermark camera opens
     * directly. When it is false, CameraHelper requests permission and later calls
     * onCameraStartSuccess. Without camera permission, a non-cancelable explanation dialog comes
     * first. Its cancel button only closes it; its confirm button continues the same path.
     */
    private fun checkCameraPermission(
        refreshImg: Boolean,
        recordVideo: Boolean,
        compressImg: Boolean
    ) {
        is_shexiangji = recordVideo
        this.isCompress = compressImg
        if (refreshImg) {
            isCameraPending = true
            // Without camera permission an explanatory dialog is shown first and the camera starts
            // only from its confirm button.
            if (!XXPermissions.isGranted(requireActivity(), Manifest.permission.CAMERA)) {
                val root = View.inflate(requireContext(), R.layout.dialog_apply_for_right, null)
                val mDialog = PopupDialog.Builder(requireContext())
                    .setContentView(root)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setWidthRatio(0.75f)
                    .setGravity(Gravity.CENTER)
                    .create()
                mDialog.show()
                val tvMsg = root.findViewById<TextView>(R.id.dialog_adv_center_message)
                tvMsg.text = "使用相机拍照功能，需要您同意相机及存储权限。"
                root.findViewById<TextView>(R.id.dialog_dis).setOnClickListener {
                    mDialog.dismiss()
                }
                root.findViewById<TextView>(R.id.dialog_sure).setOnClickListener {
                    mDialog.dismiss()
                    startWaterCamera()
                }
            } else {
                startWaterCamera()
            }
        } else {
            // This branch ends in the system capture app through onCameraStartSuccess and
            // openCaptureApp.
            isCameraPending = false
            if (!XXPermissions.isGranted(requireActivity(), Manifest.permission.CAMERA)) {
                val root = View.inflate(requireContext(), R.layout.dialog_apply_for_right, null)
                val mDialog = PopupDialog.Builder(requireContext())
                    .setContentView(root)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setWidthRatio(0.75f)
                    .setGravity(Gravity.CENTER)
                    .create()
                mDialog.show()
                val tvMsg = root.findViewById<TextView>(R.id.dialog_adv_center_message)
                tvMsg.text = "使用相机拍照功能，需要您同意相机及存储权限。"
                root.findViewById<TextView>(R.id.dialog_dis).setOnClickListener {
                    mDialog.dismiss()
                }
                root.findViewById<TextView>(R.id.dialog_sure).setOnClickListener {
                    mDialog.dismiss()
                    CameraHelper(context, activity, 102, this).requestCameraPermission()
                }
            } else {
                CameraHelper(context, activity, 102, this).requestCameraPermission()
            }
        }
    }

    /**
     * Launches the system photo or video capture app with an output file in the "附件" folder next
     * to the current database file. The result comes back to onActivityResult with request code 2.
     */
    private fun openCaptureApp(record: Boolean) {
        val currentDate = CompressUtil.getPhotoName(activity)
        var type: String
        var fileType: String
        if (record) {
            type = MediaStore.ACTION_VIDEO_CAPTURE
            fileType = ".mp4"
        } else {
            type = MediaStore.ACTION_IMAGE_CAPTURE
            fileType = ".jpg"
        }
        val intent = Intent(type)
        // Creates the attachment folder beside the database file if it is missing, so the output
        // file below can be created.
        val fileString = File(DataBasesTools.getCurrentDbPath()).parentFile!!.path + "/附件"
        val file = File(fileString)
        if (!file.exists()) {
            file.mkdirs()
        }

        val segmentPath = "${File(DataBasesTools.getCurrentDbPath()).parentFile!!.path}/附件/"
        // The file name comes from CompressUtil.getPhotoName, and the extension depends on record:
        // ".mp4" for video, ".jpg" for a photo.
        photoUrl = segmentPath + currentDate + fileType
        val photoFile = File(photoUrl)

        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile()
            } catch (e: IOException) {
                "创建本地照片失败=$e"
            }
        }
        val photoUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            photoUri = FileProvider.getUriForFile(
                requireContext(),
                "com.ralravo.outerhelper.outerhelper.provider",
                photoFile
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        } else {
            photoUri = Uri.fromFile(photoFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        }
        // Request code 2 routes the result to the media-scan branch of onActivityResult.
        this.startActivityForResult(intent, 2)
    }

    /**
     * Passes the current position from DataBasesTools, the user name and a file name for the
     * watermark, the compression flag, and the attachment folder to MapPolygonHelper. It also
     * passes assestList and assestAdapter, so captured photos are added by the helper rather than
     * through onActivityResult.
     */
    private fun startWaterCamera() {
        val x = DataBasesTools.getCurrentPoint().x
        val y = DataBasesTools.getCurrentPoint().y
        val z = DataBasesTools.getCurrentPoint().z
        val watermarkTitle = CompressUtil.getUserName(requireActivity())
        val watermarkDetail = CompressUtil.getWaterFileName(activity)
        MapPolygonHelper.openWaterCamera(
            requireActivity(),
            watermarkTitle,
            watermarkDetail,
            x,
            y,
            z,
            true,
            true,
            isCompress,
            assestList,
            assestAdapter,
            File(DataBasesTools.getCurrentDbPath()).parentFile!!.path + "/附件/"
        )
    }

    /**
     * Called once microphone access is available; init comes from MicroPhoneHelper.
     */
    override fun onMicroPhoneStartSuccess(init: Boolean) {
        bindRecordTouch(init)
    }

    /**
     * Replaces the permission-requesting touch listener from setupViews with press-to-record
     * handling: pressing shows the popup and starts AudioCapture, and releasing dismisses it and
     * stops. Returning false leaves the event unconsumed.
     */
    private fun bindRecordTouch(init: Boolean) {
        // Clears any click listener so only the touch handling below reacts.
        recordButton.setOnClickListener(null)
        recordButton.setOnTouchListener { _, event ->
            when (event.action) {
                // A new file path is prepared only when no recording is running, so a repeated
                // down during a recording keeps writing to the same file.
                MotionEvent.ACTION_DOWN -> {
                    if (!isAudioRecording) {
                        prepareAudioFile()
                    }
                    micPopup!!.showAtLocation(recordButton, Gravity.CENTER, 0, 0)
                    isAudioRecording = true
                    audioRecord!!.start()
                }

                // Stopping makes AudioCapture call onCaptureStop, which decides whether the file
                // is kept.
                MotionEvent.ACTION_UP -> {
                    micPopup?.dismissPopup()
                    isAudioRecording = false
                    audioRecord!!.stop()
                }

                // Also starts recording on the first move after init when no down event started
                // it. The parent is asked not to intercept the touch, so scrolling containers do
                // not steal the gesture while the button is held.
                MotionEvent.ACTION_MOVE -> {
                    // 禁止父View拦截事件
                    recordButton.parent.requestDisallowInterceptTouchEvent(true)
                    // 如果是初始化,也就是首次触摸
                    if (init && !isAudioRecording) {
                        prepareAudioFile()
                        micPopup!!.showAtLocation(recordButton, Gravity.CENTER, 0, 0)
                        isAudioRecording = true
                        audioRecord!!.start()
                    }
                }
            }
            false
        }
        // On the initial grant, the stored down event is passed to the button's onTouchEvent and
        // then cleared.
        if (init) {
            recordButton.onTouchEvent(firstEvent)
            firstEvent = null
        }
    }

    /**
     * Initialises the LAME encoder before creating the AudioCapture, then wires its callbacks to
     * the microphone popup. Any exception here is only printed, which leaves audioRecord null.
     */
    private fun initAudioCapture() {
        try {
            LameEncode.init(44100, 2, 44100, 7)
            audioRecord = AudioCapture(requireActivity())
            audioRecord!!.setCaptureListener(object : AudioCapture.AudioCaptureListener {
                override fun onCaptureListener(time: Long, volume: Int) {
                    // The volume becomes the drawable level of the recording icon, and the elapsed
                    // time is shown as minutes and seconds.
                    recordingIcon!!.drawable.level = volume
                    recordingTime!!.text = DateTimeUtils.formatMinutesSeconds(time)
                }

                // Clears the popup and resets the timer shown on it.
                override fun onCaptureStop(path: String?, time: Long) {
                    micPopup!!.dismissPopup()
                    recordingTime!!.text = DateTimeUtils.formatMinutesSeconds(0)
                    if (path != null && "" != path) {
                        val file = File(path)
                        if (file.exists()) {
                            /**
                             *  检查 file 对应的文件是否已经被记录过
                             */
                            val assest = assestList.firstOrNull { it.imageName == file.nameWithoutExtension }
                            /**
                             * 大于1 kb才保存
                             */
                            val onekb = 1000
                            // Keeps only recordings larger than 1000 bytes that are not already
                            // listed under the same base name. For example, an 800-byte file is
                            // deleted and the user is told the recording was too short.
                            if (file.length() > onekb) {
                                if (assest == null) {
                                    addAssestFromPath(path)
                                }
                            } else {
                                file.delete()
                                ToastUtils.showDelayedToast(
                                    requireActivity(), "录音时间过短，请尽量长按", 2000
                                )
                            }
                        }
                    } else {
                        // Handles a stop that reported no path.
                        val file = File(path)
                        if (file.exists()) {
                            file.delete()
                            ToastUtils.showDelayedToast(
                                requireActivity(), "录音时间过短，请尽量长按", 2000
                            )
                        }
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 点击记录录音的生成文件地址
     */
    private fun prepareAudioFile() {
        // Gives each recording its own timestamp-named .mp3 in the attachment folder; it must run
        // before AudioCapture.start so the capture writes to the new path.
        audioPath = "${File(DataBasesTools.getCurrentDbPath()).parentFile!!.path}/附件/${
            DateTimeUtils.getCompactTimestamp()
        }.mp3"
        audioRecord?.setFilePath(audioPath)
    }

    /**
     * Deletes the file from disk only if it exists; the list entry is removed separately by the
     * caller.
     */
    private fun deleteAssestFile(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Builds everything after the views are found. The order matters: the microphone popup views
     * exist before the capture listener can use them, db and polygonBean are set before
     * fillPolygonInfo, and assestList is filled before the adapter wraps it. Also wires the
     * capture buttons.
     */
    private fun setupViews() {
        //麦克风弹出框(下方中点按钮)
        val micBox = View.inflate(activity, R.layout.layout_microphone, null)
        micPopup = PopupWindowHelper(activity, micBox)
        recordingIcon = micBox.findViewById<ImageView>(R.id.iv_recording_icon)
        recordingTime = micBox.findViewById<TextView>(R.id.tv_recording_time)

        initAudioCapture()

        // polygonBean comes from the fragment arguments under "polygonBean", so the fragment
        // cannot be set up without that serialized bean.
        db = DataBasesTools.getDataBase(requireContext())
        polygonBean = requireArguments().getSerializable("polygonBean") as PolygonBean
        dirList = db.queryDirIndexByType(FeatureType.Polygon)

        // Builds the selector items from folder names only; with no polygon folders the list is
        // empty and only the create header is useful.
        dirNameList = arrayListOf<SingleSelectorItem>().apply {
            if (dirList.isNotEmpty()) {
                for (item in dirList) {
                    this.add(SingleSelectorItem(item.name))
                }
            }
        }
        db.queryDirInfoByType(FeatureType.Polygon)
        fillPolygonInfo()
        assestList = arrayListOf()
        // assest_path is the ';'-joined list written by sendCurrentData. For example,
        // "a.jpg;b.jpg;" splits into "a.jpg", "b.jpg" and an empty last element that
        // addAssestIfNew skips.
        val assestPathList = polygonBean.assest_path.split(";")
        for (path in assestPathList) {
            addAssestIfNew(path, true)
        }
        // Renders each attachment by type: images get a scaled bitmap, videos a frame, audio a
        // fixed icon, and other files only text. The info line is "type | size | modified date".
        // Any exception while binding falls back to an empty info line and a generic file icon.
        assestAdapter = object : BaseListAdapter<FeatureAssestBean>(context, assestList) {
            override fun bindItem(holder: BaseViewHolder, position: Int, item: FeatureAssestBean) {
                try {
                    if (!item.imagePath.equals("")) {
                        val file = File(item.imagePath)
                        // Date of last modification, e.g. "2023.05.01 14:30" format, taken from
                        // the file on disk rather than from the bean.
                        val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm")
                        val date = simpleDateFormat.format(Date(file.lastModified()))
                        if (FileTypeUtil.isImageFile(item.imagePath)) {
                            val size = "图片"
                            // This is a picture
                            holder.setImageBitmap(
                                R.id.marker_image,
                                BitmapUtil.getScaledBitmap(item.imagePath, 360, 640)
                            )
                            holder.setText(
                                R.id.marker_imageSize,
                                "$size | ${item.imageSize} | $date"
                            )
                            // From API 28 the image opens in the gallery previewer with its
                            // on-screen bounds; earlier versions show it in a dialog loaded
                            // through Glide.
                            holder.setViewClickListener(R.id.marker_image) { view ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    val assestPathList = arrayListOf<ThumbViewInfo>()
                                    assestPathList.add(ThumbViewInfo(item.imagePath))
                                    // Fills the bounds of the one-item list. With a single entry,
                                    // the loop in computeBoundsBackward only runs when the first
                                    // visible position is 0; otherwise the entry keeps no bounds.
                                    computeBoundsBackward(
                                        (assestRecycler.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition(),
                                        assestPathList
                                    )
                                    GPreviewBuilder.from(requireActivity())
                                        .to(GPreviewActivity::class.java).setData(assestPathList)
                                        .setCurrentIndex(0)
                                        .setSingleFling(true)
                                        .setType(GPreviewBuilder.IndicatorType.Dot)
                                        .start()
                                } else {
                                    val root = View.inflate(
                                        requireContext(),
                                        R.layout.dialog_imageview, null
                                    )
                                    PopupDialog.Builder(requireContext())
                                        .setContentView(root)
                                        .setCanceledOnTouchOutside(true)
                                        .setCancelable(true)
                                        .setWidthRatio(0.75f)
                                        .setGravity(Gravity.CENTER)
                                        .create().show()
                                    Glide.with(context!!)
                                        .load(item.imagePath)
                                        .thumbnail(0.2f)
                                        .into(root.findViewById<ImageView>(R.id.imageview))
                                }
                            }
                        } else if (FileTypeUtil.isVideoFile(item.imagePath)) {
                            val size = "视频"
                            // This is a video
                            val media = MediaMetadataRetriever()
                            media.setDataSource(item.imagePath)
                            val frameAtTime = media.frameAtTime
                            holder.setImageBitmap(R.id.marker_image, frameAtTime)
                            holder.setText(
                                R.id.marker_imageSize,
                                "$size | ${item.imageSize} | $date"
                            )
                            holder.setViewClickListener(R.id.marker_image) { view ->
                                GPVideoPlayerActivity.startActivity(requireActivity(), item.imagePath)
                            }
                        } else if (FileTypeUtil.isAudioFile(item.imagePath)) {
                            var size = "音频"
                            // This is a music
                            holder.setImageRes(R.id.marker_image, R.drawable.music)
                            holder.setViewClickListener(R.id.marker_image) { view ->
                            }
                            holder.setText(
                                R.id.marker_imageSize,
                                "$size | ${item.imageSize} | $date"
                            )
                        } else {
                            val size = "其他"
                            holder.setText(
                                R.id.marker_imageSize,
                                "$size | ${item.imageSize} | $date"
                            )
                        }
                    }
                } catch (e1: Exception) {
                    holder.setText(R.id.marker_imageSize, "")
                    holder.setImageRes(R.id.marker_image, R.drawable.wenjian)
                }
                val imageName: String = item.imageName!!
                val length: Int = imageName.length
                // Names longer than 14 characters have the slice from index 10 up to 4 characters
                // before the end replaced by "***". For example, "abcdefghijklmnop" (16
                // characters) has "kl" replaced, giving "abcdefghij***mnop". replace changes every
                // occurrence of that slice in the name.
                if (length > 14) {
                    val n = imageName.substring(10, length - 4)
                    val str = imageName.replace(n, "***")
                    holder.setText(R.id.marker_imageName, str)
                } else {
                    holder.setText(R.id.marker_imageName, item.imageName)
                }
                // After confirmation, deletes the file on disk as well as the entry, then
                // refreshes the whole list.
                holder.setViewClickListener(R.id.delete_item) { v ->
                    MessageDialog(requireContext())
                        .setTitleText("温馨提示")
                        .setMessage("是否删除当前附件")
                        .setOkButton(resources.getString(R.string.ok)) { dialog, which ->
                            val path = assestList[position].imagePath!!
                            // The file is deleted immediately, not when the polygon is saved, so
                            // cancelling the edit does not bring it back.
                            deleteAssestFile(path)
                            assestList.removeAt(position)
                            notifyDataSetChanged()
                            dialog.dismiss()
                        }.setCancelButton(resources.getString(R.string.cancel)) { dialog, _ ->
                            dialog.dismiss()
                        }.show()
                }
            }

            override fun getItemLayoutRes(viewType: Int): Int {
                return R.layout.feature_info_assest_item
            }
        }
        assestRecycler.adapter = assestAdapter
        assestRecycler.layoutManager = LinearLayoutManager(context)
        // Decides for both photo buttons whether the watermark camera or the system camera app is
        // used.
        val refresh = MapConfigManager.getConfig().isCover_camera
        cameraButton.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.GonEditTakePhoto)
            checkCameraPermission(refresh, false, compressImg = false)
        }
        compressCameraButton.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.GonEditCompressPhoto)
            // The login service is looked up through ARouter; a missing service counts as status
            // 0, which only shows the membership toast.
            val loginService =
                ARouter.getInstance().build("/login/loginservice").navigation() as LoginService?
            val code = loginService?.getVipStatus(requireActivity()) ?: 0
            if (code != 0) {
                checkCameraPermission(refresh, false, compressImg = true)
            } else {
                Toast.makeText(requireContext(), "开通会员，享受照片压缩权益", Toast.LENGTH_LONG).show()
            }
        }
        selectButton.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.GonEditAddPhoto)
            // The third argument, 3, is the same code handled by the requestCode 3 branch of
            // onActivityResult, which reads the picked paths.
            FilePickerConfig.openFilePicker(
                requireActivity(),
                true,
                "附件选择",
                3,
                arrayOf("jpg", "JPG", "JPEG", "jpeg", "png", "PNG", "doc", "DOC", "arm", "ARM"),
                true,
                5
            )
        }
        videoButton.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.GonEditRecordVideo)
            // Set before the permission flow so onCameraStartSuccess opens video capture; this
            // button always uses the system app.
            is_shexiangji = true
            if (!XXPermissions.isGranted(requireActivity(), Manifest.permission.CAMERA)) {
                val root = View.inflate(requireContext(), R.layout.dialog_apply_for_right, null)
                val mDialog = PopupDialog.Builder(requireContext())
                    .setContentView(root)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setWidthRatio(0.75f)
                    .setGravity(Gravity.CENTER)
                    .create()
                mDialog.show()
                val tvMsg = root.findViewById<TextView>(R.id.dialog_adv_center_message)
                tvMsg.text = "使用摄像机功能，需要您同意相机及存储权限。"
                root.findViewById<TextView>(R.id.dialog_dis).setOnClickListener {
                    mDialog.dismiss()
                }
                root.findViewById<TextView>(R.id.dialog_sure).setOnClickListener {
                    mDialog.dismiss()
                    CameraHelper(context, activity, 102, this).requestCameraPermission()
                }
            } else {
                CameraHelper(context, activity, 102, this)
                    .requestCameraPermission()
            }
        }
        // Initial listener: every touch logs an event and starts the microphone permission flow.
        // Once MicroPhoneHelper reports success, bindRecordTouch replaces this listener.
        recordButton.setOnTouchListener { _, event ->
            LogHelper.addLog(requireContext(), LogEvent.GonEditRecordAudio)
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                // Kept so bindRecordTouch can pass the press on once recording is allowed.
                firstEvent = event
            }
            if (!XXPermissions.isGranted(requireActivity(), Manifest.permission.RECORD_AUDIO)) {
                val root = View.inflate(requireContext(), R.layout.dialog_apply_for_right, null)
                val mDialog = PopupDialog.Builder(requireContext())
                    .setContentView(root)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setWidthRatio(0.75f)
                    .setGravity(Gravity.CENTER)
                    .create()
                mDialog.show()
                val tvMsg = root.findViewById<TextView>(R.id.dialog_adv_center_message)
                tvMsg.text = "使用录音功能，需要您同意相机及存储权限。"
                root.findViewById<TextView>(R.id.dialog_dis).setOnClickListener {
                    mDialog.dismiss()
                }
                root.findViewById<TextView>(R.id.dialog_sure).setOnClickListener {
                    mDialog.dismiss()
                    MicroPhoneHelper(
                        context,
                        activity,
                        103,
                        this
                    ).startMicroPhone()
                }
            } else {
                MicroPhoneHelper(
                    context,
                    activity,
                    103,
                    this
                ).startMicroPhone()
            }
            false
        }
        // If the popup is closed while recording, for example by dismissing it outside the button,
        // recording stops as well.
        micPopup!!.setOnDismissListener {
            if (isAudioRecording) {
                audioRecord!!.stop()
            }
            isAudioRecording = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Finds every view before setupViews, because the lateinit view fields are used there.
        val view = View.inflate(context, R.layout.fragment_polygon_info, null)
        polygonName = view.findViewById(R.id.polygon_info_name)
        polygonDescription = view.findViewById(R.id.polygon_info_desc)
        editFolderLayout = view.findViewById(R.id.polygon_edit_folder_w)
        folderTextView = view.findViewById(R.id.polygon_edit_folder)
        assestRecycler = view.findViewById(R.id.polygon_info_recycler)
        cameraButton = view.findViewById(R.id.polygon_info_xiangji)
        compressCameraButton = view.findViewById(R.id.polygon_info_compress_xiangji)
        selectButton = view.findViewById(R.id.polygon_info_select)
        videoButton = view.findViewById(R.id.polygon_info_shexiangji)
        recordButton = view.findViewById(R.id.polygon_info_luyin)
        lengthEdit = view.findViewById(R.id.polygon_info_length)
        areaEdit = view.findViewById(R.id.polygon_info_area)

        polygonName.setImageResource(resources.getDrawable(R.drawable.delete_nor2))
        polygonName.setImageClickListener {
            polygonName.setText("")
        }
        // Must run before EventBus registration and before the edit texts are filled, since a
        // sticky event writes to polygonBean and the name view.
        setupViews()
        // Registering delivers a pending sticky postStandBookBean at once, and onGetStandBook
        // writes to polygonBean, which setupViews sets.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        /** 面积和长度赋值 */
        areaEdit.setText(areaInfo)
        // Shows whatever setLengthArea stored before the view was created; empty strings
        // otherwise.
        lengthEdit.setText(lengthInfo)
        return view
    }

    /**
     * Runs only on the CameraHelper path, so the system capture app is used here.
     */
    override fun onCameraStartSuccess() {
        openCaptureApp(is_shexiangji)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 expects a gallery URI, which is resolved to a file path through the DATA
        // column.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val photoUri = data.data
            val search = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = requireActivity().contentResolver.query(photoUri!!, search, null, null, null)
            cursor!!.moveToFirst()
            val imagePath = cursor.getString(cursor.getColumnIndex(search[0]))
            val file = File(imagePath)
            val path = "${File(DataBasesTools.getCurrentDbPath()).parentFile!!.path}/附件/${file.name}"
            // Copies the picked file into the attachment folder, but the handler below receives
            // the path of the source file.
            FileUtil2.copyRecursively(file, File(path))

            val msg = Message()
            msg.what = 1
            msg.obj = imagePath
            mHandler.sendMessage(msg)
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // After the system camera writes photoUrl, a media-scan broadcast is sent, then the
            // handler adds or compresses the file. Any exception skips both steps without notice.
            try {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.data =
                        FileUtil2.getImageContentUri(context, File(photoUrl))
                } else {
                    intent.data = Uri.fromFile(File(photoUrl))
                }
                requireContext().sendBroadcast(intent)
                mHandler.sendEmptyMessage(2)
            } catch (e: Exception) {
            }
        } else if (requestCode == 3 && data != null) {
            // Adds each path returned by the file picker with size and name; a missing extra list
            // throws through the non-null assertion.
            val list =
                data.getStringArrayListExtra(FilePickerConfig.resultExtraName)
            for (item in list!!) {
                this@PolygonInfoFragment.addAssestFromPath(item)
            }
        }
    }

    /**
     * Sticky, so a template posted before this fragment registered is still delivered on
     * registration. It replaces the name and description, updates the views, and re-posts the
     * template as a sticky postCustomStandBook for other subscribers.
     */
    @Subscribe(sticky = true)
    fun onGetStandBook(moduleEvent: postStandBookBean) {
        val postStandBookBean = moduleEvent.standBookBean
        val description = postStandBookBean.desc
        val name = postStandBookBean.name
        polygonBean.name = name
        polygonBean.description = description
        polygonName.setText(polygonBean.name)
        polygonName.setSelection(polygonBean.name.length)
        polygonDescription.setText(polygonBean.description)
        // 标签模板发送广播通知
        EventBus.getDefault().postSticky(postCustomStandBook(postStandBookBean))
        // Removes the consumed sticky event so it is not applied again when a fragment registers
        // later.
        EventBus.getDefault().removeStickyEvent(moduleEvent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters in onDestroy, not onDestroyView, so events can still arrive between those
        // two callbacks.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * For each position from the given one up to the size of the list, stores the global visible
     * rectangle of the matching row's image. A row without a laid-out view gets an empty Rect.
     */
    fun computeBoundsBackward(firstCompletelyVisiblePos: Int, assestPathList: ArrayList<ThumbViewInfo>) {
        for (position in firstCompletelyVisiblePos until assestPathList.size) {
            val itemView =
                (assestRecycler.layoutManager as LinearLayoutManager).findViewByPosition(position)
            val bounds = Rect()
            if (itemView != null) {
                itemView.findViewById<ImageView>(R.id.marker_image).getGlobalVisibleRect(bounds)
            }
            assestPathList[position].setBounds(bounds)
        }
    }

    /**
     * 要显示的面积信息
     */
    @SuppressLint("SetTextI18n")
    fun setLengthArea(
        lengthInfo: String,
        areaInfo: String
    ) {
        // Only stores the strings; they reach the edit texts in onCreateView, so this should be
        // called before the view is created.
        this.lengthInfo = lengthInfo
        this.areaInfo = areaInfo
    }

    /**
     * 将当前编辑的信息写回多边形并回调
     */
    fun sendCurrentData(callback: PolygonInfoCallBack) {
        // An empty name only shows a toast; the bean is still updated and the callback still runs.
        if (!hasPolygonName()) {
            ToastUtils.showDelayedToast(requireActivity(), "检查名称是否为空", 2000)
        }
        polygonBean.name = polygonName.text.toString()
        polygonBean.description = polygonDescription.text.toString()
        var assestRecords = ""
        // Joins every attachment path with a trailing ';', e.g. two files give "a.jpg;b.jpg;",
        // which is the format setupViews splits on.
        assestList.forEach { assestRecords += "${it.imagePath};" }
        polygonBean.assest_path = assestRecords
        callback.getInfopolygon(polygonBean)
    }

    /**
     * Receives the updated PolygonBean from sendCurrentData; this fragment does not save it
     * itself.
     */
    interface PolygonInfoCallBack {
        fun getInfopolygon(polygon: PolygonBean)
    }

}
