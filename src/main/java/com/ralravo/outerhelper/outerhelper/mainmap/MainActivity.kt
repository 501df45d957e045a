/*
 * Runs the main map screen. It builds the map control, the bottom result sheet, the menu and the
 * drawing tools, and sends almost every user action to MainPresenter. The presenter answers
 * through the iMainView and ErrorCallBackData methods below, which fill the lists owned here,
 * toggle views and open dialogs. Each draw-mode change starts a 300 ms spin of the draw button,
 * and the end listener then calls setDrawModeButton, so the toolbar catches up with isDrawMode
 * only after the spin ends. presenter must be assigned before any init step runs, because those
 * steps and the lazy adapters call into it.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import com.ralravo.outerhelper.outerhelper.interfaces.ErrorCallBackData
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.widget.EditText
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.ralravo.outerhelper.outerhelper.activitys.BeiDouOrderActivity
import com.ralravo.outerhelper.outerhelper.beans.LayerItemBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.pathplan.PointInfoUtil
import com.ralravo.outerhelper.outerhelper.pathplan.changeVisible
import com.ralravo.outerhelper.outerhelper.pathplan.getIndexList
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.outerhelper.utils.widget.LocationConfigDialog
import com.ralravo.project.tx_common_util.recycler.BaseRecyclerAdapter
import com.ralravo.project.tx_common_util.recycler.RecyclerViewHolder
import web_api.PathPlan_Api
import java.io.File
import android.location.Location
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJPoint2d
import com.SolneVia.Globe.LSJPoint3d
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanlanix.device.bean.WLocation
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.CenterPolygonBean
import com.ralravo.outerhelper.outerhelper.beans.QuickMarkerMouldBean
import com.ralravo.outerhelper.outerhelper.event.ContinueDrawEvent
import com.ralravo.outerhelper.outerhelper.event.MenuSettingEvent
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerType
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerManager
import android.view.ViewGroup
import com.ralravo.project.tx_base.MyApplication
import com.ralravo.project.tx_common_util.system.BaseActivity
import java.lang.ref.WeakReference
import web_api.Poi_Api
import kotlin.math.abs

/**
 * 主地图界面（"/main/main"），extra "loginMode" 为登录方式
 */
@Route(path = "/main/main")
class MainActivity : BaseActivity(), MainConstract.iMainView, ErrorCallBackData {
    /**
     * Held in the companion, so it is shared by every instance and outlives any one activity;
     * LinkedHashMap keeps guids in the order they were put.
     */
    companion object {
        /** 继续绘制或转换中的要素：guid -> 是否为线 */
        val continueMap: MutableMap<String, Boolean> = LinkedHashMap()
    }

    /**
     * Assigned in onCreate before any init step; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: MainPresenter
    /**
     * Set in initMap; the search, path and layer handlers read mapView.map2D, so they only work
     * after initMap has run.
     */
    lateinit var mapView: LSJMap2DControl
    /**
     * Nullable and set in initBottomSheet; showSheet and clearSearchView use safe calls, so they
     * quietly do nothing if it is still null.
     */
    var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    var primarySearchAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Points to pathPlanAdapter or districtAdapter, whichever search ran last, so the two result
     * kinds share one secondary slot.
     */
    var secondarySearchAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Falls back to 0 when the launching intent has no "loginMode" extra.
     */
    var loginMode = 0
    /** 加点模式：地图上一次轻点存一个点 */
    var isAddMarker = false
    /**
     * Flipped by the draw button, cleared by back, forced on by onContinueDraw; setDrawModeButton
     * reads it to decide what to show.
     */
    var isDrawMode = false
    /**
     * While non-null, a tap in add-marker mode adds a quick marker from this template instead of a
     * plain marker; hiding the flash button clears it.
     */
    private var flashMould: QuickMarkerMouldBean? = null
    /**
     * Screen position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * The result lists are only changed in place with clear/addAll, so the adapters built over
     * them keep seeing the same list objects.
     */
    val poiList = ArrayList<Poi_Api.PoiPointBean>()
    val poiMarkerList = ArrayList<MarkerBean>()
    val districtPolygonList = ArrayList<CenterPolygonBean>()
    val pathPlanLineList = ArrayList<LSJGeoPolyline3D>()
    val pathPlanList = ArrayList<PathPlan_Api.PathPlanDetailBean>()
    val layerList = ArrayList<LayerItemBean>()

