/*
 * Shows and edits the image attachments of a PolylineBean passed in the arguments under the key
 * "polylineBean". Its semicolon-separated assest_path is parsed into assestList, and that list is
 * handed to a RecyclerView adapter. Deleting a row also deletes the file from disk. New images
 * come from the gallery, copied into an "附件" folder beside the current database file, or from the
 * camera writing straight into that folder; both reach appendPhoto through mHandler on the main
 * looper. sendCurrentData writes the list back into assest_path and passes the bean to a callback.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.app.Activity
import android.content.Intent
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
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.project.tx_common_util.image.BitmapUtil
import com.ralravo.project.tx_common_util.camera.CameraHelper
import com.ralravo.project.tx_common_util.time.DateTimeUtils
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import databases.DataBasesTools
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

class PolylineAssestFragment:Fragment(), CameraHelper.CameraStartListener {

    /**
     * Request codes go to startActivityForResult and are matched in onActivityResult. Result codes
     * are Message.what values for mHandler, so the equal numbers never meet.
     */
    companion object {
        const val PICK_IMAGE_REQUEST = 1
        const val CAPTURE_REQUEST = 2

        const val PICK_IMAGE_RESULT = 1
        const val CAPTURE_RESULT = 2
    }

    private lateinit var polylineBean:PolylineBean
    private lateinit var mRecycler:RecyclerView
    private lateinit var mAdapter: BaseListAdapter<FeatureAssestBean>
    /**
     * Built in initData and handed to the adapter in initView. Delete clicks, addAssest and
     * appendPhoto change it, and sendCurrentData serializes it.
     */
    private lateinit var assestList:ArrayList<FeatureAssestBean>
    private var isWaterCamera = false
    /**
     * Set in goToCamera before the camera starts and read again when CAPTURE_REQUEST returns, so
     * the result handling points at the file just created.
     */
    private lateinit var photoUrl: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = View.inflate(context, R.layout.fragment_feature_assest, null)
        // initData must run first because initView builds the adapter over assestList, a lateinit
        // field that only initData assigns.
        initData()
        initView(root)

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun initData() {
        polylineBean = requireArguments().getSerializable("polylineBean") as PolylineBean
        assestList = arrayListOf()
        // Stored paths end with a separator, so "a.jpg;b.jpg;" splits into a.jpg, b.jpg and an
        // empty string, which addAssest drops.
        val paths = polylineBean.assest_path.split(";")
        paths.forEach {
            addAssest(it,true)
        }

    }

    private fun initView(root:View) {
        mRecycler = root.findViewById(R.id.feature_assest_recycler)
        mAdapter = object: BaseListAdapter<FeatureAssestBean>(context,assestList) {
            override fun getItemLayoutRes(viewType: Int): Int {
                return R.layout.marker_accessory_item
            }

            override fun bindItem(holder: BaseViewHolder, position: Int, item: FeatureAssestBean) {
                // Rows with an empty path get no bitmap set; other rows decode a bitmap scaled
                // against 360 by 640.
                if(!item.imagePath.equals("")){
                    val bitmap = BitmapUtil.getScaledBitmap(item.imagePath, 360, 640)
                    holder.setImageBitmap(R.id.marker_image, bitmap)
                }
                val name = item.imageName
                // Long names keep their first ten and last four characters: "abcdefghijklmnop.jpg"
                // (20 chars) has middle "klmnop" and shows "abcdefghij***.jpg".
                if(name!!.length > 14) {
                    val middle = name.substring(10, name.length-4)
                    val maskedName = name.replace(middle,"***")
                    holder.setText(R.id.marker_imageName,maskedName)
                }else{
                    holder.setText(R.id.marker_imageName, item.imageName)
                }

                holder.setText(R.id.marker_imageSize, item.imageSize)

                holder.setViewClickListener(R.id.delete_item,
                    View.OnClickListener {
                        // Uses the position captured at bind time. The file is removed from disk
                        // before the entry leaves the list, and then the whole list is redrawn.
                        val path = assestList[position].imagePath!!
                        deleteFile(path)
                        assestList.removeAt(position)
                        notifyDataSetChanged()
                    }
                )
            }

        }

        mRecycler.adapter = mAdapter
        mRecycler.layoutManager = LinearLayoutManager(context)

        root.findViewById<AppCompatButton>(R.id.feature_assest_takephoto).setOnClickListener {
            isWaterCamera = false
            // Request code 102 and this fragment as listener go to CameraHelper; goToCamera runs
            // only when the helper calls onCameraStartSuccess.
            val permissionHelper = CameraHelper(context,activity,102, this)
            permissionHelper.requestCameraPermission()
        }

        root.findViewById<AppCompatButton>(R.id.feature_assest_selectphoto).setOnClickListener {
            // The chosen image comes back in onActivityResult under PICK_IMAGE_REQUEST.
            val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(pickIntent, PICK_IMAGE_REQUEST)
        }

    }


    /**
     * Adds a path only if it ends in jpg, png, jpeg or webp in any case, the file opens, and it
     * reports a nonzero available byte count. The duplicate check runs only when isInit is false;
     * initData passes true, so stored paths are never skipped. A missing file leaves inputStream
     * null, so the !! in the second try throws a caught NullPointerException and nothing is added.
     */
    private fun addAssest(img: String, isInit: Boolean){
        if(img.isNotEmpty())
            if (img.endsWith(".jpg",true) || img.endsWith(".png",true) || img.endsWith(".jpeg",true) || img.endsWith(".webp",true)) {
                assestList.forEach {
                    if(it.imageName.equals(img) && !isInit) {
                        return
                    }
                }
                val anImage = FeatureAssestBean()
                anImage.imagePath = img
                val file = File(img)
                anImage.imageName = file.name
                var inputStream: FileInputStream? = null
                try {
                    inputStream = FileInputStream(file)
                    // Whole kilobytes, truncated: 5000 available bytes give "4kb".
                    anImage.imageSize = (inputStream.available() / 1024).toString() + "kb"
                } catch (e1: FileNotFoundException) {
                    e1.printStackTrace()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                } catch (e3: java.lang.NullPointerException) {
                }
                try {
                    if (inputStream!!.available() != 0) assestList.add(anImage)
                } catch (e1: IOException) {
                    e1.printStackTrace()
                } catch (e2: java.lang.NullPointerException) {
                }
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                }
            }
    }

    /**
     * Unlike addAssest, this does no extension, emptiness or duplicate check. It names the entry
     * without its extension, labels the size with "k", and refreshes the adapter itself.
     * File.length() is 0 for a missing file, giving "0k".
     */
    private fun appendPhoto(path: String) {
        val anImage = FeatureAssestBean()
        val file = File(path)
        anImage.imageName = file.nameWithoutExtension
        anImage.imageSize = file.length().div(1024).toString() + "k"
        anImage.imagePath = path
        assestList.add(anImage)
        mAdapter.notifyDataSetChanged()
    }


    /**
     * Removes the file only if it exists; the result of delete is not checked.
     */
    private fun deleteFile(path: String) {
        val file = File(path)
        if (file.exists()) file.delete()
    }

    private fun goToCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // This time string becomes the photo file name, so two captures that get the same string
        // write to the same file.
        val dateTime = DateTimeUtils.getUtcTimeWindows()
        val path = DataBasesTools.getCurrentDbPath().let {
            // The folder sits beside the current database file, the same place picked images are
            // copied to.
            File(it).parentFile.path + "/附件"
        }
        val markerDir = File(path)
        if (!markerDir.exists()) {
            markerDir.mkdirs()
        }

        photoUrl = DataBasesTools.getCurrentDbPath().let {
            File(it).parentFile.path + "/附件/" + dateTime + ".jpg"
        }
        val file = File(photoUrl)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                "创建本地照片失败=${e}"
            }
        }
        val uri: Uri
        // From Android N on, a FileProvider content Uri with a read grant is used, since file Uris
        // handed to other apps fail there. Earlier releases get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(requireContext(), "com.ralravo.outerhelper.outerhelper.provider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        } else {
            uri = Uri.fromFile(file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }
        startActivityForResult(intent, CAPTURE_REQUEST)
    }

    /**
     * Runs on the main looper so appendPhoto and the adapter refresh happen on the UI thread.
     * PICK_IMAGE_RESULT carries the copied path in obj; CAPTURE_RESULT uses photoUrl.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                PICK_IMAGE_RESULT -> {
                    appendPhoto(msg.obj as String)
                }
                CAPTURE_RESULT -> appendPhoto(photoUrl)

            }
        }
    }

    override fun onCameraStartSuccess() {
        goToCamera()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PICK_IMAGE_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val uri = data.data // 获得用户选择的照片的Uri
                        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                        val contentResolver = requireActivity().contentResolver

                        // 使用contentResolver查询所选图片
                        val cursor = contentResolver.query(uri!!, filePathColumn, null, null, null)
                        // Only the first row of the query is read.
                        cursor!!.moveToFirst()

                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        val picturePath = cursor.getString(columnIndex) // 返回所选图片路径
                        cursor.close()


                        //复制到本地仓库
                        val oFrom = File(picturePath)

                        // The copy keeps the source file name, so picking an image whose name
                        // already exists in the folder targets that same path.
                        val oTo = DataBasesTools.getCurrentDbPath().let {
                            File(it).parentFile.path + "/附件/" + oFrom.name
                        }.let {
                            File(it)
                        }

                        // The picked image is copied into the "附件" folder next to the root path.
                        // The list entry records the local copy's path, oTo.
                        FileUtil2.copyRecursively(oFrom, oTo)

                        // The local copy's path, not the gallery path, is what appendPhoto
                        // receives.
                        val msg = Message()
                        msg.what = PICK_IMAGE_RESULT
                        msg.obj = oTo.path
                        mHandler.sendMessage(msg)
                    }
                }
            }
            CAPTURE_REQUEST -> if (Activity.RESULT_OK == resultCode) {
                try {
                    // A media scanner broadcast for the new photo. On Android N and later its Uri
                    // comes from FileUtil2.getImageContentUri instead of a file Uri.
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.data = FileUtil2.getImageContentUri(context, File(photoUrl))
                    } else {
                        intent.data = Uri.fromFile(File(photoUrl))
                    }

                    requireActivity().sendBroadcast(intent)
                    // Any exception while building or sending the broadcast also skips this
                    // message, so the photo is then not added to the list.
                    mHandler.sendEmptyMessage(CAPTURE_RESULT)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /*************调用此方法获取最新改变的polylineBean对象******************/
    fun sendCurrentData(callBack: PolylineAssestCallBack){
        // Each path gets a trailing ";": entries a.jpg and b.jpg give "a.jpg;b.jpg;", which
        // initData parses back. An empty list gives an empty string.
        var path = ""
        assestList.forEach {
            path = path + it.imagePath + ";"
        }
        // The fragment's own bean is changed in place before it reaches the callback.
        polylineBean.assest_path = path
        callBack.onPolylineUpdated(polylineBean)
    }


    /**
     * Receives the updated bean from sendCurrentData.
     */
    interface PolylineAssestCallBack{
        fun onPolylineUpdated(polylineBean: PolylineBean)
    }
}
