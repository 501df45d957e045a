/*
 * Shows marker folders and their markers as an expandable list: each group is a folder read from
 * the database, and its children are the first page of that folder's markers. getDataSource fills
 * the parallel lists parentList and childList, which share one index per folder, and
 * buildMapListView gives both to ManagerExpandAdapter, which reports group and child taps back
 * through OnItemActionListener. Popup menus drive edit, remove, export, rename, visibility, clear
 * and folder delete; visibility changes are written to the database and posted on EventBus. Folder
 * clear and delete run in a background job and report start, progress and end through
 * FeatureDeleteCallback, which this fragment answers with a progress dialog. Edit results and a
 * sticky import event cause a full reload.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.ManagerExpandAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandChild
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandParent
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.beans.factorFly
import com.ralravo.outerhelper.outerhelper.beans.updateImportCsv
import com.ralravo.outerhelper.outerhelper.beans.visMarKerFeature
import com.ralravo.outerhelper.outerhelper.data_manager.DataManagerActivity
import com.ralravo.outerhelper.outerhelper.databases.DbDirHelper
import com.ralravo.outerhelper.outerhelper.databases.DirFileHelper
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.DataManagerChildClickCallBack
import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.PopupMenuHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.system.SystemUtil
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.txlogger.LogEvent

import databases.DataBasesTools

import java.io.File
import java.util.ArrayList
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MarkerManagerFragment : Fragment(), ManagerExpandAdapter.OnItemActionListener, FeatureDeleteCallback {
    /**
     * Assigned in buildMapListView; adapter.refreshGroup takes it to redraw a single folder.
     */
    internal lateinit var sourceListView: ExpandableListView
    private lateinit var thisView: View
    internal lateinit var adapter: ManagerExpandAdapter
    /**
     * The host activity, cast in onAttach; a host that does not implement the interface fails
     * there with ClassCastException.
     */
    private lateinit var dataManagerChildClick: DataManagerChildClickCallBack
    /**
     * Opened on each getDataSource call and closed in onDetach, where the close waits if deleteJob
     * is still running.
     */
    private lateinit var db: DataBasesTools
    /**
     * Set to true in onActivityResult; getDataSource is the only reader shown, and it sets it back
     * to false.
     */
    private var edit_save: Boolean = false
    /**
     * Created by onStart for a folder clear or delete and released by onFinish or onFailure.
     */
    private var deleteDialog: AlertDialog? = null
    private var deleteDialogView: View? = null
    /**
     * Holds the latest clear or delete job so that onDetach can wait for it before closing db.
     */
    private var deleteJob: Job? = null
    /**
     * Both menu builders dismiss this first, so only one popup is open at a time.
     */
    private var popupMenu: PopupMenu? = null
    /**
     * Kept in a field because the export limit callback runs later and reads the marker's
     * parentDir from it.
     */
    private var exportMarkerBean: MarkerBean? = null

    companion object {
        /**
         * Result code from the marker editor; compared with resultCode only.
         */
        private const val MARKER_EDIT_CANCEL = 0
        /**
         * Request codes are compared with requestCode and result codes with resultCode, so
         * MARKER_EDIT_REQUEST and MARKER_EDIT_SAVE can both be 1 without clashing.
         */
        private const val MARKER_EDIT_REQUEST = 1
        private const val MARKER_DIR_EDIT_REQUEST = 2
        private const val MARKER_EDIT_SAVE = 1
    }

    /**
     * Refilled on the IO thread by clearFeature and deleteParentDir; its items are cast to
     * MarkerBean there.
     */
    internal var featureList = ArrayList<FeatureBean>()
    /**
     * Stays 2 until buildMapListView reads the state from the login service.
     */
    private var loginState = 2

    /**
     * One entry per folder, in the order of the database index rows; index i here and index i in
     * childList always describe the same folder.
     */
    internal val parentList: MutableList<ManagerExpandParent> = mutableListOf()
    private val childList: MutableList<MutableList<ManagerExpandChild>> = mutableListOf()
    /**
     * Every MarkerBean loaded by getDataSource, across all folders.
     */
    private val markerList = mutableListOf<MarkerBean>()
    /**
     * Set by the visibility handlers when database rows change; refreshAll redraws this group.
     */
    private var currentParentPosition = 0
    /**
     * Builds the child popup for info, remove and export. Each action looks the marker up again by
     * guid so that it works on the stored row rather than the list item.
     */
    private fun childMenuPopupWindow(view: View, parentPosition: Int, childPosition: Int) {
        popupMenu?.dismiss()
        popupMenu = null
        popupMenu = PopupMenuHelper.showMenu(requireActivity(), requireContext(), view, R.menu.local_source_menu)
        popupMenu!!.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.local_source_info -> {
                    LogHelper.addLog(requireContext(), LogEvent.MarkerChildAttrs)
                    val guid = childList[parentPosition][childPosition].guid
                    // An empty folder name together with a guid selects the single marker; the
                    // local list hides the field of the same name.
                    val markerList = db.queryMarker("", guid, FeatureType.Marker, false)
                    if (markerList.size > 0) {
                        // Opened by class name; its result comes back to onActivityResult under
                        // MARKER_EDIT_REQUEST.
                        val intent = Intent().setClassName(requireContext(), "com.ralravo.outerhelper.outerhelper.data_manager.MarkerEditActivity")
                        val bundle = Bundle()
                        bundle.putString("lonlat", markerList[0].lonlat)
                        bundle.putString("guid", guid)
                        bundle.putString("altitude", markerList[0].altitude)
                        intent.putExtra("markInfo", bundle)
                        startActivityForResult(intent, MARKER_EDIT_REQUEST)
                    }
                }
                R.id.local_source_remove -> {
                    val dialog: AlertDialog = AlertDialog.Builder(requireContext())
                        .setTitle(
                            requireContext().resources
                                .getString(R.string.attention)
                        )
                        .setMessage(
                            requireContext().resources.getString(
                                R.string.feature_remove_recheck
                            )
                        )
                        .setPositiveButton(
                            R.string.ok
                        ) { dialog12: DialogInterface, _: Int ->
                            LogHelper.addLog(requireContext(), LogEvent.MarkerChildDelete)
                            // The guid is read before removal, because removing the item shifts
                            // the positions that follow.
                            val childGuid = childList[parentPosition][childPosition].guid
                            val currentChildMutableList = childList[parentPosition]
                            // The list and the folder count change first so that the UI updates at
                            // once; the database rows go after.
                            currentChildMutableList.remove(childList[parentPosition][childPosition])
                            parentList[parentPosition].setChildSize(currentChildMutableList.size)
                            adapter.refreshGroup(sourceListView, parentPosition)
                            // RecyclerHelper.discard is called while the marker row and its
                            // feature record still exist in the database.
                            RecyclerHelper.discard(
                                requireContext(),
                                childGuid,
                                null,
                                FeatureType.Marker
                            )
                            db.deleteMarker(childGuid)
                            db.deleteFeatureRecord(childGuid, FeatureType.Marker)
                            // Other subscribers learn of the removed marker from this event; the
                            // fragment itself does nothing more on the map.
                            EventBus.getDefault().post(deleteManager(childGuid, FeatureType.Marker, null))
                            dialog12.dismiss()
                        }
                        .setNegativeButton(
                            R.string.cancel
                        ) { dialog1: DialogInterface, _: Int ->
                            dialog1.dismiss()
                        }
                        .create()
                    dialog.show()
                }
                R.id.local_source_export -> {
                    val childExportBean =
                        db.queryMarker("", childList[parentPosition][childPosition].guid, FeatureType.Marker, false)
                    if (childExportBean.size > 0) {
                        exportMarkerBean = childExportBean[0]
                        if (exportMarkerBean != null) {
                            // The export target is passed through static fields of DataBasesTools,
                            // with singleExport set so the export handles this one marker.
                            DataBasesTools.exportGuid = exportMarkerBean!!.guid
                            DataBasesTools.exportName = exportMarkerBean!!.name
                            DataBasesTools.singleExport = true
                            // The callback gets two limit flags, and both go unchanged into the
                            // export dialog.
                            ExportKml.checkExportLimit(requireContext(), requireActivity(), "", FeatureType.Marker, 3) {
                                    isFeauteLimit: Boolean, isFileSizeLimit: Boolean ->
                                ExportKml.showExportDialog(
                                    requireActivity(),
                                    requireActivity() as ExportKml.ExportFileListener,
                                    true,
                                    File(exportMarkerBean!!.parentDir).nameWithoutExtension,
                                    FeatureType.Marker,
                                    isFeauteLimit,
                                    isFileSizeLimit
                                )
                            }
                        }
                    }
                }
            }
            // Returning true marks every menu click as handled.
            true
        }
    }

    /**
     * Returns the icon path for a folder. When the stored icon file exists it is used. Otherwise
     * the file name is tried under the icon directory, and the default icon is used last. Example:
     * the stored "/old/pin.png" is missing, the icon directory is "/icons" and the icon map has
     * "/icons/pin.png", so "/icons/pin.png" is returned. Any exception, including a null icon map
     * at the !!, gives the default icon.
     */
    private fun getDirImagePath(currentDirName: String): String {
        try {
            val markerDirInfoBeanList = db.queryDirInfoByType(FeatureType.Marker)
            var currentDirInfo: DirInfoBean? = null
            // The loop does not break, so when several rows match, the last one wins.
            for (markerDir in markerDirInfoBeanList) {
                if (markerDir.parentDir == currentDirName) {
                    currentDirInfo = markerDir
                }
            }
            // The default bean is built only in memory and is never saved here.
            if (currentDirInfo == null) {
                currentDirInfo = DirInfoBean(
                    currentDirName,
                    "",
                    currentDirName,
                    true,
                    FeatureType.Marker,
                    DataBasesTools.getDefaultIconPath(),
                    DataBasesTools.getDefaultTextSize(),
                    "",
                    "",
                    "",
                    "",
                    1,
                    "",
                    false
                )
            }
            return if (File(currentDirInfo.iconPath).exists()) {
                currentDirInfo.iconPath
            } else {
                if (DataBasesTools.getIconMap()!!.containsKey(DataBasesTools.getIconDirPath() + "/" + File(currentDirInfo.iconPath).name)) {
                    DataBasesTools.getIconDirPath() + "/" + File(currentDirInfo.iconPath).name
                } else {
                    DataBasesTools.getDefaultIconPath()
                }
            }
        } catch (e: Exception) {
            return DataBasesTools.getDefaultIconPath()
        }
    }
    /**
     * The menu layout depends on the folder's current visibility, so the visibility item offers
     * the opposite state.
     */
    private fun parentMenuPopupWindow(view: View, groupPosition: Int) {
        popupMenu?.dismiss()
        popupMenu = null
        if (parentList[groupPosition].isVisible) {
            popupMenu = PopupMenuHelper.showMenu(requireActivity(), requireContext(), view, R.menu.parent_dir_menu_visible)
        } else {
            popupMenu = PopupMenuHelper.showMenu(requireActivity(), requireContext(), view, R.menu.parent_dir_menu_invisible)
        }
        popupMenu!!.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.parent_clear_feature -> {
                    val dialog = MessageDialog.create(requireActivity())
                        .setMessage(
                            resources.getString(
                                R.string.feature_clear_attention
                            )
                        )
                        .setOkButton(resources.getString(R.string.ok)) { dialog, _ ->
                            LogHelper.addLog(requireContext(), LogEvent.MarkerParentDelete)
                            // The fragment passes itself as the callback, so its progress dialog
                            // follows the clear.
                            clearFeature(groupPosition, this)
                            dialog.dismiss()
                        }.setCancelButton(resources.getString(R.string.cancel)) { dialog, _ ->
                            dialog.dismiss(); }
                    dialog.setTitleText("清空要素")
                    dialog.show()
                }
                R.id.parent_dir_remove -> {
                    val dialog = MessageDialog.create(requireActivity())
                        .setMessage(
                            resources.getString(
                                R.string.dir_delete_attention
                            )
                        )
                        .setOkButton(resources.getString(R.string.ok)) { _, _ ->
                            LogHelper.addLog(requireContext(), LogEvent.MarkerParentDelete)
                            deleteParentDir(groupPosition, this)
                        }
                        .setCancelButton(resources.getString(R.string.cancel)) { dialog, _ ->
                            dialog.dismiss(); }
                    dialog.setTitleText("删除文件夹")
                    dialog.show()
                }
                R.id.parent_dir_rename -> {
                    LogHelper.addLog(requireContext(), LogEvent.MarkerParentRename)
                    renameDialog(parentList[groupPosition].title, groupPosition)
                }
                // 导出当前文件夹
                R.id.parent_dir_export -> {
                    LogHelper.addLog(requireContext(), LogEvent.MarkerParentExport)
                    // The export is chosen by folder title; the limit check counts the features of
                    // this folder.
                    val exportDirName = parentList[groupPosition].title
                    ExportKml.checkExportLimit(requireContext(), requireActivity(), exportDirName, FeatureType.Marker) { isFeauteLimit: Boolean, isFileSizeLimit: Boolean ->
                        ExportKml.showExportDialog(requireActivity(), requireActivity() as ExportKml.ExportFileListener, true, exportDirName, FeatureType.Marker, isFeauteLimit, isFileSizeLimit)
                    }
                }
                // Does the same as tapping the group icon: it toggles the whole folder.
                R.id.parent_dir_visible -> {
                    onGroupImageClick(groupPosition)
                }
                R.id.parent_dir_info -> {
                    LogHelper.addLog(requireContext(), LogEvent.MarkerParentSetting)
                    val dirName = parentList[groupPosition].title
                    val dirInfoBean = db.queryDirInfoByNameType(dirName, FeatureType.Marker)
                    if (dirInfoBean.isNotEmpty()) {
                        // 判断是否启用了远程锁功能
                        if (SystemUtil.getAppMetaDataBoolean(requireActivity(), "isLockDirEdit", false)) {
                            // 当前文件夹是否被锁定
                            if (dirInfoBean[0].isLock) {
                                Toast.makeText(requireContext(), "当前文件夹结构已被云端锁定，无法编辑", Toast.LENGTH_SHORT).show()
                            } else {
                                val intent =
                                    Intent().setClassName(requireContext(), "com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity")
                                val bundle = Bundle()
                                bundle.putString("dirName", dirName)
                                bundle.putSerializable("dirInfoBean", dirInfoBean[0])
                                bundle.putSerializable("type", FeatureType.Marker)
                                intent.putExtra("dirInfo", bundle)
                                startActivityForResult(intent, MARKER_DIR_EDIT_REQUEST)
                            }
                        } else {
                            val intent =
                                Intent().setClassName(requireContext(), "com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity")
                            val bundle = Bundle()
                            bundle.putString("dirName", dirName)
                            bundle.putSerializable("dirInfoBean", dirInfoBean[0])
                            bundle.putSerializable("type", FeatureType.Marker)
                            intent.putExtra("dirInfo", bundle)
                            startActivityForResult(intent, MARKER_DIR_EDIT_REQUEST)
                        }
                    }else{
                        // Without a settings row, a default one is saved first, and that same bean
                        // instance is sent to the editor.
                        val dirInfo =  DirInfoBean(
                            dirName,
                            "",
                            dirName,
                            true,
                            FeatureType.Marker,
                            DataBasesTools.getDefaultIconPath(),
                            DataBasesTools.getDefaultTextSize(),
                            "",
                            "",
                            "",
                            "",
                            1,
                            "",
                            false
                        )
                        // 如果当前没有文件夹的详细配置文件，则新建一个默认符号
                        db.saveDirInfo(dirInfo)
                        val intent2 =
                            Intent().setClassName(requireContext(), "com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity")
                        val bundle2 = Bundle()
                        bundle2.putString("dirName", dirName)
                        bundle2.putSerializable("dirInfoBean", dirInfo)
                        bundle2.putSerializable("type", FeatureType.Marker)
                        intent2.putExtra("dirInfo", bundle2)
                        startActivityForResult(intent2, MARKER_DIR_EDIT_REQUEST)
                    }
                }
            }
            true
        }
    }

    /**
     * Renames a folder both in the database and in the list. Input is limited to one line of at
     * most 15 characters.
     */
    private fun renameDialog(oldName: String, groupPosition: Int) {
        val singleInputDialog = SingleInputDialog.create(requireContext())
        // 文件名回显
        singleInputDialog.editText.setText(parentList[groupPosition].title)
        // 单行输入
        singleInputDialog.editText.setSingleLine(true)
        singleInputDialog.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
        // 确定
        val okStr = "确定"
        singleInputDialog.setOkButton(
            okStr
        ) { dialog2: DialogInterface?, which: Int ->
            // 这里相同的文件名会重名检测
            val inFileName = singleInputDialog.editText.text.toString()
            // 文件名不为空时才可以继续
            if (inFileName.isNotEmpty()) {
                // Names are compared with every settings row of marker type; rows of other feature
                // types may share the name.
                val repeatNameList = db.queryAllDirInfo()
                var isRepeat: DirInfoBean? = null
                for (name in repeatNameList) {
                    if (name.name == inFileName && name.type == FeatureType.Marker) {
                        isRepeat = name
                        break
                    }
                }
                // Special characters and emoji are rejected before anything is written.
                if (TextInputFilters.containsSpecialChar(inFileName.toCharArray()) || TextInputFilters.containsEmoji(inFileName.toCharArray())) {
                    Toast.makeText(context, "不支持特殊字符和第三方表情", Toast.LENGTH_LONG).show()
                    return@setOkButton
                }
                // The run block executes only when no duplicate was found: it renames in the
                // database, updates the title and returns. Otherwise the duplicate toast below is
                // shown.
                isRepeat ?: run {
                    db.renameParentDir(inFileName, oldName, FeatureType.Marker)
                    parentList[groupPosition].title = inFileName
                    adapter.refreshGroup(sourceListView, groupPosition)
                    return@setOkButton
                }
                Toast.makeText(context, "已存在同名文件夹", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(context, "文件夹名不能为空", Toast.LENGTH_LONG).show()
            }
        }
        singleInputDialog.show()
    }

    /**
     * Flies to a marker only when lonlat holds a comma: "116.3,39.9" splits into 2 parts and
     * flies, while "" splits into 1 part and shows a toast. The activity is told the guid,
     * factorFly is posted, and then the host activity is finished.
     */
    private fun sendInfoToFly(groupPosition: Int, childPosition: Int) {
        LogHelper.addLog(requireContext(), LogEvent.MarkerChildClick)
        val lonlat = childList[groupPosition][childPosition].lonlat
        val guid = childList[groupPosition][childPosition].guid
        if (lonlat.split(",").size > 1) {
            dataManagerChildClick.onDataManagerFeatureClick(guid)
            EventBus.getDefault().post(factorFly(guid))
            activity?.finish()
        } else {
            ToastUtils.showDelayedToast(requireActivity(), "获取要素属性失败，无法飞行", 2000)
        }
    }

    /**
     * 要素可见状态切换
     */
    private fun updateFeature(
        isVis: Boolean,
        markerBean: MarkerBean?,
        markerList: ArrayList<MarkerBean>?
    ) {
        // Exactly one of markerBean and markerList must be non-null. With both null or both set,
        // nothing is posted.
        if (markerBean != null && markerList == null) {
            LogHelper.addLog(requireContext(), LogEvent.MarkerChildVisible)
            EventBus.getDefault().post(visMarKerFeature(isVis, markerBean))
        } else if (markerBean == null && markerList != null) {
            LogHelper.addLog(requireContext(), LogEvent.MarkerParentVisible)
            EventBus.getDefault().post(visMarKerFeature(isVis, null, markerList))
        }
    }

    /**
     * Inflates the layout, binds the adapter to the shared lists, and wires child taps, the
     * new-folder button and the export button. parentList and childList must already be filled,
     * since the adapter keeps these list references.
     */
    private fun buildMapListView(): View {
        thisView = View.inflate(context, R.layout.fragment_manager_marker, null)
        sourceListView = thisView.findViewById(R.id.manager_marker_listview)
        adapter =
            ManagerExpandAdapter(
                FeatureType.Marker,
                parentList,
                childList,
                context,
                R.layout.item_expandlist_parent,
                R.layout.item_manager_children
            )
        adapter.setActionListener(this)
        sourceListView.setAdapter(adapter)
        // Hidden markers cannot be flown to. Returning false leaves the default handling of the
        // click to the list.
        sourceListView.setOnChildClickListener { parnet: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long ->
            if (childList[groupPosition][childPosition].isVisible) {
                sendInfoToFly(groupPosition, childPosition)
            }
            false
        }
        // The ARouter path resolves to a LoginService, and the fragment stores its login state.
        loginState = (ARouter.getInstance().build("/login/loginservice")
            .navigation() as LoginService).getLoginState(requireActivity())
        thisView.findViewById<TextView>(R.id.manager_marker_actionbutton)
            .setOnClickListener {
                // Runs the same steps as newParentDir.
                DbDirHelper.createNewParentDir(requireContext(), db, FeatureType.Marker, object : DbDirHelper.CreateNewDirListener {
                    override fun createSuccess(newName: String) {
                        // The folder guid is "W_" plus the 32 hex digits of a random UUID without
                        // hyphens; its index name is that guid plus "_index".
                        val dirGuid = "W_" + UUID.randomUUID().toString().replace("-", "")
                        val currentDirIndexBean = DirIndexBean(
                            newName, "存放未分类数据", FeatureType.Marker, dirGuid, dirGuid + "_" + "index"
                        )
                        db.saveDirIndex(currentDirIndexBean)
                        val dirInfoBean = DirInfoBean(
                            newName,
                            "",
                            newName,
                            true,
                            FeatureType.Marker,
                            DataBasesTools.getDefaultIconPath(),
                            DataBasesTools.getDefaultTextSize(),
                            "",
                            "",
                            "",
                            "",
                            1,
                            "",
                            false
                        )
                        db.saveDirInfo(dirInfoBean)
                        val cnt = db.queryDirFeatureCount(newName)
                        parentList.add(ManagerExpandParent(currentDirIndexBean, newName, getDirImagePath(newName), false, cnt))
                        // Inserting at parentList.size - 1 puts the empty child list at the end,
                        // so it lines up with the folder just added.
                        childList.add(parentList.size - 1, mutableListOf())
                        adapter.refreshGroup(sourceListView, parentList.size - 1)
                    }
                })
            }
        thisView.findViewById<TextView>(R.id.manager_marker_export)
            .setOnClickListener {
                (activity as DataManagerActivity).exportPro()
            }
        return thisView
    }

    /**
     * Clears all markers of one folder on a GlobalScope IO job. It loads the markers, reports the
     * count, removes each one from the lists, the recycler and its attachments, reports progress,
     * and finally deletes the rows in one call. List and callback work switches to Main.
     */
    fun clearFeature(parentPosition: Int, callback: FeatureDeleteCallback) {
        val context = requireContext()
        deleteJob = GlobalScope.launch(Dispatchers.IO) {
            featureList.clear()
            val dirName = parentList[parentPosition].title
            val featureBeanList = db.queryMarker(dirName, "", FeatureType.Marker, false)
            featureList.addAll(featureBeanList)
            // An empty folder only shows a toast; no callback runs, so no progress dialog appears.
            if (featureList.size <= 0) {
                ToastUtils.showDelayedToast(context, "删除失败，当前文件夹内没有相关要素", 3 * 1000L)
            } else {
                // Recycler handling is skipped for more than 50 features: 51 features send none to
                // RecyclerHelper, and 50 send each one.
                val isIgnoreRecycler = featureList.size > 50
                withContext(Dispatchers.Main) {
                    ClearFeatureCountTask(callback, this@MarkerManagerFragment)()
                }
                for (index in 0 until featureList.size) {
                    val markerBean = featureList[index] as MarkerBean
                    withContext(Dispatchers.Main) {
                        // Every group is searched, not only parentPosition, and a match is removed
                        // wherever it is found.
                        childList.forEach {
                            val selectedList = it.find { item ->
                                item.guid == markerBean.guid
                            }
                            selectedList?.let { item ->
                                it.remove(item)
                            }
                        }
                    }
                    if (!isIgnoreRecycler) {
                        RecyclerHelper.discard(
                            context,
                            markerBean.guid,
                            null,
                            FeatureType.Marker
                        )
                    }
                    // 删除要素附件
                    try {
                        // assest_path is a semicolon-separated list, and blank pieces are dropped:
                        // "a.jpg;;b.mp4;" gives ["a.jpg", "b.mp4"].
                        val pointBeanAttas = markerBean.assest_path.split(";").filter { !it.isBlank() }
                        pointBeanAttas.forEach {
                            "当前清空点要素附件的结果是：" + FileUtil2.delete(it.toString())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        "当前清空点要素附件的结果是：$e"
                    }
                    // 进度改变
                    withContext(Dispatchers.Main) {
                        // The 0-based index is reported, so 3 features give the progress values 0,
                        // 1 and 2.
                        ClearFeatureProgressTask(callback, index)()
                    }
                }
                // The rows are deleted only after the loop, in one call for the whole folder.
                db.clearDirMarkers(dirName)

                withContext(Dispatchers.Main) {
                    // The map drops the cleared features through the deleteManager event it posts.
                    ClearFeatureItemTask(callback, this@MarkerManagerFragment, parentPosition)()
                }
            }
        }
    }

    /**
     * Deletes a folder on a GlobalScope IO job. With an index row it drops the folder table, the
     * index row, the marker attachments and the folder files, then removes the group from both
     * lists on Main. Without one, only the files are deleted and the callback finishes.
     */
    fun deleteParentDir(parentPosition: Int, callback: FeatureDeleteCallback) {
        val context = requireContext()
        deleteJob = GlobalScope.launch(Dispatchers.IO) {
            featureList.clear()
            val dirName = parentList[parentPosition].title
            // The index row supplies the custom column settings that deleteDirTable needs to drop
            // the folder's table.
            val dirInfoList = db.queryDirIndex(FeatureType.Marker, dirName)
            // Markers are read before the table is dropped, because their attachment paths are
            // needed afterwards.
            val featureBeanList = db.queryMarker(dirName, "", FeatureType.Marker, false)
            featureList.addAll(featureBeanList)
            if (dirInfoList.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    DeleteParentDirCountTask(callback)()
                }
                // Only the first index row with this name is used.
                val customColumn = dirInfoList[0].customColumn
                val customInfoName = dirInfoList[0].customInfoName
                db.deleteDirTable(
                    context,
                    dirName,
                    customInfoName,
                    customColumn,
                    FeatureType.Marker,
                    false
                )
                db.deleteDirIndex(FeatureType.Marker, dirName)

                // 删除要素附件
                try {
                    for (feature in featureList) {
                        val pointBeanAttas =
                            (feature as MarkerBean).assest_path.split(";").filter { !it.isBlank() }
                        pointBeanAttas.forEach {
                            FileUtil2.delete(it.toString())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                DirFileHelper.deleteDirFiles(context, dirName, FeatureType.Marker)
                withContext(Dispatchers.Main) {
                    // Both lists drop the same index, which keeps them aligned before the refresh
                    // task runs.
                    parentList.removeAt(parentPosition)
                    childList.removeAt(parentPosition)
                    // Refreshes the list and tells the map which features went with the folder.
                    DeleteParentDirTask(parentPosition, this@MarkerManagerFragment, callback)()
                }
            } else {
                // No start callback ran on this path, so onFinish only finds a null dialog.
                DirFileHelper.deleteDirFiles(context, dirName, FeatureType.Marker)
                withContext(Dispatchers.Main) { callback.onFinish() }
            }
        }
    }

    /**
     * Rebuilds parentList, childList and markerList from scratch and opens db again. Each folder
     * loads one page of markers ordered by rowid (arguments 0 and 500), while the shown count
     * comes from queryDirFeatureCount and can be larger than the number of loaded children.
     */
    fun getDataSource() {
        parentList.clear()
        childList.clear()
        markerList.clear()
        db = DataBasesTools.getDataBase(requireContext())
        val markerDirIndexBeanList = db.queryDirIndexByType(FeatureType.Marker)
        for (markerDirIndex in markerDirIndexBeanList) {
            val showIconPath = getDirImagePath(markerDirIndex.name)
            val cnt = db.queryDirFeatureCount(markerDirIndex.name)
            val dirParentBean =
                ManagerExpandParent(markerDirIndex, markerDirIndex.name, showIconPath, false, cnt)
            val currentChilds = db.queryMarkersByPage(markerDirIndex.name, true, "rowid", 0, 500)
            val currentChildSource: ArrayList<ManagerExpandChild> = ArrayList()
            // A folder is visible when any loaded marker is visible; two hidden markers and one
            // visible marker make it visible.
            var haveVis = false
            if (currentChilds.isNotEmpty()) {
                for (currentChild in currentChilds) {
                    currentChildSource.add(
                        ManagerExpandChild(
                            currentChild.name,
                            currentChild.iconPath,
                            currentChild.visible,
                            currentChild.guid,
                            FeatureType.Marker,
                            currentChild.lonlat,
                            currentChild.bindName
                        )
                    )
                    markerList.add(currentChild)
                    if (currentChild.visible) {
                        haveVis = true
                    }
                }
            }
            // An empty directory shows as visible.
            if (currentChilds.isEmpty()) {
                haveVis = true
            }
            childList.add(currentChildSource)
            dirParentBean.setVisible(haveVis)
            parentList.add(dirParentBean)
        }
        // Clears the flag that onActivityResult set before it asked for this reload.
        if (edit_save) {
            edit_save = false
        }
    }

    /**
     * Creates a folder through the name dialog, saves its index and default settings, and appends
     * an empty group at the end of both lists.
     */
    fun newParentDir() {
        DbDirHelper.createNewParentDir(requireContext(), db, FeatureType.Marker, object : DbDirHelper.CreateNewDirListener {
            override fun createSuccess(newName: String) {
                val dirGuid = "W_" + UUID.randomUUID().toString().replace("-", "")
                val currentDirIndexBean = DirIndexBean(
                    newName, "存放未分类数据", FeatureType.Marker, dirGuid, dirGuid + "_" + "index"
                )
                db.saveDirIndex(currentDirIndexBean)
                val dirInfoBean = DirInfoBean(
                    newName,
                    "",
                    newName,
                    true,
                    FeatureType.Marker,
                    DataBasesTools.getDefaultIconPath(),
                    DataBasesTools.getDefaultTextSize(),
                    "",
                    "",
                    "",
                    "",
                    1,
                    "",
                    false
                )
                db.saveDirInfo(dirInfoBean)
                val cnt = db.queryDirFeatureCount(newName)
                parentList.add(ManagerExpandParent(currentDirIndexBean, newName, getDirImagePath(newName), false, cnt))
                childList.add(parentList.size - 1, mutableListOf())
                adapter.refreshGroup(sourceListView, parentList.size - 1)
            }
        })
    }

    /**
     * onFinish and onFailure both close and forget the dialog; the safe calls make them do nothing
     * when no dialog exists.
     */
    override fun onFinish() {
        deleteDialog?.dismiss()
        deleteDialog?.cancel()
        deleteDialog = null
    }

    /**
     * Each start inflates a new dialog. The bar's maximum is set only when total is above 0, so a
     * total of 0 keeps the ProgressBar default.
     */
    override fun onStart(total: Int) {
        deleteDialogView = View.inflate(activity, R.layout.dialog_load_layout, null)
        deleteDialog = AlertDialog.Builder(requireActivity())
            .setView(deleteDialogView)
            .create()
        if (total > 0) {
            deleteDialogView!!.findViewById<ProgressBar>(R.id.dialog_load_state_pb).max = total
        }
        deleteDialog?.setCanceledOnTouchOutside(false)
        deleteDialog?.show()
    }

    override fun onFailure() {
        deleteDialog?.dismiss()
        deleteDialog?.cancel()
        deleteDialog = null
    }

    /**
     * Reloads all data and redraws the last group whose visibility changed; if that redraw throws,
     * for example because the position no longer exists after a delete, the whole adapter is
     * refreshed.
     */
    fun refreshAll() {
        getDataSource()
        try {
            adapter.refreshGroup(sourceListView, currentParentPosition)
        } catch (e: Exception) {
            adapter.refresh()
        }
    }

    override fun onGroupMenuClick(view: View, parentPosition: Int) {
        parentMenuPopupWindow(view, parentPosition)
    }

    /**
     * Toggles a whole folder: the group, each loaded child and each stored marker get the new
     * state, and the stored rows are updated one by one. A folder with no loaded children is then
     * forced invisible, so tapping an empty folder never shows it visible, even though
     * getDataSource shows empty folders as visible.
     */
    override fun onGroupImageClick(parentPostion: Int) {
        val showMarkers = ArrayList<MarkerBean>()
        val currentParent = parentList[parentPostion]
        currentParent.setVisible(!currentParent.isVisible)
        childList[parentPostion].forEach {
            it.setVisible(currentParent.isVisible)
        }
        val featureBeans = db.queryMarker(currentParent.title, "", FeatureType.Marker, false)
        if (featureBeans.size > 0) {
            currentParentPosition = parentPostion
            featureBeans.forEach {
                it.visible = currentParent.isVisible
                showMarkers.add(it)
                db.updateMarker(it)
            }
        }
        if (childList[parentPostion].size == 0) {
            currentParent.setVisible(false)
        }
        // The event is posted only when database rows changed, and it carries every marker of the
        // folder.
        if (showMarkers.size > 0) {
            updateFeature(currentParent.isVisible, null, showMarkers)
        }
        adapter.refreshGroup(sourceListView, parentPostion)
    }

    override fun onChildEditClick(view: View, parentPosition: Int, childPosition: Int) {
        childMenuPopupWindow(view, parentPosition, childPosition)
    }

    /**
     * Flips one marker, stores it, posts it, and then sets the folder to visible when any of its
     * loaded children is visible.
     */
    override fun onChildVisibleClick(parentPostion: Int, childPostion: Int) { // 先改源数据
        val childDataSource = childList[parentPostion][childPostion]
        // 现在的可见就是要改的可见
        val isVis = childDataSource.isVisible
        childDataSource.setVisible(!isVis)
        val currentGuid = childDataSource.guid
        val featureBeans = db.queryMarker("", currentGuid, FeatureType.Marker, false)
        if (featureBeans.size > 0) {
            currentParentPosition = parentPostion
            // Uses !isVis rather than reading the child again, because the child's state has
            // already been flipped.
            featureBeans[0].visible = !isVis
            db.updateMarker(featureBeans[0])
            updateFeature(childDataSource.isVisible, featureBeans[0], null)
        }
        parentList[parentPostion].setVisible(false)
        childList[parentPostion].forEach {
            if (it.isVisible) {
                parentList[parentPostion].setVisible(true)
            }
        }
        adapter.refreshGroup(sourceListView, parentPostion)
    }

    /**
     * A saved or cancelled marker edit and any folder edit result all reload the lists and set the
     * adapter again; other result codes for a marker edit do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MARKER_EDIT_REQUEST) {
            if (resultCode == MARKER_EDIT_SAVE) {
                edit_save = true
                getDataSource()
                try {
                    // Setting the adapter again makes the list redraw from the rebuilt lists; if
                    // it throws, the adapter is refreshed instead.
                    sourceListView.setAdapter(adapter)
                } catch (e: Exception) {
                    adapter.refresh()
                }
            } else if (resultCode == MARKER_EDIT_CANCEL) {
                edit_save = true
                getDataSource()
                try {
                    sourceListView.setAdapter(adapter)
                } catch (e: Exception) {
                    adapter.refresh()
                }
            }
        } else if (requestCode == MARKER_DIR_EDIT_REQUEST) {
            edit_save = true
            getDataSource()
            try {
                sourceListView.setAdapter(adapter)
            } catch (e: Exception) {
                adapter.refresh()
            }
        }
    }

    override fun onAttach(context: Context) {
        // The cast happens before super.onAttach, so a host with the wrong type fails before the
        // fragment attaches.
        dataManagerChildClick = context as DataManagerChildClickCallBack
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The data must be loaded before buildMapListView, because the adapter is given these
        // lists.
        getDataSource()
        val thisView = buildMapListView()
        // The guard is needed because onCreateView can run again while the fragment lives, and
        // EventBus throws when the same subscriber registers twice.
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
        // db may never have been opened if no view was created, hence the isInitialized check. A
        // folder clear or delete still running goes on with db, which is closed once it ends.
        if (this::db.isInitialized) {
            if (deleteJob?.isActive == true) {
                // Returning here leaves the close to the completion handler, so the running job
                // keeps an open database.
                deleteJob!!.invokeOnCompletion { db.closeCurrentDataBases() }
                return
            }
            try {
                db.closeCurrentDataBases()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onProgress(currentCount: Int) {
        val progress = "当前删除第" + currentCount + "个"
        val proBar = deleteDialogView?.findViewById<ProgressBar>(R.id.dialog_load_state_pb)
        // Sets the bar to the value reported by clearFeature, which counts from 0.
        proBar?.setProgress(currentCount)
    }

    /**
     * Sticky, so an import posted before registration is still delivered. The event is removed
     * only after a Marker reload; events of other types stay for other subscribers.
     */
    @Subscribe(sticky = true)
    fun updateImportCsv(event: updateImportCsv) {
        if (event.featureType == FeatureType.Marker) {
            getDataSource()
            try {
                sourceListView.setAdapter(adapter)
            } catch (e: Exception) {
                adapter.refresh()
            }
            EventBus.getDefault().removeStickyEvent(event)
        }
    }
}
