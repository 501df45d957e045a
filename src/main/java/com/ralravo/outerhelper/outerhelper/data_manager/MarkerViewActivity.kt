/*
 * Shows a single map feature (a point, line or polygon, chosen by the beanType string) with its
 * name, coordinates, description, attribute table and attached media, and sends the user on to
 * editing, hiding, deleting, exporting or external navigation. onCreate reads guid, beanType,
 * lonlat and preview flags from the "beanInfo" bundle. init then loads the matching bean from the
 * database and runs initData (media list, column definitions, attribute values, login state)
 * before initView binds everything to the screen. Sticky EventBus events can supply the bean
 * instead and rerun the same init path. Edit screens are started for a result that is passed
 * straight back to this screen's caller, and exports go through ExportKml dialogs that call back
 * into exportCsv, exportShp or exportKml.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.graphics.BitmapFactory
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import colorselector.ColorPickerHelper
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJMarkerStyle3D
import com.SolneVia.Globe.LSJMath
import com.SolneVia.Globe.LSJSimpleLineStyle3D
import com.SolneVia.Globe.LSJTextStyle
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.previewlibrary.GPVideoPlayerActivity
import com.previewlibrary.GPreviewActivity
import com.previewlibrary.GPreviewBuilder
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.FeatureAssestBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.ShpAloneFeatureBean
import com.ralravo.outerhelper.outerhelper.beans.SingleSelectorItem
import com.ralravo.outerhelper.outerhelper.beans.ThumbViewInfo
import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.beans.postFeatureMarkerBean
import com.ralravo.outerhelper.outerhelper.beans.postFeaturePolygonBean
import com.ralravo.outerhelper.outerhelper.beans.postFeaturePolylineBean
import com.ralravo.outerhelper.outerhelper.beans.updateAloneFeature
import com.ralravo.outerhelper.outerhelper.beans.visGonFeature
import com.ralravo.outerhelper.outerhelper.beans.visLineFeature
import com.ralravo.outerhelper.outerhelper.beans.visMarKerFeature
import databases.DataBasesTools.Companion as MarkerIconRegistry
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.databases.ShpExporter
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.ErrorCallBackData
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.pathplan.FeatureConverter
import com.ralravo.outerhelper.outerhelper.utils.FileDownloader
import com.ralravo.outerhelper.outerhelper.utils.GeoFileUtils
import com.ralravo.outerhelper.outerhelper.utils.NestedWebView
import com.ralravo.outerhelper.outerhelper.utils.widget.ImageEdittext
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleSelectorPopWindow
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.app.PackageUtils
import com.ralravo.project.tx_common_util.color.ColorUtils
import com.ralravo.project.tx_common_util.density.DensityUtil
import com.ralravo.project.tx_watercamerax.util.ImageUtils
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.tx_login.ui.PopupDialog
import com.ralravo.project.txlogger.LogEvent
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter as PickerRecyclerAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder as PickerViewHolder
import databases.DataBasesTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.LinkedHashMap
import kotlin.math.abs

/**
 * Implements ExportKml.ExportFileListener so the export dialog can call the export and share
 * methods below, and ErrorCallBackData, whose three callbacks at the end of the class do nothing.
 */
