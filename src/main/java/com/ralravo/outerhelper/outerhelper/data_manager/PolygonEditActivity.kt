/*
 * Runs the screen for creating or editing one polygon feature: it loads or builds a PolygonBean,
 * computes its area and perimeter from a point set, and shows three tabbed fragments for basic
 * info, custom labels and style. Points come from the database on first load, and later from a
 * sticky FeatureCommitEvent that fills lonlat and rebuilds geoPointList. Saving first lets the
 * fragments push their edits back through the callback methods. It then deletes dropped attachment
 * files, inserts or updates the polygon, and replaces its stored point rows on a background
 * coroutine before returning the guid to the caller.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.SolneVia.Globe.LSJGeoPolygon3D
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d
import com.google.android.material.tabs.TabLayout
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.TabFragmentAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.StandBookBean
import com.ralravo.outerhelper.outerhelper.beans.StandBookIndexBean
import com.ralravo.outerhelper.outerhelper.beans.cancelDraw
import com.ralravo.outerhelper.outerhelper.beans.postStandIndexBook
import com.ralravo.outerhelper.outerhelper.beans.sendFeature
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.outerhelper.databases.StandBookIndexDao
import com.ralravo.outerhelper.outerhelper.enums.AreaType
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.events.FeatureCommitEvent
import com.ralravo.outerhelper.outerhelper.fragment.CustomLabelFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolygonInfoFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolygonStyleFragment
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.project.tx_common_util.image.ViewShotUtil
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.time.DateTimeUtils
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.txlogger.LogEvent
import databases.DataBasesTools
import java.io.File
import java.util.ArrayList
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PolygonEditActivity : BaseActivity(), PolygonInfoFragment.PolygonInfoCallBack,
    PolygonStyleFragment.PolygonStyleInfoCallBack ,TabLayout.OnTabSelectedListener {

    /**
     * Result codes passed to setResult; the save path returns FEATURE_EDIT_SAVE together with the
     * polygon guid.
     */
    companion object {
        private const val FEATURE_EDIT_CANCEL = 0
        private const val FEATURE_EDIT_SAVE = 1
    }

    /**
     * Memo of views already looked up by id, so repeated lookups skip findViewById.
     */
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()

    /**
     * Empties the memo; needed if the content view is replaced, otherwise stale views would be
     * returned.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the memoized view or looks it up and stores it; a null lookup is not stored, so a
     * missing id is searched again on every call.
     */
    fun findCachedViewById(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View?>(viewId)?.apply {
            viewCache[viewId] = this
        }
    }


    /**
     * Guid passed in by the caller; empty means a new drawing, and the title, exit confirmation
     * and save branch all switch on this.
     */
    private var guid: String = ""
    private var polygonBean: PolygonBean? = null
    /**
     * Latest committed point set: a "lon,lat;lon,lat" string, a list of LSJPoint3d, or a list of
     * GuiPointBean. It stays null until a FeatureCommitEvent arrives, and loadPoints then falls
     * back to the database.
     */
    private var lonlat: Any? = null
    private var database: DataBasesTools? = null
    private var dirNameList: ArrayList<String> = arrayListOf()
    private var dirList: ArrayList<DirIndexBean> = arrayListOf()
    private var spinnerAdapter: ArrayAdapter<String>? = null

    private var polygonInfoFragment: PolygonInfoFragment? = null

    private var polygonStyleFragment: PolygonStyleFragment? = null
    private var customLabelFragment: CustomLabelFragment? = null

    /**
     * True when the polygon has no row yet, so a save with a non-empty guid inserts instead of
     * updating.
     */
    private var isNewFeature = false

    private var standBookImage: ImageView? = null
    /**
     * Set by refreshStandBook; controls whether the stand book icon is shown and whether tapping
     * it opens StandBookActivity.
     */
    private var haveStandBook = false
    private var standBookIndexBean: StandBookIndexBean? = null
    private var standBookDao: StandBookIndexDao? = null

    /**
     * Set when a continued polyline was turned into this polygon; sent with cancelDraw if the user
     * abandons the drawing.
     */
    private var contDrawChange = false

    private var broadcastManager: LocalBroadcastManager? = null

    private var isOutterColor = true

    private var standBookList: ArrayList<StandBookBean> = arrayListOf()

    //点集
    private var geoPointList: ArrayList<GuiPointBean> = ArrayList()

    /**
     * Lazily opened preference store that remembers the last folder chosen for a new polygon.
     */
    private val sharedPreferences by lazy {
        getSharedPreferences("polygon_dir", Context.MODE_PRIVATE)
    }

    /**
     * Wires the title bar. It needs guid and polygonBean from initData, because the title depends
     * on guid and refreshStandBook reads the bean's folder.
     */
    @SuppressLint("WrongConstant")
    private fun initActionBar() {
        //标题栏
        val actionBar = findCachedViewById(R.id.action_bar)!!
        val menu_title = actionBar.findViewById<AppCompatTextView>(R.id.menu_title)
        // One title is used when an existing guid is edited, another for a new polygon.
        menu_title?.text = if (guid.isNotEmpty()) {
            "要素编辑"
        } else {
            "添加新的标绘面"
        }
        val menu_back = actionBar.findViewById<AppCompatImageButton>(R.id.menu_back)
        menu_back?.setOnClickListener {
            confirmExit()
        }


        val menu_save = actionBar.findViewById<ImageView>(R.id.menu_save)
        menu_save?.setImageResource(R.drawable.finishdraw_selector)
        actionBar.findViewById<ImageView>(R.id.menu_save)?.setOnClickListener {

            // On save, the whole pipeline runs before this callback fires on the main thread; it
            // then announces the feature through EventBus, returns its guid and closes the screen.
            saveFeature(object : SaveCallback {
                override fun saveFinish(isUpdate: Boolean) {
                    EventBus.getDefault()
                        .post(sendFeature(polygonBean!!.type, polygonBean!!, isUpdate))
                    val intent = Intent(this@PolygonEditActivity, MainActivity::class.java)
                    intent.putExtra("guid", polygonBean!!.guid)
                    setResult(FEATURE_EDIT_SAVE, intent)
                    finish()
                }
            })

        }

        // The stand book lookup runs once here; the icon's visibility is applied later by
        // updateStandView at the end of initInfo.
        standBookImage = actionBar.findViewById(R.id.actionbar_stand_book)
        refreshStandBook()
        // Taps do nothing unless a stand book index was found; the index is posted as a sticky
        // event so StandBookActivity can read it after it starts.
        standBookImage?.setOnClickListener {
            if (standBookIndexBean != null) {
                if (haveStandBook) {
                    LogHelper.addLog(this, LogEvent.ToStandBook)
                    EventBus.getDefault().postSticky(postStandIndexBook(standBookIndexBean!!))
                    val intent = Intent(this, StandBookActivity::class.java)
                    startActivity(intent)
                }
            }
        }

    }


    /**
     * Back goes through the same confirmation as the title bar back button.
     */
    override fun onBackPressed() {
        confirmExit()
    }

    /**
     * Only new drawings (empty guid) ask for confirmation. Edits of an existing feature close at
     * once without setting a result.
     */
    private fun confirmExit() {
        if (guid.isEmpty()) {
            MessageDialog.create(this)
                .setMessage("是否放弃当前标绘？")
                .setOkButton(resources.getString(R.string.ok)) { dialog, id ->
                    if (MainActivity.continueMap.isNotEmpty()) {
                        // When a continued drawing is abandoned, other screens are told through
                        // cancelDraw, including whether a polyline was already consumed.
                        EventBus.getDefault()
                            .post(
                                cancelDraw(
                                    contDrawChange,
                                    guid,
                                )
                            )
                    }
                    finish()
                }
                .setCancelButton(resources.getString(R.string.cancel)) { dialog, id ->
                    //留在当前界面
                    dialog.dismiss()
                }
                .show()
        } else {
            finish()
        }
    }


    /**
     * Startup order matters: the database handle must exist before initView, because initData
     * queries folders and features right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_polygon_edit)

        //获取到传入参数
        database = DataBasesTools.getDataBase(this)
        // The caller must supply a "polygonInfo" bundle with a "guid" string; if either is
        // missing, the non-null assertion throws and the activity fails to start.
        val bundle = intent.getBundleExtra("polygonInfo")
        guid = bundle?.getString("guid")!!
        initView()
    }


    /**
     * Decides which polygonBean to edit. There are three cases: an existing guid; an empty guid
     * with a pending continuation in MainActivity.continueMap; or a brand-new polygon.
     */
    private fun initData() {
        val dirInfoList = database!!.queryDirInfoByType(FeatureType.Polygon)
        dirList = database!!.queryDirIndexByType(FeatureType.Polygon)
        dirNameList = arrayListOf()
        // When no folders exist, the spinner still gets a single default folder name, so the info
        // fragment never gets an empty list.
        if (dirList.isNotEmpty()) {
            dirList.forEach { dirNameList.add(it.name) }
        } else {
            dirNameList.add("默认面文件夹")
        }

        // A guid with no stored row is treated as a new feature that must keep that guid.
        if (guid.isNotBlank()) {
            val polygonBeanList =
                database!!.queryPolygon("", guid, FeatureType.Polygon, false)
            if (polygonBeanList.isNotEmpty()) {
                polygonBean = polygonBeanList[0] as PolygonBean
                buildGeoPointList(polygonBean!!.guid)
                // lonlat is still null here, since the sticky point event only arrives once
                // onStart registers with EventBus. So buildGeoPointList leaves geoPointList empty,
                // and the bean's own lonlat string is blanked.
                polygonBean!!.lonlat = ""
                isNewFeature = false
            } else {
                isNewFeature = true
                createPolygonBean(dirInfoList, guid)
            }
        } else {
            //首先看是否有绑定线生成面对象 其次看是否有绑定面数据
            if (MainActivity.continueMap.isNotEmpty()) {
                // Only the first continuation key is used; it may name a polyline or a polygon.
                val key = MainActivity.continueMap.keys.toList()[0]
                val polylineBeanList =
                    database!!.queryPolyline("", key, FeatureType.Polyline, false)
                if (polylineBeanList.isNotEmpty()) {
                    createPolygonBean(dirInfoList, guid)
                    // A polyline being closed into a polygon hands its attachments to the new
                    // polygon, and the polyline row is then deleted.
                    polygonBean!!.assest_path =
                        polygonBean!!.assest_path + (polylineBeanList[0] as PolylineBean).assest_path
                    database!!.deletePolyline(key, true)
                    contDrawChange = true
                } else {
                    // Otherwise the key names an existing polygon, which is loaded but kept with
                    // isNewFeature false, so it will be updated rather than inserted.
                    val polygonBeanList =
                        database!!.queryPolygon("", key, FeatureType.Polygon, false)
                    if (polygonBeanList.isNotEmpty()) {
                        polygonBean = polygonBeanList[0] as PolygonBean
                        buildGeoPointList(polygonBean!!.guid)
                        polygonBean!!.lonlat = ""
                    } else {
                        isNewFeature = true
                        createPolygonBean(dirInfoList, guid)
                    }
                }
            } else {
                isNewFeature = true
                createPolygonBean(dirInfoList, guid)
            }
        }
    }

    /**
     * initData must run first: the receiver, title bar and fragments all read polygonBean.
     */
    private fun initView() {
        initData()
        registerReceiver()
        initActionBar()
        initInfo()
    }

    /**
     * Looks up a stand book index for the polygon's folder within the data directory that holds
     * the current database file.
     */
    internal fun refreshStandBook() {
        polygonBean?.let {
            var filePath = it.parentDir;
            // The folder name of the current database's parent directory is the second lookup key,
            // so the same folder name in another data directory does not match.
            var dataPath = File(DataBasesTools.getCurrentDbPath()).parentFile.path
            var poiDirName = File(dataPath).name
            if (standBookDao == null) {
                standBookDao = StandBookIndexDao(this, DataBasesTools.getDbPath())
            }
            val standBookIndexList =
                standBookDao!!.queryStandBookIndex(filePath, poiDirName, false)
            // Only the first matching index is kept; when nothing matches, haveStandBook is
            // cleared but the last standBookIndexBean is left as it was.
            if (standBookIndexList.isNotEmpty()) {
                haveStandBook = true
                standBookIndexBean = standBookIndexList[0]
            } else {
                haveStandBook = false
            }
        }
    }

    /**
     * Builds one shared argument bundle for all three fragments; it is empty when polygonBean is
     * null.
     */
    private fun initInfo() {
        val bundle = Bundle()
        bundle.apply {
            if (polygonBean != null) {
                putSerializable("polygonBean", polygonBean)
                putStringArrayList("dirNameList", dirNameList)
                putString("dirName", polygonBean!!.parentDir)
                putString("guid", polygonBean!!.guid)
                putBoolean("isNewFeature", isNewFeature)
                putSerializable("featureType", FeatureType.Polygon)
            }
        }
        polygonInfoFragment = PolygonInfoFragment()
        customLabelFragment = CustomLabelFragment()
        polygonStyleFragment = PolygonStyleFragment()


        // loadPoints calls setLengthArea on the fragments, so they must be created before this
        // line.
        loadPoints()

        polygonInfoFragment!!.arguments = bundle
        customLabelFragment!!.arguments = bundle
        polygonStyleFragment!!.arguments = bundle
        val fragments = listOf(polygonInfoFragment!!, customLabelFragment!!, polygonStyleFragment!!)

        val viewPager = findViewById<ViewPager>(R.id.polygon_edit_viewpager)
        val adapter = TabFragmentAdapter(
            supportFragmentManager,
            fragments,
            arrayOf("基本信息", "属性", "样式"),
        )
        viewPager.adapter = adapter
        viewPager.currentItem = 0
        // Keeps all three pages alive so each fragment retains its edits until saveFeature reads
        // them.
        viewPager.offscreenPageLimit = fragments.size
        val tabLayout = findViewById<TabLayout>(R.id.download_map_tablayout)
        tabLayout.setTabTextColors(
            tabLayout.resources.getColor(R.color.text_gray_99),
            tabLayout.resources.getColor(R.color.buttonOrange)
        )
        // 设置Indicator颜色
        tabLayout.setSelectedTabIndicatorColor(
            tabLayout.resources.getColor(R.color.buttonOrange)
        )
        // 设置Indicator厚度
        tabLayout.setSelectedTabIndicatorHeight(10)
        // The listener methods are empty, so tab changes trigger no extra work here.
        tabLayout.addOnTabSelectedListener(this)

        tabLayout.setupWithViewPager(viewPager)
        updateStandView()
    }

    /**
     * Required by the style callback interface; the folder info sent here is ignored.
     */
    override fun sendStyleDirInfo(dirInfoBean: DirInfoBean?) {

    }



    // 接收提交的标绘点集
    @Subscribe(sticky = true)
    fun onFeatureCommitEvent(event: FeatureCommitEvent) {
        // A non-empty point list takes priority; otherwise the event's lonlat string is used.
        if (event.pointList != null) {
            if (event.pointList!!.isNotEmpty()) {
                lonlat = event.pointList!!
            } else {
                lonlat = event.lonlat
            }
        } else {
            lonlat = event.lonlat
        }
        // The rebuilt geoPointList is what saveFeature writes, and loadPoints refreshes the
        // displayed area and length from the same lonlat.
        buildGeoPointList(polygonBean!!.guid)
        loadPoints()

        // Removing the sticky event stops it from being delivered again on the next registration
        // in onStart.
        EventBus.getDefault().removeStickyEvent(event)

    }

    /**
     * Converts lonlat into point lists and sends the computed length and area to the info and
     * label fragments.
     */
    private fun loadPoints() {
        //标绘得到点集
        if (lonlat != null) {
            if (lonlat is String) {
                //字符解析
                val regex = ";"
                // Example: "116.1,39.9;116.2,39.9;116.2,40.0" gives three points with altitude 0.
                // Blank pieces are dropped, but every pair still needs at least two numbers.
                val arrayList = lonlat.toString().split(regex).map { it.split(",") }
                var pointToDrawList = arrayListOf<LSJPoint3d>()
                arrayList.forEach {
                    val temp = it.filter{it1->it1.isNotBlank()}
                    pointToDrawList.add(LSJPoint3d(temp[0].toDouble(), temp[1].toDouble(), 0.0))
                }
                showPolygonInfo(pointToDrawList)
            } else if (lonlat is List<*>) {
                // A list of GuiPointBean fails with an exception once its elements are treated as
                // LSJPoint3d. The catch branch then handles the multi-part form.
                try {
                    showPolygonInfo(lonlat as MutableList<LSJPoint3d>)
                } catch (e: Exception) {
                    // 多个面的点集, 以点的guid后缀区分所属的面
                    val guiPointList = lonlat as MutableList<GuiPointBean>
                    val allPointList = arrayListOf<MutableList<LSJPoint3d>>()
                    val singlePointList = arrayListOf<LSJPoint3d>()
                    // Collects the distinct part suffixes. For guids "a_1", "b_1" and "c_2",
                    // parts[1] gives the keys "1" and "2", while points without "_" form one extra
                    // part.
                    val partMap = hashMapOf<String, String>()
                    guiPointList.forEach { point ->
                        if (point.guid.contains("_")) {
                            val parts = point.guid.split("_")
                            partMap[parts[1]] = parts[1]
                        } else {
                            singlePointList.add(LSJPoint3d(point.lontitude, point.latitude, point.altitude))
                        }
                    }
                    // For each suffix, the points whose guid ends with "_" plus that suffix are
                    // gathered into one part.
                    for ((_, partGuid) in partMap) {
                        val partPointList = arrayListOf<LSJPoint3d>()
                        guiPointList.forEach { point ->
                            if (point.guid.endsWith("_" + partGuid)) {
                                partPointList.add(LSJPoint3d(point.lontitude, point.latitude, point.altitude))
                            }
                        }
                        allPointList.add(partPointList)
                        if (allPointList.size != 0) {
                            showMultiPolygonInfo(allPointList)
                            continue
                        }
                        showPolygonInfo(partPointList)
                    }
                    // Points with no suffix are added as the last part before the final totals are
                    // shown.
                    if (singlePointList.isNotEmpty()) {
                        allPointList.add(singlePointList)
                        showMultiPolygonInfo(allPointList)
                    }
                }
            }
        }else {
            // With no committed points, the stored rows for this polygon are drawn. For a new
            // polygon this is empty, and showPolygonInfo then reports its error text.
            val pointToDrawList = database!!.queryGuiPoint(polygonBean!!.guid).let {
                arrayListOf<LSJPoint3d>().apply {
                    it.forEach { item ->
                        add(LSJPoint3d(item.lontitude, item.latitude, item.altitude))
                    }
                }
            }
            showPolygonInfo(pointToDrawList)
        }
    }

    /**
     * Rebuilds geoPointList from lonlat with the given guid as owner; it clears the list first, so
     * a null lonlat leaves it empty.
     */
    private fun buildGeoPointList(guid: String) {
        geoPointList.clear()
        lonlat?.let { data ->
            if (data is String) {
                val regex = ";"
                val pairs = data.split(regex)
                pairs.forEach { pair ->
                    val temp = pair.split(",").filter{it.isNotBlank()}
                    // Parsed string points get altitude 0, and the remaining fields are set to
                    // zero.
                    geoPointList.add(
                        GuiPointBean(
                            guid,
                            temp[0].toDouble(),
                            temp[1].toDouble(),
                            0.0,
                            0f,
                            0f,
                            0L
                        )
                    )
                }
            } else if (data is List<*>) {
                // As in loadPoints, a GuiPointBean list is detected by the failed cast. Each
                // point's own guid is appended to the owner guid, so "P" and "_2" become "P_2",
                // keeping the part suffix.
                try {
                    (data as List<LSJPoint3d>).forEach { point ->
                        geoPointList.add(
                            GuiPointBean(
                                guid,
                                point.x,
                                point.y,
                                point.z,
                                0f,
                                0f,
                                0L
                            )
                        )
                    }
                } catch (e: java.lang.Exception) {
                    (data as List<GuiPointBean>).forEach { point ->
                        geoPointList.add(
                            GuiPointBean(
                                guid + point.guid,
                                point.lontitude,
                                point.latitude,
                                point.altitude,
                                0f,
                                0f,
                                0L
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Saves a screenshot of the map view into a subfolder next to the current database and records
     * its path in assest_path.
     */
    private fun addViewShot() {
        //保存绘图区域截屏
        var polygonDataFilePath = File(DataBasesTools.getCurrentDbPath()).parentFile.path;
        val polygonFileDir = File(polygonDataFilePath, "/附件").apply {
            if (!exists()) {
                mkdirs()
            }
        }
        val shotFilePath =
            File(DataBasesTools.getCurrentDbPath()).parentFile.path + "/附件/" + polygonBean!!.guid + "_view_shot.jpg"
        var shotFile: File? = null;
        // With existing attachments, the shot is taken only if its path is not already listed, so
        // the path is not recorded twice.
        if (polygonBean!!.assest_path != null && polygonBean!!.assest_path != "") {
            if (!(polygonBean!!.assest_path!!.contains(shotFilePath))) {
                //如果以前不存在截屏文件 生成截屏文件 并绑定到 assest_path
                ViewShotUtil.saveViewShot(
                    findViewById<LinearLayout>(
                        R.id.polygon_edit_map_view_w
                    ), shotFilePath
                )
                shotFile = File(shotFilePath)
                if (shotFile.exists()) {
                    // The new path is put in front, separated by ";", so "a.jpg" becomes
                    // "<shot>;a.jpg".
                    polygonBean!!.assest_path = shotFilePath + ";" + polygonBean!!.assest_path
                }
            }
        } else {
            ViewShotUtil.saveViewShot(
                findViewById<LinearLayout>(
                    R.id.polygon_edit_map_view_w
                ), shotFilePath
            )
            shotFile = File(shotFilePath)
            if (shotFile.exists()) {
                polygonBean!!.assest_path = if (polygonBean!!.assest_path != null) {
                    shotFilePath + ";" + polygonBean!!.assest_path
                } else {
                    shotFilePath
                }
            }
        }

    }


    /**
     * Computes the area and perimeter of one ring and formats them in the configured area unit.
     */
    private fun showPolygonInfo(pointToDrawList: List<LSJPoint3d>) {
        val polygon = LSJGeoPolygon3D()
        var area: String
        var length = ""
        if (pointToDrawList.size > 0) {
            polygon.setPart(
                0,
                pointToDrawList.toTypedArray()
            )
            // The polygon's area is taken as square metres, since the unit conversions below
            // divide by metre-based factors.
            val doubleArea = polygon.area
            val currentAreaType = AreaType.getType(MapConfigManager.getConfig().areaType)
            area = when (currentAreaType) {
                AreaType.Meter -> {
                    // Example: with an area of 2000, Meter shows "2000.0000", Mu 2000/666.6666667
                    // gives "3.000000", Hectare "0.200000" and KMeter "0.002000".
                    java.lang.String.format("%.4f", doubleArea) + " 平方米"
                }

                AreaType.Mu -> {
                    java.lang.String.format("%.6f", (doubleArea / 666.6666667)) + " 亩"
                }

                AreaType.Hectare -> {
                    java.lang.String.format("%.6f", (doubleArea / 10000)) + " 公顷"
                }

                AreaType.KMeter -> {
                    java.lang.String.format(
                        "%.6f",
                        (doubleArea / 1000000)
                    ) + " 平方千米"
                }

                else -> {
                    java.lang.String.format("%.4f", doubleArea) + " 平方米"
                }
            }

            (pointToDrawList as MutableList<LSJPoint3d>).add(pointToDrawList[0])
            // The first point was appended just above to close the ring. The perimeter therefore
            // includes the closing edge, and the caller's list grows by one point.
            val polyline = LSJGeoPolyline3D()
            polyline.addPart(
                pointToDrawList.toTypedArray()
            )
            val len =
                polyline.getSpaceLength(true, 6378137.0)
                // Lengths over 1000 switch to kilometres with four decimals; for example, 1500
                // shows as 1.5000 km, and 800 shows as 800.000 m.
                length =
                if (len > 1000) (java.lang.String.format(
                    "%.4f",
                    len / 1000
                ) + "千米") else (java.lang.String.format(
                    "%.3f",
                    len
                ) + "米")

        } else {
            // An empty point list shows error text instead of numbers.
            area = "面积计算错误"
            length = "长度计算错误"
        }
        // Both the info tab and the custom label tab show the same values.
        polygonInfoFragment!!.setLengthArea(length, area)

        //新添加的自定义标注
        customLabelFragment!!.setLengthArea(length, area)

    }

    /**
     * Adds up the areas and closed-ring perimeters of several parts, then formats the totals like
     * showPolygonInfo.
     */
    private fun showMultiPolygonInfo(pointToDrawList: List<MutableList<LSJPoint3d>>) {
        var area: String? = null
        var length: String? = null
        val polygon = LSJGeoPolygon3D()
        if (pointToDrawList.isNotEmpty()) {
            var allAreas: Double = 0.0
            var allLengths: Double = 0.0
            // One polygon object is reused, and setPart(0, ...) replaces its only part on each
            // pass, so each area is that part's alone.
            pointToDrawList.forEach { geo ->
                polygon.setPart(
                    0,
                    geo.toTypedArray()
                )
                val doubleArea = polygon.area
                allAreas += doubleArea
                // Closing the ring appends to the part list itself, so the caller's lists are
                // changed.
                geo.add(geo[0])
                val polyline = LSJGeoPolyline3D()
                polyline.addPart(
                    geo.toTypedArray()
                )
                allLengths += polyline.getSpaceLength(true, 6378137.0)
            }
            // The totals use the same unit factors as the single-ring case; for example, parts of
            // 1000 and 1000 give "3.000000" in Mu.
            val currentAreaType = AreaType.getType(MapConfigManager.getConfig().areaType)
            area = when (currentAreaType) {
                AreaType.Meter -> {
                    java.lang.String.format("%.4f", allAreas) + " 平方米"
                }

                AreaType.Mu -> {
                    java.lang.String.format("%.6f", (allAreas / 666.6666667)) + " 亩"
                }

                AreaType.Hectare -> {
                    java.lang.String.format("%.6f", (allAreas / 10000)) + " 公顷"
                }

                AreaType.KMeter -> {
                    java.lang.String.format(
                        "%.6f",
                        (allAreas / 1000000)
                    ) + " 平方千米"
                }

                else -> {
                    java.lang.String.format("%.4f", allAreas) + " 平方米"
                }
            }
            length =
                if (allLengths > 1000) (java.lang.String.format(
                    "%.4f",
                    allLengths / 1000
                ) + "千米") else (java.lang.String.format(
                    "%.3f",
                    allLengths
                ) + "米")
        } else {
            area = "面积计算错误"
            length = "长度计算错误"
        }
        polygonInfoFragment!!.setLengthArea(length, area)
        //新添加的自定义标注
        customLabelFragment!!.setLengthArea(length, area)
    }


    /**
     * The icon shows only when it exists and a stand book index was found; otherwise it is hidden.
     */
    internal fun updateStandView() {
        if (standBookImage != null && haveStandBook) {
            standBookImage!!.visibility = View.VISIBLE
        } else {
            standBookImage?.visibility = View.GONE
        }
    }


    /**
     * Result data is passed on to the basic info fragment, which started the request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 转发给基本信息页面
        polygonInfoFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Unregisters the local broadcast receiver and, if still registered, the EventBus
     * subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        broadcastManager?.unregisterReceiver(mRefreshReceiver)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * When finishing, the EventBus subscription is dropped early, so events are not delivered to a
     * closing screen.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing && EventBus.getDefault().isRegistered(this)) {
            // 解除注册
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Registering here makes EventBus deliver any pending sticky FeatureCommitEvent straight away,
     * after onCreate has built the fragments.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    /**
     * Builds a new PolygonBean, taking style from a folder record if there is one, otherwise from
     * defaults. It keeps the given guid or generates a new one.
     */
    private fun createPolygonBean(
        dirList: ArrayList<DirInfoBean>,
        guid: String
    ) {
        // The folder last used for a saved new polygon is preferred when it still exists.
        val lastDir = sharedPreferences?.getString("last_dir", "")
        if (dirList.size > 0) {
            // 查找上次选择的目录，如果不存在则使用第一个目录
            val selectedDir = dirList.findLast { it.name == lastDir } ?: dirList[0]
            // Style fields are copied from the chosen folder record, and the timestamp goes in the
            // first field.
            polygonBean = PolygonBean(
                DateTimeUtils.formatDateTime(System.currentTimeMillis()),
                "",
                FeatureType.Polygon,
                selectedDir.parentDir,
                selectedDir.visible,
                selectedDir.textSize,
                selectedDir.textStyle,
                selectedDir.textColor,
                selectedDir.outerColor,
                selectedDir.innerColor,
                selectedDir.lineWidth,
                selectedDir.lineStyle,
                guid.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString(),
                "",
                "",
                false,
                ""
            )
        } else {

            // With no folder style records, the first folder index is used; if there is none, a
            // default folder is created and saved.
            val dirList = database!!.queryDirIndexByType(FeatureType.Polygon)
            val parentDir: DirIndexBean
            if (dirList.isEmpty()) {
                val guid = UUID.randomUUID().toString()
                // Example: a random UUID "12ab-34cd" becomes "W_12ab34cd", and its index name is
                // "W_12ab34cd_index".
                val strUuid = "W_" + guid.replace("-", "")
                //数据库文件夹表插入一条数据
                val defaultFileName = "默认面文件夹"
                parentDir = DirIndexBean(
                    defaultFileName,
                    "存放未分类数据",
                    FeatureType.Polygon,
                    strUuid,
                    strUuid + "_index"
                )
                database!!.saveDirIndex(parentDir)
            } else {
                parentDir = dirList[0]
            }

            //新数据生成

            val fileDirInfoBean = DirInfoBean(
                parentDir.name, "",
                parentDir.name, true,
                FeatureType.Polygon, "",
                0, "", "",
                DataBasesTools.getDefaultOuterColor(),
                DataBasesTools.getDefaultInnerColor(),
                DataBasesTools.getDefaultLineWidth(),
                "", false
            )

            // A style record with default colours and width is saved for the folder, so the next
            // new polygon takes the first branch.
            database!!.saveDirInfo(fileDirInfoBean)
            polygonBean = PolygonBean(
                DateTimeUtils.formatDateTime(System.currentTimeMillis()),
                "",
                FeatureType.Polygon, parentDir.name, true,
                DataBasesTools.getDefaultTextSize(),
                "",
                DataBasesTools.getDefaultTextColor(), DataBasesTools.getDefaultOuterColor(),
                DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultLineWidth(),
                "", if (guid.isNotEmpty()) {
                    guid
                } else {
                    UUID.randomUUID().toString()
                }, "", "", false, ""
            )

        }
        // Resets geoPointList for the new guid; it stays empty until points are committed.
        buildGeoPointList(polygonBean!!.guid)
    }

    /**
     * 本地广播接收者
     */
    private val mRefreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Any "CustomLabelRefresh" broadcast re-runs the stand book lookup and icon update on the
        // main thread.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                intent.getStringExtra("dirName")
                GlobalScope.launch(Dispatchers.Main) {

                    refreshStandBook()
                    updateStandView()

                }
            }
        }
    }

    /**
     * 注册本地广播接收者
     */
    private fun registerReceiver() {
        // Registered during initView and removed in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("CustomLabelRefresh")
        broadcastManager!!.registerReceiver(mRefreshReceiver, intentFilter)
    }


    /**
     * Called on the main thread once saving has finished; isUpdate is true when an existing row
     * was updated rather than inserted.
     */
    interface SaveCallback {
        fun saveFinish(isUpdate: Boolean)
    }

    /**
     * Copies only the style fields from the style fragment into the edited bean.
     */
    override fun getCurrentData(polygonBean: PolygonBean?) {
        if (polygonBean != null) {
            this.polygonBean!!.outerColor = polygonBean.outerColor
            this.polygonBean!!.innerColor = polygonBean.innerColor
            this.polygonBean!!.lineWidth = polygonBean.lineWidth
        }
    }

    /**
     * Copies name, folder, description, style and attachment list from the info fragment.
     * saveFeature relies on the new attachment list to find files to delete.
     */
    override fun getInfopolygon(polygon: PolygonBean) {
        polygonBean!!.name = polygon.name
        polygonBean!!.parentDir = polygon.parentDir
        polygonBean!!.description = polygon.description
        polygonBean!!.lineWidth = polygon.lineWidth
        polygonBean!!.outerColor = polygon.outerColor
        polygonBean!!.innerColor = polygon.innerColor
        polygonBean!!.assest_path = polygon.assest_path
    }

    /**
     * Saves in this order: snapshot the attachments, pull the fragment edits, delete dropped
     * files, write the polygon row, then replace the point rows off the main thread.
     */
    private fun saveFeature(callback: SaveCallback) {
        var alertDialog = AlertDialog.Builder(this)
            .setMessage("正在保存数据,中途取消可能会造成数据丢失...")
            .setView(ProgressBar(this))
            .create()
        // The progress dialog cannot be dismissed by touching outside it; it closes only when the
        // save finishes.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

        //记录保存前的附件路径
        val oldPath = polygonBean!!.assest_path.split(";")
        //保存基本信息部分的数据
        polygonInfoFragment!!.sendCurrentData(this)
        //保存样式信息部分的数据
        polygonStyleFragment!!.sendStyleDirInfo(this)

        // Any path in the old list but not in the new one is deleted from disk. Example: old "a;b"
        // and new "b" deletes a.
        val tempPath = polygonBean!!.assest_path.split(";")
        val removePath: MutableList<String> = arrayListOf()
        oldPath.forEach { path ->
            if (!tempPath.contains(path)) {
                removePath.add(path)
            }
        }
        removePath.forEach { path ->
            var shotFile = File(path)
            if (shotFile.exists()) {
                shotFile!!.delete()
            }
        }
        // Reported to the callback, and from there through sendFeature, to tell updates apart from
        // inserts.
        var updateDatabase = false
        if (guid.isNotEmpty()) {
            //修改数据 polygon对象信息已经在修改的时候赋值了
            val customLabel = customLabelFragment!!.saveLabel(guid)
            // Any saved change marks the feature as not yet uploaded, and the label returned by
            // saveLabel is stored as bindName.
            polygonBean!!.hasUpload = false
            polygonBean!!.bindName = customLabel;
            customLabelFragment!!.saveLabel(guid)
            if (!isNewFeature) {
                database!!.updatePolygon(polygonBean!!)
            } else {
                database!!.insertPolygon(polygonBean!!)
            }
            // Only an update of an existing row counts as an update.
            updateDatabase = !isNewFeature
        } else {
            //新增数据
            val contDrawGuid: String
            val customLabel = customLabelFragment!!.saveLabel(polygonBean!!.guid)
            polygonBean!!.hasUpload = false
            polygonBean!!.bindName = customLabel
            // A pending continuation whose flag is false causes an update of the existing row
            // instead of an insert.
            if (MainActivity.continueMap.isNotEmpty() && !MainActivity.continueMap.entries.first().value) {
                contDrawGuid = MainActivity.continueMap.entries.first().key
                if (contDrawGuid.isNotEmpty() && MainActivity.continueMap.entries.first().value != true) {
                    customLabelFragment!!.saveLabel(contDrawGuid)
                    database!!.updatePolygon(polygonBean!!)
                    updateDatabase = true
                } else {
                    customLabelFragment!!.saveLabel(polygonBean!!.guid)
                    database!!.insertPolygon(polygonBean!!)
                }
            } else {
                customLabelFragment!!.saveLabel(polygonBean!!.guid)
                database!!.insertPolygon(polygonBean!!)
            }
            // Only new polygons remember their folder for next time.
            sharedPreferences?.edit()?.putString("last_dir", polygonBean!!.parentDir)?.apply()
        }
        // Point rows are replaced only when there are committed points, so an edit without new
        // points keeps the stored geometry.
        GlobalScope.launch {
            if (geoPointList.isNotEmpty()) {
                database!!.deleteGuiPoint(polygonBean!!.guid)
                database!!.saveGuiPointInfoTransaction(geoPointList)
            }
            // The UI work returns to the main thread after the database writes.
            withContext(Dispatchers.Main) {
                alertDialog.dismiss()
                callback.saveFinish(updateDatabase)
            }
        }

    }


    /**
     * Tab selection needs no handling here; the listener is registered only to satisfy the
     * interface.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
