/*
 * Shows the features of the current collection task in four ViewPager pages (points, lines,
 * polygons, tracks) and lets the user switch, create, import, describe and delete tasks through a
 * spinner and a popup menu. The spinner's nameList mirrors currentProject.items.itemName index for
 * index, and a switch goes through changeProject, which persists the choice through
 * DataBasesTools, reopens db and posts ProjectManagerChangeEvent. Picked files come back in
 * onActivityResult: wpm templates go to ProjectModelHelper, csv files to CsvImport, and shp files
 * travel as a sticky EventBus event to ShpImporter. Exports (kmz, csv, shp) run on background
 * coroutines only when loginState is 0, keep their output in exportFilePath for shareFile, and
 * answer through the ExportKml, CsvImport and ErrorCallBackData callbacks implemented here.
 * EventBus is registered in onCreate before db and the fragments exist, so the sticky subscribers
 * and refreshBindingData check isInitialized first.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.activitys.MyProjectActivity
import com.ralravo.outerhelper.outerhelper.adapter.TabFragmentAdapter
import com.ralravo.outerhelper.outerhelper.beans.ColumnBindingEvent
import com.ralravo.outerhelper.outerhelper.beans.CsvBean
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.LoadShpEvent
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.ProjectBean
import com.ralravo.outerhelper.outerhelper.beans.QuickMarkerMouldBean
import com.ralravo.outerhelper.outerhelper.beans.RefreshDataSource
import com.ralravo.outerhelper.outerhelper.beans.XlsBean
import com.ralravo.outerhelper.outerhelper.databases.CsvImport
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.databases.ShpExporter
import com.ralravo.outerhelper.outerhelper.databases.StandBookIndexDao
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.databases.TraceRecorder
import com.ralravo.outerhelper.outerhelper.databases.UmengAnalyticsHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.enums.UmengAnalytics
import com.ralravo.outerhelper.outerhelper.events.ProjectManagerChangeEvent
import com.ralravo.outerhelper.outerhelper.fragment.GeoGuiManagerFragment
import com.ralravo.outerhelper.outerhelper.fragment.LineManagerFragment
import com.ralravo.outerhelper.outerhelper.fragment.MarkerManagerFragment
import com.ralravo.outerhelper.outerhelper.fragment.PolygonManagerFragment
import com.ralravo.outerhelper.outerhelper.interfaces.DataManagerChildClickCallBack
import com.ralravo.outerhelper.outerhelper.interfaces.ErrorCallBackData
import com.ralravo.outerhelper.outerhelper.interfaces.ProjectChangeCallBack
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.pathplan.ShpImporter
import com.ralravo.outerhelper.outerhelper.utils.CsvChangeUtils
import com.ralravo.outerhelper.outerhelper.utils.GeoFileUtils
import com.ralravo.outerhelper.outerhelper.utils.LoginUtil
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.NewProjectDialog
import com.ralravo.outerhelper.outerhelper.utils.widget.PopupMenuHelper
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.txlogger.LogEvent
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import databases.DataBasesTools
import jxl.Sheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import projectUtils.ProjectModelHelper
import java.io.File

/**
 * Hosts the four feature fragments and implements their click callbacks plus the listener
 * interfaces of the template import, export, csv import and error-list helpers, so those helpers
 * report back to this activity.
 */
