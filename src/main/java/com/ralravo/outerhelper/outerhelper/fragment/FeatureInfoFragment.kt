/*
 * Edits one map marker: its name, description, folder, icon and altitude, plus the files attached
 * to it, which are listed in a RecyclerView. initData takes the MarkerBean from the "markBean"
 * argument, fills the form and rebuilds assestList from the semicolon-separated assest_path. It
 * also wires the photo, video, audio and file-picker buttons. Permission prompts go through
 * CameraHelper and MicroPhoneHelper, whose success callbacks start the capture. Most results reach
 * addAssest; the watermark camera and the compression helper receive assestList and mAdapter
 * directly. sendCurrentData writes the form back into markerBean and hands it to a callback, and
 * EventBus events can replace the altitude, name or description.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.SingleSelectorItem
import com.ralravo.outerhelper.outerhelper.beans.ThumbViewInfo
import com.ralravo.outerhelper.outerhelper.beans.postCustomStandBook
import com.ralravo.outerhelper.outerhelper.beans.postStandBookBean
import com.ralravo.outerhelper.outerhelper.databases.DbDirHelper
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.databases.UmengAnalyticsHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.enums.UmengAnalytics
import com.ralravo.outerhelper.outerhelper.events.FeatureAltChangeEvent
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.outerhelper.utils.HgtUtils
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
import com.ralravo.project.tx_common_util.density.DensityUtil
import com.ralravo.project.tx_common_util.filetype.FileTypeUtil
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
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements both helper listener interfaces so that a CameraHelper or MicroPhoneHelper built with
 * this fragment can call back once permission is granted, which is when the capture actually
 * starts.
 */
