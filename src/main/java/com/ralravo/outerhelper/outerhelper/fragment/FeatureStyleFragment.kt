/*
 * Edits one map marker's style: its icon, label text size and rotation. onCreateView reads the
 * MarkerBean from the fragment arguments and the icon path of its parent Marker directory from the
 * database. It then shows those values and registers a local broadcast receiver for directory
 * refreshes. The plus and minus buttons and the icon picker dialog change markerBean in place and
 * pass it to the hosting activity, cast to FeatureStyleCallBack. sendCurrentData copies the typed
 * inputs into the bean and hands it to a given callback. loadMarkerBean must run before bindViews,
 * since bindViews and loadIconImage read markerBean and parentIconPath.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.project.tx_common_util.density.DensityUtil
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.txlogger.LogEvent
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import databases.DataBasesTools
import java.io.File

class FeatureStyleFragment : GeometryStyleFragment(), View.OnClickListener {

    /**
     * The receiving side gets three kinds of update: the full marker, a text-size-only change or
     * an icon-only change. The click handlers cast the hosting activity to this interface, so that
     * activity has to implement it.
     */
    interface FeatureStyleCallBack {
        fun getStyleMarker(markerBean: MarkerBean)
        fun getStyleMarkerTextSize(markerBean: MarkerBean)
        fun getStyleMarkerIcon(markerBean: MarkerBean)
    }

    private lateinit var featureStyleCallBack: FeatureStyleCallBack

    private val TAG = "feature_style"

    private lateinit var myAdapter: BaseListAdapter<String>
    private lateinit var myIconList: ArrayList<String>
    private lateinit var mRecycler: RecyclerView

    /**
     * Read from the argument key "markBean" and changed in place, so each callback receives this
     * same instance.
     */
    private lateinit var markerBean: MarkerBean
    /**
     * Holds the icon path of the Marker directory whose name equals markerBean.parentDir. It stays
     * at its initial value when no directory matches, and loadIconImage uses it as the second
     * fallback.
     */
    private var parentIconPath = ""

    private lateinit var iconImage: AppCompatImageView
    private lateinit var featureStyleIconWrapper: LinearLayout
    private lateinit var textSizeEdittext: TextView
    private lateinit var lineStyleSubtractView: ImageView
    private lateinit var lineStyleAddView: ImageView
    private lateinit var rotationEdittext: AppCompatEditText

    private lateinit var db: DataBasesTools

    /**
     * Assigned in onClick just before show(). The icon grid's item listener dismisses it, so that
     * listener depends on onClick having built the dialog first.
     */
    private lateinit var dialog: AlertDialog

    private lateinit var broadcastManager: LocalBroadcastManager

    // 接收目录样式刷新广播
    private val mRefreshReceiver = object : BroadcastReceiver() {
        // Looks up the Marker directory named by the "dirName" extra. If there is none, it creates
        // and saves one with the default icon and text size. It then shows the directory's text
        // size, with 0 replaced by the default, and copies the directory's icon path into
        // markerBean. The text size is only displayed here, and sendCurrentData later writes it
        // into the bean.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val dirName = intent.getStringExtra("dirName")
                val dirInfoResultList = db.queryDirInfoByNameType(dirName!!, FeatureType.Marker)
                val tempDirBean = if (dirInfoResultList.size > 0) {
                    dirInfoResultList[0]
                } else {
                    DirInfoBean(
                        dirName,
                        "",
                        dirName,
                        true,
                        FeatureType.Marker,
                        DataBasesTools.getDefaultIconPath(),
                        DataBasesTools.getDefaultTextSize(),
                        "", "", "", "", 1, "", false
                    ).also {
                        db.saveDirInfo(it)
                    }
                }
                if (tempDirBean.textSize == 0) {
                    tempDirBean.textSize = DataBasesTools.getDefaultTextSize()
                }
                textSizeEdittext.text = tempDirBean.textSize.toString()

                markerBean.iconPath = tempDirBean.iconPath
                loadIconImage()

            }
        }
    }

    /**
     * Builds a 300×300 dp grid with four columns that lists the icon map keys ending in ".png".
     * Tapping an item shows that icon, stores its key as markerBean.iconPath, notifies the
     * activity and closes the dialog. The layout params cast expects the recycler's parent in the
     * layout to be a LinearLayout.
     */
    private fun createIconListView(): View {
        val view = View.inflate(context, R.layout.marker_icon_recycler, null)
        mRecycler = view.findViewById(R.id.marker_icon_recycler)
        val lp = mRecycler.layoutParams as LinearLayout.LayoutParams
        lp.width = DensityUtil.dp2px(requireContext(), 300f).toInt()
        lp.height = DensityUtil.dp2px(requireContext(), 300f).toInt()
        mRecycler.layoutParams = lp
        myIconList = ArrayList<String>()

        val iconDirFile = File(DataBasesTools.getIconDirPath())
        // If the icon directory does not exist, the list stays empty and the grid shows no items.
        if (iconDirFile.exists()) {
            //有文件夹
            DataBasesTools.getIconMap()!!.forEach {
                if (it.key.endsWith(".png"))
                    myIconList.add(it.key)
            }
        }

        myAdapter = IconListAdapter(context, myIconList)
        mRecycler.adapter = myAdapter
        myAdapter.setOnItemClickListener { _, position ->
            LogHelper.addLog(context!!, LogEvent.MarkerEditIcon)
            val iconPath = myIconList[position]
            iconImage.setImageDrawable(DataBasesTools.getIconMap()!![iconPath])
            markerBean.iconPath = iconPath
            (activity as FeatureStyleCallBack).getStyleMarkerIcon(markerBean)
            dialog.dismiss()
        }

        val layoutManager = GridLayoutManager(context, 4)
        mRecycler.layoutManager = layoutManager
        return view
    }

    /**
     * Opens the database and reads the bean being edited. When several Marker directories share
     * the parent's name, the last match in the query result sets parentIconPath.
     */
    private fun loadMarkerBean() {
        db = DataBasesTools.openDataBase(context!!)
        markerBean = arguments!!.getSerializable("markBean") as MarkerBean

        val parentDir = markerBean.parentDir
        val allMarkerDirs = db.queryDirInfoByType(FeatureType.Marker)
        allMarkerDirs.forEach {
            if (it.name == parentDir) {
                parentIconPath = it.iconPath
            }
        }
    }

    private fun bindViews(view: View) {
        iconImage = view.findViewById(R.id.feature_style_icon)
        featureStyleIconWrapper = view.findViewById(R.id.feature_style_icon_w)
        textSizeEdittext = view.findViewById(R.id.feature_style_textsize)
        rotationEdittext = view.findViewById(R.id.feature_style_rotation)
        lineStyleSubtractView = view.findViewById(R.id.line_style_iv_subtract)
        lineStyleSubtractView.setOnClickListener {
            LogHelper.addLog(context!!, LogEvent.MarkerEditTextSize)
            (textSizeEdittext.text.toString().toInt() - 1)
                .let {
                    textSizeEdittext.text = it.toString()
                }
            if (textSizeEdittext.text.toString().toInt() <= 0) {
                textSizeEdittext.text = "1"
            }

            markerBean.textSize = textSizeEdittext.text.toString().toInt()
            (activity as FeatureStyleCallBack).getStyleMarkerTextSize(markerBean)
        }
        lineStyleAddView = view.findViewById(R.id.line_style_iv_add)
        lineStyleAddView.setOnClickListener {
            LogHelper.addLog(context!!, LogEvent.MarkerEditTextSize)
            (textSizeEdittext.text.toString().toInt() + 1)
                .let {
                    textSizeEdittext.text = it.toString()
                }

            markerBean.textSize = textSizeEdittext.text.toString().toInt()
            (activity as FeatureStyleCallBack).getStyleMarkerTextSize(markerBean)
        }
        loadIconImage()
        featureStyleIconWrapper.setOnClickListener(this)
        // A text size of 0 is treated as unset and replaced with the default before it is
        // displayed.
        if (markerBean.textSize == 0) {
            markerBean.textSize = DataBasesTools.getDefaultTextSize()
        }
        textSizeEdittext.text = markerBean.textSize.toString()
        rotationEdittext.setText(markerBean.rotation.toString())
        try {
            // Moves the cursor to the end of the prefilled rotation text. Any exception is only
            // printed.
            rotationEdittext.setSelection(rotationEdittext.text?.length ?: 0)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Registers on the activity's LocalBroadcastManager for the "CustomLabelRefresh" action.
     * onDetach unregisters it.
     */
    private fun registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(activity!!)
        val intentFilter = IntentFilter()
        intentFilter.addAction("CustomLabelRefresh")
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter)
    }

    /**
     * Resolves the icon in this order. First, markerBean.iconPath if that file exists. Next, the
     * parent directory's icon if that file exists. Then the current icon directory plus the file
     * name of iconPath, so "/old/dir/pin.png" becomes iconDir + "/pin.png" when that key is in the
     * map. Last, the default icon. A key missing from the map yields null, which clears the image.
     */
    private fun loadIconImage() {
        iconImage.setImageDrawable(
            if (File(markerBean.iconPath).exists()) {
                DataBasesTools.getIconMap()!![markerBean.iconPath]
            } else if (File(parentIconPath).exists()) {
                //父亲地址存在
                DataBasesTools.getIconMap()!![parentIconPath]
            } else {
                if (DataBasesTools.getIconMap()!!
                        .containsKey("${DataBasesTools.getIconDirPath()}/${File(markerBean.iconPath).name}")
                )
                //替换地址
                    DataBasesTools.getIconMap()!![
                            "${DataBasesTools.getIconDirPath()}/${
                                File(
                                    markerBean.iconPath
                                ).name
                            }"
                    ]
                else
                    DataBasesTools.getIconMap()!![DataBasesTools.getDefaultIconPath()]
            }
        )
    }

    // 设置图标路径并重新加载图标
    fun setIconPath(path: String) {
        // Updates only the bean and the preview. No callback is notified here.
        markerBean.iconPath = path
        loadIconImage()
    }

    /**
     * Returns true when the text size field is non-empty. The rotation field is not checked.
     */
    private fun checkEmpty(): Boolean {
        if (textSizeEdittext.text.toString().length > 0) {
            return true
        }
        return false
    }

    private fun getBitmapFromPath(filePath: String): Bitmap {
        // Decodes the image file at filePath into a Bitmap with BitmapFactory.
        return BitmapFactory.decodeFile(filePath)
    }


    /**
     * Copies both inputs into the bean before calling back. If either parse fails, both fields are
     * reset: rotation "abc" with size "14" yields textSize 0 and rotation 0.0. If the size field
     * is empty, it shows a 2-second toast and skips the callback.
     */
    fun sendCurrentData(callBack: FeatureStyleCallBack) {
        //检查需要输入的框是否为空
        if (checkEmpty()) {
            try {
                markerBean.textSize = textSizeEdittext.text.toString().toInt()
                markerBean.rotation = rotationEdittext.text.toString().toFloat()
            } catch (ex: java.lang.Exception) {
                markerBean.textSize = 0
                markerBean.rotation = 0.0f
            }
            callBack.getStyleMarker(markerBean)
        } else {
            ToastUtils.showDelayedToast(requireActivity(), "检查输入项是否为空", 2000)
        }
    }


    override fun onClick(v: View?) {
        // Only the icon wrapper is handled. If building the grid view throws, a plain dialog with
        // a message is shown instead.
        when (v?.id) {
            R.id.feature_style_icon_w -> {
                //点击弹出选图标页面
                dialog = try {
                    AlertDialog.Builder(context!!)
                        .setView(createIconListView())
                        .setTitle("自定义图标列表")
                        .create()
                } catch (ex: Exception) {
                    AlertDialog.Builder(context!!)
                        .setMessage("icon列表为空")
                        .create()
                }
                dialog.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the base class geometry type to Marker before any view is created.
        setGeometryType(FeatureType.Marker)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = View.inflate(context, R.layout.fragment_feature_style, null)
        // The bean and parentIconPath must be loaded before bindViews, which reads both.
        loadMarkerBean()
        //首先有结果展示在页面上
        bindViews(rootView)
        registerReceiver()
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the receiver added in onCreateView, so refresh broadcasts stop reaching this
        // fragment once it is detached.
        broadcastManager.unregisterReceiver(mRefreshReceiver)
    }

    override fun onDestroyView() {
        // Nothing is released here, and the receiver stays registered until onDetach.
        super.onDestroyView()
    }

}
