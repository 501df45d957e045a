/*
 * Edits one polyline feature, or creates a new one, and saves it to the local database. onCreate
 * reads the guid from the "polylineInfo" bundle. initData then loads or builds the shared
 * polylineBean, registers a local broadcast receiver, wires the action bar and creates three tab
 * fragments that all receive the same argument bundle. Coordinates come either from a sticky
 * FeatureCommitEvent (lonlat, as a "lon,lat;lon,lat" string or a list of LSJPoint3d) or from the
 * stored points. Both routes rebuild geoPointList and the length label. The fragments copy their
 * edits back into polylineBean through the callback methods, and saveFeature writes the bean and
 * the points before the action-bar callback posts sendFeature and finishes.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d
import com.google.android.material.tabs.TabLayout
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.TabFragmentAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.StandBookBean
import com.ralravo.outerhelper.outerhelper.beans.StandBookIndexBean
import com.ralravo.outerhelper.outerhelper.beans.cancelDraw
import com.ralravo.outerhelper.outerhelper.beans.postStandIndexBook
import com.ralravo.outerhelper.outerhelper.beans.sendFeature
import com.ralravo.outerhelper.outerhelper.databases.StandBookIndexDao
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.events.FeatureCommitEvent
import com.ralravo.outerhelper.outerhelper.fragment.CustomLabelFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolylineAssestFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolylineStyleFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolylineinfoFragment
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.time.DateTimeUtils
import com.ralravo.project.tx_common_util.image.ViewShotUtil
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.txlogger.LogEvent
import databases.DataBasesTools
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements the info, asset and style fragment callbacks so those fragments can write into
 * polylineBean. The three tab-listener overrides have empty bodies.
 */
