/*
 * Edits the marker style of one directory. onCreate reads the "dirName" argument and loads the
 * Marker record for that directory, or builds a default one marked as new. onCreateView then calls
 * updateViews to show the icon and text size and to wire the click handlers, so dirInfo must be
 * set before any view exists. Every edit changes the shared dirInfo. When isTimingSave() is true
 * the edit is written at once: inserted the first time while isNewDir holds, and updated after
 * that. When it is false, sendStyleDirInfo hands dirInfo to a callback instead, and a sticky
 * copyDirInfo event can replace the record with one copied from another directory.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.RefreshDataSource
import com.ralravo.outerhelper.outerhelper.beans.copyDirInfo

import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.DirStyleInfoCallback
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder

import databases.DataBasesTools

import java.io.File
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @Description: 点图层样式配置片段
 */
class MarkerStyleFragment : GeometryStyleFragment() {
    /**
     * Picker dialog built by the icon click handler; the item click in createIconListView
     * dismisses it, so the icon must be clicked before any item click.
     */
    private lateinit var dialog: AlertDialog
    private lateinit var adapter: IconAdapter
    private lateinit var recycler: RecyclerView
    private lateinit var iconList: ArrayList<String>
    private lateinit var rootView: View
    /**
     * Used as both name and parentDir of the record, and as the key for finding the stored record.
     */
    private var dirName: String = ""
    private val tag = "MarkerStyleFragment"
    private var dirInfo: DirInfoBean? = null
    private lateinit var database: DataBasesTools
    /**
     * Decides between saveDirInfo and updateDirInfo; it is cleared after the first insert.
     */
    private var isNewDir = false

    private fun updateViews() {
        // Use the stored path, else the same file name in the icon directory, else the default icon
        val icon: Drawable? = if (File(dirInfo!!.iconPath).exists()) {
            DataBasesTools.getIconMap()!![dirInfo!!.iconPath]
        } else if (DataBasesTools.getIconMap()!!
                .containsKey(DataBasesTools.getIconDirPath() + "/" + File(dirInfo!!.iconPath).name)
        ) {
            // For example, if "/old/dir/a.png" is gone, the icon directory path plus "/a.png" is
            // looked up in the icon map.
            DataBasesTools.getIconMap()!![DataBasesTools.getIconDirPath() + "/" + File(dirInfo!!.iconPath).name]
        } else {
            DataBasesTools.getIconMap()!![DataBasesTools.getDefaultIconPath()]
        }
        rootView.findViewById<ImageView>(R.id.marker_style_icon).setImageDrawable(icon)
        rootView.findViewById<ImageView>(R.id.marker_style_icon).setOnClickListener {
            // If building the picker view throws, a dialog with only a message is shown instead.
            try {
                dialog = context?.let { context ->
                    AlertDialog.Builder(context)
                        .setView(createIconListView())
                        .setTitle("自定义图标列表").create()
                }!!
            } catch (e: Exception) {
                dialog = context?.let { context ->
                    AlertDialog.Builder(context)
                        .setMessage("icon列表为空")
                        .create()
                }!!
            }
            dialog.show()
        }
        // A text size of 0 counts as unset and is replaced by the default in memory; nothing is
        // saved here.
        if (dirInfo!!.textSize == 0) {
            dirInfo!!.textSize = DataBasesTools.getDefaultTextSize()
        }
        rootView.findViewById<TextView>(R.id.feature_style_textsize).text = dirInfo!!.textSize.toString()
        rootView.findViewById<LinearLayout>(R.id.marker_style_icon_w).setOnClickListener {
            rootView.findViewById<ImageView>(R.id.marker_style_icon).callOnClick()
        }
        // The TextView text is the current value: it is parsed, raised by one and written back,
        // then copied into dirInfo, so 12 becomes 13.
        rootView.findViewById<ImageView>(R.id.line_style_iv_add).setOnClickListener {
            rootView.findViewById<TextView>(R.id.feature_style_textsize).text =
                (rootView.findViewById<TextView>(R.id.feature_style_textsize).text.toString().toInt() + 1).toString()
            dirInfo!!.textSize = rootView.findViewById<TextView>(R.id.feature_style_textsize).text.toString().toInt()
            if (isTimingSave()) {
                if (!isNewDir) {
                    database.updateDirInfo(dirInfo!!)
                } else {
                    // Inserting clears the flag, so later edits update the same record instead of
                    // inserting it again.
                    database.saveDirInfo(dirInfo!!); isNewDir = false
                }
            }
        }
        rootView.findViewById<ImageView>(R.id.line_style_iv_subtract).setOnClickListener {
            rootView.findViewById<TextView>(R.id.feature_style_textsize).text =
                (rootView.findViewById<TextView>(R.id.feature_style_textsize).text.toString().toInt() - 1).toString()
            // Keeps the size at 1 or more: from 1 the step gives 0, which is reset to "1".
            if (rootView.findViewById<TextView>(R.id.feature_style_textsize).text.toString().toInt() <= 0) {
                rootView.findViewById<TextView>(R.id.feature_style_textsize).text = "1"
            }
            dirInfo!!.textSize = rootView.findViewById<TextView>(R.id.feature_style_textsize).text.toString().toInt()
            if (isTimingSave()) {
                if (!isNewDir) {
                    database.updateDirInfo(dirInfo!!)
                } else {
                    database.saveDirInfo(dirInfo!!); isNewDir = false
                }
            }
        }
        // The force button is shown only for a record that already exists while timed save is on.
        if (!isNewDir && isTimingSave()) {
            rootView.findViewById<AppCompatButton>(R.id.marker_style_force).visibility = View.VISIBLE
        } else {
            rootView.findViewById<AppCompatButton>(R.id.marker_style_force).visibility = View.INVISIBLE
        }
        rootView.findViewById<AppCompatButton>(R.id.marker_style_force).setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(resources.getString(R.string.attention))
                .setMessage(resources.getString(R.string.attention_force_message))
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
                    GlobalScope.launch(Dispatchers.IO) {
                        if (dirInfo != null) {
                            database.updateDirStyleForce(dirInfo!!)
                            EventBus.getDefault().post(RefreshDataSource(1))
                        }
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(resources.getString(R.string.cancel)){
                    dialog,which->
                    dialog.dismiss()
                }
                .create().show()
        }
    }