class FeatureInfoFragment : Fragment(),
    CameraHelper.CameraStartListener,
    MicroPhoneHelper.MicroPhoneStartListener {

    private val TAG = "feature_info"
    /**
     * Holds the icon-picker dialog so that the grid's click handler in getIconList can dismiss it
     * after an icon is chosen.
     */
    private var dialog: AlertDialog? = null
    /**
     * Created in initAudio. It stays null if that setup throws, which is why every start, stop and
     * setFilePath call checks it first; recording then does nothing.
     */
    private var audioCapture: AudioCapture? = null
    private lateinit var db: DataBasesTools
    /**
     * Assigned in initData from the fragment arguments. Nearly every method reads it, so nothing
     * touching it may run before initData; the name watcher checks isInitialized before using it.
     */
    internal lateinit var markerBean: MarkerBean
    private lateinit var dirList: ArrayList<DirIndexBean>
    /**
     * Names shown in the folder selector, built from dirList. The "create folder" header appends
     * to it, so a new folder appears the next time the selector opens.
     */
    private lateinit var dirNameList: ArrayList<SingleSelectorItem>
    private var featureInfoCallBack: FeatureInfoCallBack? = null
    private var featureName: ImageEdittext? = null
    private var featureDescription: AppCompatEditText? = null
    /**
     * Read by onCameraStartSuccess to choose between the video and the still-image capture intent
     * in goToCamera; the video button sets it to true and startCamera sets it from its argument.
     */
    var is_shexiangji = false
    internal var feature_edit_alt: AppCompatEditText? = null
    private var feature_edit_folder_w: RelativeLayout? = null
    /**
     * Set by startCamera and read when a camera result arrives in mHandler. It is reset after
     * compressing so that a later plain photo is not compressed.
     */
    var isCompress: Boolean = false
    private var dirInfo: DirInfoBean? = null
    private var feature_edit_folder: TextView? = null
    private var btn_get_alt: AppCompatTextView? = null
    private var feature_info_xiangji: ImageView? = null
    private var feature_info_compress_xiangji: ImageView? = null
    private var feature_info_select: TextView? = null
    private var feature_info_shexiangji: ImageView? = null
    private var feature_info_luyin: ImageView? = null
    private var feature_info_setting: ImageView? = null
    /**
     * The ACTION_DOWN event kept by the first touch listener on the record button. startRecord
     * replays it after microphone permission succeeds and then clears it.
     */
    private var firstEvent: MotionEvent? = null
    private var feature_edit_icon: ImageView? = null
    private var mPopView: View? = null
    private var feature_info_recycler: RecyclerView? = null
    /**
     * Backing list of mAdapter. Its order is the order in which sendCurrentData writes paths back
     * into assest_path, and row positions in the adapter index straight into it.
     */
    private lateinit var assestList: ArrayList<FeatureAssestBean>
    private lateinit var mAdapter: BaseListAdapter<FeatureAssestBean>
    /**
     * True while a press-and-hold recording is running; checked so that a second ACTION_DOWN or
     * MOVE does not pick a new file path mid-recording, and by stopRecordingOnDismiss.
     */
    private var isAudioRecoding = false
    /**
     * Target file of the last camera launch, set by goToCamera before startActivityForResult and
     * read again when the result comes back in onActivityResult and mHandler.
     */
    private lateinit var photoUrl: String
    private var cover_camera = false
    /**
     * Popup shown while recording, holding the level icon and timer text updated by
     * audioCaptureListener; its dismiss listener is set at the end of initData.
     */
    private var mPop: PopupWindowHelper? = null
    private var mPopupWindow: PopupWindow? = null
    private var mRecycler: RecyclerView? = null
    /**
     * The .png keys from the icon map in the map's iteration order; a click position in the icon
     * grid is an index into this list.
     */
    private var myIconList: ArrayList<String>? = null
    private var myAdapter: BaseListAdapter<String>? = null
    private var mImageView: ImageView? = null
    private var mTextView: TextView? = null
    private var audioPath = ""
    /**
     * Icon path of the folder named by markerBean.parentDir, found in initData. setIcon falls back
     * to it when the marker's own icon file is missing.
     */
    private var parentIconPath = ""
    private var voiceUrl: String? = null
    /**
     * These three flags and isRecord decide which capture buttons are visible. They are loaded
     * from MapConfigManager in initData and changed by the settings popup, which also saves them.
     */
    private var isOriginal = true
    private var isVideo = true
    private var isCompressor = true
    /**
     * At most one player is kept. It is released before a new clip starts, when a clip completes
     * and in onDestroy, so earlier players never keep running after being replaced.
     */
    private var audioPlayer: MediaPlayer? = null
    private var audioCaptureListener: AudioCapture.AudioCaptureListener =
        object : AudioCapture.AudioCaptureListener {
            // Called during capture: the volume becomes the microphone drawable's level and the
            // elapsed time is shown as minutes and seconds.
            override fun onCaptureListener(time: Long, volume: Int) {
                mImageView!!.drawable.level = volume
                mTextView!!.text = DateTimeUtils.formatMinutesSeconds(time)
            }

            // Called when capture ends: the popup closes and the timer resets. A real recording is
            // listed, a tiny one is discarded, and a null path is ignored.
            override fun onCaptureStop(path: String?, shortTime: Long) {
                mPop!!.dismissPopup()
                mTextView!!.text = DateTimeUtils.formatMinutesSeconds(0)
                if (path != null && "" != path) {
                    val file = File(path)
                    // Files of 1000 bytes or less count as too short. For example an 800-byte file
                    // is deleted with a toast by invaildAudio, while a 5000-byte file is listed.
                    if (file.exists() && file.length() > 1000) {
                        var bSame = false
                        // addAssest stores names without their extension, so this loop keeps a
                        // recording from being listed twice if the stop callback reports the same
                        // file again.
                        for (i in assestList) {
                            if (i.imageName == file.nameWithoutExtension) {
                                bSame = true
                                break
                            }
                        }
                        if (!bSame) {
                            addAssest(path)
                        }
                    } else {
                        invaildAudio(file)
                    }
                } else if (path != null) {
                    val file = File(path)
                    invaildAudio(file)
                }
            }
        }

    /**
     * Lists a file as an attachment and refreshes the whole list. The media scan runs in a
     * coroutine so it does not block the caller.
     */
    private fun addAssest(path: String) {
        GlobalScope.launch {
            context?.let { MediaScannerConnection.scanFile(it, arrayOf(path), null, null) }
        }
        val assest = FeatureAssestBean()
        val p = File(path)
        assest.imageName = p.nameWithoutExtension
        // Sizes use decimal units and integer division. For example 2,500,000 bytes gives "2M",
        // 450,000 gives "450K" and 999,999 gives "999K".
        if (p.length() / 1000000 >= 1) {
            assest.imageSize = "${p.length() / 1000000}M"
        } else {
            assest.imageSize = "${p.length() / 1000}K"
        }
        assest.imagePath = path
        assestList.add(assest)
        mAdapter.notifyDataSetChanged()
    }


    /**
     * True when the name field holds at least one character; a name made only of spaces still
     * counts as non-empty.
     */
    private fun checkEmpty(): Boolean {
        return featureName?.text.toString().length > 0
    }

    /**
     * Copies a picked file into the 附件 folder beside the current database and lists the copy. An
     * IOException from the copy propagates to the caller, onActivityResult.
     */
    @Throws(IOException::class)
    private fun copyImg(path: String) {
        val file = File(path)
        // For a file /sdcard/a.jpg and a database at /data/x/map.db this gives /data/x/附件/a.jpg. A
        // file already at that path is not copied onto itself.
        val s = File(DataBasesTools.getCurrentDbPath()).parentFile.path + "/附件/" + file.name
        if (path != s) {
            FileUtil2.copyFile(file, File(s))
        }
        addAssest(s)
    }

    /**
     * Removes the file from disk; a path that no longer exists is ignored. The delete confirmation
     * calls this before removing the row.
     */
    private fun deleteAccess(path: String) {
        val file = File(path)
        if (file.exists()) file.delete()
    }

    /**
     * 获取当前点位的海拔信息
     *
     * @param isClick
     */
    private fun getAltFile(isClick: Boolean) {
        // With isClick false this returns at once, so only the button calls do any work. The
        // lookup runs on Dispatchers.Default behind a wait dialog and ends with AltitudeFetchTask
        // on the main thread.
        if (isClick) {
            val dialog = HgtUtils.createWaitDialog(
                requireActivity(),
                "正在获取海拔信息，当前经纬度首次获取会过于缓慢，请耐心等待...."
            )
            dialog.show()
            GlobalScope.launch(Dispatchers.Default) {
                if (activity == null) return@launch

                // lonlat must be "lon,lat". For example "116.39,39.91" gives lon 116.39 and lat
                // 39.91; without a comma the index 1 access throws, and non-numbers throw
                // NumberFormatException.
                val lon = markerBean.lonlat.split(",")[0].toDouble()
                val lat = markerBean.lonlat.split(",")[1].toDouble()
                // The login service is looked up by route. If it is missing the VIP status falls
                // back to 0, and only a status of 1 asks for the VIP altitude lookup.
                val loginService = ARouter.getInstance().build("/login/loginservice").navigation() as LoginService?
                ensureActive()
                val vip = loginService?.getVipStatus(requireActivity()) ?: 0
                val alt = HgtUtils.getHgtAltitudeByVip(lon, lat, requireActivity(), vip == 1)
                ensureActive()

                withContext(Dispatchers.Main) {
                    AltitudeFetchTask(true, dialog, alt, this@FeatureInfoFragment, lat, lon).run()
                }
            }
        }
    }

    /**
     * Builds the 300 by 300 dp, four-column icon grid. If the icon directory does not exist the
     * list stays empty; a null icon map throws, and the click handler in onCreateView catches it.
     */
    private fun getIconList(): View {
        val view = View.inflate(context, R.layout.marker_icon_recycler, null)
        mRecycler = view.findViewById(R.id.marker_icon_recycler)
        val lp = mRecycler!!.layoutParams
        lp.width = DensityUtil.dpToPx(requireContext(), 300f)
        lp.height = DensityUtil.dpToPx(requireContext(), 300f)
        mRecycler!!.layoutParams = lp
        myIconList = ArrayList()
        if (File(DataBasesTools.getIconDirPath()).exists()) {
            for ((key, _) in DataBasesTools.getIconMap()!!) {
                if (key.endsWith(".png")) myIconList!!.add(key)
            }
        }
        myAdapter = object : BaseListAdapter<String>(
            context,
            myIconList
        ) {
            override fun getItemLayoutRes(viewType: Int): Int {
                return R.layout.marker_icon_item
            }

            override fun bindItem(
                holder: BaseViewHolder,
                position: Int,
                item: String
            ) {
                holder.setImageDrawable(
                    R.id.marker_icon_item,
                    DataBasesTools.getIconMap()!![item]!!
                )
            }
        }
        mRecycler!!.adapter = myAdapter
        // Choosing an icon logs the action, updates the preview and markerBean.iconPath, and
        // passes the bean to the host activity, which must implement
        // FeatureStyleFragment.FeatureStyleCallBack or this cast fails.
        myAdapter!!.setOnItemClickListener { _, position ->
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerIcon)
            LogHelper.addLog(requireContext(), LogEvent.MarkerEditIcon)
            val iconPath = myIconList!![position]
            feature_edit_icon?.setImageDrawable(
                DataBasesTools.getIconMap()!![iconPath]
            )
            markerBean.iconPath = iconPath
            (activity as FeatureStyleFragment.FeatureStyleCallBack?)!!.getStyleMarkerIcon(
                markerBean
            )
            dialog?.dismiss()
        }
        mRecycler!!.layoutManager = GridLayoutManager(context, 4)
        return view
    }

    /**
     * Launches the system camera for a photo or a video that is written directly into the 附件
     * folder; the result comes back to onActivityResult under CAMERA_RESULT.
     */
    private fun goToCamera(isVideo: Boolean) {
        val name = CompressUtil
            .getPhotoName(activity)
        val intent = if (isVideo) Intent(MediaStore.ACTION_VIDEO_CAPTURE) else Intent(
            MediaStore.ACTION_IMAGE_CAPTURE
        )
        val parentPath = File(DataBasesTools.getCurrentDbPath())
            .parentFile.path
        val fileDir = File("$parentPath/附件")
        // The folder must exist before the empty target file is created, because the camera app
        // writes into that file rather than returning data in the intent.
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        photoUrl = (File(DataBasesTools.getCurrentDbPath())
            .parentFile.path
                + "/附件/" + name
                + if (isVideo) ".mp4" else ".jpg" )
        val file = File(photoUrl)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(
                requireContext(),
                "com.ralravo.outerhelper.outerhelper.provider",
                file
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        }
        startActivityForResult(intent, CAMERA_RESULT)
    }

    /**
     * Turns the record button into press-and-hold: DOWN starts recording into a new file, UP stops
     * it and closes the popup. Replacing the listener set in initData means the permission check
     * runs only until permission first succeeds.
     */
    private fun startRecord(isTouchEven: Boolean) {
        feature_info_luyin?.setOnClickListener(null)
        feature_info_luyin?.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Returning false lets the view's own touch handling still run after each event.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isAudioRecoding) {
                            initAudioPath()
                        }
                        mPop!!.showAtLocation(feature_info_luyin, Gravity.CENTER, 0, 0)
                        isAudioRecoding = true
                        if (audioCapture != null) {
                            audioCapture!!.start()
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (mPop != null) {
                            mPop!!.dismissPopup()
                        }
                        isAudioRecoding = false
                        if (audioCapture != null) {
                            audioCapture!!.stop()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // 父布局不要拦截触摸事件
                        feature_info_luyin?.parent?.requestDisallowInterceptTouchEvent(true)
                        // When started from a touch, a MOVE after permission is granted also
                        // starts recording, so the press that triggered the permission check can
                        // still produce a recording.
                        if (isTouchEven) {
                            if (!isAudioRecoding) {
                                initAudioPath()
                                mPop!!.showAtLocation(feature_info_luyin, Gravity.CENTER, 0, 0)
                                isAudioRecoding = true
                                if (audioCapture != null) {
                                    audioCapture!!.start()
                                }
                            }
                        }
                    }
                }
                return false
            }
        })
        if (isTouchEven) {
            // Passes the saved down event to the button's onTouchEvent and then clears it so it is
            // not used again.
            feature_info_luyin?.onTouchEvent(firstEvent)
            firstEvent = null
        }
    }

    /**
     * Sets up the encoder and the capture object. Any exception is only printed, which leaves
     * audioCapture null and makes the record button do nothing.
     */
    private fun initAudio() {
        try {
            LameEncode.init(44100, 2, 44100, 7)
            audioCapture = AudioCapture(requireActivity())
            audioCapture!!.setCaptureListener(audioCaptureListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initAudioPath() {
        val parentPath = File(DataBasesTools.getCurrentDbPath())
            .parentFile.path
        // Each recording gets its own .mp3 file named by a compact timestamp in the 附件 folder;
        // this runs on the press before capture starts.
        val path = parentPath + "/附件/" + DateTimeUtils.getCompactTimestamp() + ".mp3"
        audioPath = path
        if (audioCapture != null) {
            audioCapture!!.setFilePath(path)
        }
    }

    /**
     * Implemented by the host activity: getInfoMarkerName receives the bean after each name edit,
     * getInfoMarker receives the full bean from sendCurrentData.
     */
    interface FeatureInfoCallBack {
        /**
         * 名称输入变化时回调
         *
         * @param marker marker实体
         */
        fun getInfoMarkerName(marker: MarkerBean)
        fun getInfoMarker(marker: MarkerBean)
    }

    private fun clearFeatureName() {
        featureName?.setText("")
    }

    /**
     * Must run after the views are bound in onCreateView. The order matters: markerBean and
     * dirNameList must exist before setMarkerInfo, and assestList must be filled before the
     * adapter wraps it. A missing "markBean" argument throws.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initData() {
        val view = View.inflate(activity, R.layout.layout_microphone, null)
        mPop = PopupWindowHelper(activity, view)
        mImageView = view.findViewById(R.id.iv_recording_icon)
        mTextView = view.findViewById(R.id.tv_recording_time)
        initAudio()


        db = DataBasesTools.getDataBase(requireContext())
        markerBean = requireArguments()
            .getSerializable("markBean") as MarkerBean
        dirList = db.queryDirIndexByType(FeatureType.Marker)
        dirNameList = ArrayList()
        if (dirList.isNotEmpty()) {
            for (i in dirList) {
                dirNameList.add(SingleSelectorItem(i.name))
            }
        }
        val parentDir = markerBean.parentDir
        // If several folders share the marker's folder name, the last match decides
        // parentIconPath.
        for (dirBean in db.queryDirInfoByType(FeatureType.Marker)) {
            if (dirBean.name == parentDir) {
                parentIconPath = dirBean.iconPath
            }
        }
        setMarkerInfo()
        assestList = ArrayList()
        // sendCurrentData ends the string with ";", so "a.jpg;b.mp3;" splits into "a.jpg", "b.mp3"
        // and an empty last entry, which showImage skips.
        val strs = markerBean.assest_path.split(";").toTypedArray()
        strs.forEach {
            showImage(it, true)
        }
        mAdapter = object : BaseListAdapter<FeatureAssestBean>(context, assestList) {

            override fun getItemLayoutRes(position: Int): Int {
                return R.layout.feature_info_assest_item
            }

            override fun bindItem(
                holder: BaseViewHolder,
                position: Int,
                item: FeatureAssestBean
            ) {
                // Each row shows a caption of "type | size | modified time", a thumbnail or icon
                // chosen by file type, and a click action. Any exception while building it blanks
                // the caption.
                var assetsSize = ""
                val retriever: MediaMetadataRetriever
                try {
                    if (item.imagePath != "") {
                        val p = File(item.imagePath)
                        // lastModified returns 0 for a missing file, so such a row shows the epoch
                        // time instead of throwing.
                        val time = SimpleDateFormat("yyyy.MM.dd HH:mm").format(Date(p.lastModified()))
                        when {
                            item.imagePath.run { FileTypeUtil.isImageFile(this) } -> {
                                assetsSize = "图片"
                                // Glide first loads a thumbnail at a fifth of full size, so long
                                // lists scroll without decoding full images up front.
                                Glide.with(this@FeatureInfoFragment.context!!).load(item.imagePath)
                                    .thumbnail(0.2f)
                                    .into(holder.findView(R.id.marker_image) as ImageView)
                                holder.setViewClickListener(R.id.marker_image) {
                                    // On Android 9 and later the image opens in the full-screen
                                    // previewer, with the thumbnail's screen bounds for the
                                    // transition; earlier versions show it in a dialog at three
                                    // quarters of the screen width.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        val thumbViewInfoList: ArrayList<ThumbViewInfo> = ArrayList<ThumbViewInfo>()
                                        thumbViewInfoList.add(ThumbViewInfo(item.imagePath))
                                        // The preview list has one entry, so this records the
                                        // bounds of this row's thumbnail only.
                                        computeBoundsBackward(position, thumbViewInfoList)
                                        GPreviewBuilder.from(activity!!)
                                            .to(GPreviewActivity::class.java)
                                            .setData(thumbViewInfoList)
                                            .setCurrentIndex(0)
                                            .setSingleFling(true)
                                            .setType(GPreviewBuilder.IndicatorType.Dot)
                                            .start()
                                    } else {
                                        val dialogContentView: View = View.inflate(
                                            requireContext(),
                                            R.layout.dialog_imageview,
                                            null
                                        )
                                        PopupDialog.Builder(requireContext())
                                            .setContentView(dialogContentView)
                                            .setCanceledOnTouchOutside(true)
                                            .setCancelable(true)
                                            .setWidthRatio(0.75f)
                                            .setGravity(Gravity.CENTER)
                                            .create()
                                            .show()
                                        val imageView: ImageView =
                                            dialogContentView.findViewById(R.id.imageview)
                                        Glide.with(this@FeatureInfoFragment.context!!).load(item.imagePath)
                                            .thumbnail(0.2f)
                                            .into(imageView)
                                    }
                                }
                            }
                            item.imagePath.run { FileTypeUtil.isVideoFile(this) } -> {
                                assetsSize = "视频"
                                // The first frame is used as the thumbnail; the retriever is
                                // released in finally even when setDataSource fails.
                                retriever = MediaMetadataRetriever()
                                try {
                                    retriever.setDataSource(item.imagePath)
                                    holder.setImageBitmap(
                                        R.id.marker_image,
                                        retriever.frameAtTime
                                    )
                                } finally {
                                    retriever.release()
                                }
                                holder.setViewClickListener(R.id.marker_image) {
                                    GPVideoPlayerActivity.startActivity(activity!!, item.imagePath)
                                }
                            }
                            item.imagePath.run { FileTypeUtil.isAudioFile(this) } -> {
                                assetsSize = "音频"
                                holder.setImageRes(R.id.marker_image, R.drawable.music)
                                holder.setViewClickListener(R.id.marker_image) {
                                    // Releasing the previous player first means that tapping a
                                    // second clip stops the first instead of playing both.
                                    try {
                                        audioPlayer?.release()
                                        val mediaPlayer = MediaPlayer()
                                        audioPlayer = mediaPlayer
                                        mediaPlayer.setOnCompletionListener { mp ->
                                            mp.release()
                                            // Clears the field only if it still points at this
                                            // player, so a newer player started meanwhile is not
                                            // lost.
                                            if (audioPlayer === mp) audioPlayer = null
                                        }
                                        mediaPlayer.setDataSource(item.imagePath)
                                        // prepare is synchronous and runs on the click thread; an
                                        // IOException from a bad file is only printed.
                                        mediaPlayer.prepare()
                                        mediaPlayer.start()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            else -> {
                                assetsSize = "其他"
                                holder.setImageRes(R.id.marker_image, R.drawable.wenjian)
                            }
                        }
                        holder.setText(
                            R.id.marker_imageSize,
                            "$assetsSize | ${item.imageSize} | $time"
                        )
                    }
                } catch (e: Exception) {
                    holder.setText(R.id.marker_imageSize, "")
                }
                // Names longer than 14 characters are shortened for display only. For
                // "ABCDEFGHIJKLMNOP.jpg", characters 10 to 15 ("KLMNOP") become "***", giving
                // "ABCDEFGHIJ***.jpg".
                if (item.imageName!!.length > 14) {
                    val str = item.imageName!!.substring(10, item.imageName!!.length - 4)
                    holder.setText(
                        R.id.marker_imageName,
                        item.imageName!!.replace(str, "***")
                    )
                } else {
                    holder.setText(R.id.marker_imageName, item.imageName)
                }
                // Deleting removes the file from disk at once, before the row goes.
                // markerBean.assest_path still lists the file until sendCurrentData rewrites it.
                holder.setViewClickListener(R.id.delete_item) {
                    MessageDialog(this@FeatureInfoFragment.context)
                        .setTitleText("温馨提示")
                        .setMessage("是否删除当前附件")
                        .setOkButton(resources.getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                            val path = assestList[position].imagePath!!
                            deleteAccess(path)
                            assestList.removeAt(position)
                            // A full refresh rebinds every row, so the positions captured by each
                            // row's delete handler match the shortened list again.
                            notifyDataSetChanged()
                            dialog.dismiss()
                        }
                        .setCancelButton(resources.getString(R.string.cancel)) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                        .show()
                }
            }
        }
        feature_info_recycler!!.adapter = mAdapter
        feature_info_recycler!!.layoutManager = LinearLayoutManager(context)
        // The stored altitude string is shown with the cursor at its end.
        val altitude: String = markerBean.altitude
        feature_edit_alt?.setText(altitude)
        feature_edit_alt?.setSelection(altitude.length)

        isCompressor =
            MapConfigManager.getConfig().isPopupCompressor
        isOriginal = MapConfigManager.getConfig().isPopupOriginal
        isVideo = MapConfigManager.getConfig().isPopupVideo
        isWaterCamera = MapConfigManager.getConfig().isCover_camera
        isRecord = MapConfigManager.getConfig().isPopupRecord
        // The plain photo button takes the watermark or system camera according to the saved
        // watermark setting, without compression.
        feature_info_xiangji?.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.MarkerEditTakePhoto)
            UmengAnalyticsHelper.addActionToAnalytics(
                UmengAnalytics.AddCameraAssestImage
            )
            startCamera(isWaterCamera, false, false)
        }
        feature_info_compress_xiangji?.setOnClickListener {
            LogHelper.addLog(
                requireContext(),
                LogEvent.MarkerEditCompressPhoto
            )
            UmengAnalyticsHelper.addActionToAnalytics(
                UmengAnalytics.AddCameraCompressAssestImage
            )
            // Compressed photos are offered only when the login service reports a non-zero VIP
            // status; otherwise a toast explains the requirement and nothing starts.
            val loginService = ARouter.getInstance().build("/login/loginservice").navigation() as LoginService?
            var vip = 0
            if (loginService != null) {
                vip = loginService.getVipStatus(requireActivity())
            }
            if (vip != 0) {
                startCamera(isWaterCamera, false, true)
            } else {
                Toast.makeText(requireContext(), "开通会员，享受照片压缩权益", Toast.LENGTH_LONG).show()
            }
        }
        getAltFile(false)
        btn_get_alt?.setOnClickListener {
            getAltFile(true)
        }
        feature_info_select?.setOnClickListener {
            LogHelper.addLog(requireContext(), LogEvent.MarkerEditAddPhoto)
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddDicmAssestImage)
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerAssestLocal)
            // Picked files come back to onActivityResult under FILE_SELECT, where each one is
            // copied into the 附件 folder by copyImg.
            FilePickerConfig.openFilePicker(
                requireActivity(), true, "附件选择",
                FILE_SELECT,  arrayOf(
                    "jpg",
                    "JPG",
                    "JPEG",
                    "jpeg",
                    "png",
                    "PNG",
                    "doc",
                    "DOC",
                    "arm",
                    "ARM"
                ),
                true, 5
            )
        }
        // Sets is_shexiangji so that onCameraStartSuccess opens the video capture intent rather
        // than the photo one.
        feature_info_shexiangji?.setOnClickListener {
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerAssestVideo)
            LogHelper.addLog(requireContext(), LogEvent.MarkerEditRecordVideo)
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddCameraAssestVideo)
            is_shexiangji = true
            // Without the camera permission an explanation dialog comes first, and permission is
            // requested only after the user confirms. Otherwise the request is made at once. The
            // same pattern appears in startCamera and in the recording listener.
            if (!XXPermissions.isGranted(requireActivity(), Manifest.permission.CAMERA)
            ) {
                val dialogContentView: View = View.inflate(
                    requireContext(),
                    R.layout.dialog_apply_for_right,
                    null
                )
                val dialog: PopupDialog =
                    PopupDialog.Builder(requireContext())
                        .setContentView(dialogContentView)
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .setWidthRatio(0.75f)
                        .setGravity(Gravity.CENTER)
                        .create()
                dialog.show()
                val tv: TextView =
                    dialogContentView.findViewById(R.id.dialog_adv_center_message)
                tv.text = "使用摄像机功能，需要您同意相机及存储权限。"
                val dis: TextView = dialogContentView.findViewById(R.id.dialog_dis)
                dis.setOnClickListener { dialog.dismiss() }
                val sure: TextView = dialogContentView.findViewById(R.id.dialog_sure)
                sure.setOnClickListener {
                    dialog.dismiss()
                    CameraHelper(context, activity, 102, this).requestCameraPermission()
                }
            } else {
                CameraHelper(context, activity, 102, this).requestCameraPermission()
            }
        }
        feature_info_setting?.setOnClickListener {
            UmengAnalyticsHelper.addActionToAnalytics(
                UmengAnalytics.AddMarkerAssestSetting
            )
            showCameraSettingPopup()
        }
        // Until startRecord replaces it, this listener runs on every touch event, logging
        // analytics and checking the microphone permission each time. It returns false so the
        // button still handles the event itself.
        feature_info_luyin?.setOnTouchListener(View.OnTouchListener { v, event ->
            LogHelper.addLog(requireContext(), LogEvent.MarkerEditRecordAudio)
            UmengAnalyticsHelper
                .addActionToAnalytics(UmengAnalytics.AddVoiceAssest)
            UmengAnalyticsHelper
                .addActionToAnalytics(
                    UmengAnalytics.AddMarkerAssestMicrophone
                )
            // Only the DOWN event is kept, so startRecord can replay the start of the gesture once
            // permission succeeds.
            if (event.action == MotionEvent.ACTION_DOWN) {
                firstEvent = event
            }
            if (!XXPermissions.isGranted(requireActivity(), Manifest.permission.RECORD_AUDIO)) {
                val dialogContentView: View = View.inflate(
                    requireContext(),
                    R.layout.dialog_apply_for_right,
                    null
                )
                val dialog: PopupDialog =
                    PopupDialog.Builder(requireContext())
                        .setContentView(dialogContentView)
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .setWidthRatio(0.75f)
                        .setGravity(Gravity.CENTER)
                        .create()
                dialog.show()
                val tv: TextView =
                    dialogContentView.findViewById(R.id.dialog_adv_center_message)
                tv.text = "使用录音功能，需要您同意相机及存储权限。"
                val dis: TextView = dialogContentView.findViewById(R.id.dialog_dis)
                dis.setOnClickListener { dialog.dismiss() }
                val sure: TextView = dialogContentView.findViewById(R.id.dialog_sure)
                sure.setOnClickListener {
                    dialog.dismiss()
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
        })
        // Buttons turned off in the saved settings are removed from the layout, not just hidden,
        // so the remaining buttons close up.
        if (isCompressor) {
            feature_info_compress_xiangji?.visibility = View.VISIBLE
        } else {
            feature_info_compress_xiangji?.visibility = View.GONE
        }
        if (isOriginal) {
            feature_info_xiangji?.visibility = View.VISIBLE
        } else {
            feature_info_xiangji?.visibility = View.GONE
        }
        if (isVideo) {
            feature_info_shexiangji?.visibility = View.VISIBLE
        } else {
            feature_info_shexiangji?.visibility = View.GONE
        }
        if (isRecord) {
            feature_info_luyin?.visibility = View.VISIBLE
        } else {
            feature_info_luyin?.visibility = View.GONE
        }
        // The popup's dismiss listener stops an active recording when the popup goes away.
        mPop!!.setOnDismissListener { stopRecordingOnDismiss() }
    }

    /**
     * Picks the icon in this order: the marker's own icon file, then the folder's icon, then a
     * file of the same name in the icon directory, then the default icon.
     */
    private fun setIcon() {
        var drawable: Drawable?
        if (File(markerBean.iconPath).exists()) {
            drawable = DataBasesTools.getIconMap()!![markerBean.iconPath]
        } else if (File(parentIconPath).exists()) {
            drawable = DataBasesTools.getIconMap()!![parentIconPath]
        } else if (DataBasesTools.getIconMap()!!.containsKey("${DataBasesTools.getIconDirPath()}/${File(
                markerBean.iconPath
            ).name}")) {
            drawable =
                DataBasesTools.getIconMap()!!["${DataBasesTools.getIconDirPath()}/${File(markerBean.iconPath).name}"]
        } else {
            drawable = DataBasesTools.getIconMap()!![DataBasesTools.getDefaultIconPath()]
        }
        // A file that exists but has no key in the icon map yields a null drawable, which clears
        // the image.
        feature_edit_icon?.setImageDrawable(drawable)
    }

    /**
     * Stops capture only if a recording is active, then clears the flag, so closing the popup any
     * other way still ends the recording.
     */
    private fun stopRecordingOnDismiss() {
        if (isAudioRecoding) {
            if (audioCapture != null) {
                audioCapture!!.stop()
            }
        }
        isAudioRecoding = false
    }

    /**
     * Shows a popup of checkboxes above the settings button. Each checkbox toggles a capture
     * button, saves the choice to MapConfigManager and updates the matching field.
     */
    private fun showCameraSettingPopup() {
        val view: View =
            LayoutInflater.from(context).inflate(
                R.layout.popwindow_set_camera_state_layout,
                null,
                false
            )
        val mPopupWindow = PopupWindow(
            view, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        // A transparent background together with an outside-touchable, focusable window lets a tap
        // outside close the popup.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.isTouchable = true
        // The view is measured before it is shown because its size is needed to place it. For a
        // button at x=600 that is 80 wide and a popup 300 wide, x is 600+40-150=490, and y puts
        // the popup's bottom at the button's top.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupWidth: Int = view.measuredWidth
        val popupHeight: Int = view.measuredHeight
        val location = IntArray(2)
        feature_info_setting?.getLocationOnScreen(location)
        mPopupWindow.showAtLocation(
            feature_info_setting!!, Gravity.NO_GRAVITY,
            (location[0] + feature_info_setting!!.width / 2) - popupWidth / 2,
            location[1] - popupHeight
        )
        val popup_compressor_camera: AppCompatCheckBox =
            view.findViewById(R.id.popup_compressor_camera)
        val popup_original_camera: AppCompatCheckBox =
            view.findViewById(R.id.popup_original_camera)
        val popup_video_camera: AppCompatCheckBox = view.findViewById(R.id.popup_video_camera)
        val popup_water_camera: AppCompatCheckBox = view.findViewById(R.id.popup_water_camera)
        val popup_record_camera: AppCompatCheckBox =
            view.findViewById(R.id.popup_record_camera)
        // The boxes are checked before their listeners are attached, so setting the initial state
        // does not save the config again.
        popup_compressor_camera.isChecked = isCompressor
        popup_original_camera.isChecked = isOriginal
        popup_video_camera.isChecked = isVideo
        popup_water_camera.isChecked = isWaterCamera
        popup_record_camera.isChecked = isRecord
        popup_compressor_camera.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                feature_info_compress_xiangji?.visibility = View.VISIBLE
            } else {
                feature_info_compress_xiangji?.visibility = View.GONE
            }
            MapConfigManager.saveConfig(
                MapConfigManager.getConfig()
                    .setPopupCompressor(isChecked)
            )
            isCompressor = isChecked
        }
        popup_original_camera.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                feature_info_xiangji?.visibility = View.VISIBLE
            } else {
                feature_info_xiangji?.visibility = View.GONE
            }
            MapConfigManager.saveConfig(
                MapConfigManager.getConfig().setPopupOriginal(
                    isChecked
                )
            )
            isOriginal = isChecked
        }
        popup_video_camera.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                feature_info_shexiangji?.visibility = View.VISIBLE
            } else {
                feature_info_shexiangji?.visibility = View.GONE
            }
            MapConfigManager.saveConfig(MapConfigManager.getConfig().setPopupVideo(isChecked))
            isVideo = isChecked
        }
        // The watermark option changes no button; it only decides which camera the photo buttons
        // open through startCamera.
        popup_water_camera.setOnCheckedChangeListener { buttonView, isChecked ->
            MapConfigManager.saveConfig(MapConfigManager.getConfig().setCover_camera(isChecked))
            isWaterCamera = isChecked
        }
        popup_record_camera.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                feature_info_luyin?.visibility = View.VISIBLE
            } else {
                feature_info_luyin?.visibility = View.GONE
            }
            MapConfigManager.saveConfig(
                MapConfigManager.getConfig()
                    .setPopupRecord(isChecked)
            )
            isRecord = isChecked
        }
    }

    /**
     * These two fields are set from MapConfigManager in initData() and by the settings popup.
     */
    private var isWaterCamera = false
    private var isRecord = false

    /**
     * Records the capture mode for the later callbacks, then either opens the watermark camera or
     * asks CameraHelper for permission, whose success leads to goToCamera. The analytics event is
     * logged whether or not the user confirms the permission dialog.
     */
    private fun startCamera(waterCamera: Boolean, shexiangji: Boolean, compress: Boolean) {
        is_shexiangji = shexiangji
        isCompress = compress
        if (waterCamera) {
            cover_camera = true
            if (!XXPermissions.isGranted(requireActivity(), Manifest.permission.CAMERA)) {
                val dialogContentView: View = View.inflate(
                    requireContext(),
                    R.layout.dialog_apply_for_right,
                    null
                )
                val dialog: PopupDialog =
                    PopupDialog.Builder(requireContext())
                        .setContentView(dialogContentView)
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .setWidthRatio(0.75f)
                        .setGravity(Gravity.CENTER)
                        .create()
                dialog.show()
                val tv: TextView =
                    dialogContentView.findViewById(R.id.dialog_adv_center_message)
                tv.text = "使用相机拍照功能，需要您同意相机及存储权限。"
                val dis: TextView = dialogContentView.findViewById(R.id.dialog_dis)
                dis.setOnClickListener { dialog.dismiss() }
                val sure: TextView = dialogContentView.findViewById(R.id.dialog_sure)
                sure.setOnClickListener {
                    dialog.dismiss()
                    startWaterCamera()
                }
            } else {
                startWaterCamera()
            }
            if (compress) {
                UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerAssestCompressWater)
            } else {
                UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerAssestPrimitiveWater)
            }
        } else {
            cover_camera = false
            if (!XXPermissions.isGranted(requireActivity(), Manifest.permission.CAMERA)) {
                val dialogContentView: View = View.inflate(
                    requireContext(),
                    R.layout.dialog_apply_for_right,
                    null
                )
                val dialog: PopupDialog =
                    PopupDialog.Builder(requireContext())
                        .setContentView(dialogContentView)
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .setWidthRatio(0.75f)
                        .setGravity(Gravity.CENTER)
                        .create()
                dialog.show()
                val tv: TextView =
                    dialogContentView.findViewById(R.id.dialog_adv_center_message)
                tv.text = "使用相机拍照功能，需要您同意相机及存储权限。"
                val dis: TextView = dialogContentView.findViewById(R.id.dialog_dis)
                dis.setOnClickListener { dialog.dismiss() }
                val sure: TextView = dialogContentView.findViewById(R.id.dialog_sure)
                sure.setOnClickListener {
                    dialog.dismiss()
                    CameraHelper(context, activity, 102, this).requestCameraPermission()
                }
            } else {
                CameraHelper(context, activity, 102, this).requestCameraPermission()
            }
            if (compress) {
                UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerAssestCompress)
            } else {
                UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerAssestPrimitive)
            }
        }
    }

    /**
     * Passes the current point's x, y and z, a watermark file name, the compression flag, the
     * attachment list and adapter, and the 附件 folder to MapPolygonHelper, which takes over capture
     * and listing.
     */
    private fun startWaterCamera() {
        val cloudx = DataBasesTools.getCurrentPoint().x.toDouble()
        val cloudy = DataBasesTools.getCurrentPoint().y.toDouble()
        val cloudz = DataBasesTools.getCurrentPoint().z.toDouble()
        CompressUtil
            .getUserName(requireActivity())
        val waterFileName = CompressUtil
            .getWaterFileName(activity)
        MapPolygonHelper.openWaterCamera(
            requireActivity(), "", waterFileName, cloudx,
            cloudy, cloudz, true, true,
            isCompress, assestList, mAdapter,
            File(DataBasesTools.getCurrentDbPath())
                .parentFile.path + "/附件/"
        )
    }

    /**
     * Fills the name, folder and description fields and sets up the folder selector. Folder
     * changes update markerBean in memory; the marker's new folder is only handed on later by
     * sendCurrentData.
     */
    @SuppressLint("SetTextI18n")
    private fun setMarkerInfo() {
        featureName?.setText(markerBean.name)
        featureName?.setSelection(markerBean.name.length)
        feature_edit_folder?.text = markerBean.parentDir
        feature_edit_folder_w?.setOnClickListener {
            SingleSelectorPopWindow(
                requireActivity(),
                dirNameList,
                { item ->
                    if (markerBean.parentDir != item.name) {
                        UmengAnalyticsHelper.addActionToAnalytics(
                            UmengAnalytics.AddMarkerDir
                        )
                        TableAndColumnHelper.deleteColumnInfo(
                            requireContext(),
                            markerBean.parentDir,
                            markerBean.guid,
                            db
                        )
                        val intent = Intent("CustomLabelRefresh")
                        intent.putExtra("dirName", item.name)
                        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
                        val dirList =
                            db.queryDirInfoByNameType(item.name, FeatureType.Marker)
                        if (dirList.size > 0) {
                            val dirInfo = dirList[0]
                            // A stored text size of 0 is replaced by the default on the fetched
                            // object only; nothing is saved back here.
                            if (dirInfo.textSize == 0) {
                                dirInfo.textSize = DataBasesTools.getDefaultTextSize()
                            }
                            markerBean.iconPath = dirInfo.iconPath
                            (activity as FeatureStyleFragment.FeatureStyleCallBack?)!!.getStyleMarkerIcon(
                                markerBean
                            )
                        }
                        markerBean.parentDir = item.name
                        feature_edit_folder?.text = markerBean.parentDir
                    }
                },
                object : SingleSelectorPopWindow.OnDismissListener {
                    override fun onDismiss() {}
                }
            ).also {
                it.showHeader()
                it.setHeaderClickListener {
                    DbDirHelper.createNewParentDir(
                        requireContext(), db, FeatureType.Marker, object : DbDirHelper.CreateNewDirListener {
                            override fun createSuccess(newDirName: String) {
                                // A UUID without dashes gives 32 hex characters, so the folder's
                                // tables are named W_<guid> and W_<guid>_index and cannot clash
                                // with other folders.
                                val guid =
                                    UUID.randomUUID().toString()
                                        .replace("-", "")
                                val dirIndexBean =
                                    DirIndexBean(
                                        newDirName, "存放未分类数据",
                                        FeatureType.Marker,
                                        "W_$guid", "W_${guid}_index"
                                    )
                                db.saveDirIndex(dirIndexBean)
                                dirNameList.add(SingleSelectorItem(newDirName))
                                // The new folder starts with the default icon and text size. The
                                // marker then moves into it in the same way as a selection in the
                                // list.
                                val newDirInfo = DirInfoBean(
                                    newDirName, "",
                                    newDirName, true,
                                    FeatureType.Marker, DataBasesTools.getDefaultIconPath(),
                                    DataBasesTools.getDefaultTextSize(),
                                    "", "",
                                    "", "", 1, "", false
                                )
                                db.saveDirInfo(newDirInfo)
                                TableAndColumnHelper.deleteColumnInfo(
                                    activity!!,
                                    markerBean.parentDir, markerBean.guid, db
                                )
                                val intent = Intent("CustomLabelRefresh")
                                intent.putExtra("dirName", newDirName)
                                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
                                markerBean.parentDir = newDirName
                                markerBean.iconPath = newDirInfo.iconPath
                                (activity as FeatureStyleFragment.FeatureStyleCallBack?)!!.getStyleMarkerIcon(
                                    markerBean
                                )
                                feature_edit_folder?.text = markerBean.parentDir
                            }
                        })
                }
            }.showAsDropDown(feature_edit_folder)
        }
        featureDescription?.setText(markerBean.description)
        featureDescription?.setSelection(markerBean.description.length)
    }

    /**
     * A missing name only shows a toast; the bean is still filled and passed to the callback.
     */
    fun sendCurrentData(callback: FeatureInfoCallBack) {
        if (!checkEmpty()) {
            ToastUtils
                .showDelayedToast(requireActivity(), "检查名称是否为空", 2000)
        }
        markerBean.name = featureName?.text.toString()
        markerBean.description = featureDescription?.text.toString()
        val newAlt = feature_edit_alt?.text.toString()
        // A blank field or "0.0" keeps the previous altitude, so a failed lookup shown as 0.0 does
        // not overwrite a stored value.
        if (newAlt != "0.0" && !newAlt.isBlank()) {
            if (newAlt != markerBean.altitude) {
                markerBean.altitude = newAlt
            }
        }
        // Every path is followed by ";", so two files give "a.jpg;b.mp3;" and an empty list gives
        // an empty string; initData splits the same format.
        var path = ""
        for (i in assestList) {
            path += i.imagePath + ";"
        }
        markerBean.assest_path = path
        callback.getInfoMarker(markerBean)
    }

    /**
     * Replaces the marker's icon path and resolves the preview again through the setIcon
     * fallbacks.
     */
    fun setIconPath(path: String) {
        markerBean.iconPath = path
        setIcon()
    }

    /**
     * Reached through CameraHelper once camera permission is granted; is_shexiangji chooses video
     * or photo.
     */
    override fun onCameraStartSuccess() {
        goToCamera(is_shexiangji)
    }

    /**
     * EventBus delivers this on the posting thread by default, and it shows a toast and sets a
     * view, so the event must be posted from the main thread.
     */
    @Subscribe
    fun featureAltChange(featureAltChangeEvent: FeatureAltChangeEvent) {
        Toast.makeText(
            activity, "获取到了GPS海拔：" + featureAltChangeEvent.altitude,
            Toast.LENGTH_SHORT
        ).show()
        markerBean.altitude = featureAltChangeEvent.altitude.toString()
        feature_edit_alt?.setText(featureAltChangeEvent.altitude.toString())
    }

    /**
     * Handles three request codes: CAMERA for a chosen gallery image, CAMERA_RESULT for
     * goToCamera, and FILE_SELECT for the file picker. Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            val selectedImage = data.data
            val filePathColumns =
                arrayOf(MediaStore.Images.Media.DATA)
            // Resolves the chosen content Uri to a file path through the DATA column, copies that
            // file into the 附件 folder, and posts the original path to mHandler for listing.
            val c = requireActivity().contentResolver.query(
                selectedImage!!, filePathColumns,
                null, null, null
            )
            c!!.moveToFirst()
            val columnIndex = c.getColumnIndex(filePathColumns[0])
            val imagePath = c.getString(columnIndex)
            val file = File(imagePath)
            val s = File(DataBasesTools.getCurrentDbPath()).parentFile.path + "/附件/" + file.name
            FileUtil2.copyFile(file, File(s))
            val msg = Message()
            msg.what = IMAGE
            msg.obj = imagePath
            mHandler.sendMessage(msg)
        } else if (requestCode == CAMERA_RESULT && resultCode == Activity.RESULT_OK) {
            try {
                // The media scan broadcast makes the new capture visible to gallery apps. The
                // handler message then lists or compresses the file on the main thread.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val contentUri = FileUtil2.getImageContentUri(requireContext(),File(photoUrl))
                    intent.data = contentUri
                } else {
                    intent.data = Uri.fromFile(File(photoUrl))
                }
                requireContext().sendBroadcast(intent)
                mHandler.sendEmptyMessage(PHOTO_SELECTOR_RESULT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else if (requestCode == FILE_SELECT && data!= null) {
            val filePaths =
                data.getStringArrayListExtra(FilePickerConfig.resultExtraName)
            for (imagePath in filePaths!!) {
                copyImg(imagePath)
            }
        }
    }

    /**
     * Bound to the main looper, so the list and adapter changes it makes happen on the UI thread
     * whatever thread posted the message.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                IMAGE -> {
                    val path = msg.obj as String
                    addAssest(path)
                }
                PHOTO_SELECTOR_RESULT -> {
                    // Compressed captures are handed to CompressUtil together with the list and
                    // adapter; otherwise the camera's file is listed as it is.
                    if (isCompress) {
                        CompressUtil.CompressImage(
                            context!!,
                            photoUrl, assestList, mAdapter
                        )
                        isCompress = false
                    } else {
                        addAssest(photoUrl)
                    }
                }
            }
        }
    }



    /**
     * Views are bound before initData because it wires them. setIcon comes after initData because
     * it needs markerBean and parentIconPath.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =
            View.inflate(context, R.layout.fragment_feature_info, null)
        featureName = view.findViewById(R.id.feature_edit_name)
        featureDescription = view.findViewById(R.id.feature_edit_desctiption)
        feature_edit_folder_w =
            view.findViewById(R.id.feature_edit_folder_w)
        feature_edit_folder = view.findViewById(R.id.feature_edit_folder)
        feature_info_recycler = view.findViewById(R.id.feature_info_recycler)
        feature_info_xiangji = view.findViewById(R.id.feature_info_xiangji)
        feature_info_compress_xiangji =
            view.findViewById(R.id.feature_info_compress_xiangji)
        feature_info_select = view.findViewById(R.id.feature_info_select)
        feature_info_shexiangji = view.findViewById(R.id.feature_info_shexiangji)
        feature_info_luyin = view.findViewById(R.id.feature_info_luyin)
        feature_info_setting = view.findViewById(R.id.feature_info_setting)
        feature_edit_icon = view.findViewById(R.id.feature_edit_icon)
        feature_edit_alt = view.findViewById(R.id.feature_edit_alt)
        btn_get_alt = view.findViewById(R.id.btn_get_alt)
        initData()
        setIcon()

        featureName?.setImageResource(resources.getDrawable(R.drawable.delete_nor2))
        featureName?.setImageClickListener { clearFeatureName() }
        // The watcher is added after initData has filled the field, so the initial text does not
        // send a name callback to the host.
        featureName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (this@FeatureInfoFragment::markerBean.isInitialized) {
                    markerBean.name=s.toString().trim()
                    (activity as FeatureInfoCallBack?)!!.getInfoMarkerName(markerBean)
                }
            }
        })
        // Any exception while building the icon grid, such as a missing icon map, is turned into a
        // dialog saying the icon list is empty.
        view.findViewById<LinearLayout>(R.id.feature_edit_icon_linear)
            .setOnClickListener {
                try {
                    dialog=AlertDialog.Builder(requireContext()).setView(getIconList()).setTitle("自定义图标列表").create()
                } catch (e: Exception) {
                    dialog=AlertDialog.Builder(requireContext()).setMessage("icon列表为空").create()
                }
                dialog?.show()
            }
        // Registering after initData matters because a pending sticky event is delivered during
        // register, and onGetStandBook writes into markerBean.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        sharedP=requireActivity().getSharedPreferences("permission", Context.MODE_PRIVATE)
        return view
    }

    /**
     * Unregistering stops EventBus from calling a destroyed fragment, and releasing the player
     * stops any clip still playing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        audioPlayer?.release()
        audioPlayer = null
    }

    /**
     * Takes name and description from a posted record, forwards the record as postCustomStandBook,
     * and removes the sticky event so it is applied only once.
     */
    @Subscribe(sticky = true)
    fun onGetStandBook(standBookEvent: postStandBookBean) {
        val standBookBean = standBookEvent.standBookBean
        val description: String = standBookBean.desc
        val name: String = standBookBean.name
        // Setting the name text also fires the name watcher, so the host activity is told about
        // the new name too.
        markerBean.name = name
        markerBean.description = description
        featureName?.setText(markerBean.name)
        featureName?.setSelection(markerBean.name.length)
        featureDescription?.setText(markerBean.description)
        EventBus.getDefault().post(postCustomStandBook(standBookBean))
        EventBus.getDefault().removeStickyEvent(standBookEvent)
    }

    private var sharedP: SharedPreferences? = null

    /**
     * Reached through MicroPhoneHelper after microphone permission is granted; type is passed to
     * startRecord to decide whether the saved touch is replayed.
     */
    override fun onMicroPhoneStartSuccess(type: Boolean) {
        startRecord(type)
    }

    /**
     * 将路径对应的附件加入列表
     */
    private fun showImage(path: String, isInit: Boolean) {
        // Skips empty entries and any path containing "_view_shot". With isInit false, a path
        // equal to an existing item's imageName is not added again.
        if (path.isNotEmpty()) {
            if (!path.contains("_view_shot")) {
                for (i in assestList) {
                    if (i.imageName == path) {
                        if (!isInit) {
                            return
                        }
                    }
                }
                val assest = FeatureAssestBean()
                assest.imagePath = path
                val p = File(path)
                assest.imageName = p.name
                var inputStream: FileInputStream? = null
                try {
                    inputStream = FileInputStream(p)
                    // The size comes from available(): 2,097,152 bytes gives 2048 KiB, which is at
                    // least 1000, so "2M"; 512,000 bytes gives "500kb".
                    if (inputStream.available() / 1024 >= 1000) {
                        assest.imageSize = "${inputStream.available() / 1000000}M"
                    } else {
                        assest.imageSize = "${inputStream.available() / 1024}kb"
                    }
                } catch (fileNotFoundException: FileNotFoundException) {
                    fileNotFoundException.printStackTrace()
                } catch (ioException: IOException) {
                    ioException.printStackTrace()
                } catch (e: NullPointerException) {
                }
                try {
                    // Files that could not be opened or read as empty are left out, so a missing
                    // attachment disappears from the list and from the next assest_path written.
                    if (inputStream != null) {
                        if (inputStream.available() != 0) {
                            assestList.add(assest)
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                } finally {
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Stores the on-screen rectangle of the thumbnail in row firstCompletelyVisiblePos + i in
     * preview entry i. A row that is not laid out gets an empty Rect.
     */
    fun computeBoundsBackward(firstCompletelyVisiblePos: Int, assestPathList: ArrayList<ThumbViewInfo>) {
        // The cast requires the LinearLayoutManager set in initData; rows that are not laid out
        // keep an empty Rect.
        for (index in 0 until assestPathList.size) {
            val view = (feature_info_recycler!!.layoutManager as LinearLayoutManager).findViewByPosition(firstCompletelyVisiblePos + index)
            val bounds = Rect()
            view?.apply {
                 val imageView = findViewById<ImageView>(R.id.marker_image)
                 imageView.getGlobalVisibleRect(bounds)
            }
            assestPathList[index].setBounds(bounds)
        }

    }

    /**
     * Deletes a too-short recording and tells the user to hold longer; if the file is already gone
     * nothing happens.
     */
    private fun invaildAudio(file: File) {
        if (file.exists()) {
            file.delete();
            ToastUtils.showDelayedToast(
                requireActivity(),
                "录音时间过短，请尽量长按", 2000
            );
        }
    }

    /**
     * CAMERA, CAMERA_RESULT and FILE_SELECT are activity request codes, while IMAGE and
     * PHOTO_SELECTOR_RESULT are mHandler message codes, so the shared values 1 and 2 never meet in
     * the same switch.
     */
    companion object {
        const val CAMERA = 1
        const val CAMERA_RESULT = 2
        const val FILE_SELECT = 3
        const val IMAGE = 1
        const val PHOTO_SELECTOR_RESULT = 2
    }
}