    /** 列表每行交给 presenter 绑定 */
    private fun <T> adapter(list: List<T>, layout: Int, bind: (RecyclerViewHolder?, Int, T?) -> Unit) = object : BaseRecyclerAdapter<T>(this, list) {
        override fun convert(holder: RecyclerViewHolder?, position: Int, item: T?) = bind(holder, position, item)
        override fun getLayoutId(position: Int) = layout
    }
    /**
     * Lazy, so each adapter is built on first access; poiAdapter is first touched in
     * initBottomSheet and layerAdapter in initSearch, both after presenter exists, which the bind
     * lambdas need.
     */
    private val poiAdapter by lazy { adapter(poiList, R.layout.main_item_result) { h, p, i -> presenter.bindPoiDate(h, p, i, poiMarkerList) } }
    private val districtAdapter by lazy { adapter(districtPolygonList, R.layout.main_item_result) { h, p, i -> presenter.bindDistrictDate(h, p, i, districtPolygonList) } }
    private val pathPlanAdapter by lazy { adapter(pathPlanList, R.layout.main_item_result) { h, p, i -> presenter.pathPlanBindData(h, p, i) } }
    private val layerAdapter by lazy { adapter(layerList, R.layout.main_item_layer) { h, p, i -> presenter.bindData(h, p, i, layerList) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because every init step below looks up views with
        // findViewById.
        setContentView(R.layout.activity_main_map)
        MyApplication.getInstance().addActivity(this)
        loginMode = intent.getIntExtra("loginMode", 0)
        // presenter has to exist before initBottomSheet, which calls
        // presenter.startPoiSearchCallBack directly and forces poiAdapter, whose binder calls the
        // presenter.
        presenter = MainPresenter(this, WeakReference(this))
        presenter.initEnviroment(this)
        presenter.initReceiver(this)
        initMap()
        initBottomSheet()
        initMenu()
        initSearch()
        initLocation()
        // 实验室开关决定哪些工具出现在菜单里
        presenter.MenuSettingChange(MenuSettingEvent(""))
        presenter.startHelper()
        presenter.checkLoginState()
        // Routes to presenter.rebindLocationService(this) through the iMainView override below.
        startLocationProvider()
        presenter.checkUnFinishedTile()
    }

    private fun initMap() {
        mapView = findViewById(R.id.main_map_view)
        // Features and the camera are set up only once the map surface exists; before that the map
        // has nothing to draw into.
        mapView.setOnSurfaceCreated {
            presenter.initFeature(mapView)
            presenter.initCameraPosition(mapView)
        }
        mapView.setOnFeatureClick { feature, coords, x, y -> presenter.onFeatureClick(feature, coords, x, y) }
        mapView.setOnMapLongPress { coords, x, y -> presenter.onMapLongPress(coords, x, y, mapView) }
        mapView.setOnMapLongPressUp { coords, x, y -> presenter.onMapLongPressUp(coords, x, y) }
        // The system touch slop in pixels. A press counts as a tap only if the up point is less
        // than slop away on both axes. With a slop of 24 and a down at (100,100), an up at
        // (110,90) is a tap, but an up at (130,100) is not (dx 30).
        val slop = ViewConfiguration.get(this).scaledTouchSlop
        mapView.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> { downX = event.x; downY = event.y }
                // Taps add points only in add-marker mode; screen coordinates are cut to Int
                // pixels before they go to the presenter.
                MotionEvent.ACTION_UP -> if (isAddMarker && abs(event.x - downX) < slop && abs(event.y - downY) < slop) {
                    // Copied to a local val so the null check smart-casts; a var property can't be
                    // smart-cast.
                    val mould = flashMould
                    if (mould != null) presenter.addFlashMarker(event.x.toInt(), event.y.toInt(), mould)
                    else presenter.addMarker(event.x.toInt(), event.y.toInt())
                }
            }
            // 拖动节点时地图不跟着平移
            val dragNode = DrawLayerManager.isMarkerMove() && event.actionMasked == MotionEvent.ACTION_MOVE
            // The presenter sees every touch event, whether or not the listener consumes it.
            presenter.onTouchEvent(v, event, mapView)
            // Returns false for everything except ACTION_MOVE during a node drag, so the map
            // control still gets taps, long presses and normal pans.
            dragNode
        }
    }

    private fun initBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet))
        // The sheet starts hidden and is only revealed by showSheet when results arrive.
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        findViewById<RecyclerView>(R.id.bottom_view).layoutManager = LinearLayoutManager(this)
        // The POI adapter is the fixed primary list; it is set before the search callback is
        // registered.
        primarySearchAdapter = poiAdapter
        presenter.startPoiSearchCallBack()
    }

    private fun showSheet() {
        // Only moves from hidden to collapsed, so a sheet the user has already expanded keeps its
        // state when new results arrive.
        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN) bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /** 搜索框（兴趣点、行政区）、路径规划、图层面板 */
    private fun initSearch() {
        val text = findViewById<EditText>(R.id.main_search_text)
        findViewById<View>(R.id.main_search_poi).setOnClickListener {
            // Both search buttons read the same field; input that is blank after trim is ignored
            // and old results are kept.
            val keyWord = text.text.toString().trim()
            if (keyWord.isEmpty()) return@setOnClickListener
            // Old results are cleared with false here and with true on back; the flag's effect is
            // up to the presenter.
            presenter.clearPoiResule(false, poiList, poiMarkerList)
            // The POI search is limited to the map bounds visible at the time of the click.
            presenter.searchViewSearch(mapView.map2D.mapBounds, keyWord, "poi")
        }
        findViewById<View>(R.id.main_search_dist).setOnClickListener {
            val keyWord = text.text.toString().trim()
            if (keyWord.isEmpty()) return@setOnClickListener
            presenter.clearDistrictResult(false, districtPolygonList)
            presenter.searchDistSearch(keyWord)
        }
        findViewById<View>(R.id.main_search_back).setOnClickListener {
            presenter.clearPoiResule(true, poiList, poiMarkerList)
            presenter.clearDistrictResult(true, districtPolygonList)
            presenter.searchViewBack()
        }
        // The path start and end are both taken from the current map centre, not from a tap.
        findViewById<View>(R.id.main_path_start).setOnClickListener { presenter.startPathPlan(PointInfoUtil.getCenterPoint2D(this, mapView.map2D)) }
        findViewById<View>(R.id.main_path_end).setOnClickListener { presenter.endPathPlan(PointInfoUtil.getCenterPoint2D(this, mapView.map2D)) }
        findViewById<View>(R.id.main_path_find).setOnClickListener {
            // The adapter is switched and the sheet resized before the search starts, so results
            // are listed in the path-plan list.
            secondarySearchAdapter = pathPlanAdapter
            showSheet()
            SecondaryResultSheetResizer(this).resize()
            // Passes the line and detail lists so the presenter can fill them in place; source and
            // mode are sent as enum names.
            presenter.pathPlanFindClick(PathPlan_Api.PathPlanSource.Gaode.name, PathPlan_Api.getCurrentPlanMode().name, pathPlanLineList, pathPlanList)
        }
        val panel = findViewById<View>(R.id.main_layer_panel)
        findViewById<RecyclerView>(R.id.main_layer_list).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = layerAdapter
        }
        // The layer list is rebuilt before the panel is shown, so it reflects files added or
        // removed since the last time.
        findViewById<View>(R.id.main_layer_btn).setOnClickListener {
            refreshLayers()
            panel.changeVisible(true)
        }
        findViewById<View>(R.id.main_layer_add).setOnClickListener { presenter.startLayerAdd() }
        findViewById<View>(R.id.main_location).setOnClickListener { presenter.goToLocation() }
        findViewById<View>(R.id.main_flash_marker).setOnClickListener { presenter.openFlashDialog(supportFragmentManager) }
    }

    /** 面板只列用户加的文件图层（工程要素、搜索结果等临时图层不列） */
    /** 绘制工具（定位设置、自动定位与路径规划）和北斗接收机 */
    private var isDrawingGps = false
    /**
     * Both flags are stored only by setmOnOkClickListener and passed to each new dialog, so it
     * opens with the last confirmed choices.
     */
    private var isDrawingPathPlan = false
    private fun initLocation() {
        findViewById<View>(R.id.main_draw_tools).setOnClickListener {
            // A new dialog is built on every click; its callback sends the user's choice to the
            // presenter.
            LocationConfigDialog.create(this, isDrawingGps, isDrawingPathPlan).apply {
                setCallback { gps, path -> presenter.setmOnOkClickListener(gps, path) }
            }.show()
        }
        // Starts the receiver search; results come back through bdLocation, bdOffLine and
        // bdBluetooth.
        findViewById<View>(R.id.main_bd).setOnClickListener { presenter.bdSearching() }
    }

    /**
     * Rebuilds the layer rows from the map's layer index list. Only entries whose path is an
     * existing regular file are kept, so missing paths and directories drop out. It is called on
     * panel open, add, delete and reorder.
     */
    private fun refreshLayers() {
        layerList.clear()
        layerList.addAll(mapView.map2D.layers.getIndexList().filter { File(it.path).isFile })
        layerAdapter.notifyDataSetChanged()
    }

    private fun animateDrawButton(listener: AnimatorListenerAdapter) {
        // Each call starts a new 300 ms spin from 0 to 360 degrees, so the button ends where it
        // began. When the spin ends, the listener calls setDrawModeButton. If two clicks come
        // quickly, two animators run, but each end reads the current isDrawMode, so the last
        // toggle wins.
        ObjectAnimator.ofFloat(findViewById<View>(R.id.main_draw), "rotation", 0f, 360f).setDuration(300).apply { addListener(listener) }.start()
    }

    private fun initMenu() {
        val menu = findViewById<View>(R.id.main_menu)
        findViewById<View>(R.id.main_menu_btn).setOnClickListener {
            // The menu button shows the menu when it is hidden and hides it when it is visible.
            menu.visibility = if (menu.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        findViewById<View>(R.id.main_add_marker).setOnClickListener {
            // The button's selected state mirrors the flag; setFlashMould below also sets the
            // flag.
            isAddMarker = !isAddMarker
            it.isSelected = isAddMarker
        }
        findViewById<View>(R.id.main_draw).setOnClickListener {
            // The flag is flipped before the presenter call and before the listener is chosen, so
            // both see the new mode.
            isDrawMode = !isDrawMode
            presenter.drawModeSwitch(isDrawMode)
            animateDrawButton(if (isDrawMode) DrawModeEnterAnimationEndListener(this) else DrawModeExitAnimationEndListener(this))
        }
        // 绘制模式下的提交、线/面切换、撤销与清除
        findViewById<View>(R.id.main_draw_commit).setOnClickListener { presenter.featureCommitClick() }
        findViewById<View>(R.id.main_draw_type).setOnClickListener { presenter.changeDrawType() }
        findViewById<View>(R.id.main_draw_undo).setOnClickListener { presenter.removeLastDrawNode() }
        findViewById<View>(R.id.main_draw_clear).setOnClickListener { presenter.clearDraw() }
        // One click action per menu view id; in mapOf, a repeated id would keep only its last
        // action.
        val items = mapOf(
            R.id.menu_data_manager to { presenter.startDataManager() },
            R.id.menu_project to { presenter.startProjectManager() },
            R.id.menu_setting to { presenter.startSetting() },
            R.id.menu_user_info to { presenter.startUserInfo() },
            R.id.menu_download to { presenter.turnToDownload() },
            R.id.menu_water_camera to { presenter.startWaterCamera() },
            R.id.menu_dis_camera to { presenter.startDisCamera() },
            R.id.menu_compass to { presenter.startCompass() },
            R.id.menu_vip to { payForVip() },
            R.id.menu_feedback to { presenter.startFeedBack() },
            R.id.menu_call to { presenter.startCallPhone(getString(R.string.main_hotline)) },
            R.id.menu_export to { presenter.deriveData() },
            R.id.menu_qr to { startActivity(Intent(this, com.ralravo.outerhelper.outerhelper.activitys.QrLayerActivity::class.java)) },
            R.id.menu_exit to { presenter.onExit() },
            R.id.menu_shop to { startActivity(Intent(this, BeiDouOrderActivity::class.java)) },
            R.id.menu_update to { presenter.checkUpdateByHand() },
            R.id.menu_track to { recordTrack() },
            R.id.menu_location_xy to { presenter.goToLocationXY() },
            R.id.menu_lonlat to { presenter.lonlatChange() },
        )
        items.forEach { (id, action) ->
            findViewById<View>(id).setOnClickListener {
                // The menu is hidden before the action runs, so screens opened by the action don't
                // come back to an open menu.
                menu.visibility = View.GONE
                action()
            }
        }
    }

    /** 绘制按钮随绘制模式变化 */
    /** 轨迹记录的开关：开始与停止交替 */
    private var isRecordTrack = false
    private fun recordTrack() {
        // Each call flips between start and stop; the label shows the stop text while recording,
        // and the new state goes to the presenter with false as the second argument.
        isRecordTrack = !isRecordTrack
        findViewById<TextView>(R.id.menu_track).setText(if (isRecordTrack) R.string.main_menu_track_stop else R.string.main_menu_track)
        presenter.recordGeoGui(isRecordTrack, false)
    }

    /**
     * Syncs the draw button, the tools button and the draw bar with isDrawMode. On entering draw
     * mode it also asks the presenter for the line/polygon state and refreshes the node-dependent
     * buttons. It runs from the animation end listeners, so it lags the flag by the spin length.
     */
    fun setDrawModeButton() {
        findViewById<View>(R.id.main_draw).isSelected = isDrawMode
        findViewById<View>(R.id.main_draw_tools).visibility = if (isDrawMode) View.VISIBLE else View.GONE
        findViewById<View>(R.id.main_draw_bar).visibility = if (isDrawMode) View.VISIBLE else View.GONE
        if (isDrawMode) {
            presenter.getDrawState()
            checkHasDrawNode()
        }
    }

    /** 新手引导结束 */
    fun onGuideFinished() {
        // Runs the same login check as onCreate again once the guide closes.
        presenter.checkLoginState()
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    /**
     * The path bar and the map ratio are re-read on every resume, so settings changed elsewhere
     * apply on return. The ratio is scalArray[scal_index] / 100f, so an entry of 150 gives 1.5. A
     * scal_index outside scalArray throws here.
     */
    override fun onResume() {
        super.onResume()
        // 实验室开关"路径规划"
        findViewById<View>(R.id.main_path_bar).visibility = if (MapConfigManager.getConfig().isPath_plan) View.VISIBLE else View.GONE
        // 实验室"地图缩放"：地图显示比例，即相对 18 级比尺的系数（100% 为 1）
        MapConfigManager.getConfig().let { LSJMap2DControl.setMapRatioIn18Level(it.scalArray[it.scal_index] / 100f) }
        presenter.onResume()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        presenter.onNewIntent(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first leaves draw mode and spins the button so the draw tools hide. The presenter's
        // back handler runs in both cases.
        if (isDrawMode) {
            isDrawMode = false
            animateDrawButton(BackPressDrawModeAnimationEndListener(this))
        }
        // super.onBackPressed is not called, so the default finish is not triggered here; what
        // back does beyond draw mode is left to the presenter.
        presenter.onBackKeyDown()
    }

    override fun onDestroy() {
        // The presenter is torn down before super.onDestroy.
        presenter.onDestroy()
        super.onDestroy()
    }

    // ---------- iMainView ----------
    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    /** SHP 导出时坐标无效的要素：列出其名称 */
    override fun errorMarkerListBack(errorList: ArrayList<MarkerBean>) = showErrorList(errorList.map { it.name })
    override fun errorPolylineListBack(errorList: ArrayList<PolylineBean>) = showErrorList(errorList.map { it.name })
    override fun errorPolygonListBack(errorList: ArrayList<PolygonBean>) = showErrorList(errorList.map { it.name })
    /**
     * runOnUiThread lets callers on any thread use this, and on the main thread it runs at once.
     * Each feature kind opens its own dialog, so errors in all three kinds stack three dialogs.
     */
    private fun showErrorList(names: List<String>) = runOnUiThread {
        AlertDialog.Builder(this).setTitle("以下要素坐标无效，未导出").setItems(names.toTypedArray(), null).show()
    }
    /**
     * Geometry info, lofting text and location all write this one view; the last call wins.
     */
    private fun setInfo(text: String) { findViewById<TextView>(R.id.main_draw_info).text = text }

    override fun clearSearchView() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        findViewById<EditText>(R.id.main_search_text).setText("")
    }
    /**
     * Stores the confirmed tool flags for the next dialog, then has the presenter apply them.
     */
    override fun setmOnOkClickListener(gps: Boolean, path: Boolean) {
        isDrawingGps = gps
        isDrawingPathPlan = path
        presenter.drawTools(gps, path)
    }
    override fun showLongClickView(formatAddress: String, info: String, lsjPoint2d: LSJPoint2d, lsjFeature: LSJFeature) {
        // Rows 0 and 1 map to save and delete. Any other row passes its own label to the
        // presenter, so that handler tells the actions apart by label text.
        val items = arrayOf("保存", "删除", "关注", "复制")
        AlertDialog.Builder(this).setTitle("$formatAddress\n$info").setItems(items) { _, which ->
            when (which) {
                0 -> presenter.longPressSave(formatAddress, info, lsjPoint2d, lsjFeature)
                1 -> presenter.longPressDelete(lsjFeature)
                else -> presenter.longPressOtherClick(lsjPoint2d, items[which])
            }
        }.show()
    }
    /** 接收机的位置与解状态（GGA 质量：1 单点，2 差分，4 固定，5 浮动） */
    override fun bdLocation(location: WLocation) {
        // Longitude comes first with 8 decimals, e.g. "116.12345678,39.12345678 解状态4 卫星12" for a
        // fixed solution with 12 satellites.
        findViewById<TextView>(R.id.main_bd_info).text = "%.8f,%.8f 解状态%d 卫星%d".format(location.longitude, location.latitude, location.fixStatus, location.nSatsInUse)
    }
    override fun bdOffLine() {
        // Going offline both replaces the position text and shows a toast.
        findViewById<TextView>(R.id.main_bd_info).setText(R.string.main_bd_offline)
        toast(getString(R.string.main_bd_offline))
    }
    override fun bdBluetooth() = toast(getString(R.string.main_bd_bluetooth))
    override fun showBdAttention() = toast(getString(R.string.main_bd_attention))
    override fun updateIsExistNode(isExist: Boolean, nodeCount: Int) {
        // The activated draw button marks that nodes exist; commit, undo and clear are enabled
        // only while at least one node exists.
        findViewById<View>(R.id.main_draw).isActivated = isExist
        for (id in intArrayOf(R.id.main_draw_commit, R.id.main_draw_undo, R.id.main_draw_clear)) findViewById<View>(id).isEnabled = isExist
    }
    /**
     * The label shows the current shape type: the line text when drawing lines, otherwise the
     * polygon text.
     */
    override fun updateDrawState(isDrawLine: Boolean) = findViewById<TextView>(R.id.main_draw_type).setText(if (isDrawLine) R.string.main_draw_line else R.string.main_draw_polygon)
    /** 拖动节点时地图上显示放大镜，松手收起 */
    override fun updateMoveState(isMove: Boolean) {
        val glass = DrawLayerManager.myMagnifyingGlass
        (glass.parent as? ViewGroup)?.removeView(glass)
        if (isMove) findViewById<ViewGroup>(R.id.coordinator).addView(glass, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    /** 朝向箭头指向手机的方位角（地图上北） */
    override fun sensorRoatation(roatation: Double) { findViewById<View>(R.id.main_heading).rotation = roatation.toFloat() }
    override fun startLog() {}
    /**
     * Centres the map on the item's longitude and latitude at level 17.0.
     */
    override fun planHolderClick(item: Poi_Api.PoiPointBean) = mapView.map2D.jumpTo(item.lon, item.lat, 17.0)
    override fun onLayerAdd(paths: MutableList<String>) {
        toast("已添加 ${paths.size} 个图层")
        refreshLayers()
    }
    /**
     * Delete and reorder both rebuild the list from the map rather than patching one row.
     */
    override fun onLayerDelete(path: String?, position: Int) = refreshLayers()
    override fun onItemClick(index: Int) {}
    override fun exitMain() = finish()
    override fun changeMenuTitle(isShowTitle: Boolean, userName: String) {
        // Shows the user name when the presenter says so, otherwise the not-logged-in text.
        findViewById<TextView>(R.id.main_user_name).text = if (isShowTitle) userName else getString(R.string.main_not_login)
    }
    override fun getResule(list: ArrayList<Poi_Api.PoiPointBean>) {
        // The contents are replaced, not added to. The presenter then builds markers from the new
        // list, and notify comes last, once both lists are filled.
        poiList.clear()
        poiList.addAll(list)
        presenter.getPoiResule(poiList, poiMarkerList)
        showSheet()
        PoiResultSheetResizer(this).resize()
        poiAdapter.notifyDataSetChanged()
    }
    override fun showDistrictResult(list: ArrayList<CenterPolygonBean>) {
        districtPolygonList.clear()
        districtPolygonList.addAll(list)
        // District results take over the secondary slot from any earlier path-plan results.
        secondarySearchAdapter = districtAdapter
        showSheet()
        SecondaryResultSheetResizer(this).resize()
        districtAdapter.notifyDataSetChanged()
    }
    override fun onChangeVisible(index: Int, isVisible: Boolean) {}
    override fun onLayerOpaqueChange(index: Int, opaque: Float) {}
    override fun onPositionChange(from: Int, to: Int) = refreshLayers()
    override fun computeGeometryInfo(length: Double, area: Double?, isPolyline: Boolean) =
        setInfo(if (area == null) "长度 %.2f 米".format(length) else "周长 %.2f 米 面积 %.2f 平方米".format(length, area))
    /** 轨迹因定位中断被停止：菜单回到"记录轨迹" */
    override fun guiExceptionStop() {
        // Only the flag and label are reset, without telling the presenter, so the next menu tap
        // starts a new recording.
        isRecordTrack = false
        findViewById<TextView>(R.id.menu_track).setText(R.string.main_menu_track)
    }
    override fun updateAltitude() {
        // The altitude is the z of the current point from DataBasesTools, inserted into the
        // main_altitude string.
        findViewById<TextView>(R.id.main_altitude).text = getString(R.string.main_altitude, databases.DataBasesTools.getCurrentPoint().z)
    }
    override fun startLocationProvider() = presenter.rebindLocationService(this)
    /** 节点有无决定提交、撤销、清除可否使用（路径规划的回调来自后台线程） */
    override fun checkHasDrawNode() = runOnUiThread { updateIsExistNode(DrawLayerManager.isHasNode(), DrawLayerManager.getNodeCount()) }
    /**
     * Opens the "/vip/welcome" route through ARouter, with this activity as context.
     */
    override fun payForVip() { ARouter.getInstance().build("/vip/welcome").navigation(this) }
    override fun pointerLofting(x: Double, y: Double, x1: Double, y1: Double, text: String) = setInfo(text)
    override fun notifyRecyclerView(position: Int?) {
        // Works on whichever adapter is attached to bottom_view and returns quietly if none is
        // set. A null position refreshes every row.
        val adapter = findViewById<RecyclerView>(R.id.bottom_view).adapter ?: return
        if (position == null) adapter.notifyDataSetChanged() else adapter.notifyItemChanged(position)
    }
    override fun onContinueDraw(event: ContinueDrawEvent) {
        // Forces draw mode on even if it is already on; the spin's end listener then shows the
        // draw tools.
        isDrawMode = true
        animateDrawButton(ContinueDrawAnimationEndListener(this))
    }
    override fun updateLocation(location: Location, zuobiao: String, moveDistance: Double, moveAngle: Float) = setInfo(zuobiao)
    /** 选中节点变了：重绘地图（节点图标随选中变化） */
    override fun updateSurfaceView(selectedNode: LSJPoint3d?, nextNode: LSJPoint3d?, drawMode: DrawLayerType) = mapView.map2D.refresh()
    /**
     * These menu entries are shown or hidden on the presenter's word, not by user clicks here.
     */
    override fun updateCompass(isShow: Boolean) { findViewById<View>(R.id.menu_compass).visibility = if (isShow) View.VISIBLE else View.GONE }
    override fun updateDistanceCamera(isShow: Boolean) { findViewById<View>(R.id.menu_dis_camera).visibility = if (isShow) View.VISIBLE else View.GONE }
    override fun updateWaterCamera(isShow: Boolean) { findViewById<View>(R.id.menu_water_camera).visibility = if (isShow) View.VISIBLE else View.GONE }
    override fun updateFlashMarker(isShow: Boolean) {
        findViewById<View>(R.id.main_flash_marker).visibility = if (isShow) View.VISIBLE else View.GONE
        // Hiding the flash button also drops the template, so later taps add plain markers;
        // add-marker mode itself stays as it was.
        if (!isShow) flashMould = null
    }
    /**
     * A simple message box whose only button closes it.
     */
    override fun showMessage(message: String) { AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show() }
    override fun setFlashMould(bean: QuickMarkerMouldBean) {
        // Picking a template also turns add-marker mode on, so the next tap on the map drops a
        // quick marker.
        flashMould = bean
        isAddMarker = true
    }
}