    private fun getBitmapFromPath(filePath: String): Bitmap {
        val bitmap = BitmapFactory.decodeFile(filePath)
        return bitmap
    }

    /**
     * The recycler gets a fixed size of 800 by 800 pixels. The list holds only icon map keys that
     * end in ".png", and only when the icon directory exists; otherwise it is empty. Each call
     * replaces recycler, iconList and adapter.
     */
    private fun createIconListView(): View {
        val view = View.inflate(context, R.layout.marker_icon_recycler, null)
        recycler = view.findViewById(R.id.marker_icon_recycler)
        val params = recycler.layoutParams as LinearLayout.LayoutParams
        params.width = 800
        params.height = 800
        recycler.layoutParams = params
        iconList = ArrayList()
        val iconDir = DataBasesTools.getIconDirPath()
        val iconFolder = File(iconDir)
        if (iconFolder.exists()) {
            DataBasesTools.getIconMap()!!.entries.forEach {
                if (it.key.endsWith(".png")) {
                    this.iconList.add(it.key)
                }
            }
        }
        adapter = IconAdapter(context, iconList)
        recycler.adapter = adapter
        // A tap shows the chosen drawable, stores its path in dirInfo, closes the dialog and saves
        // the same way the text size buttons do.
        adapter.setOnItemClickListener { v, p ->
            rootView.findViewById<ImageView>(R.id.marker_style_icon)
                .setImageDrawable(DataBasesTools.getIconMap()!!.get(iconList[p]))
            dirInfo!!.iconPath = iconList[p]
            dialog.dismiss()
            if (isTimingSave()) {
                if (!isNewDir) {
                    database.updateDirInfo(dirInfo!!)
                } else {
                    database.saveDirInfo(dirInfo!!); isNewDir = false
                }
            }
        }
        // The grid shows four icons per row.
        recycler.layoutManager = GridLayoutManager(activity, 4)
        return view
    }

    /**
     * Opens the database kept for later saves. All Marker records are scanned, and the last one
     * whose parentDir equals dirName wins.
     */
    private fun initDirInfo() {
        database = DataBasesTools.openDataBase(activity!!)
        val allRecords = database.queryDirInfoByType(FeatureType.Marker)
        for (record in allRecords) {
            if (record.parentDir == dirName) {
                dirInfo = record
            }
        }
        // With no stored record, a default marker style is built and flagged new so that the first
        // timed save inserts it.
        if (dirInfo == null) {
            isNewDir = true
            dirInfo =
                DirInfoBean(
                    dirName,
                    "",
                    dirName,
                    true,
                    FeatureType.Marker,
                    DataBasesTools.getDefaultIconPath(),
                    DataBasesTools.getDefaultTextSize(),
                    "",
                    "",
                    DataBasesTools.getDefaultOuterColor(),
                    DataBasesTools.getDefaultInnerColor(),
                    DataBasesTools.getDefaultLineWidth(),
                    "",
                    false
                )
        }
    }

    /**
     * Because the subscription is sticky, an event posted before registration is still delivered
     * when onCreateView registers. The copied record is renamed to this directory and its views
     * are refreshed. The event is then removed even when it holds no record, so it is not
     * delivered again. isNewDir is left as it was.
     */
    @Subscribe(sticky = true)
    fun copyDirInfo(event: copyDirInfo) {
        if (event.dirInfo != null) {
            event.dirInfo!!.apply {
                this!!.name = dirName
                this!!.parentDir = dirName
                dirInfo = this
            }
            updateViews()
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The geometry type is set on the parent before the record is loaded.
        super.setGeometryType(FeatureType.Marker)
        if (arguments != null) {
            // A missing key yields "", which then serves as the directory name.
            dirName = requireArguments().getString("dirName", "")
        }
        initDirInfo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = View.inflate(activity, R.layout.fragment_marker_style, null)
        updateViews()

        // onCreateView can run more than once, so registration is guarded against registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return rootView
    }

    internal class IconAdapter(context: Context?, data: ArrayList<String>) :
        BaseListAdapter<String>(context, data) {
        override fun getItemLayoutRes(viewType: Int): Int {
            return R.layout.marker_normal_icon_item
        }

        override fun bindItem(vh: BaseViewHolder, position: Int, item: String) {
            // Each item is a full icon path, shown through its drawable in the icon map.
            vh.setImageDrawable(R.id.markerIcon, DataBasesTools.getIconMap()!!.get(item))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun sendStyleDirInfo(callback: DirStyleInfoCallback) {
        // Only without timed save does the caller get the edited record; with timed save, edits
        // are already written and the callback is not called.
        if (!isTimingSave()) {
            callback.sendStyleDirInfo(dirInfo)
        }
    }
}