class PolylineEditActivity : BaseActivity(), PolylineinfoFragment.PolylineInfoCallBack,
    PolylineAssestFragment.PolylineAssestCallBack, PolylineStyleFragment.PolylineStyleInfoCallBack,
    TabLayout.OnTabSelectedListener {

    /**
     * saveFeature calls saveFinish when the bean is stored. isUpdate is true when an existing row
     * was updated rather than a new row inserted.
     */
    interface SaveCallback {
        fun saveFinish(isUpdate: Boolean)
    }

    /**
     * The single feature being edited. loadFeatureData assigns it on every branch, either from the
     * database or through newPolylineBean, so any access before that throws the lateinit
     * exception.
     */
    private lateinit var polylineBean: PolylineBean
    /**
     * Comes from the intent. An empty value means a new drawing, and it selects the action-bar
     * title, whether exit asks for confirmation, and which branch saveFeature takes.
     */
    private lateinit var guid: String
    /**
     * Set only by onFeatureCommitEvent. It is either a semicolon/comma string or a list of
     * LSJPoint3d, and while it is null loadPoints reads the stored points instead.
     */
    private var lonlat: Any? = null
    private var isDir = false
    private lateinit var db: DataBasesTools
    /**
     * Holds the polyline folder names from queryDirIndexByType, or the single name "默认线文件夹" when
     * there are none. It is handed to the fragments through the bundle.
     */
    private lateinit var dirNameList: ArrayList<String>
    private lateinit var dirList: ArrayList<DirIndexBean>
    private lateinit var spinnerAdapter: ArrayAdapter<String>
    private lateinit var polylineInfoFragment: PolylineinfoFragment
    private lateinit var polylineStyleFragment: PolylineStyleFragment
    private lateinit var customLabelFragment: CustomLabelFragment

    /**
     * Looked up in initActionBar. updateStandBookVisibility does nothing while it is null.
     */
    private var standBookImage: ImageView? = null
    private var haveStandBook = false
    private var standBookIndexBean: StandBookIndexBean? = null
    /**
     * Created on first use in updateStandView, then reused for later lookups.
     */
    private var csvDb: StandBookIndexDao? = null

    /**
     * Set to true only when loadFeatureData turns a pending polygon buffer into this polyline.
     * confirmExit passes it along in cancelDraw.
     */
    private var contDrawChange = false     //是否连续绘制
    /**
     * Decides between insert and update only in saveFeature's non-empty-guid branch. For empty
     * guids it only reaches the fragments through the bundle.
     */
    private var isNewFeature = true    //是否为新建要素

    private var isCheckEmptySuccess = true

    private lateinit var broadcastManager: LocalBroadcastManager

    /**
     * Rebuilt by loadGuiPoints from lonlat. saveFeature replaces the stored points with it only
     * when it is non-empty.
     */
    private var geoPointList = ArrayList<GuiPointBean>()

    private var standBookList = ArrayList<StandBookBean>()


    /**
     * Preferences file "line_dir". Its "last_dir" key is read by newPolylineBean and written after
     * a new drawing is saved.
     */
    private val sharedPreferencesDelegate: SharedPreferences? by lazy {
        getSharedPreferences("line_dir", Context.MODE_PRIVATE)
    }

    private val lineDirPreferences: SharedPreferences?
        get() = sharedPreferencesDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_polyline_edit)
        // Must be assigned before initData, because loadFeatureData and newPolylineBean query it.
        db = DataBasesTools.getDataBase(this)
        // The !! throws if the intent has no "polylineInfo" bundle. A bundle without "guid" yields
        // an empty string, which means a new feature.
        val bundle = intent.getBundleExtra("polylineInfo")
        guid = bundle!!.getString("guid", "")
        // Runs only after guid is set, since every step of initData branches on it.
        initData()
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check prevents EventBus from throwing on a second register call when
        // onStart runs again. Registration also delivers any pending sticky FeatureCommitEvent,
        // after initData has already created the fragments.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Unregisters here only when the activity is finishing, so a backgrounded activity keeps
        // receiving events. onDestroy covers the remaining cases.
        if (isFinishing && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard covers an onDestroy that follows an onCreate which failed before
        // registerReceiver ran.
        if (::broadcastManager.isInitialized) {
            broadcastManager.unregisterReceiver(mRefreshReceiver)
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onBackPressed() {
        // Back goes through the same confirmation as the action-bar back button.
        confirmExit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the info fragment. This relies on initView having assigned
        // polylineInfoFragment.
        polylineInfoFragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sticky, so an event posted before this activity registered is still delivered on
     * registration. The event is removed afterwards so it is not applied again on the next
     * registration.
     */
    @Subscribe(sticky = true)
    fun onFeatureCommitEvent(event: FeatureCommitEvent) {
        // With a null lonlat the event is still cleared, but the points and the length label stay
        // as they were.
        if (event.lonlat != null) {
            lonlat = event.lonlat
            loadGuiPoints(polylineBean.guid)
            loadPoints()
        }
        //清除粘性事件
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * An empty style callback. saveFeature's style data therefore changes polylineBean only
     * through getCurrentData.
     */
    override fun sendStyleDirInfo(dirInfoBean: DirInfoBean?) {

    }

    /**
     * Recomputes the length label from lonlat if it is set, and otherwise from the points stored
     * under polylineBean.guid.
     */
    private fun loadPoints() {
        if (lonlat != null) {
            when (lonlat) {
                is String -> {
                    val list = ArrayList<LSJPoint3d>()
                    // Example: "116.3,39.9;116.4,39.95" gives two points, (116.3, 39.9, 0.0) and
                    // (116.4, 39.95, 0.0). Each segment must contain at least two non-blank
                    // comma-separated numbers for points[0] and points[1] to exist.
                    val polylineLatLngs = (lonlat as String).split(";").toTypedArray()
                    for (i in polylineLatLngs.indices) {
                        val points = polylineLatLngs[i].split(",").toTypedArray()
                            .filter { it.isNotBlank() }
                        list.add(
                            LSJPoint3d(
                                points[0].toDouble(),
                                points[1].toDouble(),
                                0.0
                            )
                        )
                    }
                    updateLengthLabel(list)
                }
                is List<*> -> {
                    // Unchecked cast: every element is assumed to be an LSJPoint3d.
                    updateLengthLabel(lonlat as List<LSJPoint3d>)
                }
            }
        } else {
            val list = ArrayList<LSJPoint3d>()
            // Stored points keep their altitude, unlike the lonlat routes, which use 0.0.
            val lslPointInfoBeans = db.queryGuiPoint(polylineBean.guid)
            lslPointInfoBeans.forEach {
                list.add(LSJPoint3d(it.lontitude, it.latitude, it.altitude))
            }
            updateLengthLabel(list)
        }
    }

    /**
     * 计算线段长度并显示
     */
    private fun updateLengthLabel(pointList: List<LSJPoint3d>) {
        val polyline = LSJGeoPolyline3D()
        polyline.addPart(pointList.toTypedArray())
        //按地球半径(米)计算空间长度
        val spaceLength = polyline.getSpaceLength(true, 6.378137E06)
        // Example: 1523.7 shows "1.5237千米", 850.25 shows "850.250米", and exactly 1000.0 stays in
        // metres as "1000.000米".
        val lengthText = if (spaceLength > 1000.0) {
            String.format("%.4f", spaceLength / 1000) + "千米"
        } else {
            String.format("%.3f", spaceLength) + "米"
        }
        // Both fragments are lateinit, so this must run only after initView has created them.
        polylineInfoFragment.setPolylineLength(lengthText)
        customLabelFragment.setMeasureText(lengthText, "")
    }

    /**
     * Copies only the attachment path list from the fragment's copy.
     */
    override fun onPolylineUpdated(polylineBean: PolylineBean) {
        this.polylineBean.assest_path = polylineBean.assest_path
    }

    /**
     * A null bean is ignored. Only line width and outer color are copied.
     */
    override fun getCurrentData(polylineBean: PolylineBean?) {
        if (polylineBean != null) {
            this.polylineBean.lineWidth = polylineBean.lineWidth
            this.polylineBean.outerColor = polylineBean.outerColor
        }
    }

    /**
     * Copies name, folder, description, style and attachment paths. A folder change here is what
     * saveFeature later stores as "last_dir".
     */
    override fun getInfoPolyline(polyline: PolylineBean) {
        polylineBean.name = polyline.name
        polylineBean.parentDir = polyline.parentDir
        polylineBean.description = polyline.description
        polylineBean.lineWidth = polyline.lineWidth
        polylineBean.outerColor = polyline.outerColor
        polylineBean.assest_path = polyline.assest_path
    }

    /**
     * 添加当前线段的可视范围
     */
    private fun addViewShot() {
        // Attachments are stored in a "附件" folder next to the current database file. It is created
        // if missing.
        val externalFilesDirectory = File(DataBasesTools.getCurrentDbPath()).parentFile
        val relationPath = File(externalFilesDirectory.path + "/附件")
        if (!relationPath.exists()) {
            relationPath.mkdirs()
        }
        //待存储的地址
        val relationFilePath =
            File(DataBasesTools.getCurrentDbPath()).parentFile.path + "/附件/" + "${polylineBean.guid}_view_shot.jpg"
        if (polylineBean.assest_path != null) {
            if (polylineBean.assest_path != "") {
                // Returns early when the screenshot path is already listed, so repeated calls do
                // not add it twice.
                if (polylineBean.assest_path.contains(relationFilePath)) {
                    return
                }
            }
        }
        // Captures the map container view into <guid>_view_shot.jpg.
        ViewShotUtil.saveViewShot(findViewById<LinearLayout>(R.id.polyline_edit_map_view_w), relationFilePath)
        val relationFile = File(relationFilePath)
        // The path is added only if the file really exists after the capture.
        if (relationFile.exists()) {
            if (polylineBean.assest_path != null) {
                // Example: "a.jpg" becomes "<db dir>/附件/<guid>_view_shot.jpg;a.jpg", so the
                // screenshot comes first.
                polylineBean.assest_path = "$relationFilePath;${polylineBean.assest_path}"
            } else {
                polylineBean.assest_path = relationFilePath
            }
        }
    }

    /**
     * 确认退出
     */
    private fun confirmExit(){
        //新建状态下，放弃编辑所有要素
        if (guid.isEmpty()) {
            //确认一次
            MessageDialog.create(this)
                    .setMessage("是否放弃当前标绘？")
                    .setOkButton(resources.getString(R.string.ok)) { dialog, which ->
                        //取消操作
                        if (MainActivity.continueMap.isNotEmpty()) {
                            // Only for a new drawing with a pending entry in
                            // MainActivity.continueMap. The cancel carries contDrawChange and the
                            // empty guid.
                            EventBus.getDefault().post(
                                cancelDraw(contDrawChange, guid)
                            )
                        }
                        finish()
                    }
                    .setCancelButton(resources.getString(R.string.cancel)) { dialog, which ->
                        dialog.dismiss()
                    }
                    .show()
        } else {
            // An existing feature closes without a prompt, and nothing is saved.
            finish()
        }

    }


    /**
     * 获取线要素界面上的传值，以及要素文件夹列表
     */
    private fun initData() {
        // Must come first, because initActionBar's updateStandView and initView's bundle both read
        // polylineBean and dirNameList.
        loadFeatureData()
        registerReceiver()
        initActionBar()
        initView()
    }

    private fun loadFeatureData(){
        // Folder display settings for polylines. newPolylineBean uses them to pick the new
        // feature's folder and style.
        val pointDir = db.queryDirInfoByType(FeatureType.Polyline)
        dirList =
            db.queryDirIndexByType(FeatureType.Polyline)
        dirNameList = ArrayList()
        if (dirList.isNotEmpty()) {
            for (dirIndex in dirList) {
                dirNameList.add(dirIndex.name)
            }
        } else {
            dirNameList.add("默认线文件夹")
        }


        // A given guid loads that feature. If the guid is not in the database, a new bean is built
        // that reuses it.
        if (!guid.isBlank()) {
            //客户端查看要素信息时
            val lists = db.queryPolyline("", guid, FeatureType.Polyline, false)
            if (lists.isNotEmpty()) {
                polylineBean = lists[0]
                loadGuiPoints(polylineBean.guid)
                // loadGuiPoints has just cleared geoPointList, because lonlat is still null during
                // onCreate. Clearing the bean's own lonlat keeps the stored points as the only
                // source.
                polylineBean.lonlat = ""
                isNewFeature = false
            } else {
                isNewFeature = true
                newPolylineBean(pointDir, guid)
            }
        } else {
            //客户端新建要素时  遍历创建时保存的准备操作的要素
            //检查是否已存在新建要素
            if (MainActivity.continueMap.isNotEmpty()) {
                isNewFeature = false
                // Uses the first key of continueMap as the pending feature's guid. isNewFeature
                // stays false on this path, but for an empty guid saveFeature ignores that flag.
                val close: String = MainActivity.continueMap.keys.toList()[0]
                // If the pending feature is a polygon, a fresh polyline takes over its
                // attachments. The polygon row is then deleted and contDrawChange is set.
                val bufferLists = db.queryPolygon("", close, FeatureType.Polygon, false)
                if (bufferLists.isNotEmpty()) {
                    newPolylineBean(pointDir, guid)
                    val buffer = bufferLists[0]
                    polylineBean.assest_path += buffer.assest_path
                    db.deletePolygon(close)
                    contDrawChange = true
                } else {
                    // Otherwise the pending key is treated as a polyline already in the database.
                    val lists =
                        db.queryPolyline("", close, FeatureType.Polyline, false)
                    if (lists.isNotEmpty()) {
                        polylineBean = lists[0]
                        loadGuiPoints(polylineBean.guid)
                        polylineBean.lonlat = ""
                    } else {
                        isNewFeature = true
                        newPolylineBean(pointDir, guid)
                    }
                }
            } else {
                isNewFeature = true
                newPolylineBean(pointDir, guid)
            }
        }
    }

    /**
     * Looks up the stand-book index for the feature's folder, in a table named after the folder
     * containing the current database. Example: a database at /x/proj/data.db gives the table name
     * "proj". It is called on the main thread from initActionBar and on the IO dispatcher from
     * mRefreshReceiver.
     */
    internal fun updateStandView(){
        // Returns quietly if polylineBean is not assigned yet. Both haveStandBook and
        // standBookIndexBean then keep their previous values.
        if (!::polylineBean.isInitialized) {
            return
        }
        val dirName = polylineBean.parentDir
        val tableName = File(
                File(DataBasesTools.getCurrentDbPath()).parentFile.path
        ).name
        if (csvDb == null) {
            csvDb = StandBookIndexDao(this, DataBasesTools.getDbPath())
        }
        val standBookList =
                csvDb!!.queryStandBookIndex(
                        dirName,
                        tableName,
                        false
                )
        // When several entries match, only the first is kept. An empty result clears haveStandBook
        // but leaves the old standBookIndexBean in place.
        if (standBookList.isNotEmpty()) {
            haveStandBook = true
            standBookIndexBean = standBookList[0]
        } else {
            haveStandBook = false
        }
    }

    private fun initView() {
        // One bundle is shared by all three fragments, so each sees the same bean, folder list,
        // guid and new-feature flag.
        val bundle = Bundle()
        if (::polylineBean.isInitialized) {
            bundle.putSerializable("polylineBean", polylineBean)
            bundle.putStringArrayList("dirNameList", dirNameList)
            bundle.putString("dirName", polylineBean.parentDir)
            bundle.putString("guid", polylineBean.guid)
            bundle.putBoolean("isNewFeature", isNewFeature)
            bundle.putSerializable("featureType", FeatureType.Polyline)
        }
        polylineInfoFragment = PolylineinfoFragment()
        polylineStyleFragment = PolylineStyleFragment()
        customLabelFragment = CustomLabelFragment()

        // Runs after the fragments exist, because updateLengthLabel calls into the info and label
        // fragments.
        loadPoints()

        polylineInfoFragment.arguments = bundle
        polylineStyleFragment.arguments = bundle
        customLabelFragment.arguments = bundle
        val fragments = listOf<Fragment>(
            polylineInfoFragment,
            customLabelFragment,
            polylineStyleFragment
        )
        // The titles line up with the fragment order: info, custom label, style.
        val titleList = listOf<String>("基本信息", "属性", "样式")
        val viewPager = findViewById<ViewPager>(R.id.polyline_edit_viewpager)
        viewPager.adapter = TabFragmentAdapter(
            supportFragmentManager,
            fragments, titleList.toTypedArray()
        )
        //设置ViewPager最初显示的界面
        viewPager.currentItem = 0
        //设置缓存的界面数：这个应该按页面的预期了解，设置的大了，可能用不上占用内存，设置的小了，反复创建数
        viewPager.offscreenPageLimit = 3

        //顶部选项卡
        val tableLayout = findViewById<TabLayout>(R.id.polyline_edit_tablayout)
        tableLayout.setTabTextColors(
            tableLayout.resources.getColor(R.color.text_gray_99),
            tableLayout.resources.getColor(R.color.buttonOrange)
        )
        tableLayout.setSelectedTabIndicatorColor(tableLayout.resources.getColor(R.color.buttonOrange))
        // The indicator height is given in pixels.
        tableLayout.setSelectedTabIndicatorHeight(10)
        tableLayout.addOnTabSelectedListener(this)
        // Called after the adapter is set so the tabs take their titles from it.
        tableLayout.setupWithViewPager(viewPager)
        updateStandBookVisibility()
    }

    /**
     * 台账图标的显示
     */
    internal fun updateStandBookVisibility() {
        // Shows the icon only when a stand book was found. A missing icon view is left alone.
        if (standBookImage != null && haveStandBook) {
            standBookImage!!.visibility = View.VISIBLE
        } else if (standBookImage != null) {
            standBookImage!!.visibility = View.GONE
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * Reacts to the "CustomLabelRefresh" broadcast. The stand-book lookup runs on the IO
     * dispatcher, and the icon is then updated back on the main thread.
     */
    private val mRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                intent.getStringExtra("dirName")
                GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        updateStandView()
                    }
                    updateStandBookVisibility()
                }
            }
        }
    }

    private fun registerReceiver() {
        // Unregistered in onDestroy, which checks that broadcastManager was initialized.
        broadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("CustomLabelRefresh")
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter)
    }


    @SuppressLint("WrongConstant")
    private fun initActionBar() {
        val actionbar = findViewById<View>(R.id.action_bar)
        val actionbarTitle = actionbar.findViewById<TextView>(R.id.action_title)
        if (actionbarTitle != null) {
            // The title depends only on guid, not on whether the database held the feature.
            actionbarTitle.text = if (guid.isNotEmpty()) "要素编辑" else "添加新的标绘线"
        }
        val zoomBack = actionbar.findViewById<ImageButton>(R.id.action_back)
        zoomBack?.setOnClickListener {
            confirmExit()
        }

        //点击之后：切换到要素列表
        val finishDraw = actionbar.findViewById<ImageView>(R.id.action_drawing)
        finishDraw?.setImageResource(R.drawable.finishdraw_selector)
        actionbar.findViewById<ImageView>(R.id.action_drawing)?.setOnClickListener {
            // Saves first. The result is posted as sendFeature and the activity closes only once
            // saveFinish is called.
            saveFeature(object : SaveCallback {
                override fun saveFinish(isUpdate: Boolean) {
                    EventBus.getDefault().post(
                        sendFeature(
                            polylineBean.type,
                            polylineBean,
                            isUpdate
                        )
                    )
                    finish()
                }
            })
        }
        standBookImage =
                actionbar.findViewById(R.id.actionbar_stand_book)
        // Fills haveStandBook before initView calls updateStandBookVisibility.
        updateStandView()
        standBookImage?.setOnClickListener(View.OnClickListener {
            // Returns without action if no stand-book index has ever been found.
            if (standBookIndexBean == null) {
                return@OnClickListener
            }
            if (haveStandBook) {
                LogHelper.addLog(this, LogEvent.ToStandBook)
                // Posted sticky before startActivity so StandBookActivity can still receive it
                // after it registers.
                EventBus.getDefault()
                        .postSticky(postStandIndexBook(standBookIndexBean!!))
                startActivity(Intent(this, StandBookActivity::class.java))
            }
        })
    }

    /**
     * Builds a new bean in the folder remembered under "last_dir", or in the first folder when
     * that name is not found. When no folder info exists, it creates the default folder and its
     * settings first.
     */
    private fun newPolylineBean(dirInfoList: ArrayList<DirInfoBean>, guid: String) {
        val lastDirName = lineDirPreferences?.getString("last_dir", "")
        if (dirInfoList.size > 0) {
            // lastOrNull picks the last folder with a matching name. A null or empty last_dir
            // normally matches nothing and falls back to index 0.
            val lineDirInfo = dirInfoList.lastOrNull {
                it.name == lastDirName
            } ?: dirInfoList[0]
            val time = DateTimeUtils.formatDateTime(System.currentTimeMillis())
            val type = FeatureType.Polyline
            val parentDir = lineDirInfo.parentDir
            val visibility = lineDirInfo.visible
            val textSize = lineDirInfo.textSize
            val textStyle = lineDirInfo.textStyle
            val textColor = lineDirInfo.textColor
            val outerColor = lineDirInfo.outerColor
            val outerLineWidth = lineDirInfo.lineWidth
            val outerLineStyle = lineDirInfo.lineStyle

            // Reusing a non-empty guid keeps the bean tied to the feature the caller asked for.
            // Otherwise a random UUID is used.
            val uuid = if (guid.isNotEmpty()) guid else UUID.randomUUID().toString()
            polylineBean = PolylineBean(
                    time,
                    "",
                    type,
                    parentDir,
                    visibility,
                    textSize,
                    textStyle,
                    textColor,
                    outerColor,
                    outerLineWidth,
                    outerLineStyle,
                    uuid,
                    "",
                    "",
                    false,
                    ""
            )
        } else {
            val type = FeatureType.Polyline
            // Reached only when no polyline folder info exists. The index may still exist, and
            // then its first entry is reused.
            val dirIndexList = db.queryDirIndexByType(type)
            val lineDirIndex: DirIndexBean
            if (dirIndexList.isEmpty()) {
                //没有线文件夹时创建默认文件夹
                val tableName = "W_" + UUID.randomUUID().toString().replace("-", "")
                val indexName = tableName + "_index"
                lineDirIndex = DirIndexBean("默认线文件夹", "存放未分类数据", type, tableName, indexName)
                db.saveDirIndex(lineDirIndex)
            } else {
                lineDirIndex = dirIndexList[0]
            }
            // Stores display settings for the chosen folder with the default colors and width, so
            // the next new feature takes the first branch.
            db.saveDirInfo(
                    DirInfoBean(
                            lineDirIndex.name,
                            "",
                            lineDirIndex.name,
                            true,
                            type,
                            "",
                            0,
                            "",
                            "",
                            DataBasesTools.getDefaultOuterColor(),
                            DataBasesTools.getDefaultInnerColor(),
                            DataBasesTools.getDefaultLineWidth(),
                            "",
                            false
                    )
            )
            val time = DateTimeUtils.formatDateTime(System.currentTimeMillis())
            val parentDir = lineDirIndex.name
            val textSize = DataBasesTools.getDefaultTextSize()
            val textColor = DataBasesTools.getDefaultTextColor()
            val outerColor = DataBasesTools.getDefaultOuterColor()
            val outerLineWidth = DataBasesTools.getDefaultLineWidth()
            val uuid = if (guid.isNotEmpty()) guid else UUID.randomUUID().toString()
            polylineBean = PolylineBean(
                    time,
                    "",
                    type,
                    parentDir,
                    true,
                    textSize,
                    "",
                    textColor,
                    outerColor,
                    outerLineWidth,
                    "",
                    uuid,
                    "",
                    "",
                    false,
                    ""
            )
        }
        // Refills geoPointList for the new guid if lonlat is already set.
        loadGuiPoints(polylineBean.guid)
    }

    private fun saveFeature(callback: SaveCallback) {

        // The dialog is not dismissed by outside touches while the database writes run.
        val alertDialog = AlertDialog.Builder(this)
                .setMessage("正在保存数据,中途取消可能会造成数据丢失...").setView(ProgressBar(this)).create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

        // Snapshot taken before the fragments are handed this activity, because getInfoPolyline
        // and onPolylineUpdated overwrite assest_path.
        val oldFilePByth = polylineBean.assest_path.split(";")
        //参数发送
        polylineInfoFragment.sendCurrentData(this)
        //参数发送
        polylineStyleFragment.sendStyleDirInfo(this)

        //移除文件
        val listData = polylineBean.assest_path.split(";")
        //旧附件list，与此listData比较：
        val deleteFolesInfo = oldFilePByth.filter {
            !listData.contains(it)
        }
        for (path in deleteFolesInfo) {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        }

        var isUpdate = false

        //更新线要素
        if (guid.isNotEmpty()) {
            // Existing-guid path: the label image path becomes bindName, hasUpload is reset, and
            // everything runs on the main thread.
            val imagePath = customLabelFragment.saveCustomLabel(guid)
            customLabelFragment.saveCustomLabel(guid)
            polylineBean.hasUpload = false
            polylineBean.bindName = imagePath
            if (isNewFeature) {
                db.insertPolyline(polylineBean, true)
            } else {
                db.updatePolyline(polylineBean, true)
            }
            // 编辑后的节点同样写回
            if (geoPointList.isNotEmpty()) {
                db.deleteGuiPoint(polylineBean.guid)
                db.saveGuiPointInfoTransaction(geoPointList)
            }
            try {
                alertDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Update is reported only when the row already existed.
            isUpdate = !isNewFeature
            callback.saveFinish(isUpdate)
        } else {
            // New-drawing path: the first continueMap entry decides the outcome. A non-empty key
            // with a true value updates the existing row, and anything else inserts.
            val drawedFeatures = MainActivity.continueMap
            val imagePath = customLabelFragment.saveCustomLabel(polylineBean.guid)
            polylineBean.hasUpload = false
            polylineBean.bindName = imagePath
            if (drawedFeatures.isNotEmpty()) {
                val drawedFeature = drawedFeatures.toList()[0]
                if (drawedFeature.first.isNotEmpty() && drawedFeature.second) {
                    customLabelFragment.saveCustomLabel(drawedFeature.first)
                    db.updatePolyline(polylineBean, true)
                    isUpdate = true
                } else {
                    customLabelFragment.saveCustomLabel(polylineBean.guid)
                    db.insertPolyline(polylineBean, true)
                    isUpdate = false
                }
            } else {
                customLabelFragment.saveCustomLabel(polylineBean.guid)
                db.insertPolyline(polylineBean, true)
                isUpdate = false
            }

            //记录上一次的文件夹
            lineDirPreferences
                    ?.edit()
                    ?.putString("last_dir", polylineBean.parentDir)
                    ?.apply()

            //更新经纬度和地图相关
            GlobalScope.launch {
                if (geoPointList.isNotEmpty()) {
                    db.deleteGuiPoint(polylineBean.guid)
                    db.saveGuiPointInfoTransaction(geoPointList)
                }
                withContext(Dispatchers.Main) {
                    try {
                        alertDialog.dismiss()
                        callback.saveFinish(isUpdate)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }


        }

    }

    /**
     * Always clears geoPointList first, so a null lonlat leaves it empty and saveFeature keeps the
     * stored points. Each point is stamped with the given guid and altitude 0.0. Example:
     * "116.3,39.9" becomes GuiPointBean(guid, 116.3, 39.9, 0.0, 0f, 0f, 0).
     */
    private fun loadGuiPoints(guid: String) {
        geoPointList.clear()
        lonlat ?: return
        when (lonlat) {
            is String -> {
                (lonlat as String).split(";").toTypedArray().forEach {
                    val points = it.split(",").toTypedArray().filter { it.isNotBlank() }
                    geoPointList.add(GuiPointBean(guid, points[0].toDouble(), points[1].toDouble(), 0.0, 0f, 0f, 0))
                }
            }
            is List<*> -> {
                (lonlat as List<LSJPoint3d>).forEach {
                    geoPointList.add(GuiPointBean(guid, it.x, it.y, 0.0, 0f, 0f, 0))
                }
            }
        }
    }

}
