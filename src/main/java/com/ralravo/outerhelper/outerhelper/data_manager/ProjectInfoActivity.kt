/*
 * Shows one survey project's summary (name, description, worker, time and feature counts) and
 * offers export, edit and delete for it. onCreate picks the project name from the intent or the
 * current project, wires the action bar, then initData opens a DataBasesTools for that name, loads
 * the ProjectInfoBean, fills the counts, reads the login state and hands off to initView. A sticky
 * updateProjectInfo event re-runs initData after an edit. Every export path first requires
 * loginState == 0 and writes its output path into exportFilePath, which shareFile later reads.
 * Delete and edit results travel back to the caller through setResult.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.ProjectInfoBean
import com.ralravo.outerhelper.outerhelper.beans.updateProjectInfo
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.databases.ShpExporter
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.ErrorCallBackData
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.PopupMenuHelper
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.txlogger.LogEvent

import databases.DataBasesTools

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import projectUtils.ProjectModelHelper

/**
 * 项目信息详情界面
 */
class ProjectInfoActivity : BaseActivity() , ExportKml.ExportFileListener,
    ErrorCallBackData {
    //任务bean
    private var currentProjectBean: ProjectInfoBean? = null
    //当前操作的数据库
    private lateinit var db : DataBasesTools
    //任务名称
    private lateinit var projectName :String
    //导出的文件路径
    private var exportFilePath = ""
    //登录状态，0 为已登录
    private var loginState = 2
    //弹出窗口
    private var progressDialog : AlertDialog? = null

    // 关闭弹窗
    companion object {
        /**
         * The `what` code that makes the handler close progressDialog.
         */
        private const val DialogDismiss = 1
    }

    /**
     * Holds the popup currently on screen so menuPopupWindow can close it before opening another,
     * keeping at most one open.
     */
    private var popupMenu: PopupMenu? = null

    /**
     * The no-argument Handler binds to the Looper of the thread building the activity, which is
     * the main thread, so dismissing the dialog here is a UI-thread call; messages with any other
     * code are ignored.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == DialogDismiss){
                // 消失操作
                if (progressDialog != null && progressDialog?.isShowing == true) {
                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Request code for the edit screen; onActivityResult forwards every result without checking
     * it.
     */
    private val PROJECT_INFO_REQUEST = 1
    private val PROJECT_INFO_BACK = 0
    private val PROJECT_INFO_EXPORT = 1
    /**
     * The delete confirmation passes this value (2) to setResult, and the caller does the actual
     * removal.
     */
    private val PROJECT_INFO_DELETE = 2

    /**
     * Runs the KMZ export synchronously, with one flag fixed to false and two empty strings, and
     * keeps the returned path. exportKml calls it inside a Default-dispatcher coroutine, so the
     * file work runs off the main thread.
     */
    private fun exportKmz(isContainAssest:Boolean,
                                      isContainColumn:Boolean,
                                      isContainClassify:Boolean,
                                      isContainFieldClassify:Boolean,
                                      showFieldName: String,
                                      dirName: String,
                                      featureType: FeatureType,
                                      isShare: Boolean):String{
        exportFilePath = ExportKml.exportKmz(
            this,
            isContainAssest,
            isContainColumn,
            isContainClassify,
            isContainFieldClassify,
            showFieldName,
            false,
            dirName,
            "",
            "",
            featureType
        )
        // An empty returned path is the only failure signal; the progress dialog is closed on both
        // branches.
        val isExportTaskSuccess = exportFilePath.isNotEmpty()
        if (isExportTaskSuccess) {
            ExportKml.dismissProgress()
            // Sharing reads exportFilePath, which must already hold the new path, so this has to
            // follow the assignment above.
            if (isShare){
                shareFile()
            }
            ToastUtils.showDelayedToast(
                this,
                "导出任务kmz成功，文件保存在外业精灵-导出目录下",
                3000)
        } else if (!isExportTaskSuccess) {
            ExportKml.dismissProgress()
            ToastUtils.showDelayedToast(this, "导出任务kmz失败", 3000)
        }
        return exportFilePath
    }


    /**
     * Also a listener override, so ExportKml can trigger it. An empty path, meaning nothing was
     * exported yet or the last export failed, shows a toast instead of sharing.
     */
    override fun shareFile(){
        if (exportFilePath.isNotEmpty()){
            ExportKml.shareFile(this, exportFilePath)
        }else{
            ToastUtils.showDelayedToast(this,"文件无效，无法分享",2000)
        }
    }

    /**
     * Needs login. GlobalScope.launch with no dispatcher runs on Dispatchers.Default. The progress
     * dialog is closed once exportCsvAction returns, whatever its result.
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
        // loginState starts at 2 and only becomes the service's value in initData, so exports are
        // refused until a project has loaded.
        if (loginState==0) {
            GlobalScope.launch {
                exportFilePath = exportCsvAction(dirName, this@ProjectInfoActivity, featureType, isContainAssest, isContainColumn,
                    isContainClassify, isShare, followLonlat)
                ExportKml.dismissProgress()
            }
        } else {
            AlertDialog.Builder(this)
                .setMessage("请登录后使用导出功能")
                .create()
                .show()
        }
    }

    /**
     * Builds the SHP export on a background coroutine and gives the same success and failure
     * feedback as exportKmz.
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
        if (loginState==0) {
            GlobalScope.launch(Dispatchers.Default) {
                try {
                   // Any exception becomes an empty path, so a thrown error follows the failure
                   // branch below instead of ending the coroutine.
                   exportFilePath=ShpExporter.exportMulitFeatureToShpFile(this@ProjectInfoActivity,isContainAssest,
                       isContainColumn,isContainClassify,isContainFieldClassify,showFieldName,isSplit,dirName,
                       featureType,strProj,nProjType)
                } catch (e:Exception) {
                    exportFilePath=""
                }
                val isExportTaskSuccess = exportFilePath.isNotEmpty()
                if (isExportTaskSuccess) {
                    ExportKml.dismissProgress()
                    if (isShare){
                        shareFile()
                    }
                    ToastUtils.showDelayedToast(
                        this@ProjectInfoActivity,
                        "导出任务shp成功，文件保存在外业精灵-导出目录下",
                        3000)
                } else if (!isExportTaskSuccess) {
                    ExportKml.dismissProgress()
                    ToastUtils.showDelayedToast(this@ProjectInfoActivity, "导出任务shp失败", 3000)
                }

            }
        } else {
            AlertDialog.Builder(this)
                .setMessage("请登录后使用导出功能")
                .create()
                .show()
        }
    }

    /**
     * Runs exportKmz on a background coroutine and drops its return value, because exportKmz
     * already stores the path in exportFilePath.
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
    ){
        if (loginState==0) {
            GlobalScope.launch(Dispatchers.Default) {
               exportKmz(
                    isContainAssest,
                    isContainColumn,
                    isContainClassify,
                    isContainFieldClassify,
                    showFieldName,
                    dirName,
                    featureType,
                    isShare
                )
            }
        } else {
            AlertDialog.Builder(this)
                .setMessage("请登录后使用导出功能")
                .create()
                .show()
        }
    }

    override fun errorMarkerListBack(errorList: ArrayList<MarkerBean>) {
    }

    override fun errorPolygonListBack(errorList: ArrayList<PolygonBean>) {
    }

    override fun errorPolylineListBack(errorList: ArrayList<PolylineBean>) {
    }

    /**
     * 处理管理界面返回信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the edit screen's result code and data on to this activity's own caller. A later
        // setResult, for example from delete, replaces it.
        setResult(resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_info)

        // An explicit projectName extra wins; otherwise the currently loaded project's name is
        // used.
        val curProName = if (this.intent.hasExtra("projectName")) {
            this.intent?.getStringExtra("projectName")
        } else {
            DataBasesTools.loadCurrentProject().currentProject
        }
        // The `!!` throws if the extra is present but null, or if the current project name is
        // null.
        this.projectName = curProName!!


        // initActionBar runs before initData, so the buttons are wired even when initData ends in
        // the name-mismatch dialog.
        initActionBar()
        initData()

    }

    override fun onDestroy() {
        super.onDestroy()

        // The database is closed only when this project is the default collection project, matched
        // by File equality, which compares path strings.
        if (currentProjectBean != null) {
            if (File(DataBasesTools.defaultProjectPath()) == File(currentProjectBean!!.name)) {
                // 当前任务为默认采集任务
                db.closeDataBase()
            }
        }

        // Registration is made in onStart with an isRegistered check, so repeated starts never
        // register twice, and it is removed here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Because the subscription is sticky, an update posted while the edit screen covered this one
     * is still delivered when onStart registers. Removing it afterwards stops it from firing again
     * on the next registration.
     */
    @Subscribe(sticky = true)
    fun onUpdateProjectInfo(event: updateProjectInfo) {
        initData()

        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Passes the same projectName so the edit screen opens the same project; its result returns
     * through onActivityResult.
     */
    private fun gotoModification(){
        LogHelper.addLog(this,LogEvent.EditProjectInfo)
        var intent =  Intent(this, ProjectInfoEditActivity::class.java)
        intent.putExtra("projectName", projectName)
        startActivityForResult(intent, PROJECT_INFO_REQUEST)
    }

    @SuppressLint("WrongConstant")
    private fun initActionBar(){
        val actionBarView = findViewById<View>(R.id.action_bar)
        val actionTitle = actionBarView.findViewById<AppCompatTextView>(R.id.actionbar_title)
        if (actionTitle != null) {
            actionTitle.text = resources.getString(R.string.project_info)
        }

        val actionbarBack = actionBarView.findViewById<AppCompatImageButton>(R.id.actionbar_back)
        if (actionbarBack != null) {
            actionbarBack.setOnClickListener {
                onBackPressed()
            }
        }

        val actionbarDelete = actionBarView.findViewById<ImageView>(R.id.actionbar_delete)
        if (actionbarDelete != null) {
            actionbarDelete.setOnClickListener {
                // Relies on initData having loaded currentProjectBean; the `!!` throws if it is
                // still null.
                val file = File(currentProjectBean!!.name)
                val defaultProjectFile = File(DataBasesTools.defaultProjectPath())
                // The default collection project is protected; any other project needs
                // confirmation first.
                if (defaultProjectFile == file) {
                    ToastUtils.showDelayedToast(
                        this@ProjectInfoActivity,
                        "默认采集任务无法删除",
                        3000
                    )
                } else {
                    MessageDialog.create(this)
                        .setMessage("删除后不可恢复")
                        .setOkButton(
                            resources.getString(R.string.ok)
                        ) { _, _ ->
                            setResult(PROJECT_INFO_DELETE)
                            // This screen deletes nothing itself: it returns PROJECT_INFO_DELETE
                            // and closes.
                            finish()
                        }
                        .show()
                }
            }
        }

        val actionbar_stand_book = actionBarView.findViewById<ImageView>(R.id.actionbar_stand_book)
        if (actionbar_stand_book != null) {
            actionbar_stand_book.setOnClickListener {
                // Looks up the stand-book button again and uses it as the popup anchor.
                val actionBarView = findViewById<View>(R.id.action_bar)
                var actionStandBook = actionBarView.findViewById<View>(R.id.actionbar_stand_book)
                menuPopupWindow(actionStandBook)
            }
        }

    }



    /**
     * Opens a fresh DataBasesTools on every call, including reloads from the event and the rename
     * fix, and reassigns db.
     */
    private fun initData() {
        db = DataBasesTools(this, projectName)

        currentProjectBean = db.queryProject(projectName)

        if (null != currentProjectBean) {
            // Markers and polygons are counted by table name. Polylines and tracks both come from
            // getLineCount, told apart by the boolean (true for polylines, false for tracks). For
            // example, 3 markers shows as "3个".
            val marker_num = db.getFeatureCount("dir_marker_info")
            val polyline_num = db.getLineCount("", true)
            val polygon_num = db.getFeatureCount("dir_polygon_info")
            val track_num = db.getLineCount("", false)

            findViewById<TextView>(R.id.tbProjectInfoPoint).text = "${marker_num}个"
            findViewById<TextView>(R.id.tbProjectInfoLine).text = "${polyline_num}个"
            findViewById<TextView>(R.id.tbProjectInfoArea).text = "${polygon_num}个"
            findViewById<TextView>(R.id.tbProjectInfoGuiji).text = "${track_num}个"

            // Gets the login service through ARouter by path; the cast fails if that route yields
            // another type. The state refreshes on every successful load.
            val loginService =
                ARouter.getInstance().build("/login/loginservice").navigation() as LoginService
            loginState=loginService.getLoginState(this)


            initView()

        } else {
            // If no project record matches the name, offers to rename the stored record to the
            // current name.
            AlertDialog.Builder(this)
                .setTitle("注意！")
                .setMessage("检查到任务名不匹配，是否修正？\r\n当前任务名称和原始名称不同")
                .setPositiveButton("修复") { dialog, _ ->
                    GlobalScope.launch {
                        var result = false
                        // 读取列表，第一个进行修复
                        val proList = db.getProjectInfoList()
                        if (proList.isNotEmpty()) {
                            try {
                                val bean = proList[0]

                                // 修复名称
                                bean.name = projectName

                                // 保存进数据库
                                db.saveProjectInfo(bean)

                                result = true
                            } catch (_: Exception) {
                            }
                        }

                        // 切换到主线程
                        withContext(Dispatchers.Main) {
                            if (result) {
                                ExportKml.dismissProgress()
                                initData()
                            } else {
                                ToastUtils.showDelayedToast(this@ProjectInfoActivity, "任务名修复失败", 3000)
                            }
                        }
                    }
                    // The dialog closes at once, without waiting for the coroutine to finish.
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, _ ->
                    // 取消
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }

    private fun initView(){

        // Shows the file name without its extension; for example "/data/survey.db" becomes
        // "survey".
        findViewById<TextView>(R.id.tvProName).text = File(currentProjectBean!!.name).nameWithoutExtension
        // Null or empty optional fields leave the layout's default text in place.
        if (currentProjectBean!!.description != null && currentProjectBean!!.description != ""){
            findViewById<TextView>(R.id.tvProDes).text = currentProjectBean!!.description
        }
        if (currentProjectBean!!.worker != null && currentProjectBean!!.worker != ""){
            findViewById<TextView>(R.id.tvWorker).text = currentProjectBean!!.worker
        }
        if (currentProjectBean!!.time != null && currentProjectBean!!.time != ""){
            findViewById<TextView>(R.id.tvTime).text = currentProjectBean!!.time
        }
        // The coordinate system label is fixed text, not read from the project.
        findViewById<TextView>(R.id.tvCvoordinate).text = "WGS84坐标系"
        findViewById<FloatingActionButton>(R.id.fbModification).setOnClickListener{v->
            gotoModification()
        }

    }

    private fun menuPopupWindow(view: View) {
        if (popupMenu != null) {
            popupMenu?.dismiss()
            popupMenu = null
        }

        // The activity is passed as both the first and second argument when building the menu.
        popupMenu = PopupMenuHelper.showMenu(this, this, view, R.menu.project_info_menu)

        popupMenu!!.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.project_export -> {
                    popupMenu!!.dismiss()
                    if (loginState==0) {
                        LogHelper.addLog(this, LogEvent.ExportProject)
                        // Checks export limits for markers with a count of 1, then passes both
                        // limit flags to the export dialog. The activity goes in as the listener
                        // whose exportKml, exportCsv and exportShp overrides above handle the
                        // user's choice.
                        ExportKml.checkExportLimit(this,this,"",FeatureType.Marker, 1) { isFeauteLimit, isFileSizeLimit ->
                            ExportKml.showExportDialog(this, this, true, "", FeatureType.Marker, isFeauteLimit, isFileSizeLimit)
                        }
                    } else {
                        AlertDialog.Builder(this)
                            .setMessage("请登录后使用导出功能")
                            .create()
                            .show()
                    }
                    true
                }

                R.id.project_export_model -> {

                    popupMenu!!.dismiss()

                    if (loginState==0) {
                        // 添加日志
                        LogHelper.addLog(this, LogEvent.ExportMould)

                        // 创建弹窗
                        val view = View.inflate(this, R.layout.dialog_export_model, null)

                        val dialog = AlertDialog.Builder(this)
                            .setView(view)
                            .create()

                        val window = dialog.window
                        // A transparent window background lets the inflated layout's own
                        // background show; window is non-null once the dialog is created.
                        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


                        view.findViewById<TextView>(R.id.tvOK).setOnClickListener { v->
                            val isModelDirStyle: Boolean = view.findViewById<AppCompatCheckBox>(R.id.project_model_dirstyle).isChecked
                            var isCustomShareStyle: Boolean = view.findViewById<AppCompatCheckBox>(R.id.project_model_custom).isChecked
                            var isShare: Boolean = view.findViewById<AppCompatCheckBox>(R.id.project_model_share).isChecked
                            // The model export runs synchronously on the main thread, using the
                            // dialog's checkboxes and the open db; the returned path is shared
                            // only if the share box is ticked.
                            val strPath = ProjectModelHelper.exportModel(this, projectName, isModelDirStyle, isCustomShareStyle, true, db)
                            //关闭弹窗
                            dialog.dismiss()

                            if (isShare) {
                                ExportKml.shareFile(this, strPath)
                            }


                        }

                        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { v->
                            dialog.dismiss()
                        }


                        dialog.show()
                    } else {
                        AlertDialog.Builder(this)
                            .setMessage("请登录后使用导出功能")
                            .create()
                            .show()
                    }
                    true
                }

                // Same path as the floating edit button.
                R.id.project_modification -> {
                    popupMenu!!.dismiss()
                    gotoModification()
                    true
                }
                else -> {}
            }
            // Every menu click counts as handled, including unknown item ids.
            true
        }
    }

}
