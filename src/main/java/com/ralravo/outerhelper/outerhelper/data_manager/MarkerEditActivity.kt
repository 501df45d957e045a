/*
 * Runs the screen that creates or edits one point marker. onCreate reads an optional "markInfo"
 * bundle with coordinates, altitude, guid, zoom level, name and description. initData then either
 * loads the stored marker for that guid or builds a new MarkerBean, creating a default folder when
 * none exists. initActionBar and initView must come after initData because both read markerBean.
 * Three tab fragments get the bean as arguments and report edits back through the callback
 * methods, which copy fields into markerBean. save_button writes or updates the record, posts a
 * sendFeature event, remembers the folder and returns the guid.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJMap2DControl
import com.google.android.material.tabs.TabLayout
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.TabFragmentAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.StandBookIndexBean
import com.ralravo.outerhelper.outerhelper.beans.postLayerPath
import com.ralravo.outerhelper.outerhelper.beans.postStandIndexBook
import com.ralravo.outerhelper.outerhelper.beans.sendFeature
import com.ralravo.outerhelper.outerhelper.databases.StandBookIndexDao
import com.ralravo.outerhelper.outerhelper.databases.UmengAnalyticsHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.enums.UmengAnalytics
import com.ralravo.outerhelper.outerhelper.event.AltitudeEvent
import com.ralravo.outerhelper.outerhelper.fragment.CustomLabelFragment
import com.ralravo.outerhelper.outerhelper.fragment.FeatureStyleFragment
import com.ralravo.outerhelper.outerhelper.fragment.FeatureAssestFragment
import com.ralravo.outerhelper.outerhelper.fragment.FeatureInfoFragment
import com.ralravo.outerhelper.outerhelper.utils.GeoFileUtils
import com.ralravo.outerhelper.outerhelper.utils.widget.LatLonInputDialog
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.time.DateTimeUtils
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.txlogger.LogEvent
import com.ralravo.project.tx_watercamerax.util.WaterUtils

import databases.DataBasesTools

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

//标绘要素编辑页
class MarkerEditActivity : BaseActivity(),
    TabLayout.OnTabSelectedListener,
    FeatureInfoFragment.FeatureInfoCallBack,
    FeatureStyleFragment.FeatureStyleCallBack,
    FeatureAssestFragment.FeatureAssestCallBack {
    private val TAG = "feature_edit"
    private lateinit var broadcastManager: LocalBroadcastManager
    /**
     * Lazily opened "marker_dir" preferences; the only key used is "last_dir", which save_button
     * writes and newMarkerBean reads, so a new marker starts in the folder used for the previous
     * save.
     */
    private val sharedPreferences: SharedPreferences? by lazy {
        getSharedPreferences(
            "marker_dir",
            Context.MODE_PRIVATE
        )
    }
    /**
     * Opened on first use by updateLonlatFormat; stores the chosen coordinate display format under
     * the key "lonlat_format".
     */
    private var lonlat_shared: SharedPreferences? = null


    // 地图显示
    private var lsjMap2DControl: LSJMap2DControl? = null
    private var guideShared: SharedPreferences? = null
    private var guideEdit: SharedPreferences.Editor? = null
    private lateinit var markerBean: MarkerBean
    /**
     * Guid from the launching bundle. Empty means none was given; that decides the action-bar
     * title and whether cancelling asks for confirmation.
     */
    private var guid: String = ""
    private var lonlat: String = ""
    /**
     * Kept as a string; "0" is the default when the bundle has none, and save_button logs
     * analytics only for a value other than "0".
     */
    private var altitude: String = "0"
    /**
     * Zoom level handed to the coordinate dialog; it comes from the bundle's "level" or a sticky
     * postLayerPath event, otherwise it stays 17.0.
     */
    private var level = 17.0
    private var description: String = ""
    private var mapLayer: String = ""
    private var name: String = ""
    // 是否包含标准本
    private var haveStandBook = false
    private var standBookIndexBean: StandBookIndexBean? = null
    /**
     * Set to false only when initData finds a stored marker for guid; save_button then updates the
     * record instead of inserting one.
     */
    private var isNewFeature = true

    // 数据
    private lateinit var db: DataBasesTools
    /**
     * Created on the first initStandBook call and reused by later refreshes from the broadcast
     * receiver.
     */
    private var csv_db: StandBookIndexDao? = null

    // 界面片段
    private lateinit var featureInfoFragment: FeatureInfoFragment
    private lateinit var featureStyleFragment: FeatureStyleFragment
    private lateinit var customLabelFragment: CustomLabelFragment

    // 界面控件
    private var centerLon = 0.0
    /**
     * Together with centerLon and centerAlt, this holds the coordinates shown on screen; they
     * start at 0.0 and change from the bundle, the coordinate dialog or the location button, and
     * setLatLon copies them into markerBean.lonlat.
     */
    private var centerLat = 0.0
    private var centerAlt = 0.0
    private var standBookImage: ImageView? = null

    //地图显示
    private var lsjMap2D: LSJMap2D? = null

    //经纬度转换
    private var lonlat_format = "度格式"

    //上级目录
    private var parentIconPath = ""

    private var isFirst = true


    /**
     * Recentres the map on the current coordinates while keeping its zoom level; does nothing
     * while lsjMap2D is null.
     */
    private fun layerFly() {
        lsjMap2D?.let {
            it.jumpTo(centerLon, centerLat, it.mapLevel)
            it.refresh()
        }
    }

    /**
     * Builds a fresh MarkerBean with a random guid, the bundle's lonlat, altitude and description,
     * zero rotation and hasUpload false. When folders exist, the marker inherits the chosen
     * folder's visibility, icon and text style. When none exist, a folder is found or created
     * first, and DataBasesTools supplies the default icon, size and color.
     */
    private fun newMarkerBean(dirInfoList: ArrayList<DirInfoBean>) {
        val preferences = sharedPreferences
        val lastDir = preferences?.getString("last_dir", "")
        var defaultDir: DirInfoBean? = null
        val type = FeatureType.Marker
        if (dirInfoList.size > 0) {
            // 选取上次选中的文件夹
            defaultDir = dirInfoList.lastOrNull { it.name == lastDir } ?: dirInfoList[0]
            // An empty name from the bundle is replaced by the current time as formatted by
            // DateTimeUtils.
            val name = if (this.name.isEmpty()) {
                DateTimeUtils.instance.formatDateTime(System.currentTimeMillis())
            } else {
                this.name
            }
            markerBean = MarkerBean(
                name,
                description,
                type,
                defaultDir.parentDir,
                defaultDir.visible,
                defaultDir.iconPath,
                "",
                defaultDir.textSize,
                defaultDir.textStyle,
                defaultDir.textColor,
                UUID.randomUUID().toString(),
                lonlat,
                altitude,
                0f,
                false,
                ""
            )
        } else {
            // No folder info exists, so the first stored marker folder index is reused, or one is
            // created and saved when there is none.
            val tempList = db.queryDirIndexByType(type)
            val dirIndex = when {
                tempList.isEmpty() -> {
                    val uuid = UUID.randomUUID().toString()
                    // The uuid's four hyphens are removed, so the table name is "W_" plus 32
                    // characters, and the index name adds "_index" to it.
                    val dirName = "W_" + uuid.replace("-", "")
                    val indexName = dirName + "_index"
                    val dirIndexBean =
                        DirIndexBean("默认点文件夹", "存放未分类数据", type, dirName, indexName)
                    db.saveDirIndex(dirIndexBean)
                    dirIndexBean
                }
                else -> {
                    tempList[0]
                }
            }


            // Both the new folder info and the marker take the index's name as their folder.
            val name = dirIndex.name
            val parentDir = dirIndex.name


            val markerRegistry = DataBasesTools


            val iconPath = markerRegistry.getDefaultIconPath()
            val textSize = markerRegistry.getDefaultTextSize()
            val textColor = markerRegistry.getDefaultTextColor()

            val dirInfo = DirInfoBean(
                name,
                "",
                parentDir,
                true,
                type,
                iconPath,
                textSize,
                "",
                textColor,
                "",
                "",
                0,
                "",
                false,
                ""
            )
            // The folder info is written here, while the marker itself is written only when
            // save_button runs.
            db.saveDirInfo(dirInfo)
            val markerName = if (this@MarkerEditActivity.name.isEmpty()) {
                DateTimeUtils.instance.formatDateTime(System.currentTimeMillis())
            } else {
                this@MarkerEditActivity.name
            }
            val markerParentDir = dirIndex.name
            val markerIconPath = markerRegistry.getDefaultIconPath()
            val markerTextSize = markerRegistry.getDefaultTextSize()
            val markerTextColor = markerRegistry.getDefaultTextColor()
            val markerGuid = UUID.randomUUID().toString()
            val markerLonlat = lonlat


            markerBean = MarkerBean(
                markerName,
                description,
                type,
                markerParentDir,
                true,
                markerIconPath,
                "",
                markerTextSize,
                "",
                markerTextColor,
                markerGuid,
                markerLonlat,
                altitude,
                0f,
                false,
                ""
            )
        }
    }

    /**
     * Must run before onDestroy, which unregisters through the lateinit broadcastManager; onCreate
     * calls it on every creation.
     */
    private fun registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("CustomLabelRefresh")
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter)
    }


    /**
     * Asks for three location permissions through PermissionX and explains the reason before the
     * system prompt. grantedAction runs only when all three are granted; otherwise nothing
     * happens.
     */
    private fun requestLocationPermission(grantedAction: () -> Unit) {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                if (beforeRequest) {
                    showLocationExplanation(scope, deniedList)
                }
            }
            .request { allGranted, _, _ ->
                handleLocationPermissionResult(allGranted, grantedAction)
            }
    }

    private fun showLocationExplanation(scope: ExplainScope, deniedList: List<String>) {
        scope.showRequestReasonDialog(
            deniedList,
            "使用定位功能，需要您同意定位权限",
            "我已明白"
        )
    }

    private fun handleLocationPermissionResult(allGranted: Boolean, grantedAction: () -> Unit) {
        if (allGranted) {
            grantedAction()
        }
    }

    /**
     * Saves the edit and closes the screen. The coordinate check comes first. The old attachment
     * list is captured before the fragments send their current data, so the comparison below sees
     * both states. The record is written before the folder is remembered and the result is
     * returned.
     */
    private fun save_button() {
        // 经度异常不能保存
        if (markerBean.lonlat == "Infinity,-90.0,0.0") {
            // Only this exact string is rejected; it is what setLatLon writes for longitude
            // Infinity, latitude -90.0 and altitude 0.0.
            Toast.makeText(this, "坐标异常，无法保存，请修改后再试！", Toast.LENGTH_LONG).show()
            return
        }
        // 保存数据到数据库
        val assest_paths = markerBean.assest_path.split(";")

        // Runs after assest_paths was taken; whatever attachment list markerBean holds after these
        // calls is what the deletion loop compares against.
        featureInfoFragment.sendCurrentData(this)
        featureStyleFragment.sendCurrentData(this)

        //友盟统计分析 添加标绘
        if (!isValid(markerBean.name)) {
            // isValid is true for names in the yyyy-MM-dd HH:mm:ss form, so AddMarkerName is
            // logged only when the name is in some other form.
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerName)
        }
        if (markerBean.altitude != "0") {
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerAlt)
        }
        // 20 is treated as the untouched text size; any other size is logged.
        if (markerBean.textSize != 20) {
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerAssestFontsize)
        }
        if (markerBean.description != "") {
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerDesc)
        }
        if (markerBean.rotation != 0f) {
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerAssestIconrevolve)
        }

        // 删除已移除的附件文件
        val curr_assest_path = markerBean.assest_path.split(";")
        val list = mutableListOf<String>()
        // Collects paths present before the fragments sent their data but missing afterwards. For
        // example, before "a.jpg;b.jpg" and after "a.jpg" deletes b.jpg. Files that no longer
        // exist are skipped.
        for (path in assest_paths) {
            if (!curr_assest_path.contains(path)) {
                list.add(path)
            }
        }
        list.forEach {
            val file = File(it)
            if (file.exists()) {
                file.delete()
            }
        }

        // A marker loaded by the intent's guid updates its record and keys its labels by that guid;
        // otherwise a new record is saved under markerBean.guid.
        if (!isNewFeature) {
            val bindName = customLabelFragment.saveLabels(guid)
            // hasUpload is reset on both paths, so every save leaves the record marked as not
            // uploaded.
            markerBean.hasUpload = false
            markerBean.bindName = bindName
            db.updateMarker(markerBean)
            // The flag tells sendFeature subscribers whether this was an update (true) or a new
            // feature (false).
            addFeature(true)
        } else {
            val bindName = customLabelFragment.saveLabels(markerBean.guid)
            markerBean.hasUpload = false
            markerBean.bindName = bindName
            db.saveMarker(markerBean)
            addFeature(false)

        }

        // 记录上一次选择的子目录
        val preferences = sharedPreferences
        // Stored so that newMarkerBean preselects this folder for the next new marker.
        if (preferences != null) {
            val editor = preferences.edit()
            editor.putString("last_dir", markerBean.parentDir).apply()
        }
        val intent = Intent()
        intent.putExtra("guid", markerBean.guid)
        // Result code 1 carries the saved guid; cancelling returns 0 with no data.
        setResult(FEATURE_EDIT_SAVE, intent)
        finish()
    }

    /**
     * Picks the header icon in steps. First comes the marker's own icon file if it exists on disk,
     * then the parent folder's icon file. After that it tries an icon with the same file name
     * under the icon directory, and finally the default icon. Each lookup goes through
     * DataBasesTools.getIconMap, so a key missing from the map clears the image.
     */
    private fun setIcon() {
        var drawable: Drawable? = null

        if (File(markerBean.iconPath).exists()) {
            //找到未标绘时的导入路径
            val iconIcons = DataBasesTools.getIconMap()
            drawable = iconIcons[markerBean.iconPath]
        } else if (File(parentIconPath).exists()) {
            //未标绘时找到上级目录路径
            val iconIcons = DataBasesTools.getIconMap()
            drawable = iconIcons[parentIconPath]
        } else {
            //从标绘目录下查找
            val markerRegistry = DataBasesTools
            val icons = markerRegistry.getIconMap()
            // The key is the icon directory plus the file name; for example, directory "/x/icons"
            // and iconPath "/old/pin.png" give "/x/icons/pin.png".
            val customIconKey = "${markerRegistry.getIconDirPath()}/${File(markerBean.iconPath).name}"
            if (icons.containsKey(customIconKey)) {
                val icons = markerRegistry.getIconMap()
                val customIconKey = "${markerRegistry.getIconDirPath()}/${File(markerBean.iconPath).name}"
                drawable = icons[customIconKey]
            } else {
                val icons = markerRegistry.getIconMap()
                drawable = icons[markerRegistry.getDefaultIconPath()]
            }
        }
        (findViewCached(R.id.feature_edit_icon) as ImageView).setImageDrawable(drawable)

    }


    //设置经纬度
    private fun setLatLon() {
        // Raw decimal strings, used unchanged for the degree format. The other two formats replace
        // them with GeoFileUtils.formatDms output: false for degrees-minutes-seconds, true for
        // degrees-minutes.
        var centerLonBig = "" + centerLon
        var centerLatBig = "" + centerLat

        when (lonlat_format) {
            "度格式" -> {

            }

            "度分秒格式" -> {
                centerLonBig = GeoFileUtils.formatDms(centerLon, false)
                centerLatBig = GeoFileUtils.formatDms(centerLat, false)
            }

            "度分格式" -> {
                centerLonBig = GeoFileUtils.formatDms(centerLon, true)
                centerLatBig = GeoFileUtils.formatDms(centerLat, true)
            }
        }
        // The degree format goes through the lon_lat_info resource with eight decimals, so 116.5
        // becomes "116.50000000". Every other value, including an unrecognised one, uses the plain
        // label text.
        when (lonlat_format) {
            "度格式" -> {
                (findViewCached(R.id.feature_edit_latlon) as TextView).text = resources.getString(
                    R.string.lon_lat_info,
                    String.format("%.8f", centerLon),
                    String.format("%.8f", centerLat)
                )
            }

            else -> {
                (findViewCached(R.id.feature_edit_latlon) as TextView).text =
                    "经度：" + centerLonBig + "  纬度：" + centerLatBig
            }
        }
        // initView, the coordinate dialog and the location button all call this, so each call
        // overwrites markerBean.lonlat. When an existing marker opens, it takes the bundle's
        // coordinates with altitude 0.0, or "0.0,0.0,0.0" when the bundle had no lonlat.
        markerBean.lonlat = centerLon.toString() + "," + centerLat + "," + centerAlt
    }


    //首次进入弹出提示框
    private fun tipsDialog() {
        // The dialog can't be cancelled, so the confirm button is the only way out; initView shows
        // it once, guarded by the "tips_start" flag.
        val view: View = LayoutInflater.from(this)
            .inflate(R.layout.dialog_tips_loacation, null, false)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        builder.setCancelable(false)
        builder.setPositiveButton("确定") { dialog1: DialogInterface, which: Int ->
            dialog1.dismiss()
        }
        builder.show()
    }


    //更新经纬度格式
    private fun updateLonlatFormat(isSave: Boolean) {
        // Opens the preferences lazily. With isSave, the current format is written synchronously
        // with commit; otherwise the stored value, "度格式" by default, replaces the field.
        if (lonlat_shared == null) {
            lonlat_shared = getSharedPreferences("lonlat_format", MODE_PRIVATE)
        }
        if (isSave) {
            val edit = lonlat_shared!!.edit()
            edit.putString("lonlat_format", lonlat_format)
            edit.commit()
        } else {
            val lonlat_format = lonlat_shared!!.getString("lonlat_format", "度格式")

            if (this.lonlat_format != lonlat_format) {
                this.lonlat_format = lonlat_format!!
            }
        }
    }


    //标准本可否点击
    private fun updateStandView() {
        // Does nothing before initActionBar has found the button; after that, the button's
        // visibility follows haveStandBook as set by initStandBook.
        standBookImage?.let {
            if (haveStandBook) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    private fun addFeature(isUpdate: Boolean) {
        val type = markerBean.type
        // Posted as a non-sticky event, so only subscribers registered at that moment receive it.
        EventBus.getDefault().post(sendFeature(type, markerBean, isUpdate))
    }

    private fun cancel_button() {
        // An empty guid means the bundle had none. A guid that matched no stored marker still
        // exits without asking, even though initData treated that marker as new.
        if (guid.isEmpty()) {
            // 新建要素时确认是否放弃
            MessageDialog.create(this)
                .setMessage("是否放弃当前标绘？")
                .setOkButton(resources.getString(R.string.ok)) { _, _ ->
                    setResult(FEATURE_EDIT_CANCEL)
                    finish()
                }
                .setCancelButton(resources.getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        } else {
            // 编辑已有要素时直接返回
            setResult(FEATURE_EDIT_CANCEL)
            finish()
        }
    }


    /**
     * Sets the title from guid and routes the back button through onBackPressed to cancel_button
     * and the finish icon to save_button. It also sets up the stand-book button. initStandBook
     * reads markerBean.parentDir, so initData must already have run.
     */
    @SuppressLint("WrongConstant")
    private fun initActionBar() {
        //标题
        if (findViewCached(R.id.action_bar)!!
                .findViewById<AppCompatTextView>(R.id.action_bar_title) != null
        ) {
            (findViewCached(R.id.action_bar)!!.findViewById<AppCompatTextView>(R.id.action_bar_title) as TextView).text =
                if (guid.isNotEmpty()) {
                    "要素编辑"
                } else {
                    "添加新的标绘点"
                }
        }
        // 返回按钮
        findViewCached(R.id.action_bar)!!.findViewById<AppCompatImageButton>(R.id.action_bar_button)?.let {
            it.setOnClickListener {
                onBackPressed()
            }
        }
        // 保存按钮
        findViewCached(R.id.action_bar)!!.findViewById<ImageView>(R.id.action_bar_image)?.setImageResource(
            R.drawable.finishdraw_selector
        )
        findViewCached(R.id.action_bar)!!.findViewById<ImageView>(R.id.action_bar_image)?.setOnClickListener {
            save_button()

        }

        // 标准本按钮
        standBookImage =
            findViewCached(R.id.action_bar)!!.findViewById<ImageView>(R.id.actionbar_stand_book)

        initStandBook()
        standBookImage?.setOnClickListener {
            // Opens the stand book only when a matching index was found. The bean is posted as a
            // sticky event before StandBookActivity starts, so it stays available for a subscriber
            // that registers later.
            if (standBookIndexBean != null && haveStandBook) {
                LogHelper.addLog(this, LogEvent.ToStandBook)
                EventBus.getDefault().postSticky(postStandIndexBook(standBookIndexBean!!))
                val intent = Intent(this, StandBookActivity::class.java)
                startActivity(intent)
            }
        }

    }


    /**
     * Must run before initActionBar and initView, since both read markerBean. A non-blank guid
     * with a stored match loads that marker; every other case builds a new one from the folder
     * list queried here.
     */
    private fun initData() {
        val type = FeatureType.Marker
        val list = db.queryDirInfoByType(type)

        //获取经纬度显示格式
        updateLonlatFormat(false)

        if (guid.isNotBlank()) {
            // If several records share the guid, only the first is used.
            val markerList = db.queryMarker("", guid, type, false)
            if (markerList.isNotEmpty()) {
                isNewFeature = false
                markerBean = markerList[0]
            } else {
                isNewFeature = true
                newMarkerBean(list)
            }
        } else {
            isNewFeature = true
            newMarkerBean(list)
        }

    }

    private fun initStandBook() {
        val path = markerBean.parentDir
        val dbPath = DataBasesTools.getCurrentDbPath()
        val name = File(dbPath).parentFile.path
        // The project name is the name of the folder holding the current database; for example,
        // ".../projA/data.db" gives "projA".
        val projectName = File(name).name
        if (csv_db == null) {
            csv_db = StandBookIndexDao(this, DataBasesTools.getDbPath())
        }
        // Finds stand-book indexes for the marker's folder within that project and keeps the first
        // one for the button's click handler.
        val tb = csv_db!!.queryStandBookIndex(path, projectName, false)
        if (tb.isNotEmpty()) {
            haveStandBook = true
            standBookIndexBean = tb[0]
        } else {
            haveStandBook = false
        }
    }

    /**
     * Builds the three tab fragments from one shared arguments bundle and fills the header from
     * markerBean. It then wires the coordinate and location buttons and shows the first-run tip.
     */
    private fun initView() {
        val bundle = Bundle()
        // Always true here, since every branch of initData assigns markerBean.
        if (::markerBean.isInitialized) {
            bundle.putSerializable("markBean", markerBean)
            bundle.putString("dirName", markerBean.parentDir)
            bundle.putString("guid", markerBean.guid)
            bundle.putBoolean("isNewFeature", isNewFeature)
            bundle.putSerializable("featureType", FeatureType.Marker)
        }

        featureInfoFragment = FeatureInfoFragment()
        featureInfoFragment.setArguments(bundle)
        featureStyleFragment = FeatureStyleFragment()
        featureStyleFragment.setArguments(bundle)
        customLabelFragment = CustomLabelFragment()
        customLabelFragment.setArguments(bundle)

        // The page order must match the titles array below: info, labels ("属性"), then style.
        val currFragList = listOf<Fragment>(
            featureInfoFragment,
            customLabelFragment,
            featureStyleFragment
        )
        (findViewCached(R.id.feature_edit_viewpager) as ViewPager).adapter = TabFragmentAdapter(
            supportFragmentManager,
            currFragList,
            arrayOf("基本信息", "属性", "样式")
        )
        (findViewCached(R.id.feature_edit_viewpager) as ViewPager).setCurrentItem(0)
        (findViewCached(R.id.feature_edit_viewpager) as ViewPager).offscreenPageLimit = 3
        val textView = findViewCached(R.id.feature_edit_name) as TextView
        textView.setText(markerBean.name)
        // 文字大小
        val textSize = findViewCached(R.id.feature_edit_name) as TextView
        textSize.textSize = markerBean.textSize.toFloat()

        // 标签栏
        val tabLayout = findViewCached(R.id.feature_edit_tablayout) as TabLayout
        tabLayout.setTabTextColors(
            tabLayout.resources.getColor(R.color.text_gray_99),
            tabLayout.resources.getColor(R.color.buttonOrange)
        )
        tabLayout.setSelectedTabIndicatorColor(
            tabLayout.resources.getColor(R.color.buttonOrange)
        )
        tabLayout.setSelectedTabIndicatorHeight(10)
        tabLayout.addOnTabSelectedListener(this)
        tabLayout.setupWithViewPager(findViewCached(R.id.feature_edit_viewpager) as ViewPager)


        //获取上级目录的标点符号
        val parentDir = markerBean.parentDir
        // Scans every marker folder, and when several share the name, the last one's icon path
        // wins. parentIconPath must be set before setIcon runs below.
        db.queryDirInfoByType(FeatureType.Marker).forEach {
            if (it.name == parentDir) {
                parentIconPath = it.iconPath

            }
        }

        //标准本是否可以点击
        updateStandView()

        //设置经纬度
        setLatLon()
        //设置图标
        setIcon()

        //设置经纬度点击监听
        (findViewCached(R.id.feature_edit_latlon_modification) as TextView).setOnClickListener {
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerLonlatchange)

            // On confirm, the dialog's coordinates replace the centre and altitude resets to 0.0.
            // A changed format is saved to preferences and passed to WaterUtils before the text is
            // redrawn and the map moves.
            val dialog = LatLonInputDialog.create(this)
            dialog.setOkButton("确定") { _, _ ->
                LogHelper.addLog(this, LogEvent.MarkerEditLonLat)

                centerLat = dialog.latitude
                centerLon = dialog.longitude
                centerAlt = 0.0

                //转换经纬度显示格式
                val format = dialog.selectedFormat
                if (lonlat_format != format) {
                    lonlat_format = format
                    updateLonlatFormat(true)
                    WaterUtils.setLonLatFormat(format)
                }

                markerBean.lonlat = centerLon.toString() + "," + centerLat + "," + centerAlt
                //设置经纬度
                setLatLon()
                //移到指定位置
                layerFly()

            }
            // The dialog gets the map layer and level from a sticky postLayerPath event, if one
            // arrived, plus the current centre.
            dialog.setMapView(mapLayer, centerLon, centerLat, level)
            dialog.show()
        }

        // 重新定位监听
        (findViewCached(R.id.feature_edit_location) as ImageView).setOnClickListener {
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.AddMarkerGps)

            // Runs only when all location permissions are granted; the current point's z becomes
            // the altitude and is announced with an AltitudeEvent.
            requestLocationPermission {
                //获取定位信息
                centerLon = DataBasesTools.getCurrentPoint().x
                centerLat = DataBasesTools.getCurrentPoint().y
                centerAlt = DataBasesTools.getCurrentPoint().z
                EventBus.getDefault().post(AltitudeEvent(centerAlt))
                //设置经纬度
                setLatLon()
                //移到指定位置
                layerFly()

            }
        }

        // "tips_start" stays true until the tip has been shown, then is committed as false, so the
        // dialog appears once until app data is cleared.
        if (guideShared == null) {
            guideShared = this.getSharedPreferences("tips_start", MODE_PRIVATE)
        }
        if (guideEdit == null && guideShared != null) {
            guideEdit = guideShared?.edit()
        }

        //首次进入弹出提示框
        if (guideShared!!.getBoolean("tips_start", true)) {
            //tips提示框
            tipsDialog()
            guideEdit!!.putBoolean("tips_start", false)
            guideEdit!!.commit()
        }

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * Copies only the name from the info fragment and mirrors it in the header.
     */
    override fun getInfoMarkerName(marker: MarkerBean) {
        markerBean.name = marker.name
        (findViewCached(R.id.feature_edit_name) as TextView).text = markerBean.name
    }

    override fun getStyleMarkerIcon(markerBean: MarkerBean) {
        this.markerBean.iconPath = markerBean.iconPath
        // Both fragments get the new path, so they show the same icon as the header.
        featureInfoFragment.setIconPath(this.markerBean.iconPath)
        featureStyleFragment.setIconPath(this.markerBean.iconPath)
        setIcon()
    }

    /**
     * Copies icon, text size and rotation; rotation is only stored here, and save_button logs a
     * non-zero rotation.
     */
    override fun getStyleMarker(markerBean: MarkerBean) {
        this.markerBean.iconPath = markerBean.iconPath
        this.markerBean.textSize = markerBean.textSize
        this.markerBean.rotation = markerBean.rotation
        setIcon()
    }

    override fun getStyleMarkerTextSize(markerBean: MarkerBean) {
        this.markerBean.textSize = markerBean.textSize
        // 文字大小
        (findViewCached(R.id.feature_edit_name) as TextView).textSize = markerBean.textSize.toFloat()
    }

    override fun getAssestMarker(markerBean: MarkerBean) {


    }

    /**
     * These are the fields save_button depends on, including assest_path, which decides which
     * attachment files get deleted.
     */
    override fun getInfoMarker(marker: MarkerBean) {
        markerBean.name = marker.name
        markerBean.parentDir = marker.parentDir
        markerBean.altitude = marker.altitude
        markerBean.description = marker.description
        markerBean.assest_path = marker.assest_path
        (findViewCached(R.id.feature_edit_name) as TextView).text = markerBean.name
    }


    // 视图缓存
    private val viewCache = mutableMapOf<Int, View?>()

    companion object {
        private const val FEATURE_EDIT_CANCEL = 0
        private const val FEATURE_EDIT_SAVE = 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the info fragment receives forwarded results.
        featureInfoFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The system back key uses the same path as the action-bar back button, including the
        // confirmation for a new marker.
        cancel_button()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_edit)
        // 初始化
        db = DataBasesTools.getDataBase(this)
        // Every value is optional; without the bundle, the fields keep their defaults and initData
        // builds a new marker.
        val bundle = intent.getBundleExtra("markInfo")
        // 没有 Bundle 时使用默认值
        if (bundle != null) {
            // 经纬度高程
            lonlat = bundle.getString("lonlat", "")
            altitude = bundle.getString("altitude", "0")
            guid = bundle.getString("guid", "")
            if (bundle.containsKey("level")) {
                level = bundle.getDouble("level")
            }
            if (bundle.containsKey("name")) {
                // description is read only when the bundle also holds a name.
                name = bundle.getString("name", "")
                description = bundle.getString("description", "")
            }
            // The string is read as "lon,lat[,alt]": index 0 is longitude and index 1 is latitude.
            // Without a lonlat entry the default centre stays, as without a Bundle.
            if (lonlat.isNotEmpty()) {
                centerLat = lonlat.split(",")[1].toDouble()
                centerLon = lonlat.split(",")[0].toDouble()
            }
        }

        // 数据加载 与 位置初始化
        initData()
        // 初始广播
        registerReceiver()
        // 标题栏
        initActionBar()
        // 页面初始化
        initView()
    }

    override fun onDestroy() {
        // Unregisters EventBus and the local receiver that registerReceiver added in onCreate.
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        broadcastManager.unregisterReceiver(mRefreshReceiver)
        if (standBookIndexBean != null) {
            standBookIndexBean = null
        }
    }

    /**
     * Registration happens in onStart, so a postLayerPath posted sticky before then is delivered
     * at that point. Only events with isEdit change mapLayer and level, and every event is removed
     * so it is not delivered again.
     */
    @Subscribe(sticky = true)
    fun onMapLayer(event: postLayerPath) {
        if (event.isEdit) {
            mapLayer = event.mapPath
            level = event.level
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onStart() {
        // onStart follows onCreate, so onMapLayer can only fill mapLayer and level after initView;
        // the coordinate dialog reads them when clicked.
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * 当控制类型为标绘点时，如果用户修改标绘名称为YYYY-MM-dd HH:mm:ss，则不进行打点。
     */
    fun isValid(dateStr: String?): Boolean {
        // Parsing is strict: with lenient off, out-of-range fields such as month 13 are rejected.
        // parse(String) reads from the start and need not use the whole text, so a name that
        // begins with a matching timestamp also returns true.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.isLenient = false
        return try {
            sdf.parse(dateStr)
            true
        } catch (e: ParseException) {
            false
        }
    }


    /**
     * 清除视图缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    fun findViewCached(resId: Int): View? {
        // getOrPut also runs findViewById again when the stored value is null, so an id not found
        // yet is retried on the next call; clearViewCache forces fresh lookups for every id.
        return viewCache.getOrPut(resId) {
            findViewById<View>(resId)
        }
    }

    /**
     * Registered for "CustomLabelRefresh". Each non-null intent reruns the stand-book lookup for
     * the marker's current folder and updates the button on the main thread.
     */
    private val mRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            //自定义的action判断
            if (intent != null) {
                intent.getStringExtra("dirName")
                GlobalScope.launch(Dispatchers.Main) {
                    initStandBook()
                    updateStandView()
                }
            }
        }
    }


}