class MarkerViewActivity : BaseActivity(), View.OnClickListener, ExportKml.ExportFileListener,
    ErrorCallBackData {
    private lateinit var marker_view_name: TextView
    private lateinit var marker_view_coordinate: TextView
    private lateinit var actionbar_back: AppCompatImageButton
    private lateinit var actionbar_more: ImageView
    private lateinit var actionbar_nav: ImageView
    private lateinit var marker_view_attribute: ConstraintLayout                                                          //属性信息标题
    private lateinit var feature_view_modification: FloatingActionButton
    private lateinit var marker_view_attribute_recycler: RecyclerView                                                     //属性信息RecyclerView
    /**
     * Maps attribute column name to its value in insertion order. initData fills it from the
     * database; in vector preview it comes instead from the columnMap JSON in the launch bundle.
     * initShpValueAdapter relies on its entry order.
     */
    private var customInfoMap = LinkedHashMap<String, String>()   //自定义图层数据信息
    /**
     * Taken from the first directory index row in initData and passed to getColumnDataInfo to read
     * this feature's attribute values.
     */
    private var customInfoName: String = ""                                                                               //属性信息文件夹名称
    /**
     * Also taken from the first directory index row, and passed to getColumnIndexInfo to build
     * columnList.
     */
    private var columnIndexName: String = ""                                                                              //属性结构信息文件夹名称
    /**
     * Column definitions shown in the attribute list. initData removes every column that has no
     * entry in customInfoMap, so each remaining column has a value to display.
     */
    private var columnList = ArrayList<ColumnIndexBean>()
    private lateinit var mAttributeAdapter: PickerRecyclerAdapter<ColumnIndexBean>                            //属性信息适配器
    /**
     * Feature identifier from the launch bundle. It is used for the database lookups in init and
     * for deletion; when it is empty neither a lookup nor a row deletion happens.
     */
    private var guid: String = ""
    /**
     * One of "MarkerBean", "PolylineBean" or "PolygonBean". It decides which of the three bean
     * fields is read everywhere below, so only the bean matching it is expected to be initialized.
     */
    private lateinit var beanType: String
    /**
     * Shown or hidden state, toggled from the more menu. It starts true, is written into the bean
     * and the database by setFeatureVisibility, and is returned in the result bundle by the back
     * button.
     */
    private var isVisibility: Boolean = true
    /**
     * Tracks whether the edit button is currently slid into view by the scroll listener in
     * initView, so each slide animation starts only when the state changes.
     */
    private var isFbVisible: Boolean = true
    private lateinit var markerBean: MarkerBean
    /**
     * Icon path of the point's parent directory, read in init from the first matching directory
     * row.
     */
    private var parentIconPath: String = ""
    private var mapLayer: String = ""
    private lateinit var polylineBean: PolylineBean
    private lateinit var polygonBean: PolygonBean
    /**
     * Engine feature edited by goToLsjFeatureEdit. That method dereferences it with !!, so it must
     * be set before that dialog opens.
     */
    private var lsjFeature: LSJFeature? = null
    /**
     * Coordinate string from the launch bundle. When it is non-empty, it overrides the stored
     * lonlat of a line or polygon loaded in init.
     */
    private lateinit var lonlat: String
    /**
     * Login state read from the login service in initData. The export methods run only when it is
     * 0, so the default of 2 blocks exports until initData has set it.
     */
    private var loginState: Int = 2
    private lateinit var db: DataBasesTools

    //矢量预览时隐藏编辑按钮和更多菜单
    private var isVectorReview: Boolean = false
        set(value) {
            // The setter changes feature_view_modification and actionbar_more, so it may only be
            // assigned after onCreate has looked those views up. Assigning true hides both views,
            // so a vector preview offers neither editing nor the more menu.
            field = value
            if (value) {
                feature_view_modification.visibility = View.GONE
                actionbar_more.visibility = View.GONE
            } else {
                feature_view_modification.visibility = View.VISIBLE
                actionbar_more.visibility = View.VISIBLE
            }
        }
    /**
     * Map zoom level passed in as "level", forwarded unchanged to the point editor.
     */
    private var currentLevel: Double = 17.0
    private var mLinearLayout: LinearLayout? = null
    private lateinit var iconAdapter: PickerRecyclerAdapter<String>
    private lateinit var iconRecycler: RecyclerView
    private lateinit var myIconList: ArrayList<String>
    private lateinit var iconDialog: AlertDialog
    /**
     * Icon key chosen in the icon grid dialog. It stays empty until a pick and is sent as-is in
     * the updateAloneFeature event.
     */
    private var iconPath: String = ""
    private var aloneFeatureAdapter: PickerRecyclerAdapter<Map.Entry<String, String>>? = null
    /**
     * Entries of customInfoMap and the edit fields created for them. initShpValueAdapter keeps the
     * two lists index-aligned so that saveAloneShp can pair field i with entry i.
     */
    private var aloneFeatureMapList: ArrayList<Map.Entry<String, String>> = ArrayList()
    private var aloneFeatureViewList: ArrayList<View> = ArrayList()


    companion object {
        // Result code used when leaving through the action bar back button. Its value 0 is the
        // same value the platform uses for a cancelled result.
        private const val FEATURE_EDIT_CANCEL = 0

        //再编辑（返回主页面重新加载）
        private const val FEATURE_EDIT_CONTIONE = 1

        //删除成功
        private const val FEATURE_EDIT_REMOVE = 5

        //保存数据库
        private const val FEATURE_EDIT_SAVE = 6

        //符号编辑
        private const val MARKER_EDIT_REQUEST = 3

        //折线编辑
        private const val POLYLINE_EDIT_REQUEST = 4

    }

    /**
     * Request code for the polygon editor. onActivityResult never reads the request code, so
     * sharing the value 5 with FEATURE_EDIT_REMOVE does not change any handling here.
     */
    private val POLYGON_EDIT_REQUEST = 5
    /**
     * Opens the polyline editor with the line's coordinates and guid in a "polylineInfo" bundle.
     * Tracks of type FeatureType.GeoGui are refused with a three-second toast instead. The
     * editor's result comes back through onActivityResult, which hands it to this screen's caller
     * and closes.
     */
    private fun goToPolylineEdit(polylineBean: PolylineBean) {
        if (polylineBean.type == FeatureType.GeoGui) {
            ToastUtils.showDelayedToast(
                this,
                "当前要素为轨迹：" + polylineBean.name + ",暂不支持轨迹编辑。",
                3000
            )
            return
        }
        LogHelper.addLog(this, LogEvent.ToLineEdit)
        // The editor is addressed by a class name string, so renaming or moving that class breaks
        // this call without any compile error.
        val intentFeatuer = Intent().setClassName(this, "com.ralravo.outerhelper.outerhelper.data_manager.PolylineEditActivity")
        val pointBundle = Bundle()
        pointBundle.putString("lonlat", polylineBean.lonlat)
        pointBundle.putString("guid", polylineBean.guid)
        intentFeatuer.putExtra("polylineInfo", pointBundle)
        startActivityForResult(intentFeatuer, POLYLINE_EDIT_REQUEST)
    }

    private val TAG = "TAG"

    /**
     * Navigation app choices, one per installed map app found in initData. If the list is empty,
     * the navigation button is hidden.
     */
    private var mapList: ArrayList<SingleSelectorItem> = ArrayList()
    /**
     * Path written by the most recent export. shareFile refuses to share while it is empty.
     */
    private var exportFilePath: String = ""

    /**
     * Prepares everything initView reads: the navigation app list, the media list from the bean's
     * assest_path, the column definitions, the attribute values and the login state. It must run
     * after the bean for beanType is loaded, because each branch reads that bean directly.
     */
    private fun initData() {
        // Each installed map app adds one option. The labels added here are the same strings
        // onClick compares the selected item against.
        if (PackageUtils.isAppInstalled("com.baidu.BaiduMap", this)) {
            mapList.add(SingleSelectorItem("百度"))
        }
        if (PackageUtils.isAppInstalled("com.autonavi.minimap", this)) {
            mapList.add(SingleSelectorItem("高德"))
        }
        if (PackageUtils.isAppInstalled("com.tencent.map", this)) {
            mapList.add(SingleSelectorItem("腾讯"))
        }
        // Navigation targets a single point, so lines and polygons never show the button. A device
        // with none of the three apps installed does not show it either.
        if (mapList.isEmpty() || beanType != "MarkerBean") {
            actionbar_nav.visibility = View.GONE
        }
        // Fresh media lists on each call, so running init again from a sticky event does not
        // repeat media entries.
        assestList = ArrayList()
        assestPathList = ArrayList()

        // Semicolon-separated media paths of the current bean. An unknown beanType gives null, and
        // then no media entries are created.
        var assestStr = when (beanType) {
            "MarkerBean" -> {
                markerBean.assest_path
            }
            "PolylineBean" -> {
                polylineBean.assest_path
            }
            "PolygonBean" -> {
                polygonBean.assest_path
            }
            else -> {
                null
            }
        }

        assestStr?.let {
            // For example, "a.jpg;b.mp4;" splits into "a.jpg", "b.mp4" and "", and showImage
            // ignores the empty piece. Passing isInit as true means duplicate paths are kept.
            for (item in assestStr.split(";").toMutableList()) {
                showImage(item, true)
            }
        }

        //原矢量图层三级目录下会有重名图层，用type过滤一次
        try {
            val dirIndex = when (beanType) {
                "MarkerBean" -> {
                    TableAndColumnHelper.getDirIndexInfo(
                        this, markerBean.parentDir,
                        FeatureType.Marker, db
                    )
                }
                "PolylineBean" -> {
                    TableAndColumnHelper.getDirIndexInfo(
                        this, polylineBean.parentDir,
                        FeatureType.Polyline, db
                    )
                }
                "PolygonBean" -> {
                    TableAndColumnHelper.getDirIndexInfo(
                        this, polygonBean.parentDir,
                        FeatureType.Polygon, db
                    )
                }
                else -> {
                    null
                }
            }

            // Only the first matching directory row is used. An unrecognized beanType yields null
            // here; the resulting exception is absorbed by the catch below, leaving columnList,
            // customInfoMap and loginState unchanged.
            if (dirIndex!!.size > 0) {
                this.customInfoName = dirIndex[0].customInfoName
                this.columnIndexName = dirIndex[0].customColumn
            }
            // The login service is resolved through ARouter by its route path and cast to
            // LoginService. Its state decides whether the export callbacks do anything.
            val mService =
                ARouter.getInstance().build("/login/loginservice").navigation() as LoginService
            loginState = mService.getLoginState(this)

            // In vector preview the columns come from the keys of the map passed in, with
            // placeholder fields, so no stored column definitions are needed.
            columnList = if (!isVectorReview) {
                TableAndColumnHelper.getColumnIndexInfo(this, this.columnIndexName, "", db)
            } else {
                val arrayList = ArrayList<ColumnIndexBean>()
                for (key in customInfoMap.keys) {
                    arrayList.add(ColumnIndexBean(key, "", "", "", 0))
                }
                arrayList
            }
            // Outside vector preview the values are read from the database for this guid and
            // columnList. In preview the passed map is kept as it is.
            customInfoMap = if (!isVectorReview) {
                TableAndColumnHelper.getColumnDataInfo(
                    this,
                    this.customInfoName,
                    guid,
                    columnList,
                    db
                )
            } else {
                customInfoMap
            }

            // Drops columns without a stored value and cleans the rest. A single space or the text
            // "null" becomes empty, and a value containing the enumArray JSON fragment is replaced
            // by a prompt asking the user to re-edit and overwrite it. For example, a map {name:
            // "null", code: "A1"} with columns name, code and area keeps name and code, with name
            // shown empty.
            var delList = ArrayList<ColumnIndexBean>()
            for (column in columnList) {
                if (!customInfoMap.containsKey(column.name)) {
                    delList.add(column)
                    continue
                }
                if (customInfoMap[column.name].toString() == " " || customInfoMap[column.name].toString() == "null") {
                    customInfoMap[column.name] = ""
                } else if (customInfoMap[column.name].toString().contains("enumArray\":[")) {
                    customInfoMap[column.name] = "当前数据异常，请重新编辑覆盖"
                }
            }
            // Removal happens after the loop, because removing from columnList while iterating
            // over it would throw a concurrent modification error.
            columnList.removeAll(delList)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds one labelled edit field per attribute for the style dialog, adding the rows to
     * lay_alone_item. Both lists are cleared first and then filled in the same customInfoMap
     * order, so index i of one matches index i of the other; saveAloneShp depends on that pairing.
     */
    private fun initShpValueAdapter(lay_alone_item: LinearLayout) {
        aloneFeatureMapList.clear()
        aloneFeatureViewList.clear()
        for (entry in customInfoMap.entries) {
            aloneFeatureMapList.add(entry)
        }
        if (aloneFeatureMapList.isNotEmpty()) {
            for (entry in customInfoMap.entries) {
                val itemLayout = LinearLayout(this)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // createTextView adds the label row into itemLayout and returns only the inner
                // edit field, which is what saveAloneShp later reads text from.
                val editView = createTextView(this, entry.key, itemLayout, InputType.TYPE_CLASS_TEXT, entry.value)
                aloneFeatureViewList.add(editView)
                itemLayout.layoutParams = params
                lay_alone_item.addView(itemLayout)
            }
        }
    }

    /**
     * Copies each edited field back into customInfoMap and refreshes the attribute list. It then
     * posts a sticky updateAloneFeature event carrying the type, the feature, the size text, the
     * chosen icon, the line color and the updated map. The copy-back is skipped when the two lists
     * differ in size or are empty, but the event is posted either way.
     */
    private fun saveAloneShp(lsjFeature: LSJFeature, beanType: String, size: String, lineColor: String) {
        if (aloneFeatureViewList.size == aloneFeatureMapList.size && aloneFeatureViewList.isNotEmpty() && aloneFeatureMapList.isNotEmpty()) {
            for (i in 0 until aloneFeatureViewList.size) {
                val value = (aloneFeatureViewList[i] as ImageEdittext).text.toString()
                val entry = aloneFeatureMapList[i]
                customInfoMap[entry.key] = value
            }
            // mAttributeAdapter is created in initView only when columnList is non-empty, so this
            // refresh relies on that list having had columns.
            mAttributeAdapter.notifyDataSetChanged()
        }
        Log.d(TAG, "saveAloneShp: " + GeoFileUtils.toJson(customInfoMap))
        Log.d(TAG, "fieldCount: " + lsjFeature.fieldCount)
        // The event is sticky, so a subscriber that registers later still receives the last
        // update.
        EventBus.getDefault().postSticky(
            updateAloneFeature(beanType, lsjFeature, size, iconPath, lineColor, customInfoMap)
        )
    }

    /**
     * Writes isVisibility into the bean for beanType, saves that bean through the matching
     * database update, and posts the matching visibility event with the new flag and the bean.
     */
    private fun setFeatureVisibility() {
        when (beanType) {
            "MarkerBean" -> {
                markerBean.visible = isVisibility
                db.updateMarker(markerBean)
                EventBus.getDefault().post(visMarKerFeature(markerBean.visible, markerBean))
            }
            "PolylineBean" -> {
                polylineBean.visible = isVisibility
                db.updatePolyline(polylineBean, true)
                EventBus.getDefault().post(visLineFeature(polylineBean.visible, true, polylineBean))
            }
            "PolygonBean" -> {
                polygonBean.visible = isVisibility
                db.updatePolygon(polygonBean)
                EventBus.getDefault().post(visGonFeature(polygonBean.visible, polygonBean))
            }
        }
    }

    /**
     * Adds one media entry to assestList. When isInit is false, an entry whose imageName equals
     * the given path causes a skip. A local path records the file name and size and is added only
     * if the file opens and reports bytes available. A path starting with http is added at once
     * under a fixed label meaning network image, with no size.
     */
    private fun showImage(imaePath: String, isInit: Boolean) {
        if (imaePath.isNotEmpty()) {
            for (bean in assestList) {
                if (bean.imageName.equals(imaePath) && !isInit) {
                    return
                }
            }
            val bean = FeatureAssestBean()
            bean.imagePath = imaePath
            if (!imaePath.startsWith("http")) {
                val file = File(imaePath)
                bean.imageName = file.name
                var stream: FileInputStream? = null
                try {
                    stream = FileInputStream(file)
                    // Integer division gives whole kilobytes: 5000 available bytes show as "4kb",
                    // and a file under 1024 bytes shows as "0kb".
                    bean.imageSize = "${stream.available() / 1024}kb"
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                }
                try {
                    // If the file could not be opened, stream is null, the dereference throws and
                    // the NullPointerException catch skips the entry. A zero-byte file is skipped
                    // too.
                    if (stream!!.available() != 0) {
                        assestList.add(bean)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                }
                // Closing is attempted whether or not the entry was added.
                try { stream?.close() } catch (e: IOException) { }
            } else {
                bean.imageName = "网络图片"
                assestList.add(bean)
            }
        }
    }

    /**
     * Loads the bean for beanType, then runs initData and initView. For points, the database row
     * for guid replaces any bean already set, and nothing is drawn unless some point bean is
     * available. For lines and polygons the coordinate row is hidden, and a non-empty launch
     * lonlat overrides the stored one.
     */
    private fun init() {
        when (beanType) {
            "MarkerBean" -> {
                if (guid.isNotEmpty()) {
                    // firstOrNull keeps an event-supplied markerBean when the database has no row
                    // for this guid.
                    db.queryMarker("", guid, FeatureType.Marker, false).firstOrNull()?.let { markerBean = it }
                }
                if (this::markerBean.isInitialized) {
                    // The parent directory is looked up by name and point type, and only the first
                    // row's icon path is kept.
                    val markerDirList = db.queryDirInfoByNameType(markerBean.parentDir, FeatureType.Marker)
                    if (markerDirList.isNotEmpty()) {
                        parentIconPath = markerDirList[0].iconPath
                    }
                    initData()
                    initView()
                }
            }
            "PolylineBean" -> {
                marker_view_coordinate.visibility = View.GONE
                if (guid.isNotEmpty()) {
                    val list = db.queryPolyline("", guid, FeatureType.Polyline, false)
                    if (list.isNotEmpty()) {
                        polylineBean = list[0]
                        if (lonlat.isNotEmpty()) {
                            polylineBean.lonlat = lonlat
                        }
                    }
                }
                initData()
                initView()
            }
            "PolygonBean" -> {
                marker_view_coordinate.visibility = View.GONE
                if (guid.isNotEmpty()) {
                    val list = db.queryPolygon("", guid, FeatureType.Polygon, false)
                    if (list.isNotEmpty()) {
                        polygonBean = list[0]
                        if (lonlat.isNotEmpty()) {
                            polygonBean.lonlat = lonlat
                        }
                    }
                }
                initData()
                initView()
            }
        }
    }

    /**
     * Inflates a label-plus-field row into linearLayout with 12dp side margins and 8dp vertical
     * margins, titles it with name, and returns the ImageEdittext inside it. The field is single
     * line and limited to 50 characters. The text "null" is shown as empty, and tapping its
     * trailing image clears the text.
     */
    private fun createTextView(
        context: Context,
        name: String,
        linearLayout: LinearLayout,
        type: Int,
        value: String
    ): View {
        val view = View.inflate(context, R.layout.view_text_label, null)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(
            DensityUtil.dpToPx(context, 12f),
            DensityUtil.dpToPx(context, 8f),
            DensityUtil.dpToPx(context, 12f),
            DensityUtil.dpToPx(context, 8f)
        )
        params.gravity = Gravity.CENTER_VERTICAL
        view.layoutParams = params
        linearLayout.addView(view)
        view.findViewById<AppCompatTextView>(R.id.custom_textlabel_title).text = name
        val edittext = view.findViewById<ImageEdittext>(R.id.custom_textlabel_edittext)
        edittext.setImageResource(resources.getDrawable(R.drawable.delete_nor2))
        edittext.setImageClickListener { edittext.setText("") }
        edittext.inputType = type
        edittext.setSingleLine(true)
        if (value != "null") {
            edittext.setText(value)
        } else {
            edittext.setText("")
        }
        edittext.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        return edittext
    }

    /**
     * Builds a 300dp square, four-column grid of the registry's icons whose keys end with .png;
     * nothing is listed when the icon directory does not exist. Tapping an icon stores its key in
     * iconPath, previews it in iv_feature_icon and dismisses iconDialog, so the caller must assign
     * iconDialog before the grid can be tapped.
     */
    private fun getIconList(iv_feature_icon: ImageView): View {
        val view = View.inflate(this, R.layout.marker_icon_recycler, null)
        iconRecycler = view.findViewById<View>(R.id.marker_icon_recycler) as RecyclerView
        val params = iconRecycler.layoutParams as LinearLayout.LayoutParams
        params.width = DensityUtil.dpToPx(this, 300f)
        params.height = DensityUtil.dpToPx(this, 300f)
        iconRecycler.layoutParams = params
        myIconList = ArrayList()
        if (File(MarkerIconRegistry.getIconDirPath()).exists()) {
            // getIconMap()!! throws when the map is null. The caller in goToLsjFeatureEdit catches
            // that and shows a message that the icon list is empty.
            for (entry in MarkerIconRegistry.getIconMap()!!.entries) {
                if (entry.key.endsWith(".png")) {
                    myIconList.add(entry.key)
                }
            }
        }
        iconAdapter = object : PickerRecyclerAdapter<String>(this, myIconList) {
            override fun bindItem(holder: PickerViewHolder, position: Int, item: String) {
                holder.setImageDrawable(R.id.markerIcon, MarkerIconRegistry.getIconMap()!![item])
            }

            override fun getItemLayoutRes(viewType: Int): Int {
                return R.layout.marker_normal_icon_item
            }
        }
        iconRecycler.adapter = iconAdapter
        iconAdapter.setOnItemClickListener { _, pos ->
            iconPath = myIconList[pos]
            iv_feature_icon.setImageDrawable(MarkerIconRegistry.getIconMap()!![iconPath])
            iconDialog.dismiss()
        }
        iconRecycler.layoutManager = GridLayoutManager(this, 4)
        return view
    }

    /**
     * Starts MarkerEditActivity with the point's coordinates, guid, altitude, name, description
     * and current map level in a "markInfo" bundle, with manager set to false. The result returns
     * through onActivityResult.
     */
    private fun goToFeatureEdit(markerBean: MarkerBean) {
        LogHelper.addLog(this, LogEvent.ToMarkerEdit)
        val intentFeatuer = Intent(this, MarkerEditActivity::class.java)
        val pointBundle = Bundle()
        pointBundle.putString("lonlat", markerBean.lonlat)
        pointBundle.putString("guid", markerBean.guid)
        pointBundle.putString("altitude", markerBean.altitude)
        pointBundle.putString("name", markerBean.name)
        pointBundle.putBoolean("manager", false)
        pointBundle.putString("description", markerBean.description)
        pointBundle.putDouble("level", currentLevel)
        intentFeatuer.putExtra("markInfo", pointBundle)
        startActivityForResult(intentFeatuer, MARKER_EDIT_REQUEST)
    }

    /**
     * Shows a style dialog for lsjFeature that adapts to beanType: points get an icon picker and a
     * font size, lines get a width and a line color, and polygons show the fill and outline rows.
     * A missing style is replaced by a default before it is read, so the geometry has a style
     * after the dialog opens. Saving passes the size text and line color to saveAloneShp together
     * with the edited attributes.
     */
    private fun goToLsjFeatureEdit(beanType: String) {
        val view = View.inflate(this, R.layout.dialog_alone_feature_style, null)
        val builder = AlertDialog.Builder(this).setView(view)
        val lay_alone_icon = view.findViewById<LinearLayout>(R.id.lay_alone_icon)
        val lay_alone_fill = view.findViewById<LinearLayout>(R.id.lay_alone_fill)
        val lay_alone_outline = view.findViewById<LinearLayout>(R.id.lay_alone_outline)
        val lay_alone_item = view.findViewById<LinearLayout>(R.id.lay_alone_item)
        val tv_alone_title = view.findViewById<TextView>(R.id.tv_alone_title)
        val tv_alone_size = view.findViewById<TextView>(R.id.tv_alone_size)
        val tv_alone_cancel = view.findViewById<TextView>(R.id.tv_alone_cancel)
        val tv_alone_save = view.findViewById<TextView>(R.id.tv_alone_save)
        val tv_alone_fill_color_bg = view.findViewById<TextView>(R.id.tv_alone_fill_color_bg)
        val tv_alone_fill_color_text = view.findViewById<TextView>(R.id.tv_alone_fill_color_text)
        val tv_alone_outline_title = view.findViewById<TextView>(R.id.tv_alone_outline_title)
        val tv_alone_outline_color_bg = view.findViewById<TextView>(R.id.tv_alone_outline_color_bg)
        val tv_alone_outline_color_text = view.findViewById<TextView>(R.id.tv_alone_outline_color_text)
        val iv_alone_icon = view.findViewById<ImageView>(R.id.iv_alone_icon)
        val iv_alone_add = view.findViewById<ImageView>(R.id.iv_alone_add)
        val iv_alone_subtract = view.findViewById<ImageView>(R.id.iv_alone_subtract)
        val recycle_alone_view = view.findViewById<RecyclerView>(R.id.recycle_alone_view)
        // Captured by the color picker callback and by the save button, so the latest pick is what
        // gets saved. It stays empty for points and polygons.
        var lineColor = ""
        //查找与当前要素所属图层及ID一致的单独样式
        val aloneList = MarkerIconRegistry.getShpAloneFeatureList()
        var aloneFeatureBean: ShpAloneFeatureBean? = null
        if (aloneList != null) {
            // The loop does not stop at a match, so if several entries share the layer name and
            // id, the last one wins.
            for (item in aloneList) {
                if (item.pathName == lsjFeature!!.layer.name && item.id == lsjFeature!!.id) {
                    aloneFeatureBean = item
                }
            }
        }
        when (beanType) {
            "MarkerBean" -> {
                lay_alone_fill.visibility = View.GONE
                lay_alone_outline.visibility = View.GONE
                tv_alone_title.text = "字体大小"
                if (lsjFeature!!.geometry.style == null) {
                    // A stored per-feature style for this layer and id is preferred; otherwise a
                    // default point style is created.
                    lsjFeature!!.geometry.style = aloneFeatureBean?.let { FeatureConverter.createAloneMarkerStyle(it) } ?: FeatureConverter.createMarkerStyle(null)
                }
                val markerStyle = lsjFeature!!.geometry.style as LSJMarkerStyle3D
                val iconKey: Any = markerStyle.iconPath
                // An empty icon path falls back to the registry's default icon key.
                val icon = if ("" == iconKey) MarkerIconRegistry.getDefaultIconPath() else iconKey
                iv_alone_icon.setImageDrawable(MarkerIconRegistry.getIconMap()!![icon])
                if (markerStyle.textStyle != null) {
                    val textStyle = markerStyle.textStyle as LSJTextStyle
                    // The font size is truncated to a whole number for the counter; for example,
                    // 14.6 shows as 14.
                    tv_alone_size.text = textStyle.fontSize.toInt().toString()
                }
                lay_alone_icon.setOnClickListener {
                    try {
                        // Building the grid can throw, for example when the icon map is null. The
                        // dialog then shows only a message that the icon list is empty.
                        iconDialog = AlertDialog.Builder(this)
                            .setView(getIconList(iv_alone_icon))
                            .setTitle("自定义图标列表")
                            .create()
                    } catch (e: Exception) {
                        iconDialog = AlertDialog.Builder(this)
                            .setMessage("icon列表为空")
                            .create()
                    }
                    iconDialog.show()
                }
            }
            "PolylineBean" -> {
                lay_alone_fill.visibility = View.GONE
                lay_alone_outline.visibility = View.VISIBLE
                tv_alone_title.text = "默认线宽"
                tv_alone_outline_title.text = "默认线色"
                if (lsjFeature!!.geometry.style == null) {
                    lsjFeature!!.geometry.style = FeatureConverter.createPolylineStyle(null)
                }
                val lsjSimpleLineStyle3D = lsjFeature!!.geometry.style as LSJSimpleLineStyle3D
                tv_alone_size.text = lsjSimpleLineStyle3D.lineWidth.toInt().toString()
                lineColor = lsjSimpleLineStyle3D.lineColor
                // The percentage is the first element of the converted array scaled from 0–255.
                // For example, 128 gives 128 / 255 * 100 ≈ 50.2, shown as "(50%)".
                val line_color = ColorUtils.RgbaToColor(lineColor)
                tv_alone_outline_color_bg.setBackgroundColor(Color.parseColor(lineColor))
                tv_alone_outline_color_text.text =
                    lineColor + "(" + String.format("%.0f", line_color[0] / 255.0 * 100) + "%)"
                lay_alone_outline.setOnClickListener {
                    val colorPicker = ColorPickerHelper(this)
                    colorPicker.setOnColorChangedCallBack(object : ColorPickerHelper.OnColorChangedCallBack {
                        override fun onColorChanged(color: String) {
                            tv_alone_outline_color_bg.setBackgroundColor(Color.parseColor(color))
                            lineColor = color
                            tv_alone_outline_color_text.text =
                                color + "(" + String.format("%.0f", line_color[0] / 255.0 * 100) + "%)"
                        }
                    })
                    // The picker starts from the current lineColor. Each change updates the
                    // swatch, the label and the captured lineColor.
                    colorPicker.show(lineColor)
                }
            }
            "PolygonBean" -> {
                lay_alone_fill.visibility = View.VISIBLE
                lay_alone_outline.visibility = View.VISIBLE
                tv_alone_title.text = "默认线宽"
                tv_alone_outline_title.text = "轮廓颜色"
                if (lsjFeature!!.geometry.style == null) {
                    lsjFeature!!.geometry.style = FeatureConverter.createPolygonStyle(null)
                }
            }
        }
        // Decrements the size but never below 1: from "1" it drops to 0 and is reset to "1". The
        // add button below has no upper bound.
        iv_alone_subtract.setOnClickListener {
            tv_alone_size.text.toString().toInt()
            tv_alone_size.text = (tv_alone_size.text.toString().toInt() - 1).toString()
            if (tv_alone_size.text.toString().toInt() <= 0) {
                tv_alone_size.text = "1"
            }
        }
        iv_alone_add.setOnClickListener {
            tv_alone_size.text.toString().toInt()
            tv_alone_size.text = (tv_alone_size.text.toString().toInt() + 1).toString()
        }
        // Attribute fields are built after the style rows, so they appear in the item area of the
        // same dialog.
        initShpValueAdapter(lay_alone_item)
        // The size text is read only when Save is clicked, so it includes every add or subtract
        // tap.
        builder.setPositiveButton("保存") { _, _ ->
            val size = tv_alone_size.text.toString()
            saveAloneShp(lsjFeature!!, beanType, size, lineColor)
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * Opens the polygon editor with the polygon's coordinates and guid in a "polygonInfo" bundle.
     * Unlike the polyline path, no type is refused here.
     */
    private fun goToPolygonEdit(polygonBean: PolygonBean) {
        LogHelper.addLog(this, LogEvent.ToGonEdit)
        val intentFeatuer = Intent().setClassName(this, "com.ralravo.outerhelper.outerhelper.data_manager.PolygonEditActivity")
        val pointBundle = Bundle()
        pointBundle.putString("lonlat", polygonBean.lonlat)
        pointBundle.putString("guid", polygonBean.guid)
        intentFeatuer.putExtra("polygonInfo", pointBundle)
        startActivityForResult(intentFeatuer, POLYGON_EDIT_REQUEST)
    }

    /**
     * Chooses how the description is shown. If detis begins with "<html", it is rendered in the
     * web view and the media grid is hidden. Otherwise, htmlData containing both "<" and ">" is
     * treated as an HTML fragment for the web view. Anything else goes into the plain text view,
     * with the web view hidden.
     */
    fun initDescView(htmlData: String, detis: String) {
        if (detis.startsWith("<html")) {
            //web
            findViewById<RecyclerView>(R.id.marker_view_assest_recycler).visibility = View.GONE
            findViewById<NestedWebView>(R.id.marker_view_description_webview).run {
                visibility = View.VISIBLE
                // Full-width and full-height attributes are rewritten: width="100% becomes
                // width="300 and height="100% becomes height="auto, leaving the closing quote in
                // place.
                var text = detis.replace("width=\"100%", "width=\"300")
                    .replace("height=\"100%", "height=\"auto")
                loadDataWithBaseURL(null, text, "text/html", "utf-8", null)
            }
        } else if (htmlData.contains("<") && htmlData.contains(">")) {
            // Only the CSS width:100% is rewritten in this branch, to width:auto.
            val text = htmlData.replace("width:100%", "width:auto")
            findViewById<AppCompatTextView>(R.id.marker_view_description).visibility =
                View.GONE
            findViewById<NestedWebView>(R.id.marker_view_description_webview).run {
                visibility = View.VISIBLE
                loadDataWithBaseURL(null, text, "text/html", "utf-8", null)
            }
        } else {
            findViewById<AppCompatTextView>(R.id.marker_view_description).visibility = View.VISIBLE
            findViewById<NestedWebView>(R.id.marker_view_description_webview).visibility =
                View.GONE
            findViewById<AppCompatTextView>(R.id.marker_view_description).text = htmlData
        }
    }

    /**
     * Configures the description web view once in onCreate, before any content is loaded. It sets
     * single-column layout, zoom without on-screen controls, no cache and large text, and turns on
     * JavaScript and DOM storage. File access is on, but pages loaded from file URLs may not reach
     * other files or other origins.
     */
    fun initDescWebView() {
        findViewById<NestedWebView>(R.id.marker_view_description_webview)!!.run {
            with(settings) {

                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                useWideViewPort = true
                loadWithOverviewMode = true
                //设置是否开启 DOM storage API 功能
                domStorageEnabled = true

                setSupportZoom(true)
                ///缓存模式如下：
                ///LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
                ///LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
                ///LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
                ///LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
                cacheMode = WebSettings.LOAD_NO_CACHE
                /**
                 * 把所有的HTML元素放到一个单列中，这样就不需要做水平的滚动。
                 */
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                // A default font size of 35 combined with the LARGEST text scale gives the
                // description text a large rendering.
                defaultFontSize = 35
                textSize = WebSettings.TextSize.LARGEST
                //默认的编码格式
                defaultTextEncodingName = "utf-8"
                //支持设置自定义的缩放控件
                setBuiltInZoomControls(true)
                displayZoomControls = false
                allowUniversalAccessFromFileURLs = false
                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                //允许执行js代码
                javaScriptEnabled = true
            }
        }
        // #00000000 is fully transparent ARGB, so the layout behind shows through the page.
        findViewById<NestedWebView>(R.id.marker_view_description_webview)!!
            .setBackgroundColor(Color.parseColor("#00000000"))
    }

    /**
     * Media entries built by showImage from the bean's asset paths. The grid adapter shows at most
     * six of them.
     */
    private lateinit var assestList: ArrayList<FeatureAssestBean>
    /**
     * Preview items derived from assestList in initView, in the same order. They are handed to the
     * full-screen preview and receive thumbnail bounds from computeBoundsBackward.
     */
    private lateinit var assestPathList: ArrayList<ThumbViewInfo>

    /**
     * Shares the last export path through ExportKml, or shows a two-second toast saying the file
     * is invalid when no path is set. The export callbacks call this after a successful export
     * when sharing was requested.
     */
    override fun shareFile() {
        if (exportFilePath.isNotEmpty()) {
            ExportKml.shareFile(this, exportFilePath)
        } else {
            ToastUtils.showDelayedToast(
                this,
                "文件无效，无法分享", 2000
            )
        }
    }

    /**
     * Binds the loaded bean to the screen: the title, coordinates for points, the description, the
     * attribute list with its scroll-driven edit button, and the media grid. It reads columnList,
     * customInfoMap and assestList, so initData must run first.
     */
    fun initView() {
        var description: String? = "无描述信息"

        when (beanType) {
            "PolylineBean" -> {
                // The bound name, when it is set, is shown instead of the feature's own name.
                marker_view_name.text = if (polylineBean.bindName.isNotEmpty())
                    polylineBean.bindName else polylineBean.name
                description = polylineBean.description

                // A null or empty description falls back to a fixed text meaning no description.
                if (description == null || description == "") {
                    description = "无描述信息"
                }
                initDescView(description, polylineBean.descriptionTx)
            }
            "PolygonBean" -> {
                marker_view_name.text = if (polygonBean.bindName.isNotEmpty())
                    polygonBean.bindName else polygonBean.name

                description = polygonBean.description

                if (description == null || description == "") {
                    description = "无描述信息"
                }
                initDescView(description, polygonBean.descriptionTx)
            }
            "MarkerBean" -> {
                marker_view_name.text = if (markerBean.bindName.isNotEmpty())
                    markerBean.bindName else markerBean.name

                try {
                    // lonlat is stored as "longitude,latitude". A missing comma or a non-number
                    // throws, and the catch clears the coordinate row.
                    val longitude = markerBean.lonlat.split(",")[0].toDouble()
                    val latitude = markerBean.lonlat.split(",")[1].toDouble()
                    // The sign picks the hemisphere words (west or east, south or north), and the
                    // absolute value is formatted. For example, -120.5 gives west and
                    // "120.50000000" in the degree format.
                    val east = if (longitude < 0.0) "西经" else "东经"
                    val north = if (latitude < 0.0) "南纬" else "北纬"
                    // The format comes from the lonlat_format preference. The degree format gives
                    // eight decimals, the degree-minute format calls formatDms with true, and any
                    // other value calls formatDms with false for degree-minute-second.
                    val lonRes = when (getSharedPreferences("lonlat_format", MODE_PRIVATE).getString(
                        "lonlat_format", "度格式")) {
                        "度格式" -> {
                            Pair(
                                String.format("%.8f", abs(longitude)),
                                String.format("%.8f", abs(latitude))
                            )
                        }
                        "度分格式" -> {
                            Pair(
                                GeoFileUtils.formatDms(abs(longitude), true),
                                GeoFileUtils.formatDms(abs(latitude), true)
                            )

                        }
                        else -> {
                            //度分秒格式
                            Pair(
                                GeoFileUtils.formatDms(abs(longitude), false),
                                GeoFileUtils.formatDms(abs(latitude), false)
                            )
                        }
                    }
                    // Altitude is appended as stored, followed by the meter unit.
                    marker_view_coordinate.text =
                        "$east ${lonRes.first}   $north ${lonRes.second}   海拔：${markerBean.altitude}米"
                } catch (e: Exception) {
                    marker_view_coordinate.text = ""
                }

                description = markerBean.description

                if (description == null || description == "") {
                    description = "无描述信息"
                }
                initDescView(description, markerBean.descriptionTx)


            }
        }
        // The attribute section, its adapter and the scroll listener are set up only when columns
        // remain after initData's filtering.
        if (columnList.size > 0) {
            marker_view_attribute.visibility = View.VISIBLE
            mAttributeAdapter =
                object : PickerRecyclerAdapter<ColumnIndexBean>(this, columnList) {
                    override fun getItemLayoutRes(viewType: Int): Int {
                        return R.layout.marker_accessory_view_attribute_item
                    }

                    override fun bindItem(
                        holder: com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder,
                        position: Int,
                        item: ColumnIndexBean
                    ) {
                        try {
                            // An isSelected value of 1 shows the bind icon next to that attribute.
                            if (item.isSelected == 1) {
                                holder.setVisibility(
                                    R.id.marker_view_attribute_recycler_item_bindicon,
                                    View.VISIBLE
                                )
                            } else {
                                holder.setVisibility(R.id.marker_view_attribute_recycler_item_bindicon, View.GONE)
                            }
                            holder.setText(R.id.marker_view_attribute_recycler_item_key, item.name)
                            // toString turns a missing value into the text "null", though initData
                            // keeps only columns that are present in the map.
                            holder.setText(
                                R.id.marker_view_attribute_recycler_item_value,
                                customInfoMap[item.name].toString()
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            marker_view_attribute_recycler.adapter = mAttributeAdapter
            // Vertical scrolling is forced on for the attribute list's layout manager.
            marker_view_attribute_recycler.layoutManager = object : LinearLayoutManager(this) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }
            findViewById<NestedScrollView>(R.id.feature_view_rootscroll)
                .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { scrollView, _, scrollY, _, _ ->
                        val viewHeight = scrollView.getChildAt(0).measuredHeight - scrollView.measuredHeight
                        // At the bottom, the edit button slides down by its height plus its bottom
                        // margin. Any later scroll event while it is hidden slides it back to 0.
                        if (scrollY == viewHeight && isFbVisible) {
                            isFbVisible = false
                            val flp =
                                feature_view_modification.layoutParams as ConstraintLayout.LayoutParams
                            val animator = feature_view_modification.animate()
                            animator.translationY((feature_view_modification.height + flp.bottomMargin).toFloat())
                                .setInterpolator(AccelerateInterpolator(3f))
                        } else if (!isFbVisible) {
                            isFbVisible = true
                            feature_view_modification.animate().translationY(0f)
                                .setInterpolator(DecelerateInterpolator(3f))
                        }
                    })
        } else {
            marker_view_attribute.visibility = View.GONE
        }
        // The media grid stays hidden when there are no assets. It is also hidden when the current
        // bean's description is full HTML, matching initDescView.
        if (assestList.isEmpty()) {
            findViewById<RecyclerView>(R.id.marker_view_assest_recycler).visibility = View.GONE
        } else {
            if (this::markerBean.isInitialized) {
                if (markerBean.descriptionTx.startsWith("<html")) {
                    findViewById<RecyclerView>(R.id.marker_view_assest_recycler).visibility =
                        View.GONE
                } else {
                    findViewById<RecyclerView>(R.id.marker_view_assest_recycler).visibility =
                        View.VISIBLE
                }
            }
            if (this::polylineBean.isInitialized) {
                if (polylineBean.descriptionTx.startsWith("<html")) {
                    findViewById<RecyclerView>(R.id.marker_view_assest_recycler).visibility =
                        View.GONE
                } else {
                    findViewById<RecyclerView>(R.id.marker_view_assest_recycler).visibility =
                        View.VISIBLE
                }
            }
            if (this::polygonBean.isInitialized) {
                if (polygonBean.descriptionTx.startsWith("<html")) {
                    findViewById<RecyclerView>(R.id.marker_view_assest_recycler).visibility =
                        View.GONE
                } else {
                    findViewById<RecyclerView>(R.id.marker_view_assest_recycler).visibility =
                        View.VISIBLE
                }
            }
            // mp3 entries get the flag false and mp4 entries the flag true. Images and any other
            // extension use the one-argument form. Matching is case-sensitive for mp3 and mp4.
            for (bean in assestList) {
                when (File(bean.imagePath ?: "").extension) {
                    "mp3" -> {
                        assestPathList.add(ThumbViewInfo(bean.imagePath, false))
                    }
                    "mp4" -> {
                        assestPathList.add(ThumbViewInfo(bean.imagePath, true))
                    }
                    "JPG", "PNG", "jpg", "png", "JPEG", "jpeg" -> {
                        assestPathList.add(ThumbViewInfo(bean.imagePath))
                    }
                    else -> {
                        assestPathList.add(ThumbViewInfo(bean.imagePath))
                    }
                }
            }
        }
        // Grid adapter over assestList with five layouts: 1 image, 2 video, 3 audio, 4 other, and
        // 5 for the sixth cell. getItemCount caps the grid at six and position 5 always takes type
        // 5, so with nine assets six cells show and the last one uses the more layout.
        mAdapter = object :
            PickerRecyclerAdapter<FeatureAssestBean>(this, assestList) {
            override fun getItemLayoutRes(viewType: Int): Int {
                when (viewType) {
                    1 -> {
                        return R.layout.marker_view_item_image
                    }
                    2 -> {
                        return R.layout.marker_view_item_video
                    }
                    3 -> {
                        return R.layout.marker_view_item_audio
                    }
                    4 -> {
                        return R.layout.marker_view_item_other
                    }
                    5 -> {
                        return R.layout.marker_view_item_more
                    }
                }
                return R.layout.marker_view_item_other
            }

            override fun getItemCount(): Int {
                return if (assestList.size > 6) 6 else assestList.size
            }

            override fun getItemViewType(position: Int): Int {
                if (position == 5) return 5
                // The extension decides the type, so an uppercase MP4 or MP3 falls through to type
                // 4.
                when (File(assestList[position].imagePath ?: "").extension) {
                    "JPG", "PNG", "jpg", "png", "JPEG", "jpeg" -> {
                        return 1
                    }
                    "mp4" -> {
                        return 2
                    }
                    "mp3" -> {
                        return 3
                    }
                    else -> {
                        return 4
                    }
                }
            }

            override fun bindItem(
                holder: com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder,
                position: Int,
                item: FeatureAssestBean
            ) {
                try {
                    // An empty path binds nothing and gets no click handler.
                    if (!item.imagePath.equals("")) {
                        if (getItemViewType(position) == 1) {
                            // Local images load a 20% thumbnail first. Remote images are centered
                            // inside the view and show R.drawable.other if loading fails.
                            if (!item.imagePath!!.startsWith("http")) {
                                //本地
                                Glide.with(this@MarkerViewActivity)
                                    .load(item.imagePath)
                                    .thumbnail(0.2f)
                                    .into(holder.getImageView(R.id.marker_view_item_imageview))
                            } else {
                                val options =
                                    RequestOptions().centerInside().sizeMultiplier(1.0f).error(R.drawable.other)
                                Glide.with(this@MarkerViewActivity)
                                    .load(item.imagePath)
                                    .apply(options)
                                    .into(holder.getImageView(R.id.marker_view_item_imageview))
                            }
                        } else if (getItemViewType(position) == 3) {
                            holder.setImageDrawable(
                                R.id.marker_view_item_imageview,
                                resources.getDrawable(R.drawable.audio)
                            )
                        } else if (getItemViewType(position) == 2) {
                            // The video frame is scaled to 200 by 200. Nothing is set when no
                            // frame is returned.
                            val bit = FileDownloader.getInstance().getVideoFrame(item.imagePath)
                            if (bit != null) {
                                holder.setImageBitmap(
                                    R.id.marker_view_item_imageview,
                                    ImageUtils().scaleBitmap(bit, 200f, 200f)
                                )
                            }
                        } else if (getItemViewType(position) == 4) {
                            // Type 4 hides both the image and the label; the click listener is
                            // still attached below.
                            holder.getImageView(R.id.marker_view_item_imageview).visibility = View.GONE
                            holder.getTextView(R.id.marker_view_item_textview).visibility = View.GONE
                        } else {
                            // Reached for type 5, which decodes the sixth asset from its file
                            // path; failures are only logged.
                            try {
                                holder.setImageBitmap(
                                    R.id.marker_view_item_imageview,
                                    ImageUtils().scaleBitmapFromFile(item.imagePath, 200f, 200f)
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        val hisActivity = this@MarkerViewActivity
                        holder.setViewClickListener(R.id.marker_view_item_imageview) {
                            LogHelper.addLog(hisActivity, LogEvent.MarkerViewAssetsClick)
                            // 宽为高两倍的照片是 360° 全景（等距柱状投影），在全景查看页打开
                            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(item.imagePath, it) }
                            // With inJustDecodeBounds, only the size is read, and outHeight stays
                            // non-positive when the file cannot be decoded, so the check fails.
                            // For example, 8000x4000 opens the panorama page, while 4000x3000 goes
                            // to the normal preview.
                            if (bounds.outHeight > 0 && bounds.outWidth == 2 * bounds.outHeight) {
                                hisActivity.startActivity(Intent(hisActivity, LoadVrPhotoActivity::class.java).putExtra("photoUrl", item.imagePath))
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                // On Android 9 and later, the screen bounds of the visible
                                // thumbnails are recorded first. The gallery preview then opens at
                                // this position with all preview items, and a video item starts
                                // GPVideoPlayerActivity with its url.
                                computeBoundsBackward(mLinearLayoutManager.findFirstVisibleItemPosition())
                                GPreviewBuilder.from(hisActivity).to(GPreviewActivity::class.java)
                                    .setData(assestPathList)
                                    .setCurrentIndex(position)
                                    .setSingleFling(true).setDrag(false).setOnVideoPlayerListener { url ->
                                        val intent = Intent(hisActivity, GPVideoPlayerActivity::class.java)
                                        intent.putExtra("url", url)
                                        hisActivity.startActivity(intent)
                                    }
                                    .setType(GPreviewBuilder.IndicatorType.Dot).start()
                            } else {
                                // Before Android 9, a popup at 75% of the width shows the image
                                // through Glide instead.
                                val dView =
                                    View.inflate(hisActivity, R.layout.dialog_imageview, null)
                                PopupDialog.Builder(hisActivity)
                                    .setContentView(dView)
                                    .setCancelable(true)
                                    .setCanceledOnTouchOutside(true)
                                    .setWidthRatio(0.75f).setGravity(Gravity.CENTER).create().show()
                                Glide.with(hisActivity)
                                    .load(item.imagePath)
                                    .thumbnail(0.2f)
                                    .into(dView.findViewById<View>(R.id.imageview) as ImageView)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        findViewById<RecyclerView>(R.id.marker_view_assest_recycler).adapter = mAdapter
        // Declared as LinearLayoutManager, which GridLayoutManager extends. computeBoundsBackward
        // uses it to find item views by position.
        mLinearLayoutManager = GridLayoutManager(this, 3)
        // EvenItemDecoration gets 16dp gaps for the same three columns.
        findViewById<RecyclerView>(R.id.marker_view_assest_recycler).addItemDecoration(
            EvenItemDecoration(
                DensityUtil.dpToPx(this, 16f),
                3
            )
        )
        findViewById<RecyclerView>(R.id.marker_view_assest_recycler).layoutManager =
            mLinearLayoutManager
        // With nested scrolling off, the outer NestedScrollView drives scrolling of the whole
        // page.
        findViewById<RecyclerView>(R.id.marker_view_assest_recycler).isNestedScrollingEnabled =
            false
        findViewById<RecyclerView>(R.id.marker_view_assest_recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.marker_view_assest_recycler).isFocusable = false
    }

    /**
     * Both fields are set in initView. The asset click handler and computeBoundsBackward read
     * them, so they exist only after initView has run.
     */
    private lateinit var mAdapter: PickerRecyclerAdapter<FeatureAssestBean>
    private lateinit var mLinearLayoutManager: LinearLayoutManager

    //自定义分割线,适用于每行个数一致的情况
    inner class EvenItemDecoration(//格子大小
        private val space: Int, //每行的个数
        private val column: Int
    ) : RecyclerView.ItemDecoration() {
        /**
         * Spreads the horizontal space so that every cell gets the same total inset, while the
         * outer edges and inner gaps all equal space. spaceAvg is each cell's share: with space 48
         * and 3 columns it is 64. Column 0 gets left 48 and right 16, column 1 gets 32 and 32, and
         * column 2 gets 16 and 48, so each gap is 48. Rows after the first also get space on top.
         */
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val itemPosition = parent.getChildAdapterPosition(view)
            // This is integer division, so a remainder is dropped: space 10 with 3 columns gives
            // 13 rather than 13.33.
            val spaceAvg = (column + 1) * space / column
            //当前项所在列
            val columnIndex = itemPosition % column
            outRect.left = space * (columnIndex + 1) - columnIndex * spaceAvg
            outRect.right = spaceAvg * (columnIndex + 1) - (columnIndex + 1) * space
            if (itemPosition >= column) {
                outRect.top = space
            }
        }
    }

    /**
     * Export dialog callback for CSV; it does anything only when loginState is 0. It exports the
     * named directory, or every directory when dirName is empty, passing the option flags, the
     * coordinate format, and the current feature's name and guid. Success requires every
     * directory's export to return a path; then the dialog closes, the file database is notified
     * and the file is shared on request.
     */
    override fun exportCsv(
        isContainAssest: Boolean,
        isContainColumn: Boolean,
        isContainClassify: Boolean,
        dirName: String,
        featureType: FeatureType,
        isShare: Boolean,
        followLonlat: Boolean
    ) {
        if (loginState == 0) {
            var dirList: ArrayList<DirIndexBean> = if (dirName.isEmpty()) {
                TableAndColumnHelper.getAllDirIndexInfo(this, db)
            } else {
                TableAndColumnHelper.getDirIndexInfo(this, dirName, featureType, db)
            }
            var isSucceed = true
            val lonlatFormat =
                getSharedPreferences("lonlat_format", MODE_PRIVATE).getString(
                    "lonlat_format",
                    "度格式"
                )

            // isSucceed stays true only if every directory returned a non-empty path; an exception
            // counts as an empty path.
            dirList.forEach {
                try {
                    exportFilePath = TableAndColumnHelper.exportFeatureColumnToCsv(
                        this,
                        it.name,
                        it.type,
                        db, isContainAssest, isContainColumn,
                        isContainClassify, isShare, true,
                        followLonlat,
                        lonlatFormat!!,
                        when (beanType) {
                            "PolylineBean" -> polylineBean.name
                            "PolygonBean" -> polygonBean.name
                            else -> markerBean.name
                        },
                        when (beanType) {
                            "PolylineBean" -> polylineBean.guid
                            "PolygonBean" -> polygonBean.guid
                            else -> markerBean.guid
                        }
                    )
                } catch (e: Exception) {
                    exportFilePath = ""
                }
                isSucceed = isSucceed && exportFilePath.isNotEmpty()
            }
            // With several directories, the last written file's parent folder becomes the path to
            // notify and share.
            if (dirList.size > 1 && File(exportFilePath).exists()) {
                exportFilePath = File(exportFilePath).parent
            }
            if (isSucceed) {
                ExportKml.dismissExportDialog()
                FilePickerConfig.notifyFileDatabase(this, exportFilePath)
                if (isShare) {
                    shareFile()
                }
                ToastUtils.showDelayedToast(this, "任务导出CSV成功，请前往导出文件夹查看", 2000)
            } else {
                ToastUtils.showDelayedToast(this, "部分文件导出Excel失败", 2000)
            }
        } else {
            AlertDialog.Builder(this).setMessage("请登录后使用导出功能").create().show()
        }
    }


    /**
     * Export dialog callback for shapefiles. When logged in, it exports the current bean with
     * columnList, customInfoMap and the chosen projection on a background coroutine. An exception
     * or an empty path counts as failure. Both outcomes close the export dialog and show a
     * three-second toast, and on success the file is shared on request.
     */
    override fun exportShp(
        isContainAssest: Boolean,
        isContainColumn: Boolean,
        isContainClassify: Boolean,
        isContainFieldClassify: Boolean,
        showFieldName: String,
        dirName: String,
        featureType: FeatureType,
        isShare: Boolean,
        isSplit: Boolean,
        strProj: String,
        nProjType: Int
    ) {
        if (loginState == 0) {
            // GlobalScope is not tied to this activity, so the export keeps running if the screen
            // closes.
            GlobalScope.launch(Dispatchers.Default) {
                try {
                    when (beanType) {
                        "PolylineBean" -> exportFilePath = ShpExporter.exportAlongFeatureToShpFile(
                            this@MarkerViewActivity, isContainAssest, isContainColumn,
                            isContainClassify, isContainFieldClassify, showFieldName,
                            polylineBean, featureType, polylineBean.name,
                            columnList, customInfoMap, strProj, nProjType
                        )
                        "PolygonBean" -> exportFilePath = ShpExporter.exportAlongFeatureToShpFile(
                            this@MarkerViewActivity, isContainAssest, isContainColumn,
                            isContainClassify, isContainFieldClassify, showFieldName,
                            polygonBean, featureType, polygonBean.name,
                            columnList, customInfoMap, strProj, nProjType
                        )
                        "MarkerBean" -> exportFilePath = ShpExporter.exportAlongFeatureToShpFile(
                            this@MarkerViewActivity, isContainAssest, isContainColumn,
                            isContainClassify, isContainFieldClassify, showFieldName,
                            markerBean, featureType, markerBean.name,
                            columnList, customInfoMap, strProj, nProjType
                        )
                    }
                } catch (e: Exception) {
                    exportFilePath = ""
                }
                if (exportFilePath.isNotEmpty()) {
                    ExportKml.dismissExportDialog()
                    if (isShare) {
                        shareFile()
                    }
                    ToastUtils.showDelayedToast(
                        this@MarkerViewActivity,
                        "导出shp成功，文件保存在外业精灵-导出目录下",
                        3000
                    )
                } else {
                    ExportKml.dismissExportDialog()
                    ToastUtils.showDelayedToast(this@MarkerViewActivity, "导出shp失败", 3000)
                }
            }
        } else {
            AlertDialog.Builder(this).setMessage("请登录后使用导出功能").create().show()
        }
    }

    /**
     * Export dialog callback for KMZ. When logged in, it calls ExportKml.exportKmz on a background
     * coroutine with the current bean's name, guid and matching feature type, passing dirName and
     * the option flags through. An empty returned path is treated as failure.
     */
    override fun exportKml(
        isContainAssest: Boolean,
        isContainColumn: Boolean,
        isContainClassify: Boolean,
        isContainFieldClassify: Boolean,
        showFieldName: String,
        dirName: String,
        featureType: FeatureType,
        isShare: Boolean
    ) {
        if (loginState == 0) {
            GlobalScope.launch(Dispatchers.Default) {
                when (beanType) {
                    "PolylineBean" -> exportFilePath = ExportKml.exportKmz(
                        this@MarkerViewActivity,
                        isContainAssest, isContainColumn, isContainClassify, isContainFieldClassify,
                        showFieldName, true, dirName, polylineBean.name,
                        polylineBean.guid, FeatureType.Polyline
                    )
                    "PolygonBean" -> exportFilePath = ExportKml.exportKmz(
                        this@MarkerViewActivity,
                        isContainAssest, isContainColumn, isContainClassify, isContainFieldClassify,
                        showFieldName, true, dirName, polygonBean.name,
                        polygonBean.guid, FeatureType.Polygon
                    )
                    "MarkerBean" -> exportFilePath = ExportKml.exportKmz(
                        this@MarkerViewActivity,
                        isContainAssest, isContainColumn, isContainClassify, isContainFieldClassify,
                        showFieldName, true, dirName, markerBean.name,
                        markerBean.guid, FeatureType.Marker
                    )
                }

                if (exportFilePath.isNotEmpty()) {
                    ExportKml.dismissExportDialog()
                    if (isShare) {
                        shareFile()
                    }
                    ToastUtils.showDelayedToast(
                        this@MarkerViewActivity,
                        "导出kmz成功，文件保存在外业精灵-导出目录下",
                        3000
                    )
                } else {
                    ExportKml.dismissExportDialog()
                    ToastUtils.showDelayedToast(this@MarkerViewActivity, "导出kmz失败", 3000)
                }
            }
        } else {
            AlertDialog.Builder(this).setMessage("请登录后使用导出功能").create().show()
        }

    }

    /**
     * Records, for each preview item from the given position to the end, the on-screen rectangle
     * of its thumbnail. Items whose views are not laid out get an empty Rect. Indices are shared
     * between the grid and assestPathList, so both must list the assets in the same order.
     */
    fun computeBoundsBackward(firstCompletelyVisiblePos: Int) {

        for (i in firstCompletelyVisiblePos until assestPathList.size) {

            val itemView: View? =
                mLinearLayoutManager.findViewByPosition(i)
            val bounds = Rect()
            if (itemView != null) {
                val thumbView =
                    itemView.findViewById<View>(R.id.marker_view_item_imageview) as AppCompatImageView
                // getGlobalVisibleRect fills bounds with the visible part of the thumbnail in
                // global coordinates.
                thumbView.getGlobalVisibleRect(bounds)
            }
            assestPathList[i].setBounds(bounds)
        }
    }


    /**
     * Whatever the edit screen returns, including its data, is passed on as this screen's result
     * and the screen closes, so the caller receives the editor's outcome directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == FEATURE_EDIT_CANCEL) {
            when (beanType) {
                "MarkerBean" -> {
                }
                "PolylineBean" -> {
                }
                "PolygonBean" -> {
                }
            }
        }
        setResult(resultCode, data)
        finish()
    }

    /**
     * Closes without setting a result, so the caller gets the default cancelled code and no info
     * bundle, unlike the action bar back button.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Handles clicks on the three action bar buttons and the floating edit button. The
     * MainActivity intent is used only as the result carrier for the back button.
     */
    override fun onClick(v: View?) {
        val intent = Intent(this, MainActivity::class.java)
        when (v?.id) {
            R.id.actionbar_nav -> {
                // Navigation needs "longitude,latitude". Without a comma, a long toast asks the
                // user to leave and reopen the preview.
                if (!markerBean.lonlat.contains(",")) {
                    Toast.makeText(
                        this,
                        "经纬度获取异常，请退出预览页面后重新进入",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                val pop: PopupWindow = SingleSelectorPopWindow(this, mapList,
                    object : SingleSelectorPopWindow.OnItemSelectedListener {
                        override fun onItemSelected(data: SingleSelectorItem) {
                            LogHelper.addLog(this@MarkerViewActivity, LogEvent.MarkerViewNavigation)
                            val lonlatParts = markerBean.lonlat.split(",")
                            if (lonlatParts.size <= 1) {
                                ToastUtils.showDelayedToast(
                                    this@MarkerViewActivity,
                                    "坐标获取异常，请退出页面后重试",
                                    2000
                                )
                                return
                            }
                            // The stored coordinates are WGS84 and are converted for each app. The
                            // destination is written latitude first: point2d.y, then point2d.x.
                            val latitude = lonlatParts[1].toDouble()
                            val longitude = lonlatParts[0].toDouble()
                            if (data.name == "百度") {
                                //如果本机已安装百度地图
                                val intent = Intent()
                                val point2d = LSJMath.WGS84ToBD09(longitude, latitude)
                                // The first option builds a direction URI with the BD09-converted
                                // point, coord_type bd09ll, and this package as the source.
                                intent.data = Uri.parse("baidumap://map/direction?destination=" +
                                        point2d.y + "," + point2d.x + "&coord_type=bd09ll&src=" +
                                        packageName)
                                startActivity(intent)
                            }
                            if (data.name == "高德") {
                                // The second option converts to GCJ02, sets dlat and dlon, passes
                                // dev=0, and limits the intent to the com.autonavi.minimap
                                // package.
                                val point2d = LSJMath.WGS84ToGCJ02(longitude, latitude)
                                val uri = StringBuffer("amapuri://route/plan/?")
                                    .append("&dlat=").append(point2d.y)
                                    .append("&dlon=").append(point2d.x)
                                    .append("&sourceApplication=").append(packageName)
                                    .append("&dev=").append(0)
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()))
                                intent.setPackage("com.autonavi.minimap")
                                startActivity(intent)
                            }
                            if (data.name == "腾讯") {
                                // The third option also converts to GCJ02 and builds a driving
                                // route plan with tocoord given as latitude,longitude.
                                val point2d = LSJMath.WGS84ToGCJ02(longitude, latitude)
                                val uri = StringBuffer("qqmap://map/routeplan?type=drive")
                                    .append("&tocoord=").append(point2d.y)
                                    .append(",").append(point2d.x)
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()))
                                startActivity(intent)

                            }
                        }
                    }, SingleSelectorPopWindow.OnDismissListener { })
                pop.showAsDropDown(actionbar_nav)
            }
            R.id.actionbar_more -> {
                val data = ArrayList<SingleSelectorItem>()
                // The first menu item reflects the current state, hide when visible and show when
                // hidden. Choosing it flips isVisibility and persists the new state.
                if (isVisibility) {
                    data.add(SingleSelectorItem("隐藏要素"))
                } else {
                    data.add(SingleSelectorItem("显示要素"))
                }
                data.add(SingleSelectorItem("导出要素"))
                data.add(SingleSelectorItem("删除要素"))
                val pop: PopupWindow =
                    SingleSelectorPopWindow(this, data,
                        object : SingleSelectorPopWindow.OnItemSelectedListener {
                            override fun onItemSelected(data: SingleSelectorItem) {
                                if (data.name == "显示要素" || data.name == "隐藏要素") {
                                    LogHelper.addLog(this@MarkerViewActivity, LogEvent.MarkerViewVisible)
                                    isVisibility = !isVisibility
                                    setFeatureVisibility()
                                } else if (data.name == "导出要素") {
                                    LogHelper.addLog(this@MarkerViewActivity, LogEvent.MarkerViewExport)
                                    when (beanType) {
                                        "PolylineBean" -> {
                                            // checkExportLimit runs first, and only its callback
                                            // opens the export dialog with the returned feature
                                            // and size limits. This activity is passed as both
                                            // context and listener, so the dialog calls back into
                                            // exportCsv, exportShp or exportKml.
                                            ExportKml.checkExportLimit(
                                                this@MarkerViewActivity, this@MarkerViewActivity, "", FeatureType.Polyline, 3
                                            ) { featureLimit, sizeLimit ->
                                                ExportKml.showExportDialog(this@MarkerViewActivity, this@MarkerViewActivity,
                                                    false, "", FeatureType.Polyline, featureLimit, sizeLimit)
                                            }
                                        }
                                        "PolygonBean" -> {
                                            ExportKml.checkExportLimit(
                                                this@MarkerViewActivity, this@MarkerViewActivity, "", FeatureType.Polygon, 3
                                            ) { featureLimit, sizeLimit ->
                                                ExportKml.showExportDialog(this@MarkerViewActivity, this@MarkerViewActivity,
                                                    false, "", FeatureType.Polygon, featureLimit, sizeLimit)
                                            }
                                        }
                                        "MarkerBean" -> {
                                            ExportKml.checkExportLimit(
                                                this@MarkerViewActivity, this@MarkerViewActivity, "", FeatureType.Marker, 3
                                            ) { featureLimit, sizeLimit ->
                                                ExportKml.showExportDialog(this@MarkerViewActivity, this@MarkerViewActivity,
                                                    false, "", FeatureType.Marker, featureLimit, sizeLimit)
                                            }
                                        }
                                    }
                                } else {
                                    // Deletion asks for confirmation first; only the positive
                                    // button calls deleteFeature.
                                    AlertDialog.Builder(this@MarkerViewActivity)
                                        .setTitle("温馨提示")
                                        .setMessage(resources.getString(R.string.feature_remove_recheck))
                                        .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                                            deleteFeature(dialog)
                                        }
                                        .setNegativeButton(resources.getString(R.string.cancel)) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .show()
                                }
                            }
                        }, SingleSelectorPopWindow.OnDismissListener { })
                pop.showAsDropDown(actionbar_more)
            }
            // Edit opens the editor for the current type. Track-type polylines are refused inside
            // goToPolylineEdit.
            R.id.feature_view_modification -> {
                LogHelper.addLog(this, LogEvent.MarkerViewToEdit)
                when(beanType) {
                    "MarkerBean" -> {
                        goToFeatureEdit(markerBean)
                    }
                    "PolylineBean" -> {
                        goToPolylineEdit(polylineBean)
                    }
                    "PolygonBean" -> {
                        goToPolygonEdit(polygonBean)
                    }
                }
            }
            R.id.actionbar_back -> {
                // Back returns an "info" bundle with the current visibility flag and guid, under
                // result code FEATURE_EDIT_CANCEL.
                val info = Bundle()
                info.putBoolean("isVisible", isVisibility)
                info.putString("guid", guid)
                intent.putExtra("info", info)
                setResult(FEATURE_EDIT_CANCEL, intent)
                finish()
            }
        }
    }

    /**
     * Removes the current feature. RecyclerHelper.discard is called with the guid before the
     * database row is deleted. A deleteManager event with the guid and type is then posted, the
     * dialog is dismissed and the screen closes. With an empty guid nothing is deleted, but the
     * event and the finish still happen.
     */
    private fun deleteFeature(dialog: DialogInterface) {
        LogHelper.addLog(this, LogEvent.MarkerViewVisible)
        if (guid.isNotEmpty()) {
            when (beanType) {
                "PolylineBean" -> {
                    RecyclerHelper.discard(this, guid, null, FeatureType.Polyline)
                    db.deletePolyline(guid, true)
                }
                "PolygonBean" -> {
                    RecyclerHelper.discard(this, guid, null, FeatureType.Polygon)
                    db.deletePolygon(guid)
                }
                "MarkerBean" -> {
                    RecyclerHelper.discard(this, guid, null, FeatureType.Marker)
                    db.deleteMarker(guid)
                }
            }
        }

        // Any beanType other than line or polygon is reported as a point.
        val type = when (beanType) {
            "PolylineBean" -> {
                FeatureType.Polyline
            }
            "PolygonBean" -> {
                FeatureType.Polygon
            }
            else -> {
                FeatureType.Marker
            }
        }
        EventBus.getDefault().post(deleteManager(guid, type, null))
        dialog.dismiss()
        finish()
    }

    /**
     * Order matters here. Views are looked up before isVectorReview is assigned because its setter
     * changes two of them, and the web view is configured before init may load a description. The
     * "beanInfo" bundle is required; the !! throws when it is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_view)
        db = MarkerIconRegistry.getDataBase(this)
        marker_view_name = findViewById(R.id.marker_view_name)
        marker_view_coordinate = findViewById(R.id.marker_view_coordinate)
        actionbar_back = findViewById(R.id.actionbar_back)

        actionbar_more = findViewById(R.id.actionbar_more)
        actionbar_nav = findViewById(R.id.actionbar_nav)
        marker_view_attribute = findViewById(R.id.marker_view_attribute)
        feature_view_modification = findViewById(R.id.feature_view_modification)
        marker_view_attribute_recycler = findViewById(R.id.marker_view_attribute_recycler)
        initDescWebView()
        feature_view_modification.setOnClickListener(this)
        actionbar_back.setOnClickListener(this)
        actionbar_more.setOnClickListener(this)
        actionbar_nav.setOnClickListener(this)
        val bundle = intent.getBundleExtra("beanInfo")!!
        // Absent keys default to an empty guid, the point type and an empty lonlat.
        this.guid = bundle.getString("guid", "")
        this.beanType = bundle.getString("beanType", "MarkerBean")
        this.lonlat = bundle.getString("lonlat", "")
        isVectorReview = bundle.getBoolean("isvector", false)
        if (isVectorReview) {
            val mapJson = bundle.getString("columnMap", "")
            if (mapJson.isNotEmpty()) {
                // The preview map arrives as JSON and is parsed into a LinkedHashMap whose key
                // order then gives the column order in initData.
                customInfoMap = GeoFileUtils.fromJsonString(mapJson, LinkedHashMap::class.java) as LinkedHashMap<String, String>
            }
        }
        // The containsKey check keeps the 17.0 default when no level is passed.
        if (bundle.containsKey("level")) {
            currentLevel = bundle.getDouble("level")
        }
        // init runs before EventBus registration. Registering afterwards delivers any pending
        // sticky bean event, which reruns init with that bean.
        if (this::beanType.isInitialized) {
            init()
        }
        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops sticky events from reaching the destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Sticky subscriber for a point bean. It replaces markerBean and beanType, fetches the
     * database again and reruns init, where a database row for guid can still replace the posted
     * bean.
     */
    @Subscribe(sticky = true)
    fun postFeatureBean(event: postFeatureMarkerBean) {
        markerBean = event.markerBean
        this.beanType = event.beanType
        db = MarkerIconRegistry.getDataBase(this)
        init()
    }

    /**
     * Same pattern for a line. init keeps the posted bean when the guid lookup finds nothing.
     */
    @Subscribe(sticky = true)
    fun postFeatureBean(event: postFeaturePolylineBean) {
        polylineBean = event.polylineBean
        this.beanType = event.beanType
        db = MarkerIconRegistry.getDataBase(this)
        init()
    }

    /**
     * Same pattern for a polygon, taken from the event's polygon field.
     */
    @Subscribe(sticky = true)
    fun postFeatureBean(event: postFeaturePolygonBean) {
        polygonBean = event.polygon
        this.beanType = event.beanType
        db = MarkerIconRegistry.getDataBase(this)
        init()
    }

    /**
     * ErrorCallBackData callbacks; this screen does nothing with the error lists.
     */
    override fun errorPolygonListBack(errorList: ArrayList<PolygonBean>) {
    }

    override fun errorPolylineListBack(errorList: ArrayList<PolylineBean>) {
    }

    override fun errorMarkerListBack(errorList: ArrayList<MarkerBean>) {
    }

}
