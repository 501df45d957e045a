/*
 * Shows GeoGui line features as an expandable list of folders (groups) and their features
 * (children), and lets the user toggle visibility, fly to, edit, export, delete and rename them.
 * parentList and childList are parallel by index: group i in parentList owns childList[i]. Both
 * lists are handed to ManagerExpandAdapter, so code mutates them in place and then calls
 * refreshGroup or refresh. getDataSource opens the database and rebuilds both lists; it runs in
 * onCreateView before the list view is built, and again after an edit screen returns. Changes are
 * written through DataBasesTools and sent to the map as EventBus events, while bulk deletes run on
 * the IO dispatcher and report through the FeatureDeleteCallback methods implemented here, which
 * drive a progress dialog.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ExpandableListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.ManagerExpandAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandChild
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandParent
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.beans.factorFly
import com.ralravo.outerhelper.outerhelper.beans.visLineFeature
import com.ralravo.outerhelper.outerhelper.data_manager.DataManagerActivity
import com.ralravo.outerhelper.outerhelper.data_manager.GeoGuiEditActivity
import com.ralravo.outerhelper.outerhelper.databases.DbDirHelper
import com.ralravo.outerhelper.outerhelper.databases.DirIndexHelper
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.DataManagerChildClickCallBack
import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.PopupMenuHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
import com.ralravo.project.tx_common_util.system.SystemUtil
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.txlogger.LogEvent

import databases.DataBasesTools

import java.io.File
import java.util.ArrayList
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus


class GeoGuiManagerFragment : Fragment(), ManagerExpandAdapter.OnItemActionListener,
    FeatureDeleteCallback {

    companion object {
        /**
         * Result codes 0 and 1 are compared against the resultCode from the feature edit screen;
         * request codes 3 and 4 tell the two launched screens apart in onActivityResult.
         */
        private const val GEOGUI_EDIT_CANCEL = 0
        private const val GEOGUI_EDIT_SAVE = 1
        private const val GEOGUI_EDIT_REQUEST = 3
        private const val GEOGUI_DIR_EDIT_REQUEST = 4
    }

    /**
     * Root view built by buildMapListView, kept only as the onCreateView return value.
     */
    private lateinit var thisView: View
    internal lateinit var sourceListView: ExpandableListView
    internal lateinit var adapter: ManagerExpandAdapter
    /**
     * Groups shown by the adapter; index i must always match childList[i], so any add or remove
     * touches both lists at the same index.
     */
    internal val parentList: MutableList<ManagerExpandParent> = ArrayList()
    /**
     * Children per group, filled with at most 500 rows per folder by getDataSource.
     */
    private val childList: MutableList<MutableList<ManagerExpandChild>> = ArrayList()
    /**
     * Group last touched by an edit, a visibility toggle or a folder setting; onActivityResult and
     * refreshAll refresh this group after reloading.
     */
    private var currentParentPosition: Int = 0
    /**
     * At most one popup menu is kept open; each new popup dismisses the previous one first.
     */
    private var popupMenu: PopupMenu? = null
    /**
     * Progress dialog created in onStart and torn down in onFinish or onFailure; the confirm
     * dialogs built in the menu handlers are separate locals.
     */
    private var deleteDialog: AlertDialog? = null
    /**
     * Layout of the progress dialog, looked up again by onProgress to move its bar.
     */
    private var deleteDialogView: View? = null
    /**
     * Assigned in getDataSource, so nothing that touches the database may run before the first
     * getDataSource call.
     */
    private lateinit var db: DataBasesTools
    /**
     * Working copy of the features a bulk clear or folder delete is processing; each of those
     * calls empties it first.
     */
    internal val featureList = ArrayList<FeatureBean>()
    /**
     * Host activity cast in onAttach; told which feature was picked before a fly event is posted.
     */
    private lateinit var dataManagerChildClick: DataManagerChildClickCallBack
    /**
     * Scope for clearFeature work; the SupervisorJob keeps one failed child from cancelling the
     * others, and onDestroyView cancels its children.
     */
    private val fragmentScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Export of the whole data set is handed to the host, which must be a DataManagerActivity or
     * the cast throws.
     */
    private fun onExportClick(view: View) {
        (activity as DataManagerActivity).exportPro()
    }
    /**
     * Looks up the outer colour of a folder by scanning every GeoGui folder setting for one whose
     * parentDir equals dir. With no break, the last match wins. If none matches, a fallback bean
     * carrying the default outer colour supplies the value, and any exception from the query also
     * returns the default outer colour, so the caller always gets a colour string.
     */
    private fun getDirColor(dir: String): String {
        return try {
            val dirList = db.queryDirInfoByType(FeatureType.GeoGui)
            var info: DirInfoBean? = null
            for (dirInfoBean in dirList) {
                if (dirInfoBean.parentDir == dir) {
                    info = dirInfoBean
                }
            }
            (info
                ?: DirInfoBean(dir, "", dir, true, FeatureType.Polyline, "", 0, "", "", DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultLineWidth(), "", false))
                .outerColor
        } catch (e: Exception) {
            DataBasesTools.getDefaultOuterColor()
        }
    }
    /**
     * Opens the per-feature menu for one child; the item and its guid are captured now, so the
     * click handler works on the row that was tapped even if the list changes later.
     */
    private fun menuPopupWindow(view: View, groupPosition: Int, childPosition: Int) {
        if (popupMenu != null) {
            popupMenu!!.dismiss()
        }
        popupMenu = null
        popupMenu = PopupMenuHelper.showMenu(requireActivity(),
            requireContext(),
            view,
            R.menu.local_source_menu)
        // Index into the parallel child list; the positions come straight from the adapter
        // callback.
        val itemBean = childList[groupPosition][childPosition]
        val guid = itemBean.guid
        popupMenu!!.setOnMenuItemClickListener { item -> onChildMenuItemClick(groupPosition, guid, childPosition, itemBean, item) }
    }
    /**
     * Handles the three feature menu actions and always returns true so the menu treats the click
     * as consumed.
     */
    private fun onChildMenuItemClick(groupPosition: Int, guid: String, childPosition: Int, itemBean: ManagerExpandChild, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.local_source_info -> {
                LogHelper.addLog(requireContext(), LogEvent.GuiChildAttrs)
                val intent = Intent(activity, GeoGuiEditActivity::class.java)
                val bundle = Bundle()
                // The edit screen receives the folder title and feature guid inside one bundle
                // under the "geoGuiBundle" key.
                bundle.putString("dirName", parentList[groupPosition].title)
                bundle.putString("guid", guid)
                intent.putExtra("geoGuiBundle", bundle)
                // Remembered so onActivityResult can refresh this group after a save.
                currentParentPosition = groupPosition
                startActivityForResult(intent, GEOGUI_EDIT_REQUEST)
            }
            R.id.local_source_remove -> {
                // Asks for confirmation before deleting a single feature.
                val deleteDialog: AlertDialog = AlertDialog.Builder(requireContext())
                    .setTitle(requireContext().getResources()
                        .getString(R.string.attention))
                    .setMessage(requireContext().getResources()
                        .getString(R.string.feature_remove_recheck))
                    .setPositiveButton(R.string.ok) { dialog, which ->
                        LogHelper.addLog(requireContext(), LogEvent.GuiChildDelete)

                        // The in-memory child is removed and the group count updated before the
                        // database work, so the list reflects the delete at once.
                        val currentChildItemList = childList[groupPosition]
                        currentChildItemList.remove(itemBean)
                        parentList[groupPosition].setChildSize(currentChildItemList.size)
                        adapter.refreshGroup(sourceListView, groupPosition)
                        val type = FeatureType.GeoGui

                        // The feature is first handed to the recycler, then removed from the
                        // polyline table, and finally announced on the event bus so other screens
                        // (such as the map) can drop it.
                        RecyclerHelper.discard(requireContext(), guid, null, type)
                        db.deletePolyline(guid, false)
                        EventBus.getDefault().post(deleteManager(guid, type, null))

                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { dialog, which ->
                        dialog.dismiss()
                    }
                    .create()
                deleteDialog.show()
            }
            R.id.local_source_export -> {
                // Fetches the feature by guid only (empty folder name); only the first row is
                // exported, and nothing happens if the guid matches no row.
                val list: ArrayList<PolylineBean> = db.queryPolyline("",
                    childList[groupPosition][childPosition].guid,
                    FeatureType.GeoGui,
                    false)
                if (list.size > 0) {
                    val polylineBean = list[0]
                    // These static DataBasesTools values are set before the limit check runs.
                    DataBasesTools.exportGuid = polylineBean.guid
                    DataBasesTools.exportName = polylineBean.name
                    DataBasesTools.singleExport = true

                    // The limit check reports whether the feature-count and file-size limits
                    // apply; the export dialog is only shown from that callback. The host activity
                    // must implement ExportKml.ExportFileListener, or the cast throws.
                    ExportKml.checkExportLimit(requireContext(),
                        requireActivity(),
                        "",
                        FeatureType.GeoGui,
                        3) { isFeatureLimit, isFileSizeLimit ->
                        ExportKml.showExportDialog(
                            requireActivity(),
                            requireActivity() as ExportKml.ExportFileListener,
                            true,
                            File(polylineBean.parentDir).nameWithoutExtension,
                            FeatureType.GeoGui, isFeatureLimit, isFileSizeLimit)
                    }
                }

            }
            else -> {
            }
        }
        return true
    }

    /**
     * Opens the folder menu; a visible folder gets the menu with a hide action and a hidden one
     * the menu with a show action.
     */
    private fun parentMenuPopupWindow(view: View, groupPosition: Int) {
        if (popupMenu != null) {
            popupMenu!!.dismiss()
        }
        popupMenu = null
        popupMenu = if (parentList[groupPosition].isVisible) PopupMenuHelper.showMenu(
            requireActivity(),
            requireContext(),
            view,
            R.menu.parent_dir_menu_visible) else PopupMenuHelper.showMenu(requireActivity(), requireContext(), view, R.menu.parent_dir_menu_invisible)

        popupMenu!!.setOnMenuItemClickListener { item ->
            onParentMenuItemClick(groupPosition, item)
        }
    }
    /**
     * Handles the folder menu actions and always returns true so the menu treats the click as
     * consumed.
     */
    private fun onParentMenuItemClick(groupPosition: Int, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.parent_clear_feature -> {
                // Confirmation for emptying a folder; on OK, clearFeature runs with this fragment
                // as the progress callback.
                val deleteDialog: MessageDialog = MessageDialog.create(requireActivity())
                    .setTitleText(getResources().getString(R.string.feature_clear_attention))
                    .setOkButton(getResources()
                        .getString(R.string.ok)) { dialog, which ->
                        LogHelper.addLog(requireContext(), LogEvent.MarkerParentDelete)
                        clearFeature(groupPosition, this)
                        dialog.dismiss()
                    }
                    .setCancelButton(getResources()
                        .getString(R.string.cancel)) { dialog, which ->
                        dialog.dismiss()
                    }
                deleteDialog.setMessage("清空要素")
                deleteDialog.show()
            }
            R.id.parent_dir_export -> {
                LogHelper.addLog(requireContext(), LogEvent.GuiParentExport)
                // The folder title doubles as the export file name and as the folder filter for
                // the limit check.
                val fileName = parentList[groupPosition].title
                ExportKml.checkExportLimit(requireContext(),
                    requireActivity(),
                    fileName,
                    FeatureType.GeoGui) { dt, dd ->
                    ExportKml.showExportDialog(
                        requireActivity(),
                        requireActivity() as ExportKml.ExportFileListener,
                        true,
                        fileName,
                        FeatureType.GeoGui,
                        dt,
                        dd)
                }
            }
            R.id.parent_dir_remove -> {
                // Confirmation for deleting the whole folder; on OK, deleteParentDir runs with
                // this fragment as the progress callback.
                val deleteDialog: MessageDialog = MessageDialog.create(requireActivity())
                    .setTitleText(getResources().getString(R.string.dir_delete_attention))
                    .setOkButton(getResources()
                        .getString(R.string.ok)) { dialog, which ->
                        LogHelper.addLog(requireContext(), LogEvent.GuiParentDelete)
                        deleteParentDir(groupPosition, this)
                    }
                    .setCancelButton(getResources()
                        .getString(R.string.cancel)) { dialog, which ->
                        dialog.dismiss()
                    }
                deleteDialog.setMessage("删除文件夹")
                deleteDialog.show()
            }
            R.id.parent_dir_rename -> {
                LogHelper.addLog(requireContext(), LogEvent.GuiParentRename)
                // The current title is passed both as the old name for the database rename and to
                // prefill the input.
                renameDialog(parentList[groupPosition].title, groupPosition)
            }
            // Same path as tapping the group's visibility image.
            R.id.parent_dir_visible -> onGroupImageClick(groupPosition)
            R.id.parent_dir_info -> {
                LogHelper.addLog(requireContext(), LogEvent.GuiParentSetting)

                val dir = parentList[groupPosition].title
                // Opens the folder settings screen with the stored settings, or with freshly saved
                // defaults when the folder has none yet.
                val dirList = db.queryDirInfoByNameType(dir, FeatureType.GeoGui)
                if (dirList.isNotEmpty()) {
                    val info = dirList[0]
                    // Locking is only enforced when the app's manifest meta-data sets
                    // isLockDirEdit to true; otherwise a locked folder can still be edited.
                    if (SystemUtil.getAppMetaDataBoolean(requireActivity(), "isLockDirEdit", false)) {
                        if (info.isLock) {
                            Toast.makeText(requireContext(), "当前文件夹结构已被云端锁定，无法编辑", Toast.LENGTH_SHORT).show()
                            return true
                        }
                    }
                    // The settings screen is started by class name, and its result is handled
                    // under GEOGUI_DIR_EDIT_REQUEST.
                    val intent = Intent().setClassName(requireContext(), "com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity")
                    val bundle = Bundle()
                    bundle.putString("dirName", dir)
                    bundle.putSerializable("dirInfoBean", info)
                    bundle.putSerializable("type", FeatureType.GeoGui)
                    intent.putExtra("dirInfo", bundle)
                    startActivityForResult(intent, GEOGUI_DIR_EDIT_REQUEST)
                } else {
                    // A default settings row is saved before the screen opens, so the screen
                    // always gets a bean that already exists in the database.
                    val info = DirInfoBean(dir, "", dir, true, FeatureType.GeoGui, "", 0, "", "", DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultLineWidth(), "", false)
                    db.saveDirInfo(info)
                    val intent = Intent().setClassName(requireContext(), "com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity")
                    val bundle = Bundle()
                    bundle.putString("dirName", dir)
                    bundle.putSerializable("dirInfoBean", info)
                    bundle.putSerializable("type", FeatureType.GeoGui)
                    intent.putExtra("dirInfo", bundle)
                    startActivityForResult(intent, GEOGUI_DIR_EDIT_REQUEST)
                }
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Adapter callback for a group's menu button.
     */
    override fun onGroupMenuClick(view: View, groupPosition: Int) {
        parentMenuPopupWindow(view, groupPosition)
    }
    /**
     * Toggles a whole folder's visibility: the group flag flips, every loaded child follows it,
     * and every polyline stored under the folder title is updated in the database. The database
     * pass covers all rows of the folder, including any beyond the 500 children loaded into the
     * list.
     */
    override fun onGroupImageClick(groupPosition: Int) {
        val groupItemBean: ManagerExpandParent = parentList[groupPosition]
        groupItemBean.setVisible(!groupItemBean.isVisible)
        val onOff: ArrayList<PolylineBean> = ArrayList()
        for (bean in childList[groupPosition]) {
            bean.setVisible(groupItemBean.isVisible)
        }
        // The folder title is the filter and the guid is left empty, so this returns every feature
        // in the folder.
        val featureList = db.queryPolyline(groupItemBean.title, "", FeatureType.GeoGui, false)
        if (featureList.size > 0) {
            currentParentPosition = groupPosition
            for (polylineBean in featureList) {
                polylineBean.visible = groupItemBean.isVisible
                onOff.add(polylineBean)
                db.updatePolyline(polylineBean, false)
            }
        }
        run {
            // An empty group is forced back to hidden after the flip. Example: an empty hidden
            // folder becomes visible and then is reset to false, so the event below carries false.
            if (childList[groupPosition].size == 0) {
                groupItemBean.setVisible(false)
            }
        }
        // Sends one event for the whole batch; onOff is empty when the folder has no stored
        // features.
        updateFeature(groupItemBean.isVisible, null, onOff)
        adapter.refreshGroup(sourceListView, groupPosition)
    }

    /**
     * Adapter callback for a child's edit button; opens the per-feature menu.
     */
    override fun onChildEditClick(view: View, parentPosition: Int, childPosition: Int) {
        menuPopupWindow(view, parentPosition, childPosition)
    }

    /**
     * Toggles one feature: the child flag flips, the stored polyline is updated and an event is
     * posted for it. The group flag is then rebuilt as "any child visible". Example: children
     * [false, true] give a visible group, and hiding the second child makes it [false, false] and
     * hides the group.
     */
    override fun onChildVisibleClick(groupPosition: Int, childPosition: Int) {
        val itemBean = childList[groupPosition][childPosition]
        val newItemBeanVisible = !itemBean.isVisible
        itemBean.setVisible(newItemBeanVisible)
        val featureList =
            db.queryPolyline("", itemBean.guid, FeatureType.GeoGui, false)
        // If no stored row matches the guid, only the in-memory flag changes and no map event is
        // sent.
        if (featureList.size > 0) {
            currentParentPosition = groupPosition
            val polylineBean = featureList[0]
            polylineBean.visible = newItemBeanVisible
            db.updatePolyline(polylineBean, false)
            updateFeature(itemBean.isVisible, polylineBean, null)
        }
        parentList[groupPosition].setVisible(false)
        //更新组
        for (bean in childList[groupPosition]) {
            if (bean.isVisible) {
                parentList[groupPosition].setVisible(true)
            }
        }
        adapter.refreshGroup(sourceListView, groupPosition)
    }
    /**
     * Flies the map to a feature, but only when it has more than one gui point. With zero or one
     * point, a toast is shown for 2000 ms instead.
     */
    private fun sendInfoToFly(groupPosition: Int, childPosition: Int) {
        LogHelper.addLog(requireContext(), LogEvent.GuiChildClick)
        val itemBean = childList[groupPosition][childPosition]
        val guiPointBeanList = db.queryGuiPoint(itemBean.guid)
        val currentPickGuid = itemBean.guid
        if (guiPointBeanList.size > 1) {
            // The host is told about the pick before the fly event is posted.
            dataManagerChildClick.onDataManagerFeatureClick(currentPickGuid)
            EventBus.getDefault().post(factorFly(currentPickGuid))
        } else {
            ToastUtils.showDelayedToast(requireActivity(), "获取要素属性失败，无法飞行", 2000L)
        }
    }
    /**
     * Posts a visibility event for either one feature or a batch, chosen by which argument is
     * non-null. If both are null or both are set, nothing is logged or posted.
     */
    private fun updateFeature(isVisible: Boolean, guipolylineBean: PolylineBean?, guipolylineBeans: ArrayList<PolylineBean>?) {
        if (guipolylineBean != null && guipolylineBeans == null) {
            LogHelper.addLog(requireContext(), LogEvent.GuiChildVisible)
            EventBus.getDefault().post(visLineFeature(isVisible, false, guipolylineBean))
            return
        }
        if (guipolylineBean == null && guipolylineBeans != null) {
            LogHelper.addLog(requireContext(), LogEvent.GuiParentVisible)
            EventBus.getDefault().post(visLineFeature(isVisible, false, null, guipolylineBeans))
            return
        }
    }
    /**
     * Builds the list view and binds the adapter to the shared parentList and childList. Groups
     * and children are added by index, so the views follow whatever the lists hold at refresh
     * time.
     */
    private fun buildMapListView(): View {
        val view: View = View.inflate(this.context, R.layout.fragment_manager_geogui, null)
        sourceListView = view.findViewById(R.id.manager_geogui_listview)
        adapter = ManagerExpandAdapter(FeatureType.GeoGui,
            parentList,
            childList,
            context,
            R.layout.item_expandlist_parent,
            R.layout.item_manager_children)
        adapter.setActionListener(this)
        sourceListView.setAdapter(adapter)
        // A tap on a child flies to it only when it is visible. Returning false leaves the tap
        // unconsumed.
        sourceListView.setOnChildClickListener(ExpandableListView.OnChildClickListener { _, _, groupPosition, childPosition, _ ->
            if (childList[groupPosition][childPosition].isVisible) {
                sendInfoToFly(groupPosition, childPosition)
            }
            false
        })
        val addTextView = view.findViewById<TextView>(R.id.manager_geogui_actionbutton)
        addTextView.setOnClickListener { view -> onAddClick(view) }
        val exportTextView = view.findViewById<TextView>(R.id.manager_geogui_export)
        exportTextView.setOnClickListener { view ->
            onExportClick(view)
        }
        return view
    }
    /**
     * Creates a new folder through the add button; the body is the same as newParentDir.
     */
    private fun onAddClick(view: View) {
        DbDirHelper.createNewParentDir(requireContext(),
            db,
            FeatureType.GeoGui,
            object : DbDirHelper.CreateNewDirListener {
                // Called with the chosen name once DbDirHelper accepts it. A fresh table name is
                // saved with the folder index, together with a default settings row, and then a
                // new empty group is appended.
                override fun createSuccess(name: String) {
                    val uuid: String = UUID.randomUUID().toString()
                    // Table name is "W_" plus the 32 hex digits of a random UUID with hyphens
                    // removed, 34 characters in all; the index table adds "_index".
                    val tableName: String = "W_" + uuid.replace("-", "")
                    val type = FeatureType.GeoGui
                    val dirIndexBean = DirIndexBean(name,
                        "存放未分类数据",
                        type,
                        tableName,
                        tableName + "_index").also {
                        db.saveDirIndex(it)
                    }
                    val info = DirInfoBean(name, "", name, true, FeatureType.GeoGui, "", 0, "", "", DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultLineWidth(), "", false)
                    db.saveDirInfo(info)
                    val count = db.getDirPolylineCount(name, false)
                    parentList.add(ManagerExpandParent(
                        dirIndexBean, name, getDirColor(name), false, count))
                    // Since both lists had the same length before the parent was added, index
                    // parentList.size - 1 appends the empty child list at the matching position.
                    childList.add(parentList.size - 1, ArrayList())
                    adapter.refreshGroup(sourceListView, parentList.size - 1)
                }
            })
    }
    /**
     * Renames a folder from a single-line input capped at 15 characters. Checks run in this order:
     * non-empty, same-name GeoGui folder lookup, then emoji and special characters. Only when all
     * pass is the folder renamed in the database and in the group title.
     */
    private fun renameDialog(oldName: String, position: Int) {
        val dialog = SingleInputDialog.create(context)
        dialog.getEditText().setText(parentList[position].title)
        dialog.getEditText().setSingleLine(true)
        dialog.getEditText().setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(15)))
        dialog.setOkButton("确定") { dialogInterface, which ->
            val newName = dialog.getEditText().getText().toString()
            if (newName.length > 0) {
                val dirList = db.queryAllDirInfo()
                var info: DirInfoBean? = null
                for (bean in dirList) {
                    // Only folders of the GeoGui type count as clashes, so a same-named folder of
                    // another feature type does not block the rename.
                    if (bean.name == newName && bean.type == FeatureType.GeoGui) {
                        info = bean
                        break
                    }
                }
                if (TextInputFilters.containsEmoji(newName.toCharArray())
                    || TextInputFilters.containsSpecialChar(newName.toCharArray())
                ) {
                    Toast.makeText(context, "不支持特殊字符和第三方表情", Toast.LENGTH_LONG).show()
                    // Returns from the OK lambda only; the dialog itself is not closed by this
                    // code.
                    return@setOkButton
                }
                if (info == null) {
                    db.renameParentDir(newName, oldName, FeatureType.GeoGui)
                    parentList[position].setTitle(newName)
                    adapter.refreshGroup(sourceListView, position)
                } else {
                    Toast.makeText(context, "已存在同名文件夹", Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(context, "文件夹名不能为空", Toast.LENGTH_LONG).show()
            }
        }
        dialog.show()
    }
    /**
     * 清空要素
     *
     * @parentPosition 父级position
     */
    fun clearFeature(parentPosition: Int, callBack: FeatureDeleteCallback) {
        // Runs on the IO dispatcher inside fragmentScope; every list or callback step is switched
        // to Main with withContext.
        fragmentScope.launch(Dispatchers.IO) {
            featureList.clear()
            val parentDirName = parentList[parentPosition].title
            val type: FeatureType = FeatureType.GeoGui
            val polylineList = db.queryPolyline(
                parentDirName, "", type, false)
            featureList.addAll(polylineList)
            val total = featureList.size
            // An empty folder only gets a toast for 3000 ms, and no progress dialog is started.
            if (total <= 0) {
                ToastUtils.showDelayedToast(requireActivity(), "删除失败，当前文件夹内没有相关要素", 3000L)
                return@launch
            }
            // Example: 50 features are all handed to the recycler, while 51 features are deleted
            // without going there.
            val skipOldHistory = total > 50
            withContext(Dispatchers.Main) {
                // Starts the progress callbacks on the main thread before any feature is
                // processed.
                clearFeatureCount(callBack, this@GeoGuiManagerFragment)
            }
            featureList.forEachIndexed { index, featureBean ->
                val bean = featureBean as PolylineBean
                withContext(Dispatchers.Main) {
                    // Each feature's guid is searched in every group, not only parentPosition, and
                    // the first match in each group is removed.
                    childList.forEach {
                        it.find { child -> child.guid == bean.guid }?.let { item ->
                            it.remove(item)
                        }
                    }
                }
                //要素数量超过50时不放入回收站
                if (!skipOldHistory) {
                    RecyclerHelper.discard(requireContext(), bean.guid, null, FeatureType.GeoGui)
                }
                withContext(Dispatchers.Main) {
                    // index is zero-based; progress is one-based (1, 2, 3 against a max of 3).
                    clearFeatureProgress(callBack, index)
                }
            }
            // All rows of the folder are deleted in one call after the loop, not per feature.
            db.deletePolylineWithDir(parentDirName, false)
            withContext(Dispatchers.Main) {
                // Empties the group and tells the map which tracks went.
                clearFeatureRemoveChild(callBack, this@GeoGuiManagerFragment, parentPosition)
            }
        }
    }
    /**
     * 删除父级
     *
     * @parentPosition 父级position
     */
    fun deleteParentDir(parentPosition: Int, callBack: FeatureDeleteCallback) {
        // Runs in GlobalScope on the IO dispatcher, so unlike clearFeature it is not cancelled by
        // onDestroyView.
        GlobalScope.launch(Dispatchers.IO) {
            featureList.clear()
            val parentDirName = parentList[parentPosition].title
            val type: FeatureType = FeatureType.GeoGui
            // The folder index supplies the custom column and info name that deleteDirTable needs
            // to drop the folder's table.
            val policyIndex = db.queryDirIndexByTypeName(type, parentDirName)
            val polylineList = db.queryPolyline(
                parentDirName, "", type, false)
            featureList.addAll(polylineList)
            withContext(Dispatchers.Main) {
                deleteParentDirCount(callBack)
            }
            // With no index row the delete goes straight to onFailure, and the lists are left as
            // they were.
            if (policyIndex.size > 0) {
                val customColumn = policyIndex[0].customColumn
                val customInfoName = policyIndex[0].customInfoName
                db.deleteDirTable(requireContext(), parentDirName, customInfoName, customColumn, type, false)
                db.deleteDirInfoByType(type, parentDirName)
                withContext(Dispatchers.Main) {
                    // The group is removed from both parallel lists at the same index before the
                    // refresh callback, keeping parentList and childList aligned.
                    parentList.removeAt(parentPosition)
                    childList.removeAt(parentPosition)
                    deleteParentDirRefresh(parentPosition, this@GeoGuiManagerFragment, callBack)
                }
            } else {
                callBack.onFailure()
            }
        }
    }
    /**
     * Rebuilds both lists from the database and leaves the adapter refresh to the caller. It also
     * opens the database, so it must run before any other method that uses db.
     */
    fun getDataSource() {
        parentList.clear()
        childList.clear()
        db = DataBasesTools.getDataBase(requireContext())
        // The index list is read before refreshDirIndex runs, so the loop below sees the folders
        // as they were before that call.
        val dirIndexBeanList = db.queryDirIndexByType(FeatureType.GeoGui)
        //创建默认indexTable对应的policyInfo
        DirIndexHelper.refreshDirIndex(db, FeatureType.GeoGui)
        // With exactly one folder, every stored GeoGui feature (the query with true) that names
        // another parentDir is moved into it and saved.
        if (dirIndexBeanList.size == 1) {
            val featureList = db.queryPolyline("", "", FeatureType.GeoGui, true)
            for (polylineBean in featureList) {
                if (polylineBean.parentDir != dirIndexBeanList[0].name) {
                    polylineBean.parentDir = dirIndexBeanList[0].name
                    db.updatePolyline(polylineBean, false)
                }
            }
        }
        for (bean in dirIndexBeanList) {
            val count = db.getDirPolylineCount(bean.name, false)
            val parent = ManagerExpandParent(
                bean, bean.name, getDirColor(bean.name), false, count)
            // Loads at most 500 features per folder, starting at offset 0 and ordered by rowid;
            // the count shown on the group comes from getDirPolylineCount, so it can be larger
            // than the loaded list.
            val items = db.queryLineLimit(bean.name, true, false, "rowid", 0, 500)
            val childItemList = ArrayList<ManagerExpandChild>()
            var isChildVisible = false
            if (items.isNotEmpty()) {
                for (justLineBean in items) {
                    childItemList.add(ManagerExpandChild(
                        justLineBean.name, "", justLineBean.visible, justLineBean.guid, FeatureType.GeoGui, justLineBean.lonlat, justLineBean.bindName))
                    if (justLineBean.visible) {
                        isChildVisible = true
                    }
                }
            }
            // An empty folder is shown as visible; otherwise the group is visible when at least
            // one child is.
            if (items.isEmpty()) {
                isChildVisible = true
            }
            childList.add(childItemList)
            parent.setVisible(isChildVisible)
            parentList.add(parent)
        }
    }
    /**
     * Same flow as onAddClick: the chosen name gets a random table name, an index row, default
     * settings and a new empty group at the end.
     */
    fun newParentDir() {
        DbDirHelper.createNewParentDir(requireContext(),
            db,
            FeatureType.GeoGui,
            object : DbDirHelper.CreateNewDirListener {
                override fun createSuccess(name: String) {
                    val uuid: String = UUID.randomUUID().toString()
                    val tableName: String = "W_" + uuid.replace("-", "")

                    val type = FeatureType.GeoGui

                    val dirIndexBean = DirIndexBean(
                        name, "存放未分类数据", type, tableName, tableName + "_index")
                    db.saveDirIndex(dirIndexBean)

                    val dirInfoBean = DirInfoBean(name, "", name, true, FeatureType.GeoGui, "", 0, "", "", DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultLineWidth(), "", false)
                    db.saveDirInfo(dirInfoBean)
                    val count = db.getDirPolylineCount(name, false)
                    parentList.add(ManagerExpandParent(
                        dirIndexBean, name, getDirColor(name), false, count))

                    childList.add(parentList.size - 1, ArrayList())
                    adapter.refreshGroup(sourceListView, parentList.size - 1)
                }
            })
    }

    /**
     * Closes and releases the progress dialog once a bulk delete finishes; it is safe to call when
     * no dialog exists.
     */
    override fun onFinish() {
        deleteDialog?.let {
            deleteDialog?.dismiss()
            deleteDialog?.cancel()
        }
        deleteDialog = null
    }

    /**
     * Moves the progress bar when a progress dialog layout exists; otherwise the call does
     * nothing.
     */
    override fun onProgress(progress: Int) {
        deleteDialogView?.let {
            val deleteProgressBar = it.findViewById<ProgressBar>(R.id.dialog_load_state_pb)
            deleteProgressBar?.progress = progress
        }
    }

    /**
     * Creates a new progress dialog for each bulk operation. The bar's maximum is set only when
     * total is positive, and an outside touch does not close it.
     */
    override fun onStart(total: Int) {
        deleteDialogView = View.inflate(activity, R.layout.dialog_load_layout, null)//初始化布局

        deleteDialog = AlertDialog.Builder(requireActivity())
            .setView(deleteDialogView)
            .create()

        if (total > 0) {
            deleteDialogView!!.findViewById<ProgressBar>(R.id.dialog_load_state_pb).max = total
        }
        deleteDialog?.setCanceledOnTouchOutside(false)
        deleteDialog?.show()
    }

    /**
     * Tears the progress dialog down in the same way as onFinish.
     */
    override fun onFailure() {
        deleteDialog?.let {
            deleteDialog?.dismiss()
            deleteDialog?.cancel()
        }
        deleteDialog = null
    }

    /**
     * Reloads from the database and refreshes the remembered group; if that refresh throws, the
     * whole adapter is refreshed instead.
     */
    fun refreshAll() {
        getDataSource()
        try {
            adapter.refreshGroup(sourceListView, currentParentPosition)
        } catch (e: Exception) {
            adapter.refresh()
        }
    }
    fun backgroundAlpha(bgAlpha: Float) //bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
    {
        // Changes the host window's alpha and turns on dimming; FLAG_DIM_BEHIND is added here and
        // not cleared anywhere in this class.
        val lp: WindowManager.LayoutParams = requireActivity().getWindow().getAttributes()
        lp.alpha = bgAlpha
        requireActivity().getWindow().setAttributes(lp)
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }
    override fun onDestroyView() {
        // Only the children are cancelled; the SupervisorJob stays active, so the same scope can
        // launch again if the view is rebuilt.
        fragmentScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }
    override fun onAttach(context: Context) {
        // The host must implement DataManagerChildClickCallBack, or this cast throws
        // ClassCastException during attach.
        dataManagerChildClick = context as DataManagerChildClickCallBack
        super.onAttach(context)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // getDataSource comes first so db is open and the lists are filled before the adapter is
        // bound.
        getDataSource()
        thisView = buildMapListView()
        return thisView
    }
    /**
     * After a feature edit, only a save result reloads the lists, and cancel or any other code
     * leaves them as they were. After folder settings, the lists reload whatever the result, with
     * the same full-refresh fallback as refreshAll.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GEOGUI_EDIT_REQUEST) {
            when (resultCode) {
                GEOGUI_EDIT_SAVE -> {
                    getDataSource()
                    adapter.refreshGroup(sourceListView, currentParentPosition)
                }
                GEOGUI_EDIT_CANCEL -> {
                }
            }
        } else if (requestCode == GEOGUI_DIR_EDIT_REQUEST) {
            getDataSource()
            try {
                adapter.refreshGroup(sourceListView, currentParentPosition)
            } catch (e: Exception) {
                adapter.refresh()
            }
        }
    }
    override fun onDetach() {
        super.onDetach()
        // The database is closed only if getDataSource ever ran, and a failure to close is printed
        // rather than thrown.
        if (::db.isInitialized) {
            try {
                db.closeDataBase()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