class DataManagerActivity : BaseActivity(),
        TabLayout.OnTabSelectedListener,
        DataManagerChildClickCallBack, ProjectModelHelper.ImportProjectListener, ExportKml.ExportFileListener, CsvImport.CsvImportListener, ErrorCallBackData {
    /**
     * Each of these three holds the adapter of the most recently opened error-list dialog of its
     * feature type; a new dialog replaces the previous adapter.
     */
    private var myMarkerAdapter: BaseListAdapter<MarkerBean>? = null
    private var myPolylineAdapter: BaseListAdapter<PolylineBean>? = null
    private var myPolygonAdapter: BaseListAdapter<PolygonBean>? = null
    /**
     * Mirrors the selected tab index (0 to 3), set only in onTabSelected.
     */
    private var currentPosition = 0
    /**
     * Loaded in initView; its currentProject is the full .db path of the open task and
     * items.itemName lists the paths of all tasks.
     */
    private lateinit var currentProject: ProjectBean
    private var projectChangeCallback: ProjectChangeCallBack? = null
    /**
     * File names of items.itemName in the same order, so spinner position i means itemName[i];
     * each add or remove on one list is paired with the same change on the other.
     */
    private lateinit var nameList: ArrayList<String>
    private lateinit var adapter: ArrayAdapter<String>//spinner的适配器

    private lateinit var viewPagerAdapter: TabFragmentAdapter
    private val POLYGON_EDIT_REQUEST = 0
    private lateinit var markerManagerFragment: MarkerManagerFragment
    private lateinit var lineManagerFragment: LineManagerFragment
    private lateinit var polygonManagerFragment: PolygonManagerFragment
    private lateinit var geoGuiManagerFragment: GeoGuiManagerFragment
    /**
     * Closed by the handler below and by the csv import callbacks, which check for null first.
     */
    private var progressDialog: AlertDialog? = null // 进度条
    private var importProjectDialog: AlertDialog? = null
    internal lateinit var db: DataBasesTools
    private val TAG = "data_manager"
    private val DATA_MANAGER_BACK = 1
    private val DATA_MANAGER_CONTINUE = 2
    /**
     * Output path of the latest kmz, csv or shp export; an empty string means the last export
     * failed, and shareFile refuses to share in that case.
     */
    internal var exportFilePath = ""
    var mapLayer = ""
    /**
     * The "tabPosition" preferences file; key "position" keeps the last chosen tab across visits.
     */
    private var sharedPreference: SharedPreferences? = null
    private var geoPointList = ArrayList<GuiPointBean>()
    private var csvList = ArrayList<CsvBean>()
    private var clearMouldList = ArrayList<QuickMarkerMouldBean>()
    private var loginService: LoginService? = null //判断是否登录的服务
    /**
     * 0 allows exporting; 2 is kept when no login service can be found through ARouter.
     */
    var loginState = 2
    private var popupMenu: PopupMenu? = null

    // 收到 DialogDismiss 消息时关闭进度框
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // DialogDismiss is a Message.what value; it shares the number 1 with some request and
            // result codes, which never meet it because those are compared only in
            // onActivityResult.
            if (msg.what == DialogDismiss && progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        }
    }
    /**
     * Titles and tabIcons are indexed by tab position, so both must follow the fragment order of
     * initFragmentList: point, line, polygon, track.
     */
    var titles = arrayOf("点", "线", "面", "轨迹")
    var tabIcons = arrayOf(
        R.drawable.new_dian_selector,
        R.drawable.new_xian_selector,
        R.drawable.new_mian_selector,
        R.drawable.new_guiji_selector
    )
    private val DATA_MANAGER_FLY = 6

    /**
     * Request codes 1, 3, 4 and 5 are distinct so onActivityResult can tell the pickers and
     * screens apart; PROJECT_INFO_DELETE (0) and PROJECT_INFO_BACK (2) are result codes of the
     * task-info screen.
     */
    companion object {
        private val PROJECT_INFO_DELETE = 0
        private val DialogDismiss = 1
        private val PROJECT_INFO_REQUEST = 1
        private val PROJECT_NEW_DIR = 4
        private val PROJECT_INFO_EXPORT = 1
        private val PROJECT_INFO_BACK = 2
        private val FILE_PICKER_REQUEST = 3
        private val CSV_PICKER_REQUEST = 5
    }

    /**
     * EventBus delivers pending sticky events during register, before db is opened and the
     * fragments are built, which is why the sticky subscribers guard with isInitialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_manager)
        EventBus.getDefault().register(this)
        db = DataBasesTools.openDataBase(this)
        initView() //初始化view
        outImport()
        setActionBarTitle()
    }

    /**
     * Unregistering keeps EventBus from holding and calling this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 打开页面时若带有 importPath，则导入该 wpm 文件
     */
    private fun outImport() {
        val path = intent.getStringExtra("importPath")
        // A null or empty extra means the screen was opened normally and nothing is imported.
        if (path != null && path.isNotEmpty()) {
            importWpm(path)
        }
    }

    private fun promptForFiles() {}

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            // Saving here lets initView reopen on the same tab next time; setupWithViewPager also
            // selects a tab, so this runs during initView as well.
            sharedPreference?.edit()?.putInt("position", tab.position)?.apply()
            // All four icons are cleared first so that exactly one stays selected; a position
            // above 3 leaves none selected.
            findViewById<ImageView>(R.id.data_manager_icon_dian).isSelected = false
            findViewById<ImageView>(R.id.data_manager_icon_xian).isSelected = false
            findViewById<ImageView>(R.id.data_manager_icon_mian).isSelected = false
            findViewById<ImageView>(R.id.data_manager_icon_guiji).isSelected = false
            currentPosition = tab.position
            when (tab.position) {
                0 -> findViewById<ImageView>(R.id.data_manager_icon_dian).isSelected = true
                1 -> findViewById<ImageView>(R.id.data_manager_icon_xian).isSelected = true
                2 -> findViewById<ImageView>(R.id.data_manager_icon_mian).isSelected = true
                3 -> findViewById<ImageView>(R.id.data_manager_icon_guiji).isSelected = true
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    /**
     * Returns result code 0 with no extras, so the caller can tell a plain back from the feature
     * click (1) and continue (2) results.
     */
    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        setResult(POLYGON_EDIT_REQUEST, intent)
        finish()
    }

    @SuppressLint("SetTextI18n", "RestrictedApi")
    private fun initView() {
        findViewById<AppCompatTextView>(R.id.actionbar_title).text = resources.getString(R.string.feature_manager)
        findViewById<AppCompatImageButton>(R.id.actionbar_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.actionbar_other_button).setOnClickListener {
            val otherImg: ImageView = findViewById(R.id.actionbar_other_button)
            menuPopupWindow(otherImg)
        }

        // The fragments are created before the adapter so the lateinit fragment fields are set for
        // refreshBindingData and onActivityResult.
        val fragmentList = initFragmentList()
        val fManager = supportFragmentManager
        viewPagerAdapter = TabFragmentAdapter(fManager, fragmentList, arrayOf("点", "线", "面", "轨迹"))
        sharedPreference = this.getSharedPreferences("tabPosition", Context.MODE_PRIVATE)
        val sP = sharedPreference?.getInt("position", 0)
        findViewById<ViewPager>(R.id.data_manager_viewpager).adapter = viewPagerAdapter
        // A limit of 4 keeps all four pages alive, so switching tabs does not rebuild their lists.
        findViewById<ViewPager>(R.id.data_manager_viewpager).offscreenPageLimit = 4
        findViewById<ViewPager>(R.id.data_manager_viewpager).currentItem = sP ?: 0// 恢复上次退出时Tab的位置
        findViewById<TabLayout>(R.id.data_manager_tablayout).apply {
            setTabTextColors(resources.getColor(R.color.white_transparency), Color.WHITE)
            setSelectedTabIndicatorColor(resources.getColor(R.color.buttonOrange))
            setSelectedTabIndicatorHeight(10)
            addOnTabSelectedListener(this@DataManagerActivity)
            // setupWithViewPager builds the tabs from the adapter's titles; setupTabIcons must
            // come after it because it expects four tabs to exist.
            setupWithViewPager(this@DataManagerActivity.findViewById(R.id.data_manager_viewpager))
        }

        setupTabIcons()
        // Reads the task list from DataBasesTools; each path is shown by its file name only, e.g.
        // /root/survey/survey.db appears as survey.db.
        currentProject = DataBasesTools.loadCurrentProject()
        val projectList = currentProject.items.itemName.toTypedArray()
        nameList = ArrayList()
        for (s in projectList) {
            val file = File(s)
            nameList.add(file.name)
        }
        adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, nameList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.setNotifyOnChange(true)
        val spinner: Spinner = findViewById(R.id.data_manager_spinner)
        spinner.adapter = adapter
        // The spinner starts on the open task; if its path is missing from the list the index is
        // -1.
        val index = projectList.indexOf(currentProject.currentProject)
        // Android calls onItemSelected once for the initial selection; flag lets that first call
        // through without switching when it reports the current index.
        var flag = false

        // Returning false keeps the touch going to the spinner, so while a track is recorded the
        // toast warns but the dropdown still opens.
        findViewById<Spinner>(R.id.data_manager_spinner).setOnTouchListener setOnTouch@{ _, _ ->
            if (TraceRecorder.isRecordGeoGui) {
                ToastUtils.showDelayedToast(this, "当前正在记录轨迹，不支持切换任务", 2000)
            }
            return@setOnTouch false
        }
        findViewById<Spinner>(R.id.data_manager_spinner).setSelection(index) //定位在当前工程
        findViewById<Spinner>(R.id.data_manager_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                try {
                    try {
                        // The old database is closed before each switch; if closing throws, the
                        // switch goes on anyway.
                        DataBasesTools.openDataBase(this@DataManagerActivity).closeDataBase()
                    } catch (e: Exception) {
                        // 关闭当前任务失败时继续切换
                    }

                    // Example: index 2 and the first callback reports 2, so nothing changes and
                    // flag becomes true; a later pick of 0 switches to itemName[0].
                    if (!flag) {
                        if (position != index) {
                            parent.setSelection(position)
                            changeProject(currentProject.items.itemName[position])
                        }
                        flag = true
                    } else {
                        parent.setSelection(position)
                        changeProject(currentProject.items.itemName[position])
                    }
                } catch (e: NullPointerException) {
                    // 切换任务时的空指针异常被忽略
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        findViewById<TextView>(R.id.data_manager_export).setOnClickListener { exportPro() }
        findViewById<TextView>(R.id.data_manager_new).setOnClickListener {
            // 新建目录
            LogHelper.addLog(this, LogEvent.ToCreatedNewDir)
            // The new-folder screen is started by class name with an empty dirName; its return is
            // handled under PROJECT_NEW_DIR by refreshing all four pages.
            val intent = Intent().setClassName(this, "com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity")
            val bundle = Bundle()
            bundle.putString("dirName", "")
            intent.putExtra("dirInfo", bundle)
            startActivityForResult(intent, PROJECT_NEW_DIR)
        }
        loginService = ARouter.getInstance().build("/login/loginservice").navigation() as? LoginService
        // Read once at start, so a login made while this screen is open is not seen by the export
        // checks.
        loginState = if (loginService != null) loginService!!.getLoginState(this) else 2
    }

    /**
     * The list order here is the tab order used by titles, tabIcons and onTabSelected.
     */
    private fun initFragmentList(): MutableList<Fragment> {

        markerManagerFragment = MarkerManagerFragment()
        lineManagerFragment = LineManagerFragment()
        polygonManagerFragment = PolygonManagerFragment()
        geoGuiManagerFragment = GeoGuiManagerFragment()

        return mutableListOf(
            markerManagerFragment,
            lineManagerFragment,
            polygonManagerFragment,
            geoGuiManagerFragment
        )
    }

    /**
     * 导出任务
     */
    fun exportPro() {
        // Only a logged-in user (state 0) gets the export dialog; ExportKml first checks feature
        // and file-size limits and passes both flags to the dialog, which then calls back
        // exportKml, exportCsv or exportShp here.
        if (loginState == 0) {
            LogHelper.addLog(this, LogEvent.DataExport)
            ExportKml.checkExportLimit(this, this, "", FeatureType.Marker, 1) { isFeauteLimit, isFileSizeLimit ->
                ExportKml.showExportDialog(
                    this, this, true,
                    "", FeatureType.Marker, isFeauteLimit, isFileSizeLimit
                )
            }
        } else {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setMessage("请登录后使用导出功能")
            builder.create().show()
        }
    }

    private fun menuPopupWindow(view: View) {
        // Dismissing the old menu first keeps at most one popup open when the button is tapped
        // again.
        if (popupMenu != null) {
            popupMenu!!.dismiss()
            popupMenu = null
        }
        popupMenu = PopupMenuHelper.showMenu(this, this, view, R.menu.data_manager)
        popupMenu!!.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.project_new -> {
                    popupMenu!!.dismiss()
                    if (TraceRecorder.isRecordGeoGui) {
                        ToastUtils.showDelayedToast(this, "当前正在记录轨迹，不支持新建采集任务", 2000)
                    } else {
                        createNewProjectDialog()
                    }
                }
                R.id.project_del -> {
                    popupMenu!!.dismiss()
                    MessageDialog.create(this)
                        .setMessage("删除后不可恢复")
                        .setOkButton(resources.getString(R.string.ok)) { _: DialogInterface?, _: Int ->
                            val file = File(currentProject.currentProject)
                            // Comparing File objects compares their paths, so the default task is
                            // recognised by its database path and kept.
                            if (File(DataBasesTools.defaultProjectPath()) == file) {
                                ToastUtils.showDelayedToast(this, "默认采集任务无法删除", 3000)
                            } else {
                                deleteProject()
                            }
                        }
                        .show()
                }
                R.id.project_info -> {
                    LogHelper.addLog(this, LogEvent.ToProjectInfo)
                    val intent = Intent(this, ProjectInfoActivity::class.java)
                    this.startActivityForResult(intent, PROJECT_INFO_REQUEST)
                    popupMenu!!.dismiss()
                }
                // The picker offers csv and shp; onActivityResult routes each kind under
                // CSV_PICKER_REQUEST.
                R.id.project_csv_model -> { //导入点线面csv数据
                    popupMenu!!.dismiss()
                    LogHelper.addLog(this, LogEvent.ClickImportCsv)
                    UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.ImportCSVData)
                    FilePickerConfig.openFilePicker(this, false, "选择文件",
                        CSV_PICKER_REQUEST, arrayOf("csv", "shp"), false, 1)
                }
                R.id.project_export_model -> { //导出模版
                    popupMenu!!.dismiss()
                    val v = View.inflate(this, R.layout.dialog_export_model, null)
                    val dialog = AlertDialog.Builder(this).setView(v).create()
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //设置透明
                    v.findViewById<TextView>(R.id.tvOK).setOnClickListener {
                        val isDirStyle = v.findViewById<AppCompatCheckBox>(R.id.project_model_dirstyle).isChecked
                        val isCustomStyle = v.findViewById<AppCompatCheckBox>(R.id.project_model_custom).isChecked
                        val isSetShare = v.findViewById<AppCompatCheckBox>(R.id.project_model_share).isChecked
                        val path = currentProject.currentProject
                        // Writes a wpm template of the current task with the chosen options and
                        // returns its path, which is shared only when the share box is ticked.
                        val wpmPath = ProjectModelHelper.exportModel(this, path, isDirStyle, isCustomStyle, true, db)
                        dialog.dismiss()
                        if (isSetShare) {
                            ExportKml.shareFile(this, wpmPath)
                        }
                    }
                    v.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                    dialog.show()
                }
            }
            true
        }
    }

    private fun createNewProjectDialog() {
        val dialog = NewProjectDialog(this)
        dialog.setOkButton("确定") { _: DialogInterface, _: Int ->
            //点击了确定
            val name = dialog.getEditText().text.toString().trim { it <= ' ' }
            val description = dialog.getSecondInputText()
            if (name.isNotEmpty()) {
                // Example: name "survey" gives folder <root>/survey and database
                // <root>/survey/survey.db.
                val path = DataBasesTools.projectRootPath() + "/" + name
                val dbPath = DataBasesTools.projectRootPath() + "/" + name + "/" + name + ".db"
                val file = File(path)
                val dbFile = File(dbPath)
                // The folder is made before the checks below; the duplicate test looks only at the
                // .db file, so an existing folder without a database is reused.
                if (!file.exists()) {
                    file.mkdirs()
                }
                if (dbFile.exists()) {
                    Toast.makeText(this, "存在同名任务,创建失败", Toast.LENGTH_SHORT).show()
                } else if (MyProjectActivity.isValidProjectName(name).not()) {
                    Toast.makeText(this, "任务名称限制为少于30英文字符或15个中文汉字", Toast.LENGTH_SHORT).show()
                } else {
                    try {
                        // createNewFile returns false when the file could not be made; that case
                        // gets its own storage-permission message.
                        val result = dbFile.createNewFile()//创建数据库文件
                        if (result) {
                            LogHelper.addLog(this, LogEvent.CreatedProject)
                            // createNewProject must run before setActionBarTitle, because the
                            // title is read from currentProject.currentProject, which it sets.
                            createNewProject(dbPath, description)
                            setActionBarTitle()
                        } else {
                            Toast.makeText(this, "创建任务失败，请检查是否有存储权限", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this, "创建任务失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(this, "创建任务失败，任务名不能为空", Toast.LENGTH_SHORT).show()
            }
        }
        // Choosing a template closes this dialog and opens a wpm picker; the pick returns under
        // FILE_PICKER_REQUEST and is imported by importWpm.
        dialog.setTemplateListener { _: DialogInterface, _: Int ->
            dialog.dismiss()
            FilePickerConfig.openFilePicker(this, false, "选择模版", FILE_PICKER_REQUEST, arrayOf("wpm"), false, 1)
        }
        dialog.show()
    }

    /**
     * delete project
     */
    private fun deleteProject() {
        // Also reached from onActivityResult when the task-info screen returns PROJECT_INFO_BACK.
        LogHelper.addLog(this, LogEvent.DeleteProject)
        val path = currentProject.currentProject
        // The record and the list entry go first, so the task is dropped from the list even if
        // deleting its files below throws.
        db.deleteProjectRecord(path)
        currentProject.items.itemName.remove(path)
        try {
            // Deletes the folder that holds the .db file, which takes the attachment and icon
            // subfolders made by createNewProject with it.
            deleteFlashMould(path)
            val folder = File(path).parent
            FileUtil2.deleteDirectory(folder)
            // 删除对应附件库里的文件夹
            deleteStandBookDir(folder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // nameList removes the same file name that itemName lost, keeping both lists aligned;
        // remove on a name takes its first match.
        nameList.remove(File(path).name) // File().name   获取文件名、或文件夹名，返回String
        adapter.notifyDataSetChanged()
        findViewById<Spinner>(R.id.data_manager_spinner).setSelection(0)
        // Switching to the first remaining task needs itemName to be non-empty after the removal.
        changeProject(currentProject.items.itemName[0])//切换到第一个任务
    }

    /**
     * 删除附件库下的子目录
     */
    private fun deleteStandBookDir(parent: String) {
        val projectName = File(parent).name
        val standBookDao = StandBookIndexDao(this, DataBasesTools.getDbPath())
        // All attachment-index entries of this task are removed together with their folders; an
        // empty result does nothing.
        val list = standBookDao.queryStandBookIndex("", projectName, true)
        if (list.size > 0) {
            for (i in 0 until list.size) {
                standBookDao.deleteStandBookIndex(list[i].resultName)
                standBookDao.deleteStandBookDir(list[i].dirName, projectName)
            }
        }
    }

    @SuppressLint("RestrictedApi", "SetTextI18n")
    private fun changeProject(name: String) {
        // The order matters: the bean is stored, the choice persisted, the json reloaded, and only
        // then is db reopened on the new task.
        currentProject.currentProject = name
        DataBasesTools.apply {
            setProjectBean(currentProject)
            updateProject(name)
            loadCurrentProject() //加载json
            db = openDataBase(this@DataManagerActivity)
        }
        // Setting the adapter again rebuilds the pages for the new task; the TabLayout then
        // repopulates its tabs from the adapter titles, so the custom tab views must be set again.
        findViewById<ViewPager>(R.id.data_manager_viewpager).adapter = viewPagerAdapter
        setupTabIcons()
        setActionBarTitle()
        // Listeners receive the full database path here, while createNewProject posts only the
        // file name.
        EventBus.getDefault().post(ProjectManagerChangeEvent(name))
    }

    private fun createNewProject(newFilePath: String, des: String) {
        // Same sequence as changeProject, plus the description and worker info stored in the new
        // task's project record.
        currentProject.currentProject = newFilePath
        currentProject.items.itemName.add(newFilePath)
        DataBasesTools.setProjectBean(currentProject)
        DataBasesTools.updateProject(newFilePath)
        DataBasesTools.loadCurrentProject() //加载json
        db = DataBasesTools.openDataBase(this)
        val bean = db.queryProject(newFilePath)
        if (bean != null) {
            bean.description = des
            LoginUtil.updateWorker(this, bean)
            db.saveProjectInfo(bean)
        }

        //构建图片路径
        val filePath = DataBasesTools.getCurrentDbPath()
        // Creates the attachment and icon folders beside the new database file so later features
        // have somewhere to store files.
        val path = File(filePath).parentFile.path + "/附件"
        val file = File(path)
        if (file.exists().not()) file.mkdirs()
        val svgPath = DataBasesTools.getCurrentDbPath()
        val iconDirPath = File(svgPath).parentFile.path + "/图标"
        val iconDir = File(iconDirPath)
        if (iconDir.exists().not()) iconDir.mkdirs()

        val currentPath = File(newFilePath).name
        nameList.add(currentPath)
        adapter.notifyDataSetChanged()
        val spinner = findViewById<Spinner>(R.id.data_manager_spinner)
        // The new entry is last in both lists, so its position is nameList.size - 1; the spinner
        // listener set in initView handles the change of selection.
        spinner.setSelection(nameList.size - 1)
        findViewById<ViewPager>(R.id.data_manager_viewpager).adapter = viewPagerAdapter
        setupTabIcons()
        EventBus.getDefault().post(ProjectManagerChangeEvent(currentPath))
    }

    private fun setActionBarTitle() {
        //show project name
        val path = currentProject.currentProject
        val file = File(path)
        if (file.exists() && file.isFile) {
            // Shows the file name without ".db", e.g. survey.db shows survey; if the path is not
            // an existing file the title stays as it was.
            findViewById<AppCompatTextView>(R.id.actionbar_title).text = file.name.replace(".db", "")
        }
    }

    // 点
    override fun errorMarkerListBack(errorList: ArrayList<MarkerBean>) {
        errorMarkerListDialog(errorList)
    }

    @SuppressLint("SetTextI18n")
    private fun errorMarkerListDialog(errorList: ArrayList<MarkerBean>) {
        val simpleActivity = this
        // Built on the UI thread so the callback may arrive from any thread.
        runOnUiThread {
            val v = View.inflate(simpleActivity, R.layout.dialog_load_error_data, null)
            val markerDialog = AlertDialog.Builder(simpleActivity).setView(v).create()
            // The dialog closes only through its confirm button.
            markerDialog.setCanceledOnTouchOutside(false)
            markerDialog.show()
            val recyclerView = v.findViewById<RecyclerView>(R.id.error_recycler_view)
            v.findViewById<TextView>(R.id.dialog_error_title).text = "错误点数据"
            v.findViewById<TextView>(R.id.sure_text).setOnClickListener { markerDialog.dismiss() }
            // A read-only list: the edit and visibility icons are hidden and each row reads
            // "folder——name", with a placeholder when the name is null or empty.
            val adapter = object : BaseListAdapter<MarkerBean>(simpleActivity, errorList) {
                override fun bindItem(holder: BaseViewHolder, position: Int, item: MarkerBean) {
                    val nameTV = holder.getView(R.id.manager_child_name) as TextView
                    val visibleIV = holder.getView(R.id.manager_child_visible) as AppCompatImageView
                    (holder.getView(R.id.manager_child_edit) as AppCompatImageView).visibility = View.GONE
                    visibleIV.visibility = View.GONE
                    if (item.name.isNullOrEmpty()) {
                        nameTV.text = item.parentDir + "——要素名称"
                    } else {
                        nameTV.text = item.parentDir + "——" + item.name
                    }
                }

                override fun getItemLayoutRes(viewType: Int): Int {
                    return R.layout.item_manager_children
                }
            }
            myMarkerAdapter = adapter
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(simpleActivity)
        }
    }

    // 线
    override fun errorPolylineListBack(errorList: ArrayList<PolylineBean>) {
        errorPolylineListDialog(errorList)
    }

    @SuppressLint("SetTextI18n")
    private fun errorPolylineListDialog(errorList: ArrayList<PolylineBean>) {
        val simpleActivity = this
        // Same layout and row format as the point list, titled for lines.
        runOnUiThread {
            val v = View.inflate(simpleActivity, R.layout.dialog_load_error_data, null)
            val markerDialog = AlertDialog.Builder(simpleActivity).setView(v).create()
            markerDialog.setCanceledOnTouchOutside(false)
            markerDialog.show()
            val recyclerView = v.findViewById<RecyclerView>(R.id.error_recycler_view)
            v.findViewById<TextView>(R.id.dialog_error_title).text = "错误线数据"
            v.findViewById<TextView>(R.id.sure_text).setOnClickListener { markerDialog.dismiss() }
            val adapter = object : BaseListAdapter<PolylineBean>(simpleActivity, errorList) {
                override fun bindItem(holder: BaseViewHolder, position: Int, item: PolylineBean) {
                    val nameTV = holder.getView(R.id.manager_child_name) as TextView
                    val visibleIV = holder.getView(R.id.manager_child_visible) as AppCompatImageView
                    (holder.getView(R.id.manager_child_edit) as AppCompatImageView).visibility = View.GONE
                    visibleIV.visibility = View.GONE
                    if (item.name.isNullOrEmpty()) {
                        nameTV.text = item.parentDir + "——要素名称"
                    } else {
                        nameTV.text = item.parentDir + "——" + item.name
                    }
                }

                override fun getItemLayoutRes(viewType: Int): Int {
                    return R.layout.item_manager_children
                }
            }
            myPolylineAdapter = adapter
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(simpleActivity)
        }
    }

    // 面
    override fun errorPolygonListBack(errorList: ArrayList<PolygonBean>) {
        errorPolygonListDialog(errorList)
    }

    @SuppressLint("SetTextI18n")
    private fun errorPolygonListDialog(errorList: ArrayList<PolygonBean>) {
        val simpleActivity = this
        // Same layout and row format as the point list, titled for polygons.
        runOnUiThread {
            val v = View.inflate(simpleActivity, R.layout.dialog_load_error_data, null)
            val markerDialog = AlertDialog.Builder(simpleActivity).setView(v).create()
            markerDialog.setCanceledOnTouchOutside(false)
            markerDialog.show()
            val recyclerView = v.findViewById<RecyclerView>(R.id.error_recycler_view)
            val errorTitle = v.findViewById<TextView>(R.id.dialog_error_title)
            v.findViewById<TextView>(R.id.sure_text).setOnClickListener { markerDialog.dismiss() }
            errorTitle.text = "错误面数据"
            val adapter = object : BaseListAdapter<PolygonBean>(simpleActivity, errorList) {
                override fun bindItem(holder: BaseViewHolder, position: Int, item: PolygonBean) {
                    val nameTV = holder.getView(R.id.manager_child_name) as TextView
                    val visibleIV = holder.getView(R.id.manager_child_visible) as AppCompatImageView
                    (holder.getView(R.id.manager_child_edit) as AppCompatImageView).visibility = View.GONE
                    visibleIV.visibility = View.GONE
                    if (item.name.isNullOrEmpty()) {
                        nameTV.text = item.parentDir + "——要素名称"
                    } else {
                        nameTV.text = item.parentDir + "——" + item.name
                    }
                }

                override fun getItemLayoutRes(viewType: Int): Int {
                    return R.layout.item_manager_children
                }
            }
            myPolygonAdapter = adapter
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(simpleActivity)
        }
    }

    override fun onImportProjectFaliure(modelPath: String) {
        // The dialog is closed only if it is showing and the activity is still alive.
        importProjectDialog?.apply {
            if (isShowing && !isDestroyed) {
                dismiss()
            }
        }
    }

    /**
     * 设置TabLayout的图标以及Title
     */
    private fun setupTabIcons() {
        findViewById<TabLayout>(R.id.data_manager_tablayout).apply {
            // The !! assumes exactly four tabs exist, as built by setupWithViewPager from the
            // four-page adapter.
            getTabAt(0)!!.customView = getTabView(0)
            getTabAt(1)!!.customView = getTabView(1)
            getTabAt(2)!!.customView = getTabView(2)
            getTabAt(3)!!.customView = getTabView(3)
        }
    }

    fun getTabView(position: Int): View {
        // Position must be 0 to 3 to index titles and tabIcons.
        val view: View = LayoutInflater.from(this).inflate(R.layout.item_tab, null)
        (view.findViewById<View>(R.id.txt_title) as TextView).text = titles[position]
        (view.findViewById<View>(R.id.img_title) as ImageView).setImageResource(tabIcons[position])
        return view
    }

    fun refreshBindingData(type: FeatureType) {
        when (type) {
            FeatureType.Marker -> {
                // Each fragment is refreshed only once initialised, because sticky EventBus events
                // can call this before initView has built the fragments.
                if (::markerManagerFragment.isInitialized) {
                    markerManagerFragment.refreshAll()
                }
            }
            FeatureType.Polyline -> {
                if (::lineManagerFragment.isInitialized) {
                    lineManagerFragment.refreshAll()
                }
            }
            FeatureType.Polygon -> {
                if (::polygonManagerFragment.isInitialized) {
                    polygonManagerFragment.refreshAll()
                }
            }
            FeatureType.GeoGui -> {
                if (::geoGuiManagerFragment.isInitialized) {
                    geoGuiManagerFragment.refreshAll()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PROJECT_INFO_REQUEST -> {
                // PROJECT_INFO_DELETE needs no action here; PROJECT_INFO_BACK deletes the current
                // task.
                if (resultCode == PROJECT_INFO_DELETE) {
                } else if (resultCode == PROJECT_INFO_BACK) {
                    deleteProject()
                }
            }

            FILE_PICKER_REQUEST -> {
                if (data != null && data.hasExtra(FilePickerConfig.resultExtraName)) {
                    // 选择的文件路径的集合,是一个存String 的ArrayList
                    val docs = data.getStringArrayListExtra(FilePickerConfig.resultExtraName)
                    // Every non-empty picked path is imported as a wpm template in turn.
                    for (path in docs!!) {
                        if (path != "") {
                            importWpm(path)
                        }
                    }
                }
            }

            CSV_PICKER_REQUEST -> {
                if (data != null && data.hasExtra(FilePickerConfig.resultExtraName)) {
                    var path: String?
                    // 选择的文件路径的集合,是一个存String 的ArrayList
                    val docs = data.getStringArrayListExtra(FilePickerConfig.resultExtraName)
                    for (i in docs!!.indices) {
                        path = docs[i]
                        if ("" != path) {
                            // Only one csv import runs at a time: the flag is set here and cleared
                            // by CsvImport.resetImport, which the success, error and empty-file
                            // paths call.
                            if (path.endsWith(".csv") && DataBasesTools.isImportingCsv().not()) {
                                DataBasesTools.setImporting(true)
                                importExcel(path) //尝试导入csv格式文件
                            } else if (path.endsWith(".shp")) {
                                // The sticky shp event is picked up by getShpLoadEvent in this
                                // same activity, which removes it and starts loadShp.
                                EventBus.getDefault().postSticky(LoadShpEvent(path)) // getShpLoadEvent 导入到新文件夹
                            }
                        }
                    }
                }
            }
            PROJECT_NEW_DIR -> {
                // Returning from the new-folder screen refreshes all four pages so the new folder
                // shows up.
                markerManagerFragment.refreshAll()
                lineManagerFragment.refreshAll()
                polygonManagerFragment.refreshAll()
                geoGuiManagerFragment.refreshAll()
            }
            PROJECT_NEW_DIR -> {
                markerManagerFragment.refreshAll()
                lineManagerFragment.refreshAll()
                polygonManagerFragment.refreshAll()
                geoGuiManagerFragment.refreshAll()
            }
        }
    }

    /**
     * 删除任务的同时, 删除模型中对应任务的缓存文件内容
     */
    private fun deleteFlashMould(projectName: String) {
        try {
            // The field is reused, so it is emptied first.
            clearMouldList.clear()
            val fileName = File(projectName).name
            val json = GeoFileUtils.readFileToString(DataBasesTools.getMouldFilePath())
            val quickMarkerMouldBean = GeoFileUtils.parseQuickMarkerMould(json)
            if (quickMarkerMouldBean != null) {
                val mouldList = quickMarkerMouldBean.quickMarkerMouldBeans
                if (mouldList != null && mouldList.isNotEmpty()) {
                    // Works on a copy: every template entry tied to the deleted task's file name
                    // is removed, then the rest is written back to the template file; an empty or
                    // missing list leaves the file untouched.
                    clearMouldList.addAll(mouldList)
                    for (bean in mouldList) {
                        if (bean.projectName == fileName) {
                            clearMouldList.remove(bean)
                        }
                    }
                    quickMarkerMouldBean.quickMarkerMouldBeans = clearMouldList
                    GeoFileUtils.saveTextToCacheDir(GeoFileUtils.toJson(quickMarkerMouldBean), DataBasesTools.getMouldFilePath())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun exportKmz(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, isContainFieldClassify: Boolean, showFieldName: String, dirName: String, factor: String, guid: String, featureType: FeatureType, isShare: Boolean, isAlone: Boolean): String {
        // Runs on the IO coroutine of exportKml; the returned path is kept in exportFilePath so
        // shareFile can use it.
        exportFilePath = ExportKml.exportKmz(this, isContainAssest, isContainColumn, isContainClassify, isContainFieldClassify, showFieldName, isAlone, dirName, factor, guid, featureType)

        // An empty path means failure; the progress is dismissed on both branches and sharing is
        // tried only on success.
        if (exportFilePath.isNotEmpty()) {
            ExportKml.dismissProgress()
            if (isShare) {
                shareFile()
            }
            ToastUtils.showDelayedToast(this, "导出任务kmz成功，文件保存在外业精灵-导出目录下", 3000)
        } else {
            ExportKml.dismissProgress()
            ToastUtils.showDelayedToast(this, "导出任务kmz失败", 3000)
        }
        return exportFilePath
    }

    /**
     * csv导入失败的处理
     * 备注: error字符串为空时不提示
     */
    override fun importError(featureType: FeatureType, error: String) {
        // An empty error text means the caller has already told the user, so no toast is shown.
        if (error.isNotEmpty())
            ToastUtils.showDelayedToast(this, error, 3000)
        // The dialog and fragment refresh need the main thread, while resetImport runs right away
        // without waiting for them.
        GlobalScope.launch(Dispatchers.Main) {
            progressDialog?.dismiss()
            refreshBindingData(featureType)
        }
        CsvImport.resetImport()
    }

    /**
     * 是否可以导入csv模版
     */
    @Subscribe(sticky = true)
    fun AddCsvMainEvent(event: com.ralravo.outerhelper.outerhelper.events.AddCsvMainEvent) {
        // Only the "add_csv" message opens the picker; the sticky event is removed so it is not
        // delivered again on the next register.
        if (event.message == "add_csv") {
            EventBus.getDefault().removeStickyEvent(event)
            FilePickerConfig.openFilePicker(this, false, "选择文件", CSV_PICKER_REQUEST, arrayOf("csv"), false, 1)
        }
    }

    override fun exportCsv(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, dirName: String, featureType: FeatureType, isShare: Boolean, followLonlat: Boolean) {
        if (loginState == 0) {
            // The export runs off the main thread; the export dialog is closed when it ends, or at
            // once if the user is not logged in.
            GlobalScope.launch(Dispatchers.IO) {
                exportFilePath = exportCsvAction(dirName, this@DataManagerActivity, featureType, isContainAssest, isContainColumn, isContainClassify, isShare, followLonlat)
                ExportKml.dismissExportDialog()
            }
        } else {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setMessage("请登录后使用导出功能")
            builder.create().show()
            ExportKml.dismissExportDialog()
        }
    }

    /**
     * 导出shp
     */
    override fun exportShp(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, isContainFieldClassify: Boolean, showFieldName: String, dirName: String, featureType: FeatureType, isShare: Boolean, isSplit: Boolean, strProj: String, nProjType: Int) {
        if (loginState == 0) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    exportFilePath = ShpExporter.exportMulitFeatureToShpFile(this@DataManagerActivity, isContainAssest, isContainColumn, isContainClassify, isContainFieldClassify, showFieldName, isSplit, dirName, featureType, strProj, nProjType)
                } catch (e: Exception) {
                    // Any exception is turned into an empty path so the failure branch below runs.
                    exportFilePath = ""
                }

                val isSuccess = exportFilePath.isNotEmpty()
                if (isSuccess) {
                    ExportKml.dismissProgress()
                    if (isShare) {
                        shareFile()
                    }
                    ToastUtils.showDelayedToast(this@DataManagerActivity, "导出任务shp成功，文件保存在外业精灵-导出目录下", 3000)
                } else if (!isSuccess) {
                    ExportKml.dismissProgress()
                    ToastUtils.showDelayedToast(this@DataManagerActivity, "导出任务shp失败", 3000)
                }

                // The export dialog is closed whether the export worked or not.
                ExportKml.dismissExportDialog()
            }
        } else {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setMessage("请登录后使用导出功能")
            builder.create().show()
            ExportKml.dismissExportDialog()
        }
    }

    override fun shareFile() {
        // Uses the path of the last export, so it shares only after a successful kmz, csv or shp
        // export.
        if (exportFilePath.isNotEmpty()) {
            ExportKml.shareFile(this, exportFilePath)
        } else {
            ToastUtils.showDelayedToast(this, "文件无效，无法分享", 2000)
        }
    }

    override fun exportKml(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, isContainFieldClassify: Boolean, showFieldName: String, dirName: String, featureType: FeatureType, isShare: Boolean) {
        if (loginState == 0) {
            GlobalScope.launch(Dispatchers.IO) {
                // Empty factor and guid and isAlone false: the whole selection is exported.
                exportKmz(isContainAssest, isContainColumn, isContainClassify, isContainFieldClassify, showFieldName, dirName, "", "", featureType, isShare, false)
                ExportKml.dismissExportDialog()
            }
        } else {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setMessage("请登录后使用导出功能")
            builder.create().show()
            ExportKml.dismissExportDialog()
        }
    }

    override fun onDataManagerFeatureClick(guid: String) {
        // Result code 1 carries the feature guid back to MainActivity.
        setResult(DATA_MANAGER_BACK, Intent(this, MainActivity::class.java).putExtra("guid", guid))
        finish()
    }

    override fun onDataManagerFeatureContinue(guid: String, isPolyline: Boolean) {
        // Result code 2 carries no extras.
        setResult(DATA_MANAGER_CONTINUE, Intent(this, MainActivity::class.java))
        finish()
    }

    override fun importCsv(featureType: FeatureType) {
        // Mirrors importError but always shows the success toast; both end the import with
        // resetImport.
        ToastUtils.showDelayedToast(this, "导入成功", 3000)
        GlobalScope.launch(Dispatchers.Main) {
            progressDialog?.dismiss()
            refreshBindingData(featureType)
        }
        CsvImport.resetImport()
    }

    /**
     * csv导入工程
     */
    private fun importExcel(csvPath: String) {
        // The loading dialog is shown on the main thread before the file is read on IO.
        val waitDialog = CsvImport.showLoadingDialog(this, resources.getString(R.string.stand_analysis))
        waitDialog.show()
        GlobalScope.launch(Dispatchers.IO) {
            val csvInfo = CsvChangeUtils.readCsvDbFile(this@DataManagerActivity, csvPath)
            // A null result means the file could not be read; the import ends and the toast asks
            // the user to check the format or encoding.
            if (csvInfo == null) {
                CsvImport.resetImport()
                closeWaitDialog(waitDialog)
                ToastUtils.showDelayedToast(this@DataManagerActivity, "导入失败，请检查文件格式或编码是否有误", 30000)
            } else {
                // An empty file opens no mapping dialog, so nothing else ends this import
                if (csvInfo.titleList.isEmpty()) CsvImport.resetImport()
                closeWaitDialog(waitDialog)
                val titleList = csvInfo.titleList
                val analysis = csvInfo.analysis
                val tabName = csvInfo.tabName
                if (titleList.isNotEmpty()) {
                    try {
                        // The field-mapping dialog has to open on the main thread; if it throws,
                        // the import flag is cleared so a new import can start.
                        withContext(Dispatchers.Main) {
                            CsvImport.showCsvImportDialog(this@DataManagerActivity, titleList, tabName, analysis)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CsvImport.resetImport()
                    }
                }
            }
        }
    }

    override fun importXls(sheet: Sheet, csvList: ArrayList<XlsBean>) {
        if (csvList.isEmpty()) {
            return
        }
    }

    /**
     * 导入wpm任务模版
     * @param filePath 文件路径
     */
    private fun importWpm(filePath: String) {
        // prepareImport must come before startImport; the result arrives in onImportProjectSuccess
        // or onImportProjectFaliure.
        ProjectModelHelper.prepareImport(this, filePath)
        ProjectModelHelper.startImport(this)
    }

    override fun onImportProjectSuccess(dbPath: String, modelPath: String) {
        importProjectDialog?.apply {
            if (isShowing && !isDestroyed) {
                dismiss()
            }
        }
        //刷新工程
        currentProject.items.itemName.add(dbPath)
        // The path is added to itemName first because changeProject then opens it as the current
        // task.
        changeProject(dbPath)
        nameList.add(File(dbPath).name)
        adapter.notifyDataSetChanged()
        val spinner = findViewById<Spinner>(R.id.data_manager_spinner)
        spinner.setSelection(nameList.size - 1)
        // db was reopened on the imported task by changeProject, so its own record gets the worker
        // info.
        val projectInfo = db.queryProject(dbPath)
        if (projectInfo != null) {
            LoginUtil.updateWorker(this, projectInfo)
            db.saveProjectInfo(projectInfo)
        }
    }

    private fun closeWaitDialog(waitDialog: AlertDialog) {
        // Called from IO coroutines, so the dismiss goes to the main thread and is skipped once
        // the activity is destroyed.
        GlobalScope.launch(Dispatchers.Main) {
            if (waitDialog.isShowing && !isDestroyed)
                waitDialog.dismiss()
        }
    }

    /**
     * @param shpLoadShpEvent
     */
    @Subscribe(sticky = true)
    fun getShpLoadEvent(shpLoadShpEvent: LoadShpEvent) { //导入shp
        val shpPath = shpLoadShpEvent.shpPath
        // Removed before loading so a later register does not import the same file again.
        EventBus.getDefault().removeStickyEvent(shpLoadShpEvent)
        loadShp(shpPath)
    }

    @Subscribe(sticky = true)
    fun refreshBindingNameEvent(event: ColumnBindingEvent) {
        // Sticky events can arrive during register in onCreate, before db is opened.
        if (!::db.isInitialized) {
            db = DataBasesTools.openDataBase(this)
        }
        val customInfoName = event.customInfoName
        val columnIndexName = event.columnIndexName
        val selected = event.isSelected
        // Finds the folder whose customInfoName matches the event; if there is none the event is
        // ignored.
        val bean = TableAndColumnHelper.getAllDirIndexInfo(this, db)
            .firstOrNull { it.customInfoName == customInfoName } ?: return
        val type = bean.type
        // A ticked column becomes the feature display name of that folder; unticking cancels the
        // binding.
        if (selected) {
            TableAndColumnHelper.updateFeatureBindName(this, columnIndexName, customInfoName, bean.name, type)
        } else {
            TableAndColumnHelper.cancelFeatureBindName(this, bean.name, type)
        }
        refreshBindingData(type)
        // After the tab is refreshed, other subscribers are told to reload their data source.
        EventBus.getDefault().post(RefreshDataSource(1))
    }

    /**
     * load shp
     */
    private fun loadShp(path: String) {
        val v = View.inflate(this, R.layout.dialog_load_layout, null)
        val stateTv = v.findViewById<AppCompatTextView>(R.id.dialog_load_state_tv)
        val importProgress = AlertDialog.Builder(this).setView(v).create()
        importProgress.setCanceledOnTouchOutside(false)
        // Shown before the import asks for the folder name, so that dialog opens on top of it
        importProgress.show()

        // The database helper is set before the import is launched.
        ShpImporter.setDbHelper(this)
        lifecycleScope.launch {
            loadShpAction(ShpImporter, path)
        }
        // The progress dialog is dismissed on the finished state. It is never shown again after the
        // activity is destroyed.
        ShpImporter.setImportListener { state: String, finished: Boolean ->
            runOnUiThread {
                // Every state update replaces the text; an unfinished state shows the dialog again
                // if it was closed.
                stateTv.text = state
                if (finished) {
                    importProgress.dismiss()
                } else if (!importProgress.isShowing && !isDestroyed) {
                    importProgress.show()
                }
            }
        }
        // A failure is told as a message; a finished import switches to its type's tab.
        val progress = ShpImporter.callback!!
        ShpImporter.initCallback(object : ShpImporter.ImportCallback by progress {
            override fun onError(message: String) = progress.onError(message)
                .also { runOnUiThread { loadShpFailureAction(importProgress, message, this@DataManagerActivity) } }
            override fun onImportDone(type: FeatureType) = progress.onImportDone(type)
                .also { runOnUiThread { loadShpFinishedAction(type, this@DataManagerActivity) } }
        })
    }
}
