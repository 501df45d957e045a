/*
 * Lets the user edit one polygon style: line width, outer color and fill color. It edits either a
 * directory's style (DirInfoBean) or a single polygon (PolygonBean). onCreate reads the arguments;
 * onCreateView calls initData (database lookup and defaults) and then initView (binding and
 * listeners), and only after that registers the local broadcast receiver and the EventBus
 * subscriber. Edits are written into dirInfo, and into polygonBean when present. When
 * isTimingSave() is true, directory-style edits are stored at once; otherwise sendStyleDirInfo
 * hands the values to the caller's callback. A "CustomLabelRefresh" broadcast or a sticky
 * copyDirInfo event replaces the style being shown.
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
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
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

class PolygonStyleFragment : GeometryStyleFragment(), ColorPickerHelper.OnColorChangedCallBack {

    /**
     * Inflated in onCreateView; every view lookup goes through it, so no method that touches views
     * may run before then.
     */
    private lateinit var thisView: View

    private lateinit var broadcastManager: LocalBroadcastManager
    /**
     * Set only from the "polygonBean" argument; non-null means a single polygon is being styled,
     * and directory-style auto-saves are then skipped.
     */
    private var polygonBean: PolygonBean? = null
    private lateinit var dirName: String
    /**
     * Style being edited; filled by initData from the database or from defaults, and replaced by
     * the receiver or by copyDirInfo.
     */
    private var dirInfo: DirInfoBean? = null
    /**
     * True only when polygonBean exists and the database holds a polygon with its parentDir and
     * guid; it picks which object initView reads values from.
     */
    private var isFeature = false
    /**
     * True while dirInfo is built from defaults and not yet stored. The first timed save then uses
     * saveDirInfo and clears the flag; later saves use updateDirInfo.
     */
    private var isNewDir = false
    /**
     * Set by whichever color row was tapped, just before the picker opens, so onColorChanged knows
     * which color to change.
     */
    private var isOuterColor = false
    private lateinit var db: DataBasesTools
    private val TAG: String = "PolylineStyleFragment"

    /**
     * 绑定控件相关
     */
    private fun initView() {
        // A stored feature shows its own values; any other case shows the directory style.
        val lineWidth =
            if (isFeature) polygonBean!!.lineWidth.toString() else dirInfo?.lineWidth.toString()
        thisView.findViewById<TextView>(R.id.polygon_style_linewidth_edittext).setText(lineWidth)

        val outerColor = if (isFeature) polygonBean!!.outerColor else dirInfo?.outerColor!!
        thisView.findViewById<AppCompatTextView>(R.id.polygon_style_outer_color_textview)
            .setBackgroundColor(Color.parseColor(outerColor))
        val innerColor = if (isFeature) polygonBean!!.innerColor else dirInfo!!.innerColor
        thisView.findViewById<AppCompatTextView>(R.id.polygon_style_inner_color_textview)
            .setBackgroundColor(Color.parseColor(innerColor))

        try{

            // The percentage shown is the first component returned by RgbaToColor, scaled from
            // 0–255. For example, 128 gives 128/255*100 = 50.2, formatted as "50%".
            val colorA = ColorUtils.RgbaToColor(outerColor)
            val colorB = ColorUtils.RgbaToColor(innerColor)
            thisView.findViewById<TextView>(R.id.polygon_style_outer_color_textview_numerical)
                .text = "${if (isFeature) polygonBean!!.outerColor else dirInfo?.outerColor}(${
                String.format("%.0f",colorA[0].toDouble()/255*100)}%)"
            thisView.findViewById<TextView>(R.id.polygon_style_inner_color_textview_numerical)
                .text = "${if (isFeature) polygonBean!!.innerColor else dirInfo?.innerColor}(${
                String.format("%.0f",colorB[0].toDouble()/255*100)}%)"
        }catch (e:Exception){
            // unparsable colors leave the percentage text unchanged
        }

        // Both color rows open the same picker with this fragment as callback; only isOuterColor
        // tells the two apart when the color comes back.
        thisView.findViewById<LinearLayout>(R.id.polygon_style_outer_color_textview_w)
            .setOnClickListener {
            LogHelper.addLog(context!!,LogEvent.GonEditOuterColor)
            isOuterColor = true
            val colorPicker = ColorPickerHelper(activity!!)
            colorPicker.setOnColorChangedCallBack(this)
            val nowColor = if (isFeature) polygonBean!!.outerColor else dirInfo!!.outerColor
            colorPicker.show(nowColor)
        }
        thisView.findViewById<LinearLayout>(R.id.polygon_style_inner_color_textview_w)
            .setOnClickListener {
            LogHelper.addLog(context!!,LogEvent.GonEditFillColor)
            isOuterColor = false
            val colorPicker = ColorPickerHelper(activity!!)
            colorPicker.setOnColorChangedCallBack(this)
            val nowColor = if (isFeature) polygonBean!!.innerColor else dirInfo!!.innerColor
            colorPicker.show(nowColor)
        }

        // Raises the width by one. checkEmpty also copies the current text into dirInfo before the
        // increment, so the timed save below sets lineWidth again to the new value.
        thisView.findViewById<ImageView>(R.id.polygon_style_iv_add).setOnClickListener {
            LogHelper.addLog(context!!,LogEvent.GonEditWidth)
            if (!checkEmpty()) return@setOnClickListener
            val textView = thisView.findViewById<TextView>(R.id.polygon_style_linewidth_edittext)
            // A non-numeric width text throws NumberFormatException here; an empty one is refused
            // by checkEmpty above.
            val linewidth = textView.text.toString().toInt()
            textView.text = (linewidth + 1).toString()

            // Only the directory style is saved immediately; a single polygon's width reaches its
            // owner through sendStyleDirInfo.
            if (isTimingSave()) {
                val dirInfo1: DirInfoBean
                if (polygonBean == null) {
                    dirInfo1 = dirInfo!!
                    dirInfo1.lineWidth =
                        textView.text.toString()
                            .toInt()
                    if (!isNewDir) {
                        db.updateDirInfo(dirInfo1)
                    } else {
                        db.saveDirInfo(dirInfo1); isNewDir = false
                    }
                }
            }
        }
        thisView.findViewById<ImageView>(R.id.polygon_style_iv_subtract).setOnClickListener {
            LogHelper.addLog(context!!,LogEvent.GonEditWidth)
            if (!checkEmpty()) return@setOnClickListener
            val textView = thisView.findViewById<TextView>(R.id.polygon_style_linewidth_edittext)
            val linewidth = textView.text.toString().toInt()
            // Width never drops to zero from this button: 1 becomes 0, which is reset to "1".
            textView.text = (linewidth - 1).toString()
            if (textView.text.toString().toInt() == 0) {
                textView.text = "1"
            }
            if (isTimingSave())
            {
                val dirInfo1: DirInfoBean
                if(polygonBean == null){
                    dirInfo1 = dirInfo!!
                    dirInfo1.lineWidth = thisView.findViewById<TextView>(R.id.polygon_style_linewidth_edittext).text.toString().toInt()
                    if (!isNewDir) {
                        db.updateDirInfo(dirInfo1)
                    } else {
                        db.saveDirInfo(dirInfo1); isNewDir = false
                    }
                }
            }
        }
        // The force button is shown only when the directory style is already stored and timed
        // saving is on; in every other case it stays invisible but keeps its layout space.
        if (!isNewDir && isTimingSave()) {
            thisView.findViewById<AppCompatButton>(R.id.polygon_style_force).setVisibility(View.VISIBLE)
        } else {
            thisView.findViewById<AppCompatButton>(R.id.polygon_style_force).setVisibility(View.INVISIBLE)
        }
        // Asks for confirmation first. On OK, the current dirInfo is passed to updateDirStyleForce
        // and a RefreshDataSource(1) event is posted; nothing happens if dirInfo is null.
        thisView.findViewById<AppCompatButton>(R.id.polygon_style_force).setOnClickListener {
                AlertDialog.Builder(requireContext())
                    .setTitle(resources.getString(R.string.attention))
                    .setMessage(resources.getString(R.string.attention_force_message))
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
                        GlobalScope.launch(Dispatchers.Main) {
                            if (dirInfo != null) {
                                db.updateDirStyleForce(dirInfo!!)
                                EventBus.getDefault().post(RefreshDataSource(1))
                            }
                        }
                        dialog.dismiss()
                    }
                    .setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()

        }
    }

    /**
     * 注册广播
     */
    private fun registerReceiver() {
        // Registered in onCreateView and unregistered in onDetach, so the receiver lives as long
        // as the view setup.
        broadcastManager = LocalBroadcastManager.getInstance(activity!!)
        val intentFilter = IntentFilter()
        intentFilter.addAction("CustomLabelRefresh")
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter)
    }

    /**
     * Handles "CustomLabelRefresh": loads the polygon style of the directory named in the
     * "dirName" extra and redraws every control from it. The extra must be present, or the !!
     * throws.
     */
    private val mRefreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val dirName = intent.getStringExtra("dirName")!!
                val dirInfoList = db.queryDirInfoByNameType(
                    dirName,
                    FeatureType.Polygon
                )
                var dirInfo: DirInfoBean
                // With no stored polygon style for this directory, a default one is created and
                // saved right away, so later broadcasts find it and later saves update it.
                if (dirInfoList.size > 0) {
                    // When several styles are stored for the directory, only the first one
                    // returned is used.
                    dirInfo = dirInfoList[0]

                } else {
                    dirInfo = DirInfoBean(dirName, "", dirName, true, FeatureType.Polygon,
                        "", 0, "", "", DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultLineWidth(), "", false)
                    db.saveDirInfo(dirInfo)
                }
                // Replaces the fragment's style. isNewDir is cleared because this style is now
                // stored in either branch above.
                this@PolygonStyleFragment.dirInfo = dirInfo
                isNewDir = false
                thisView.findViewById<TextView>(R.id.polygon_style_linewidth_edittext).setText(dirInfo.lineWidth.toString())

                try {
                    val colorA = ColorUtils.RgbaToColor(dirInfo.outerColor)
                    thisView.findViewById<TextView>(R.id.polygon_style_outer_color_textview_numerical).text = "${dirInfo.outerColor}(${
                        String.format("%.0f",colorA[0].toDouble()/255*100)}%)"
                    val colorB = ColorUtils.RgbaToColor(dirInfo.innerColor)
                    thisView.findViewById<TextView>(R.id.polygon_style_inner_color_textview_numerical).text = "${dirInfo.innerColor}(${
                        String.format("%.0f",colorB[0].toDouble()/255*100)}%)"
                }catch (e:Exception){
                    // unparsable colors leave the percentage text unchanged
                }

                thisView.findViewById<AppCompatTextView>(R.id.polygon_style_outer_color_textview).setBackgroundColor(Color.parseColor(dirInfo.outerColor))
                thisView.findViewById<AppCompatTextView>(R.id.polygon_style_inner_color_textview).setBackgroundColor(Color.parseColor(dirInfo.innerColor))
                // A polygon being edited takes on the received directory values, so a later
                // sendStyleDirInfo reports them.
                polygonBean?.outerColor = dirInfo.outerColor
                polygonBean?.innerColor = dirInfo.innerColor
                polygonBean?.lineWidth = dirInfo.lineWidth
            }
        }
    }


    /**
     * 初始化
     */
    private fun initData() {
        // db must be assigned here before anything else runs; every listener, the receiver and
        // checkEmpty depend on it.
        db = DataBasesTools.getDataBase(activity!!)
        if (polygonBean != null) {
            val polygonList = db.queryPolygon(polygonBean!!.parentDir, polygonBean!!.guid, FeatureType.Polygon, false)
            if (polygonList.isNotEmpty()) {
                isFeature = true
            }
        }
        // Scans all polygon directory styles; if more than one has this parentDir, the last match
        // wins.
        val dirInfos = db.queryDirInfoByType(FeatureType.Polygon)
        for (dirInfo in dirInfos) {
            if (dirInfo.parentDir == dirName) {
                this@PolygonStyleFragment.dirInfo = dirInfo
            }
        }
        // No stored style: defaults are used and marked new. They are not written until the first
        // timed save.
        if (dirInfo == null) {
            isNewDir = true
            dirInfo = DirInfoBean(
                dirName, "", dirName, true, FeatureType.Polygon,
                "", 0, "", "", DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultLineWidth(), "", false
            )
        }
        // initView needs dirInfo non-null unless isFeature is true, which the default above
        // guarantees.
        initView()
    }

    /**
     * 拷贝样式
     */
    @Subscribe(sticky = true)
    fun copyDirInfo(event: copyDirInfo) {
        if (event.dirInfo != null) {
            dirInfo = event.dirInfo
            dirInfo!!.name = dirName
            dirInfo!!.parentDir = dirName
            initView()
        }
        EventBus.getDefault().removeStickyEvent(event)
    }


    /**
     * Called by the picker. Updates the chosen swatch, its text, dirInfo and polygonBean together,
     * whichever of them exists, then applies the same timed-save rule as the width buttons.
     */
    override fun onColorChanged(color: String) {
        if (isOuterColor) {
            thisView.findViewById<AppCompatTextView>(R.id.polygon_style_outer_color_textview).setBackgroundColor(Color.parseColor(color))
            if (dirInfo != null) {
                dirInfo!!.outerColor = color
            }
            try {
                val colorA = ColorUtils.RgbaToColor(color)
                thisView.findViewById<TextView>(R.id.polygon_style_outer_color_textview_numerical)
                    .text = "${color}(${
                    String.format("%.0f",colorA[0].toDouble()/255*100)}%)"


            }catch (e:Exception){
                // unparsable colors leave the percentage text unchanged
            }

            if (polygonBean != null) {
                polygonBean!!.outerColor = color
            }
        } else {
            thisView.findViewById<AppCompatTextView>(R.id.polygon_style_inner_color_textview).setBackgroundColor(Color.parseColor(color))
            if (dirInfo != null) {
                dirInfo!!.innerColor = color
            }
            try {
                val colorA = ColorUtils.RgbaToColor(color)
                thisView.findViewById<TextView>(R.id.polygon_style_inner_color_textview_numerical)
                    .text = "${color}(${
                    String.format("%.0f",colorA[0].toDouble()/255*100)}%)"
            }catch (e:Exception){
                // unparsable colors leave the percentage text unchanged
            }

            if (polygonBean != null) {
                polygonBean!!.innerColor = color
            }
        }
        if (isTimingSave()) {
            val dirInfo: DirInfoBean
            if (polygonBean == null) {
                if (this.dirInfo != null) {
                    dirInfo = this.dirInfo!!
                    if (!isNewDir) {
                        db.updateDirInfo(dirInfo)
                    } else {
                        db.saveDirInfo(dirInfo); isNewDir = false
                    }
                }
            }
        }
    }

    /**
     * The geometry type is given to the superclass before anything else. requireArguments throws
     * if the fragment was created without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setGeometryType(FeatureType.Polygon)
        if (requireArguments().containsKey("polygonBean")) {
            polygonBean = requireArguments().get("polygonBean") as PolygonBean
        }
        dirName = requireArguments().getString("dirName", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent. initData runs before the receiver and EventBus are
        // registered, so a refresh or sticky copy always finds db and the views ready.
        thisView = View.inflate(activity, R.layout.fragment_polygon_style, null)
        initData()
        registerReceiver()
        // The isRegistered check keeps a second onCreateView from registering twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return thisView
    }

    /**
     * EventBus is released in onDestroy, matching the isRegistered guard used when registering.
     */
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
     * Used when timed saving is off. The callback must be a PolygonStyleInfoCallBack, or the cast
     * throws. checkEmpty first copies the width into dirInfo, which is then sent; a polygon being
     * edited also gets the width and is sent through getCurrentData.
     */
    override fun sendStyleDirInfo(callback: DirStyleInfoCallback) {
        super.sendStyleDirInfo(callback)
        if (!isTimingSave()) {
            val cb = callback as PolygonStyleInfoCallBack
            if (checkEmpty()) {
                cb.sendStyleDirInfo(dirInfo)
                if (polygonBean != null) {
                    polygonBean!!.lineWidth =
                        thisView.findViewById<TextView>(R.id.polygon_style_linewidth_edittext).text.toString().toInt()
                    cb.getCurrentData(polygonBean)
                }
            }
        }

    }


    /**
     * Returns false and shows a toast when the width text is empty. Otherwise it stores the parsed
     * width in dirInfo as a side effect and returns true; non-numeric text throws
     * NumberFormatException.
     */
    fun checkEmpty(): Boolean {
        val lineWidth = thisView.findViewById<TextView>(R.id.polygon_style_linewidth_edittext).text.toString()
        if (lineWidth.length>0){
            dirInfo?.lineWidth = lineWidth.toInt()
        }else{
            ToastUtils.showDelayedToast(requireActivity(),"请检查输入项是否为空", 2000)
            return false
        }
        return true
    }





    /**
     * Adds a way to receive the edited polygon on top of the directory-style callback;
     * sendStyleDirInfo requires its callback to be of this type.
     */
    interface PolygonStyleInfoCallBack : DirStyleInfoCallback {
        fun getCurrentData(polygonBean: PolygonBean?)
    }
}
