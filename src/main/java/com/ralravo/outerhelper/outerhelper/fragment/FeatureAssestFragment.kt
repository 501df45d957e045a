/*
 * Shows and edits the image attachments of one MarkerBean passed in as the "markBean" argument.
 * The marker's semicolon-separated assest_path is loaded into a list that backs a RecyclerView.
 * New images come from two places: the camera, which writes to a file created in advance, or a
 * gallery pick, whose file is copied into the "附件" folder beside the current database. Both paths
 * add to the list through mHandler on the main looper. sendCurrentData writes the list back into
 * the marker and hands it to a callback.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.FeatureAssestBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.project.tx_common_util.camera.CameraHelper
import com.ralravo.project.tx_common_util.image.BitmapUtil
import com.ralravo.project.tx_common_util.time.DateTimeUtils
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import databases.DataBasesTools
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

class FeatureAssestFragment : Fragment(), CameraHelper.CameraStartListener {

    /**
     * IMAGE and CAMERA_RESULT are the request codes used with startActivityForResult; IMAGE shares
     * the value 1 with CAMERA, and CAMERA_RESULT shares 2 with PHOTO_SELECTOR_RESULT.
     */
    companion object {
        const val CAMERA = 1
        const val CAMERA_RESULT = 2
        const val IMAGE: Int = 1
        const val PHOTO_SELECTOR_RESULT: Int = 2

    }

    private lateinit var mRecycler: RecyclerView
    private lateinit var markerBean: MarkerBean
    /**
     * Backs mAdapter directly, so every add or remove must be followed by a notifyDataSetChanged
     * call.
     */
    private lateinit var assestList: ArrayList<FeatureAssestBean>
    private lateinit var mAdapter: BaseListAdapter<FeatureAssestBean>
    private var isWaterCamera: Boolean = false
    /**
     * Target file of the pending camera capture: set in goToCamera, read when the camera returns,
     * and kept across recreation through the saved state.
     */
    private lateinit var photoUrl: String


    /**
     * 添加附件
     */
    private fun addAssest(path: String, isRepetitive: Boolean) {
        // Because && binds tighter than ||, a ".png" path passes even when the first test is not
        // reached. An empty path matches neither suffix, so a trailing empty segment from split is
        // dropped.
        if (path.isNotEmpty() && path.endsWith(".jpg", true) || path.endsWith(
                ".png", true
            )
        ) {
            for (i in assestList) {
                // A duplicate can only stop the add when isRepetitive is false; initData passes
                // true, so this loop never returns there.
                if (i.imageName.equals(path) && !isRepetitive) {
                    return
                }
            }
            val assestBean = FeatureAssestBean()
            assestBean.imagePath = path
            val file = File(path)
            assestBean.imageName = file.name
            var inputStream: FileInputStream? = null
            try {
                inputStream = FileInputStream(file)
                // The size is whole kilobytes rounded down: 250000 bytes gives 244 + "kb" =
                // "244kb".
                assestBean.imageSize = (inputStream.available() / 1024).toString() + "kb"
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {

            }
            try {
                // If the file could not be opened, inputStream is null and the
                // NullPointerException is caught below. Files that report zero available bytes are
                // also skipped, so only readable, non-empty images are listed.
                if (inputStream!!.available() != 0) {
                    assestList.add(assestBean)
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

    /**
     * 添加拍照的照片路径
     */
    private fun addPhotoAssest(path: String) {
        val assestBean = FeatureAssestBean()
        val file = File(path)
        assestBean.imageName = file.nameWithoutExtension
        // Uses the "k" suffix and the name without extension, unlike addAssest, which uses "kb"
        // and the full name.
        assestBean.imageSize = (file.length() / 1024).toString() + "k"
        assestBean.imagePath = path
        assestList.add(assestBean)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 删除附件
     */
    private fun deleteAccess(path: String) {
        // Removes the file from disk, not just the list entry, so the attachment is gone for good.
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Runs list changes on the main looper. For what 1, obj carries the image path; for what 2,
     * the path is taken from photoUrl.
     */
    private val mHandler: Handler = object : android.os.Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    addPhotoAssest(msg.obj as String)
                }
                2 -> {
                    addPhotoAssest(photoUrl)
                }
            }
        }
    }

    private fun goToCamera() {
        val fileName: String = DateTimeUtils.getUtcTimeWindows()
        val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val parent = File(DataBasesTools.getCurrentDbPath())
            .parentFile.path + "/附件"
        // Attachments live in a "附件" folder next to the current database file; it is created on
        // first use.
        val dir = File(parent)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        photoUrl =
            File(DataBasesTools.getCurrentDbPath()).parentFile.path + "/附件/$fileName.jpg"
        val photoFile = File(photoUrl)
        // The empty file is created before the camera runs, so the capture app writes into a path
        // that already exists.
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile()
            } catch (e: IOException) {
                "创建本地照片失败=$e"
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val photoUri = FileProvider.getUriForFile(
                requireContext(),
                "com.ralravo.outerhelper.outerhelper.provider", photoFile
            )
            photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        } else {
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
        }
        startActivityForResult(photoIntent, CAMERA_RESULT)
    }

    private fun initData() {
        markerBean = requireArguments().getSerializable("markBean") as MarkerBean
        assestList = ArrayList()
        // toSet drops duplicate paths, for example "a.jpg;b.png;a.jpg;" becomes {"a.jpg", "b.png",
        // ""}.
        val path = markerBean.assest_path.split(";").toSet()
        for (assestPath: String in path) {
            this.addAssest(assestPath, true)
        }
    }

    private fun initView(rootView: View) {
        mRecycler = rootView.findViewById(R.id.feature_assest_recycler)
        mAdapter = object : BaseListAdapter<FeatureAssestBean>(context, assestList) {
            override fun getItemLayoutRes(viewType: Int): Int = R.layout.marker_accessory_item

            override fun bindItem(holder: BaseViewHolder, position: Int, item: FeatureAssestBean) {
                // Images are decoded scaled to 360×640 on each bind rather than at full size.
                if (!item.imagePath.equals("")) {
                    val bitmap =
                        BitmapUtil.getScaledBitmap(item.imagePath, 360, 640)
                    holder.setImageBitmap(R.id.marker_image, bitmap)
                }
                // Long names are shortened by masking the middle: "abcdefghijklmnop.jpg" (20
                // chars) has substring(10, 16) = "klmnop" replaced, giving "abcdefghij***.jpg".
                val str = if (item.imageName!!.length > 14) {
                    item.imageName!!.replace(
                        item.imageName!!.substring(10, item.imageName!!.length - 4),
                        "***"
                    )
                } else {
                    item.imageName
                }
                holder.setText(R.id.marker_imageName, str)
                holder.setText(R.id.marker_imageSize, item.imageSize)
                holder.setViewClickListener(R.id.delete_item) {
                    // The position is the one captured at bind time; notifyDataSetChanged rebinds
                    // every row, so later clicks use the new positions.
                    val path = assestList[position].imagePath!!
                    deleteAccess(path)
                    assestList.removeAt(position)
                    notifyDataSetChanged()
                }
            }

        }

        mRecycler.adapter = mAdapter
        mRecycler.layoutManager = LinearLayoutManager(context)
        rootView.findViewById<AppCompatButton>(R.id.feature_assest_takephoto).setOnClickListener {
            onTakePhotoClick(
                it
            )
        }
        rootView.findViewById<AppCompatButton>(R.id.feature_assest_selectphoto)
            .setOnClickListener { onSelectPhotoClick(it) }
    }

    private fun onTakePhotoClick(view: View) {
        // CameraHelper asks for camera permission and calls back onCameraStartSuccess on success.
        // Only then does goToCamera run.
        isWaterCamera = false
        val cameraHelper =
            CameraHelper(context, activity, 102, this)
        cameraHelper.requestCameraPermission()

    }


    private fun onSelectPhotoClick(view: View) {

        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, IMAGE)
    }

    override fun onCameraStartSuccess() {
        goToCamera()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            // The gallery URI is resolved to a file path through the DATA column; the first row of
            // the cursor holds the result.
            val cursor: Cursor? = requireActivity().contentResolver.query(uri!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            cursor?.moveToFirst() // 查询数据放第一列接收返回的字段
            val columnIndex = cursor?.getColumnIndex(MediaStore.Images.Media.DATA)
            val selectPath = cursor?.getString(columnIndex!!) // 获取路径
            cursor?.close()
            val selectFile = File(selectPath)
            // The picked image is copied into the attachment folder, so the list refers to the
            // copy and not the gallery file.
            val apiPath = File(DataBasesTools.getCurrentDbPath()).parentFile.path + "/附件/" + selectFile.name
            FileUtil2.copyRecursively(selectFile, File(apiPath))
            val msg = Message()
            msg.what = 1
            // The message carries the copied path in apiPath, not the selected path.
            msg.obj = apiPath
            this.mHandler.sendMessage(msg)
        } else if (requestCode == CAMERA_RESULT && resultCode == Activity.RESULT_OK) {
            try {
                // 最后通知图库更新
                val i = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                //高版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i.data = FileUtil2.getImageContentUri(
                            context,
                            File(photoUrl)
                    )

                } else {
                    i.data = Uri.fromFile(File(photoUrl))
                }
                requireContext().sendBroadcast(i)

                mHandler.sendEmptyMessage(2)
            } catch (e: Exception) {
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Restoring photoUrl here lets onActivityResult find the capture file even if the fragment
        // was recreated while the camera app was open.
        savedInstanceState?.getString("photoUrl")?.let { photoUrl = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check avoids reading the lateinit property before any photo has been
        // taken.
        if (this::photoUrl.isInitialized) {
            outState.putString("photoUrl", photoUrl)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = View.inflate(context, R.layout.fragment_feature_assest, null)
        // initData must run before initView, because the adapter is built around assestList.
        initData()
        initView(rootView)
        return rootView
    }

    interface FeatureAssestCallBack {
        fun getAssestMarker(markerBean: MarkerBean)
    }

    /**
     * Requires onCreateView to have run, since markerBean and assestList are lateinit. Paths are
     * joined with a trailing ";", so two items give "a.jpg;b.png;"; initData later drops the empty
     * last segment.
     */
    fun sendCurrentData(featureAssestCallBack: FeatureAssestCallBack) {
        var assest = ""
        for (item in assestList) {
            assest += item.imagePath +";"
        }
        markerBean.assest_path = assest
        featureAssestCallBack.getAssestMarker(markerBean)
    }
}
