/*
 * Edits the line width and outer color of one folder's GeoGui style. It loads the folder's stored
 * record from DataBasesTools or builds a default one. onCreate must read dirName from the
 * arguments before onCreateView inflates the layout, loads the record and shows it. The plus and
 * minus buttons and the color picker callback change dirInfo, and when isTimingSave() is true they
 * write it straight away. A sticky copyDirInfo event replaces dirInfo with a copied record, and
 * sendStyleDirInfo passes dirInfo to a callback only when timed saving is off.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import colorselector.ColorPickerHelper
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.copyDirInfo
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.DirStyleInfoCallback
import com.ralravo.project.tx_common_util.color.ColorUtils
import com.ralravo.project.tx_common_util.widget.ToastUtils
import databases.DataBasesTools
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GeoGuiStyleFragment : GeometryStyleFragment(), ColorPickerHelper.OnColorChangedCallBack {

    private val TAG = "GeoGuiStyleFragment"

    private lateinit var thisView: View

    // 数据库管理
    private lateinit var db: DataBasesTools

    // 当前文件夹名
    private lateinit var dirName: String

    // 当前文件夹 属性信息
    private var dirInfo: DirInfoBean? = null

    private var isNewDir: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setGeometryType(FeatureType.GeoGui)

        // dirName is required; if the argument is missing, the !! throws before any view exists.
        dirName = arguments!!.getString("dirName")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        thisView = View.inflate(activity, R.layout.fragment_polyline_style, null)

        loadDirInfo()

        // Registering after loadDirInfo means a pending sticky copy event is delivered after the
        // stored record is loaded, so the copied values win. The check avoids a second
        // registration when the view is created again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        return thisView
    }

    private fun loadDirInfo() {
        db = DataBasesTools.getDataBase(activity!!)

        // 查询 文件夹
        val list = db.queryDirInfoByType(FeatureType.GeoGui)
        // If more than one record has this parentDir, the loop keeps the last match.
        for (item in list) {
            if (item.parentDir == dirName) {
                dirInfo = item
            }
        }

        // No stored record for this folder, so defaults are built and isNewDir makes the first
        // save call saveDirInfo; later saves update that row.
        if (dirInfo == null) {
            isNewDir = true

            val type = FeatureType.GeoGui
            val allFeatureCount = DataBasesTools.getDefaultOuterColor()
            val featureSummary = DataBasesTools.getDefaultInnerColor()
            val featureIndex = DataBasesTools.getDefaultLineWidth()
            // The values from getDefaultOuterColor, getDefaultInnerColor and getDefaultLineWidth
            // are passed in that order. showDirInfo reads outerColor and lineWidth from the
            // result.
            dirInfo = DirInfoBean(dirName, "", dirName, true, type, "", 0, "", "", allFeatureCount, featureSummary, featureIndex, "", false)
        }

        showDirInfo()
    }

    // 输出数据到页面
    private fun showDirInfo() {
        thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text =
            dirInfo?.lineWidth.toString()

        thisView.findViewById<AppCompatTextView>(R.id.line_style_color_textview).setBackgroundColor(
            Color.parseColor(dirInfo?.outerColor)
        )

        // The label adds the first component from RgbaToColor, scaled from 0..255 to a whole
        // percent: 128 gives 128 / 255 * 100 = 50.2, shown as 50%. Any exception leaves the label
        // unchanged.
        try {
            val rgba = ColorUtils.RgbaToColor(dirInfo?.outerColor!!)
            thisView.findViewById<TextView>(R.id.line_style_color_textview_numerical).text =
                "${dirInfo?.outerColor}(${"%.0f".format(rgba[0] / 255.0 * 100)}%)"
        } catch (e: Exception) {
        }

        // The click lambdas pass this fragment to the helpers, which reach all state through that
        // parameter.
        val fragment = this

        // showDirInfo runs again after a copy event, and setOnClickListener replaces the old
        // handler, so each control keeps exactly one.
        thisView.findViewById<LinearLayout>(R.id.line_style_color_textview_w).setOnClickListener {
            openColorPicker(fragment, it)
        }

        thisView.findViewById<ImageView>(R.id.line_style_iv_add).setOnClickListener {
            increaseLineWidth(fragment, it)
        }

        thisView.findViewById<ImageView>(R.id.line_style_iv_subtract).setOnClickListener {
            decreaseLineWidth(fragment, it)
        }
    }

    // 打开颜色选择器
    private fun openColorPicker(fragment: GeoGuiStyleFragment, it: View?) {
        // This fragment is the callback, so the chosen color comes back through onColorChanged.
        // The picker opens on the current outerColor.
        val colorPickerDialog = ColorPickerHelper(fragment.activity!!)
        colorPickerDialog.setOnColorChangedCallBack(fragment)
        colorPickerDialog.show(fragment.dirInfo!!.outerColor)
    }

    // 点击增加线宽
    private fun increaseLineWidth(fragment: GeoGuiStyleFragment, it: View?) {
        // The width is read from the text field, not from dirInfo, so the field is the working
        // value.
        var width = fragment.thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text.toString().toInt()
        fragment.thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text = (width + 1).toString()

        // When timed saving is off, only the field changes; checkEmpty copies it into dirInfo
        // later.
        if (fragment.isTimingSave()) {
            fragment.dirInfo!!.lineWidth = fragment.thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text.toString().toInt()

            if (!fragment.isNewDir) {
                fragment.db.updateDirInfo(fragment.dirInfo!!)
            } else {
                // Clearing isNewDir after the insert makes later changes update the same row.
                fragment.db.saveDirInfo(fragment.dirInfo!!); fragment.isNewDir = false
            }
        }
    }

    // 点击减少线宽
    private fun decreaseLineWidth(fragment: GeoGuiStyleFragment, it: View?) {
        var width = fragment.thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text.toString().toInt()
        fragment.thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text = (width - 1).toString()

        // Only an exact 0 is reset: a width of 1 minus one gives 0, which is shown as 1.
        if (fragment.thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text.toString().toInt() == 0) {
            fragment.thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text = "1"
        }

        if (fragment.isTimingSave()) {
            fragment.dirInfo!!.lineWidth = fragment.thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text.toString().toInt()

            if (!fragment.isNewDir) {
                fragment.db.updateDirInfo(fragment.dirInfo!!)
            } else {
                fragment.db.saveDirInfo(fragment.dirInfo!!); fragment.isNewDir = false
            }
        }
    }

    /**
     * 接收复制的文件夹属性（粘性事件）
     * @param event   拷贝出来的dirInfo
     */
    @Subscribe(sticky = true)
    fun copyDirInfo(event: copyDirInfo) {
        if (event.dirInfo != null) {
            // The copied record takes this folder's name and parentDir. isNewDir is not changed,
            // so the next timed save still inserts or updates according to whether this folder had
            // its own row.
            event.dirInfo!!.apply {
                this.name = this@GeoGuiStyleFragment.dirName
                this.parentDir = this@GeoGuiStyleFragment.dirName
                this@GeoGuiStyleFragment.dirInfo = this
            }

            showDirInfo()
        }

        // The sticky event is removed even when it carries no dirInfo, so it is delivered only
        // once.
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onColorChanged(color: String) {
        thisView.findViewById<AppCompatTextView>(R.id.line_style_color_textview).setBackgroundColor(Color.parseColor(color))
        // If dirInfo is null, the color is only shown and not stored or saved.
        dirInfo?.outerColor = color

        try {
            val rgba = ColorUtils.RgbaToColor(color)
            thisView.findViewById<TextView>(R.id.line_style_color_textview_numerical).text =
                "$color(${"%.0f".format(rgba[0] / 255.0 * 100)}%)"
        } catch (e: Exception) {
        }

        if (isTimingSave() && dirInfo != null) {
            if (!isNewDir) {
                db.updateDirInfo(dirInfo!!)
            } else {
                db.saveDirInfo(dirInfo!!); isNewDir = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 检查属性值，通过后经回调传出样式信息
     */
    override fun sendStyleDirInfo(callback: DirStyleInfoCallback) {
        // In timed mode every change has already been written, so nothing is sent.
        if (isTimingSave())
            return

        if (checkEmpty()) {
            callback.sendStyleDirInfo(dirInfo)
        }
    }

    /**
     * 检查属性值是否有为空的，有则提示
     */
    fun checkEmpty() : Boolean {
        val width = thisView.findViewById<TextView>(R.id.line_style_linewidth_edittext).text.toString()
        // A non-empty width is copied into dirInfo before sending. An empty field shows a toast
        // and returns false, which blocks the callback.
        if (width.isNotEmpty()) {
            dirInfo?.lineWidth = width.toInt()
        } else {
            ToastUtils.showDelayedToast(requireActivity(), "请检查输入项是否为空", 2000)
            return false
        }

        return true
    }
}
