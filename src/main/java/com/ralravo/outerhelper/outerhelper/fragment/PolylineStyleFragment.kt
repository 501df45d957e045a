/*
 * Edits the line width and outer colour of a polyline style, either for one feature or for a whole
 * directory named in the fragment arguments. onCreate reads the arguments. onCreateView loads the
 * directory style from DataBasesTools, or builds an unsaved default, fills the view, and then
 * listens for local "CustomLabelRefresh" broadcasts and EventBus events. The width buttons, the
 * colour picker, the refresh receiver and the sticky copy event all write into the shared dirInfo,
 * and into polylineBean when one exists. In edit mode with no polylineBean, each change is written
 * to the database at once; outside edit mode the parent collects the result through
 * sendStyleDirInfo.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import colorselector.ColorPickerHelper
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.RefreshDataSource
import com.ralravo.outerhelper.outerhelper.beans.copyDirInfo
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.DirStyleInfoCallback
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.project.tx_common_util.color.ColorUtils
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.txlogger.LogEvent
import databases.DataBasesTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements the picker callback so that ColorPickerHelper reports the chosen colour back through
 * onColorChanged.
 */
class PolylineStyleFragment : GeometryStyleFragment(),
    ColorPickerHelper.OnColorChangedCallBack {
    private lateinit var thisView: View
    /**
     * Style record for the directory dirName. It stays null until initData runs, and is later
     * replaced by a sticky copy event or a refresh broadcast.
     */
    private var dirInfo: DirInfoBean? = null
    private lateinit var dirName: String
    private lateinit var featureType: FeatureType
    /**
     * Optional feature passed in the arguments. When present, colour and width edits are copied
     * onto it instead of being persisted here.
     */
    private var polylineBean: PolylineBean? = null
    /**
     * Set to true only when queryPolyline finds polylineBean's guid. It decides whether initView
     * and onColorClick read the feature or the directory.
     */
    private var isFeature = false
    private lateinit var db: DataBasesTools
    private lateinit var broadcastManager: LocalBroadcastManager
    /**
     * True while dirInfo exists only in memory. The first persist uses saveDirInfo and then clears
     * the flag, so later edits go through updateDirInfo.
     */
    private var isNewDir = false

    private fun initView() {
        with(thisView) {
            // polylineBean is non-null whenever isFeature is true, because initData only sets the
            // flag inside its null check.
            findViewById<TextView>(R.id.line_style_linewidth_edittext).text =
                (if (isFeature) polylineBean!!.lineWidth else dirInfo?.lineWidth).toString()
            with(findViewById<AppCompatTextView>(R.id.line_style_color_textview)) {
                try {
                    // Color.parseColor throws on a null or malformed string. The exception is
                    // swallowed, so the swatch keeps its layout colour.
                    setBackgroundColor(Color.parseColor(if (isFeature) polylineBean!!.outerColor else dirInfo?.outerColor))
                } catch (e: Exception) {
                }
            }
            with(findViewById<TextView>(R.id.line_style_color_textview_numerical)) {
                try {
                    val rgb = ColorUtils.RgbaToColor(if (isFeature) polylineBean!!.outerColor else dirInfo?.outerColor!!)
                    // The label shows the colour string followed by the first element returned by
                    // RgbaToColor, as a rounded percentage of 255. For example, 128 gives 50.2 and
                    // shows "50%", and 255 shows "100%".
                    text = "${if (isFeature) polylineBean!!.outerColor else dirInfo?.outerColor}" + "(" + "${java.lang.String.format("%.0f", rgb[0].toDouble() / 255 * 100)}%)"
                } catch (e: Exception) {}
            }
            findViewById<LinearLayout>(R.id.line_style_color_textview_w).setOnClickListener {
                onColorClick(it)
            }
            findViewById<ImageView>(R.id.line_style_iv_add).setOnClickListener {
                onWidthPlusClick(it)
            }
            findViewById<ImageView>(R.id.line_style_iv_subtract).setOnClickListener {
                onWidthMinusClick(it)
            }
            // The force button is shown only for a directory that already existed, in edit mode.
            // INVISIBLE keeps its layout space, so the other views do not shift.
            if (!isNewDir && isEditMode()) {
                findViewById<AppCompatButton>(R.id.line_style_force).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatButton>(R.id.line_style_force).visibility = View.INVISIBLE
            }
            findViewById<AppCompatButton>(R.id.line_style_force).setOnClickListener {
                onForceClick(it)
            }


        }
    }

    /**
     * Opens the picker preset to the current colour. The chosen value arrives asynchronously in
     * onColorChanged.
     */
    private fun onColorClick(view: View) {
        LogHelper.addLog(context!!, LogEvent.LineEditColor)
        var colorHelper = ColorPickerHelper(activity!!)
        colorHelper.setOnColorChangedCallBack(this)
        colorHelper.show(if (isFeature) polylineBean!!.outerColor else dirInfo!!.outerColor)
    }

    private fun onWidthPlusClick(view: View) {
        LogHelper.addLog(context!!, LogEvent.LineEditWidth)
        // checkEmpty both validates the field and copies its current value into dirInfo.lineWidth.
        // On empty text it shows a toast, and the click does nothing.
        if (!checkEmpty()) return
        with(thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext)) {
            Integer.parseInt(text.toString() + "")
            // Integer.parseInt throws NumberFormatException if the field holds anything but an
            // integer. For example, "3" becomes "4".
            text = (Integer.parseInt(text.toString() + "") + 1).toString()
            // The width is persisted only for directory editing. With a polylineBean, the width is
            // read back from the field later in sendStyleDirInfo.
            if (isEditMode() && polylineBean == null) {
                dirInfo!!.lineWidth = Integer.parseInt(text.toString())
                if (!isNewDir) db.updateDirInfo(dirInfo!!) else { db.saveDirInfo(dirInfo!!); isNewDir = false }
            }
        }
    }

    private fun onWidthMinusClick(view: View) {
        LogHelper.addLog(context!!, LogEvent.LineEditWidth)
        if (!checkEmpty()) return
        with(thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext)) {
            Integer.parseInt(text.toString() + "")
            text = (Integer.parseInt(text.toString() + "") - 1).toString()
            // Only a result of exactly zero is raised, so a width of 1 goes to 0 and is reset to
            // 1.
            if (Integer.parseInt(text.toString()) == 0) {
                text = 1.toString()
            }
            if (isEditMode() && polylineBean == null) {
                dirInfo!!.lineWidth = Integer.parseInt(text.toString())
                if (!isNewDir) db.updateDirInfo(dirInfo!!) else { db.saveDirInfo(dirInfo!!); isNewDir = false }
            }
        }
    }

    /**
     * After confirmation, applies dirInfo through updateDirStyleForce and posts
     * RefreshDataSource(1). The dialog closes without waiting for the coroutine, and nothing
     * happens if dirInfo is null.
     */
    private fun onForceClick(view: View) {
        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.attention))
            .setMessage(resources.getString(R.string.attention_force_message))
            .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                GlobalScope.launch(Dispatchers.Main) {
                    dirInfo?.let {
                        db.updateDirStyleForce(it)
                        EventBus.getDefault().post(RefreshDataSource(1))
                    }
                }
                dialog.dismiss()
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }

    /**
     * Registers mRefreshReceiver for the local "CustomLabelRefresh" action. The matching
     * unregister is in onDetach.
     */
    private fun registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(activity!!)
        val filter = IntentFilter()
        filter.addAction("CustomLabelRefresh")
        broadcastManager.registerReceiver(mRefreshReceiver, filter)
    }

    /**
     * Needs featureType and dirName from onCreate, and must finish before initView reads dirInfo
     * and isFeature.
     */
    private fun initData() {
        db = DataBasesTools.getDataBase(activity!!)
        if (polylineBean != null) {
            // 判断当前要素的guid是否在该表中,如果当前要素在其中,则为单要素修改
            val list = db.queryPolyline(
                polylineBean!!.parentDir,
                polylineBean!!.guid,
                featureType,
                false
            )
            // If no row matches, isFeature stays false and the fragment edits the directory style.
            if (list.isNotEmpty()) {
                // 单要素样式修改
                isFeature = true
            }
        }
        val dirList = db.queryDirInfoByType(featureType)
        // If several directories share the same parentDir, the last one in the list wins.
        for (dir in dirList) {
            if (dir.parentDir == dirName) {
                dirInfo = dir
            }
        }
        // The default built here is not saved. It is persisted by the first width or colour edit
        // in edit mode.
        if (dirInfo == null) {
            isNewDir = true
            dirInfo = DirInfoBean(
                dirName, "",
                dirName, true,
                featureType, "",
                0, "", "",
                DataBasesTools.getDefaultOuterColor(),
                DataBasesTools.getDefaultInnerColor(),
                DataBasesTools.getDefaultLineWidth(),
                "",
                false
            )
        }
        initView()
    }

    /**
     * Sticky events posted before registration are delivered on register(), which runs after
     * initData, so a copied style overrides the loaded one. Removing the event stops it from being
     * delivered again. isNewDir is left unchanged, so the copy is saved or updated by the same
     * rule as before.
     */
    @Subscribe(sticky = true)
    fun copyDirInfo(event: copyDirInfo) {
        if (event.dirInfo != null) {
            val newDirInfo = event.dirInfo
            newDirInfo.name = dirName
            newDirInfo.parentDir = dirName
            this.dirInfo = newDirInfo
            initView()
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Updates the swatch, the label, dirInfo and polylineBean together, so the color string must
     * parse. The parseColor call here is not wrapped in the try.
     */
    override fun onColorChanged(color: String) {
        with(thisView.findViewById<AppCompatTextView>(R.id.line_style_color_textview)) {
            setBackgroundColor(Color.parseColor(color))
            dirInfo?.outerColor = color
            try {
                val rgb = ColorUtils.RgbaToColor(color)
                with(thisView.findViewById<TextView>(R.id.line_style_color_textview_numerical)) {
                    text = color + "(" + "${java.lang.String.format("%.0f", rgb[0].toDouble() / 255 * 100)}%)"
                }
            } catch (e: Exception) {}

            polylineBean?.outerColor = color
            // Same persistence rule as the width buttons: only in edit mode, only at directory
            // level, and save before update.
            if (isEditMode() && polylineBean == null && dirInfo != null) {
                if (!isNewDir) {
                    db.updateDirInfo(dirInfo!!)
                } else {
                    db.saveDirInfo(dirInfo!!); isNewDir = false
                }
            }
        }
    }

    /**
     * Arguments must exist. A missing featureType makes the cast fail, while a missing dirName
     * falls back to an empty string.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setGeometryType(FeatureType.Polyline)
        if (arguments!!.containsKey("polylineBean")) {
            polylineBean = arguments!!["polylineBean"] as PolylineBean
        }
        dirName = arguments!!.getString("dirName", "")
        featureType = arguments!!.getSerializable("featureType") as FeatureType
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so this is the view later returned as the fragment's view.
        thisView = View.inflate(activity, R.layout.fragment_polyline_style, null)
        initData()
        registerReceiver()
        // EventBus throws if the same subscriber registers twice, which could happen when the view
        // is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return thisView
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        broadcastManager.unregisterReceiver(mRefreshReceiver)
    }

    /**
     * Callback a parent passes to sendStyleDirInfo. getCurrentData receives the edited polyline
     * after the directory style.
     */
    interface PolylineStyleInfoCallBack : DirStyleInfoCallback {
        fun getCurrentData(polylineBean: PolylineBean?)
    }

    private val TAG = "PolylineStyleFragment"

    /**
     * This handles "CustomLabelRefresh" broadcasts, which must carry a "dirName" extra. It loads
     * that directory's style, or saves a default one if none exists, then keeps it as dirInfo, shows
     * it and copies it onto polylineBean.
     */
    private val mRefreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val receiverDir = intent.getStringExtra("dirName")!!
                val list = db.queryDirInfoByNameType(
                    receiverDir,
                    polylineBean?.type ?: FeatureType.Polyline
                )
                val dirBean =
                    if (list.size > 0) list[0] else {
                        val bean = DirInfoBean(
                            receiverDir, "",
                            receiverDir, true,
                            polylineBean?.type ?: FeatureType.Polyline, "",
                            0, "", "",
                            DataBasesTools.getDefaultOuterColor(),
                            DataBasesTools.getDefaultInnerColor(),
                            DataBasesTools.getDefaultLineWidth(),
                            "",
                            false
                        )
                        db.saveDirInfo(bean)
                        bean
                    }
                dirInfo = dirBean
                // The bean now exists in the database, either found or just saved, so later edits
                // must update rather than save.
                isNewDir = false
                with(thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext)) {
                    // 设置线宽
                    text = dirBean.lineWidth.toString()
                    try {
                        val rgb = ColorUtils.RgbaToColor(dirBean.outerColor)
                        with(thisView.findViewById<TextView>(R.id.line_style_color_textview_numerical)) {
                            text = "${dirBean.outerColor}" + "(" + "${java.lang.String.format("%.0f", rgb[0].toDouble() / 255 * 100)}%)"
                        }
                    } catch (e: Exception) {
                    }
                }
                with(thisView.findViewById<AppCompatTextView>(R.id.line_style_color_textview)) {
                    // 设置背景色
                    setBackgroundColor(Color.parseColor(dirBean.outerColor))
                }
                // Keeps the feature copy in step with the directory style that is now shown.
                polylineBean?.outerColor = dirBean.outerColor
                polylineBean?.lineWidth = dirBean.lineWidth
            }
        }
    }

    /**
     * Outside edit mode, sends the current directory style and then the feature. In edit mode it
     * only calls the superclass, because edits were already persisted.
     */
    override fun sendStyleDirInfo(callback: DirStyleInfoCallback) {
        super.sendStyleDirInfo(callback)
        if (!isEditMode()) {
            (callback as PolylineStyleInfoCallBack).let {
                if (checkEmpty()) {
                    it.sendStyleDirInfo(dirInfo)
                    // The width is read again through the view cache. checkEmpty has already ruled
                    // out empty text, but non-numeric text would still throw in toInt.
                    polylineBean?.let { polyline ->
                        polyline.lineWidth =
                            (findCachedViewById(R.id.line_style_linewidth_edittext) as TextView).text.toString()
                                .toInt()
                        it.getCurrentData(polyline)
                    }
                }
            }
        }
    }

    /**
     * Returns false and shows a 2000 ms toast when the width field is empty. Otherwise it writes
     * the parsed width into dirInfo as a side effect.
     */
    fun checkEmpty(): Boolean {
        with(thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext)) {
            val str = text.toString()
            if (str.isNotEmpty()) {
                dirInfo?.lineWidth = str.toInt()
            } else {
                ToastUtils.showDelayedToast(requireActivity(), "请检查输入项是否为空", 2000)
                return false
            }
        }
        return true
    }


    /**
     * Maps view ids to views found under the fragment's current view. Used by findCachedViewById.
     */
    val viewCache4 = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache4.clear() // 清空缓存
    }

    /**
     * The non-local return exits before getOrPut stores anything, so a missing view returns null
     * and is looked up again on the next call.
     */
    override fun findCachedViewById(id: Int): View? {
        return viewCache4.getOrPut(id) {
            this.view?.findViewById(id) ?: return null  // 如果找不到视图返回null
        }
    }

    /**
     * Clearing the cache here stops a recreated view hierarchy from being served views that belong
     * to the destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
