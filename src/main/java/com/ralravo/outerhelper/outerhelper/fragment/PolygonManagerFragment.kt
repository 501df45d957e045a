/*
 * Lists polygon features grouped by folder in an expandable list and handles their management:
 * per-folder and per-feature popup menus, visibility toggles, renaming, editing, continued
 * drawing, export, clearing and folder deletion. getDataSource rebuilds parentList and childList
 * from the database. The adapter built in buildMapListView holds those same two list objects, so
 * the code changes them in place and then asks the adapter to refresh a group. Entry i of
 * parentList is kept paired with entry i of childList by every add and remove in this class.
 * Results reach the map side as EventBus posts. Bulk clear and folder delete run in a GlobalScope
 * coroutine that reports back through the FeatureDeleteCallback methods this fragment implements.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.app.AlertDialog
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
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.fragment.app.Fragment
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.ManagerExpandAdapter
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandChild
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandParent
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.continueDrawGon
import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.beans.factorFly
import com.ralravo.outerhelper.outerhelper.beans.updateImportCsv
import com.ralravo.outerhelper.outerhelper.beans.visGonFeature
import com.ralravo.outerhelper.outerhelper.data_manager.DataManagerActivity
import com.ralravo.outerhelper.outerhelper.databases.DbDirHelper
import com.ralravo.outerhelper.outerhelper.databases.DirIndexHelper
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.DataManagerChildClickCallBack
import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback
import com.ralravo.outerhelper.outerhelper.pathplan.PointInfoUtil
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.PopupMenuHelper
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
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

/**
 * Serves as the adapter's action listener for group and child menu and visibility taps. It is also
 * the progress callback passed to clearFeature and deleteParentDir, so the same instance receives
 * onStart, onProgress, onFinish and onFailure.
 */
class PolygonManagerFragment : Fragment(),
    ManagerExpandAdapter.OnItemActionListener, FeatureDeleteCallback {

    /**
     * Assigned in buildMapListView; any use before onCreateView throws an
     * UninitializedPropertyAccessException.
     */
    internal lateinit var sourceListView: ExpandableListView
    internal lateinit var adapter: ManagerExpandAdapter
    private lateinit var thisView: View
    /**
     * Assigned only in getDataSource, which onCreateView calls before anything else touches the
     * database.
     */
    private lateinit var db: DataBasesTools
    /**
     * Set in onAttach by casting the host context, so it exists before any child click can arrive.
     */
    private lateinit var dataManagerChildClick: DataManagerChildClickCallBack
    /**
     * Group refreshed after returning from an edit screen; it is updated by the edit, visibility
     * and group-toggle paths and starts at 0.
     */
    private var currentParentPosition: Int = 0
    private var exportFilePath: String = ""
    private var exportName: String = ""
    /**
     * Scratch list filled on the IO thread by clearFeature and deleteParentDir; its elements are
     * later cast to PolygonBean.
     */
    internal var featureList: ArrayList<FeatureBean> = ArrayList()
    /**
     * Passed by reference to the adapter, so in-place changes followed by refreshGroup update the
     * visible list.
     */
    internal val parentList: MutableList<ManagerExpandParent> = mutableListOf()
    /**
     * One inner list of children per folder, at the same index as the folder in parentList.
     */
    private val childList: MutableList<MutableList<ManagerExpandChild>> = mutableListOf()
    /**
     * Only one popup is kept; any open one is dismissed before a new one is shown.
     */
    private var popupMenu: PopupMenu? = null
    /**
     * Most recent clear or delete coroutine; onDetach checks it before closing the database.
     */
    private var deleteJob: Job? = null

    /**
     * Returns the folder's outer and inner colours as a single "outer,inner" string. It scans all
     * polygon folder infos for one whose parentDir equals dirName, and a later match overwrites an
     * earlier one. With outer "#FF0000" and inner "#00FF00" the result is "#FF0000,#00FF00".
     */
    private fun getDirColor(dirName: String): String {
        return try {
            val list = db.queryDirInfoByType(FeatureType.Polygon)
            var dirInfoBean: DirInfoBean? = null
            for (info in list) {
                if (info.parentDir == dirName) {
                    dirInfoBean = info
                }
            }
            // When no info row matches, a default bean is built only to read its default colours;
            // it is not saved here.
            if (dirInfoBean == null) {
                dirInfoBean = DirInfoBean(dirName, "", dirName, true, FeatureType.Polygon, "", 0,
                    "", "", DataBasesTools.getDefaultOuterColor(),
                    DataBasesTools.getDefaultInnerColor(),
                    DataBasesTools.getDefaultLineWidth(), "", false
                )
            }
            dirInfoBean.outerColor + "," + dirInfoBean.innerColor
        } catch (e: Exception) {
            DataBasesTools.getDefaultOuterColor() + "," + DataBasesTools.getDefaultInnerColor()
        }
    }

    /**
     * 文件夹内子项的点击信息弹窗及处理逻辑
     * */
    private fun menuPopupWindow(view: View, parentPosition: Int, childPosition: Int) {
        // Dismisses a popup that is still open so two menus never stack.
        if (popupMenu != null) {
            popupMenu!!.dismiss()
            popupMenu = null
        }
        popupMenu = PopupMenuHelper.showMenu(requireActivity(),requireContext(), view, R.menu.data_manager_menu)
        popupMenu!!.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.data_manager_info -> {                    //基本属性
                        LogHelper.addLog(requireContext(), LogEvent.GonChildAttrs)
                        // parentPosition and childPosition were captured when the menu opened, so
                        // the guid is read from whatever sits at those indexes when the item is
                        // tapped.
                        val guid = childList[parentPosition][childPosition].guid
                        // The polygon is looked up by guid with an empty folder name; the edit
                        // screen opens only when at least one row comes back.
                        val list =
                            db.queryPolygon("", guid, FeatureType.Polygon, false)
                        val guiPoint = db.queryGuiPoint(guid)
                        if (list.size > 0) {
                            val intent = Intent().setClassName(requireContext(), "com.ralravo.outerhelper.outerhelper.data_manager.PolygonEditActivity")
                            val bundle = Bundle()
                            var pointList: List<LSJPoint3d> = listOf()
                            if (guiPoint.isNotEmpty()) {
                                pointList = guiPoint.map {
                                    LSJPoint3d(
                                        it.lontitude,
                                        it.latitude,
                                        it.altitude
                                    )
                                }
                            } else {
                                val lonLats = list[0].lonlat
                                if (lonLats.isNotEmpty()) {
                                    val lonlatArr = lonLats.split(";")
                                    pointList = PointInfoUtil.getLonLatList(lonlatArr)
                                }
                            }
                            // Only the guid travels in the bundle under "polygonInfo"; the edit
                            // screen works from that key.
                            bundle.putString("guid", guid)
                            intent.putExtra("polygonInfo", bundle)
                            // Records the group so onActivityResult refreshes this folder after a
                            // save.
                            currentParentPosition = parentPosition
                            startActivityForResult(intent, POLYGON_EDIT_REQUEST)
                        }
                    }
                    R.id.data_manager_continue -> {    //继续绘制
                        LogHelper.addLog(requireContext(), LogEvent.GonChildContinue)
                        // A non-cancellable progress dialog stays up while the coordinates are
                        // read off the main thread.
                        val builder = AlertDialog.Builder(context)
                        builder.setMessage(resources.getString(R.string.commit_draw_geometry))
                        builder.setView(ProgressBar(context))
                        val alert = builder.create()
                        alert.setCanceledOnTouchOutside(false)
                        alert.show()
                        // The child bean and the stored GUI points are read on the Default
                        // dispatcher.
                        GlobalScope.launch(Dispatchers.Default) {
                            val childBean = childList[parentPosition][childPosition]
                            val lonlat = childBean.lonlat
                            val guid = childBean.guid

                            val lonLatsArr = lonlat.split(";")

                            // More than one part means the lonlat string has at least one ';'
                            // separator. For example, "1,2;3,4" splits into 2 parts and is used
                            // directly. An empty string or a single point splits into 1 part and
                            // falls through to the stored GUI points.
                            if (lonLatsArr.count() > 1) {
                                val lonLatList = PointInfoUtil.getLonLatList(lonLatsArr) //  转换成手绘要素用的点集
                                var newBackList = listOf<LSJPoint3d>()
                                if (lonLatList.size > 2) {
                                    val first = lonLatList[0]
                                    val last = lonLatList[lonLatList.size - 1]
                                    if (first.x == last.x && first.y == last.y) {
                                        newBackList = lonLatList.toMutableList().reversed()
                                    }
                                }
                                // The continueDrawGon event is posted from a child coroutine on
                                // the main thread. The dismiss and finish calls that follow do not
                                // wait for that post.
                                launch(Dispatchers.Main) {
                                    EventBus.getDefault().post(continueDrawGon(guid, lonLatList))
                                }
                                alert.dismiss()
                                activity?.finish()

                            } else {
                                // Fallback source: the per-guid GUI points, converted to
                                // LSJPoint3d with altitude kept.
                                val guiPoints = db.queryGuiPoint(childBean.guid)
                                if (guiPoints.isNotEmpty()) {
                                    val lonLatList = guiPoints.map { LSJPoint3d(it.lontitude,it.latitude,it.altitude) } //  转换成手绘要素用的点集
                                    var newBackList = listOf<LSJPoint3d>()
                                    if (lonLatList.size > 2) {
                                        val first = lonLatList[0]
                                        val last = lonLatList[lonLatList.size - 1]
                                        if (first.x == last.x && first.y == last.y) {
                                            newBackList = lonLatList.toMutableList().reversed()
                                        }
                                    }
                                    launch(Dispatchers.Main) {
                                        EventBus.getDefault().post(continueDrawGon(guid, lonLatList))
                                    }
                                    alert.dismiss()
                                    activity?.finish()

                                }else {
                                    // Reached when neither the lonlat string nor the stored GUI
                                    // points yield anything. The dialog is closed and the
                                    // activity is not finished.
                                    withContext(Dispatchers.Main) {
                                        alert.dismiss()
                                        ToastUtils.showDelayedToast(
                                            requireActivity(), "获取要素属性失败，无法飞行",
                                            2000
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Asks for confirmation first; the removal steps run only from the positive
                    // button.
                    R.id.data_manager_remove -> {  //删除要素
                        val dialog = AppCompatAlertDialog.Builder(requireContext())
                            .setTitle(requireContext().resources.getString(R.string.attention))
                            .setMessage(requireContext().resources.getString(R.string.feature_remove_recheck))
                            .setPositiveButton(R.string.ok) { dialog, _ ->
                                LogHelper.addLog(requireContext(), LogEvent.GonChildDelete)
                                val childData = childList[parentPosition][childPosition]
                                val guid = childData.guid
                                val childListData = childList[parentPosition]
                                // The child is removed from the shared list and the folder count
                                // is updated before any database work, so the row disappears at
                                // once.
                                childListData.remove(childData)
                                parentList[parentPosition].childSize = childListData.size
                                adapter.refreshGroup(sourceListView, parentPosition)
                                // The feature is handed to the recycle-bin helper before its
                                // polygon row and feature record are deleted.
                                RecyclerHelper.discard(
                                    requireContext(),
                                    guid,
                                    null,
                                    FeatureType.Polygon
                                )
                                db.deletePolygon(guid)
                                db.deleteFeatureRecord(guid, FeatureType.Polygon)
                                // deleteManager tells map-side subscribers which polygon guid to
                                // drop.
                                EventBus.getDefault().post(
                                    deleteManager(guid, FeatureType.Polygon, null)
                                )
                                dialog.dismiss()
                            }
                            .setNegativeButton(R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                            }.create()
                        dialog.show()
                    }
                    R.id.data_manager_export -> {  //导出要素
                        val guid = childList[parentPosition][childPosition].guid
                        val markerList = db.queryPolygon("", guid, FeatureType.Polygon, false)
                        if (markerList.size > 0) {
                            val polygonBean = markerList[0]
                            // The guid, name and single-export flag are stored in DataBasesTools
                            // static fields before the export dialog opens.
                            DataBasesTools.exportGuid = polygonBean.guid
                            DataBasesTools.exportName = polygonBean.name
                            DataBasesTools.singleExport = true
                            // The export dialog opens only from the limit-check callback. Its
                            // title comes from the parentDir file name without extension, so
                            // "Lakes.kml" gives "Lakes" and "Lakes" stays "Lakes". The activity
                            // cast throws if the host does not implement ExportFileListener.
                            ExportKml.checkExportLimit(requireContext(),requireActivity(),"",FeatureType.Polygon,3){ featureLimit, fileLimit ->
                                ExportKml.showExportDialog(requireActivity(),requireActivity() as ExportKml.ExportFileListener,true,File(polygonBean.parentDir).nameWithoutExtension,FeatureType.Polygon,featureLimit, fileLimit )
                            }
                        }
                    }
                }
                // Every item, including any id that no branch matches, is reported as handled.
                return true
            }
        })
    }

    /**
     * 文件夹操作信息弹窗及处理逻辑
     * */
    private fun parentMenuPopupWindow(view: View, parentPosition: Int) {
        if (popupMenu != null) {
            popupMenu!!.dismiss()
            popupMenu = null
        }
        // The menu resource is chosen from the folder's current visibility, so the toggle entry
        // matches the folder state.
        popupMenu = if (parentList[parentPosition].isVisible) {
            PopupMenuHelper.showMenu(requireActivity(),requireContext(), view,  R.menu.parent_dir_menu_visible)
        } else {
            PopupMenuHelper.showMenu(requireActivity(),requireContext(), view,  R.menu.parent_dir_menu_invisible)
        }
        popupMenu!!.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.parent_dir_rename -> {         //文件夹重命名
                        LogHelper.addLog(requireContext(), LogEvent.GonParentRename)
                        renameDialog(parentList[parentPosition].title, parentPosition)
                    }
                    R.id.parent_dir_visible -> {
                        // Reuses the folder-icon handler, so the menu and the icon toggle
                        // visibility the same way.
                        onGroupImageClick(parentPosition)
                    }
                    R.id.parent_clear_feature -> {  //清空要素
                        val messageBuilder =
                            MessageDialog.create(requireActivity())
                                .setMessage(resources.getString(R.string.feature_clear_attention))
                                .setOkButton(resources.getString(R.string.ok)) { dialog, _ ->
                                    clearFeature(parentPosition, this@PolygonManagerFragment)
                                    dialog.dismiss()
                                }
                                .setCancelButton(resources.getString(R.string.cancel)) { dialog, _ ->
                                    dialog.dismiss()
                                }
                        messageBuilder.setTitleText("清空要素")
                        messageBuilder.show()
                    }
                    R.id.parent_dir_remove ->{  //删除文件夹
                        val messageBuilder =
                            MessageDialog.create(requireActivity())
                                .setMessage(resources.getString(R.string.dir_delete_attention))
                                .setOkButton(resources.getString(R.string.ok)) { _, _ ->
                                    LogHelper.addLog(requireContext(), LogEvent.GonParentDelete)
                                    // deleteParentDir runs asynchronously; the folder leaves the
                                    // lists only once its index row is found.
                                    deleteParentDir(parentPosition, this@PolygonManagerFragment)
                                }
                                .setCancelButton(resources.getString(R.string.cancel)) { dialog, _ ->
                                    dialog.dismiss()
                                }
                        messageBuilder.setTitleText("删除文件夹")
                        messageBuilder.show()
                    }
                    R.id.parent_dir_info ->{  //文件夹属性
                        LogHelper.addLog(requireContext(), LogEvent.GonParentSetting)
                        val parentName = parentList[parentPosition].title
                        val dirInfoList =
                            db.queryDirInfoByNameType(parentName, FeatureType.Polygon)
                        // An existing info row is edited in place unless folder locking applies.
                        if (dirInfoList.isNotEmpty()) {
                            val dirInfoBean = dirInfoList[0]
                            //文件夹已存在
                            if (SystemUtil.getAppMetaDataBoolean(requireActivity(), "isLockDirEdit", false) && dirInfoBean.isLock ){
                                Toast.makeText(requireContext(), "当前文件夹结构已被云端锁定，无法编辑", Toast.LENGTH_SHORT).show()
                            } else {
                                val intent = Intent().setClassName(requireContext(), "com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity")
                                val bundle = Bundle()
                                bundle.putString("dirName", parentName)
                                bundle.putSerializable("dirInfoBean",dirInfoBean)
                                bundle.putSerializable("type",FeatureType.Polygon)
                                intent.putExtra("dirInfo", bundle)
                                startActivityForResult(
                                    intent,
                                    POLYGON_DIR_EDIT_REQUEST
                                )
                            }
                        } else {
                            //文件夹不存在
                            val dirInfoBean = DirInfoBean(
                                parentName,
                                "",
                                parentName,
                                true,
                                FeatureType.Polygon,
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
                            // With no row yet, a default info row is saved first, so the edit
                            // screen receives a bean that already exists in the database.
                            db.saveDirInfo(dirInfoBean)
                            val intent = Intent().setClassName(requireContext(), "com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity")
                            val bundle = Bundle()
                            bundle.putString("dirName", parentName)
                            bundle.putSerializable("dirInfoBean",dirInfoBean)
                            bundle.putSerializable("type",FeatureType.Polygon)
                            intent.putExtra("dirInfo", bundle)
                            startActivityForResult(
                                intent,
                                POLYGON_DIR_EDIT_REQUEST
                            )
                        }


                    }
                    R.id.parent_dir_export->{ //文件夹导出
                        LogHelper.addLog(requireContext(), LogEvent.GonParentExport)
                        val parentName = parentList[parentPosition].title
                        // A folder export passes the folder title both to the limit check and as
                        // the dialog name.
                        ExportKml.checkExportLimit(requireContext(),requireActivity(),parentName,FeatureType.Polygon){ featureLimit, fileLimit ->
                            ExportKml.showExportDialog(requireActivity(),requireActivity() as ExportKml.ExportFileListener,true,parentName,FeatureType.Polygon,featureLimit, fileLimit )
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * 重命名对话框
     * @param oldName 初始文件夹名称
     * */
    private fun renameDialog(oldName: String, parentPosition: Int) {
        // The field is prefilled from the live title, which is the same value passed in as oldName
        // by the only caller.
        val dialog = SingleInputDialog.create(context)
        dialog.editText.setText(parentList[parentPosition].title)
        dialog.editText.setSingleLine(true)
        // Names are capped at 15 characters and kept to one line.
        dialog.editText.setFilters(arrayOf(InputFilter.LengthFilter(15)))
        dialog.setOkButton(
            "确定"
        ) { _, _ ->
            val newName = dialog.editText.text.toString()
            if (newName.isNotEmpty()) {
                //判断文件夹是否存在相同名称
                val list = db.queryAllDirInfo().filter { it.name == newName && it.type == FeatureType.Polygon }
                val isSpCe = newName.toCharArray().let { TextInputFilters.isAllValid(it) }
                var isSp = newName.toCharArray().let { TextInputFilters.containsSpecialChar(it) }
                // The rename proceeds only when both TextInputFilters checks return false for the
                // entered characters.
                if (!isSpCe && !isSp) {
                    if (list.isNullOrEmpty()) {
                        // The database rename uses oldName as the key. The title in parentList
                        // changes only after the database call, and then the group row is
                        // refreshed.
                        db.renameParentDir(newName, oldName, FeatureType.Polygon)
                        parentList[parentPosition].title = newName
                        adapter.refreshGroup(sourceListView, parentPosition)
                    } else {
                        Toast.makeText(context, "已存在同名文件夹", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(context, "不支持特殊字符和第三方表情", Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(context, "文件夹名不能为空", Toast.LENGTH_LONG).show()
            }
        }
        dialog.show()
    }

    /**
     * 点击事件后要素飞行并关闭数据管理界面
     * */
    private fun sendInfoToFly(groupPosition: Int, childPosition: Int) {
        // A feature can fly from its lonlat string or, if that string is empty, from its stored
        // GUI points. Only the lonlat path also notifies dataManagerChildClick.
        LogHelper.addLog(requireContext(), LogEvent.GonChildClick)
        val childBean = childList[groupPosition][childPosition]
        val lonlat = childBean.lonlat
        val guid = childBean.guid
        if (lonlat.isNotEmpty()) {
            val lonLatsArr = lonlat.split(";")
            // A lonlat string with one point, such as "121.5,31.2", splits into 1 part and is
            // refused with a toast rather than trying the GUI points.
            if (lonLatsArr.count() > 1) {
                dataManagerChildClick.onDataManagerFeatureClick(guid)
                EventBus.getDefault().post(factorFly(guid))
                activity?.finish()
            } else {
                ToastUtils.showDelayedToast(
                    requireActivity(), "获取要素属性失败，无法飞行",
                    2000
                )
            }
        } else {
            val guiPoints = db.queryGuiPoint(childBean.guid)
            if (guiPoints.isNotEmpty()) {
                // factorFly is posted and the hosting activity finished, so the map handles the
                // flight.
                EventBus.getDefault().post(factorFly(guid))
                activity?.finish()
            } else {
                ToastUtils.showDelayedToast(
                    requireActivity(), "获取要素属性失败，无法飞行",
                    2000
                )
            }
        }
    }

    /**
     * 更新要素或文件夹的显示隐藏状态
     * */
    private fun updateFeature(
        isVis: Boolean, markerBean: PolygonBean?,
        markerList: ArrayList<PolygonBean>?
    ) {
        // Exactly one of markerBean and markerList must be non-null. If both are null or both are
        // set, nothing is logged or posted.
        if (markerBean != null && markerList == null) {
            LogHelper.addLog(requireContext(), LogEvent.GonChildVisible)
            EventBus.getDefault().post(visGonFeature(isVis, markerBean))
        } else if (markerBean == null && markerList != null) {
            LogHelper.addLog(requireContext(), LogEvent.GonParentVisible)
            EventBus.getDefault().post(visGonFeature(isVis, null, markerList))
        }
    }

    /**
     * 初始化view
     * */
    private fun buildMapListView(): View {
        val viewRes = R.layout.fragment_manager_polygon
        // Inflated with no parent, so the returned view is attached by the fragment system from
        // onCreateView.
        val view = View.inflate(context, viewRes, null)
        sourceListView = view.findViewById(R.id.manager_polygon_listview)
        // The adapter gets the same parentList and childList objects, which is why getDataSource
        // has to fill them first.
        adapter = ManagerExpandAdapter(
            FeatureType.Polygon,
            parentList,
            childList,
            context,
            R.layout.item_expandlist_parent,
            R.layout.item_manager_children
        )
        adapter.setActionListener(this)
        sourceListView.setAdapter(adapter)
        // Only visible children fly. Returning false leaves the click unconsumed for the list
        // view.
        sourceListView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            if (childList[groupPosition][childPosition].isVisible) {
                sendInfoToFly(groupPosition, childPosition)
            }
            false
        }

        // Runs the same folder-creation steps as newParentDir.
        view.findViewById<TextView>(R.id.manager_polygon_actionbutton).setOnClickListener {
            DbDirHelper.createNewParentDir(requireContext(), db, FeatureType.Polygon,object :
                DbDirHelper.CreateNewDirListener{
                override fun createSuccess(newName: String) {
                    //在数据库中加入文件夹信息
                    val dirGUid = UUID.randomUUID().toString()
                    // The column name is "W_" plus the UUID without hyphens. For example,
                    // 123e4567-e89b-12d3-a456-426614174000 gives
                    // W_123e4567e89b12d3a456426614174000, and the index name adds "_index".
                    val customColumnName = "W_" + dirGUid.replace("-", "")
                    val dirIndexBean = DirIndexBean(
                        newName,
                        "存放未分类数据", FeatureType.Polygon,
                        customColumnName, customColumnName + "_index"
                    )
                    db.saveDirIndex(dirIndexBean)
                    val dirInfoBean = DirInfoBean(
                        newName,
                        "",
                        newName,
                        true,
                        FeatureType.Polygon,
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
                    db.saveDirInfo(dirInfoBean)
                    val dirPolygonCount = db.getDirPolygonCount(newName)
                    //刷新视图
                    val parentBean =
                        ManagerExpandParent(dirIndexBean, newName, getDirColor(newName), false, dirPolygonCount)
                    parentList.add(parentBean)
                    // Inserting at the last index of parentList equals appending, which keeps the
                    // two lists aligned.
                    childList.add(parentList.size - 1, mutableListOf())
                    adapter.refreshGroup(sourceListView, parentList.size - 1)

                }
            })
        }

        // The click handler casts the activity to DataManagerActivity and throws if the host is
        // another type.
        view.findViewById<TextView>(R.id.manager_polygon_export).setOnClickListener {
            (activity as DataManagerActivity).exportPro()
        }
        return view
    }

    /**
     * 清空文件夹内所有数据
     * @param parentPosition 清空的文件夹的groupPosition
     * */
    fun clearFeature(parentPosition: Int, callback: FeatureDeleteCallback) {
        // The context is captured on the calling thread so the coroutine never calls
        // requireContext after the fragment may have detached.
        val context = requireContext()
        deleteJob = GlobalScope.launch(Dispatchers.IO) {
            // featureList is reset and refilled with every polygon in the named folder.
            featureList.clear()
            val parentName = parentList[parentPosition].title
            val list = db.queryPolygon(parentName, "", FeatureType.Polygon, false)
            featureList.addAll(list)
            val count = featureList.size
            // With an empty folder, only a toast is shown; the callback never starts, so no
            // progress dialog appears.
            if (count <= 0) {
                ToastUtils.showDelayedToast(
                    context, "删除失败，当前文件夹内没有相关要素",
                    3000
                )
                return@launch
            }
            var isUnNecessaryRecycler = false
            // Above 50 features the recycle bin is skipped. 51 features are deleted outright,
            // while 50 still go to the bin one by one.
            if (count > 50) {
                isUnNecessaryRecycler = true
            }
            withContext(Dispatchers.Main) {
                // The progress dialog is started on the main thread before the per-feature loop.
                ClearFeatureCountCallback(callback, this@PolygonManagerFragment).run()
            }
            featureList.forEachIndexed { index, feature ->
                (feature as PolygonBean)
                // Each feature's child is removed from every folder list with a matching guid, on
                // the main thread because the adapter reads these lists.
                withContext(Dispatchers.Main) {
                    childList.forEach { list ->
                        val deleteFeature = list.find { it.guid == feature.guid }
                        if (deleteFeature != null) {
                            list.remove(deleteFeature)
                        }
                    }
                }
                if (!isUnNecessaryRecycler) {   //数量过多不用进回收站了
                    RecyclerHelper.discard(
                        context,
                        feature.guid,
                        null,
                        FeatureType.Polygon
                    )
                }
                // Asset paths are ';'-separated, with blank parts dropped. "a.jpg;;b.jpg" deletes
                // two files.
                val assetsArr = feature.assest_path.split(";").filter { it.isNotBlank() }
                try {
                    // A failed file delete stops the remaining assets of that feature only; the
                    // loop goes on to the next feature.
                    assetsArr.forEach { assetPath ->
                        FileUtil2.delete(assetPath)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                withContext(Dispatchers.Main) {
                    // Progress is reported with the zero-based index, so the last update is count
                    // minus one.
                    ClearFeatureProgressCallback(callback, index).run()
                }
            }
            // Database rows for the whole folder are removed in one call after all files are
            // handled.
            db.deletePolygonWithDir(parentName)
            withContext(Dispatchers.Main) {
                // Resets the count, refreshes the group and tells the map which features went.
                ClearFeatureItemRemover(callback, this@PolygonManagerFragment, parentPosition).run()
            }
        }
    }

    /**
     * 删除文件夹及其内所有要素
     * */
    fun deleteParentDir(parentPosition: Int, callback: FeatureDeleteCallback) {
        // The context is taken here for the same reason as in clearFeature.
        val context = requireContext()
        deleteJob = GlobalScope.launch(Dispatchers.IO) {
            featureList.clear()
            val parentName = parentList[parentPosition].title
            // The folder's index row supplies the custom table names needed to drop its data.
            val list =
                db.queryDirIndexByTypeName(FeatureType.Polygon, parentName)
            val polygonList = db.queryPolygon(parentName, "", FeatureType.Polygon, false)
            featureList.addAll(polygonList)
            // The callback is reset on the main thread before any deletion starts.
            withContext(Dispatchers.Main) {
                DeleteParentDirCountReset(callback).run()
            }
            // Without an index row, nothing is deleted and only onFailure is called, although
            // featureList was already filled.
            if (list.size > 0) {
                val customName = list[0].customColumn
                val customInfoName = list[0].customInfoName
                // The folder's custom tables are dropped first, then its index entry.
                db.deleteDirTable(
                    context,
                    parentName,
                    customInfoName,
                    customName,
                    FeatureType.Polygon,
                    false
                )
                db.deleteDirIndex(FeatureType.Polygon, parentName)

                try {
                    // Here one try wraps all features, so the first failed asset delete skips
                    // every remaining file.
                    featureList.forEach { feature ->
                        (feature as PolygonBean)
                        val assetsArr = feature.assest_path.split(";")
                        assetsArr.forEach { assetPath ->
                            if (assetPath.isNotBlank()) {
                                FileUtil2.delete(assetPath)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                withContext(Dispatchers.Main) {
                    // Both lists drop the same index together, keeping parentList and childList
                    // paired before the refresher runs.
                    parentList.removeAt(parentPosition)
                    childList.removeAt(parentPosition)
                    DeleteParentDirRefresher(parentPosition, this@PolygonManagerFragment, callback).run()
                }
            } else {
                withContext(Dispatchers.Main) { callback.onFailure() }
            }
        }
    }

    /**
     * 查询所有图层要素
     * */
    fun getDataSource() {
        // Rebuilds both lists from scratch and (re)opens db, so every caller must refresh the
        // adapter afterwards.
        parentList.clear()
        childList.clear()
        db = DataBasesTools.getDataBase(requireContext())
        val list =
            db.queryDirIndexByType(FeatureType.Polygon)
        // The folder list used below was read before this refresh call.
        DirIndexHelper.refreshDirIndex(db,FeatureType.Polygon)
        for (index in list.indices) {
            val dirName = list[index].name
            // The count covers the whole folder, while the children shown are capped at 500 rows
            // ordered by rowid. A folder of 800 polygons shows a count of 800 and 500 children.
            val dirPolygonCount = db.getDirPolygonCount(dirName) //父文件夹里子要素的数量
            parentList.add(
                ManagerExpandParent(
                    list[index],
                    list[index].name,
                    getDirColor(list[index].name),
                    false,
                    dirPolygonCount
                )
            )
            val featureList = db.queryPolygonLimit(dirName, true, "rowid", 0, 500)
            val mutableList = mutableListOf<ManagerExpandChild>()
            // A folder is marked visible when any loaded child is visible, or when it loaded no
            // children at all.
            var isVisible = false
            if (featureList.isNotEmpty()) {
                for (feature in featureList) {
                    val childBean = ManagerExpandChild(
                        feature.name,
                        "",
                        feature.visible,
                        feature.guid,
                        FeatureType.Polygon,
                        feature.lonlat,
                        feature.bindName
                    )
                    mutableList.add(childBean)
                    if (feature.visible) {
                        isVisible = true
                    }
                }
            }
            if (featureList.isEmpty()) {
                isVisible = true
            }
            childList.add(mutableList)
            // Set by index, which matches because parentList was cleared and filled in this loop's
            // order.
            parentList[index].isVisible = isVisible
        }
    }

    /**
     * 新建文件夹
     * */
    fun newParentDir() {
        // Creates the folder through the helper. Only its success callback saves the index and
        // info rows and appends the group.
        DbDirHelper.createNewParentDir(requireContext(), db, FeatureType.Polygon,object :
            DbDirHelper.CreateNewDirListener{
            override fun createSuccess(newName: String) {
                //在数据库中加入文件夹信息
                val dirGUid = UUID.randomUUID().toString()
                val customColumnName = "W_" + dirGUid.replace("-", "")
                val dirIndexBean = DirIndexBean(
                    newName,
                    "存放未分类数据",
                    FeatureType.Polygon,
                    customColumnName,
                    customColumnName + "_index"
                )
                // The index row is saved before the info row; both carry the new name.
                db.saveDirIndex(dirIndexBean)
                val dirInfoBean = DirInfoBean(
                    newName,
                    "",
                    newName,
                    true,
                    FeatureType.Polygon,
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
                db.saveDirInfo(dirInfoBean)
                val dirPolygonCount = db.getDirPolygonCount(newName)

                val polygonParent = ManagerExpandParent(dirIndexBean,newName,getDirColor(newName),false, dirPolygonCount)
                parentList.add(polygonParent)
                // Appends the empty child list at the same index as the new folder.
                childList.add(parentList.size - 1, mutableListOf())
                adapter.refreshGroup(sourceListView, parentList.size - 1)
            }
        })
    }

    /**
     * 文件夹集合点击事件回调
     * */
    override fun onGroupMenuClick(view: View, parentPosition: Int) {
        parentMenuPopupWindow(view, parentPosition)
    }

    /**
     * 文件夹集合图片点击事件回调
     * */
    override fun onGroupImageClick(parentPostion: Int) {
        // Flips the folder flag, copies it to every loaded child, and writes it to every database
        // row of the folder, including rows beyond the 500 loaded.
        val changePolygonList = arrayListOf<PolygonBean>()
        parentList[parentPostion].isVisible = !parentList[parentPostion].isVisible
        childList[parentPostion].forEach {
            it.isVisible = parentList[parentPostion].isVisible
        }
        val polygonList = db
            .queryPolygon(parentList[parentPostion].title, "", FeatureType.Polygon, false)
        if (polygonList.size > 0) {
            currentParentPosition = parentPostion
            polygonList.forEach {
                it.visible = parentList[parentPostion].isVisible
                changePolygonList.add(it)
                db.updatePolygon(it)
            }
        }
        // A folder with no loaded children is forced back to hidden. An empty folder that
        // getDataSource marked visible becomes false on the first tap, and it stays false on later
        // taps.
        if (childList[parentPostion].size == 0) {
            parentList[parentPostion].isVisible = false
        }
        // The whole changed list is posted, so the map updates all the folder's polygons at once.
        updateFeature(parentList[parentPostion].isVisible, null, changePolygonList)
        adapter.refreshGroup(sourceListView, parentPostion)
    }

    /**
     * 文件夹集合children条目信息点击回调
     * */
    override fun onChildEditClick(view: View, parentPosition: Int, childPosition: Int) {
        menuPopupWindow(view, parentPosition, childPosition)
    }

    /**
     * 文件夹集合children条目图片点击事件
     * */
    override fun onChildVisibleClick(parentPostion: Int, childPostion: Int) {
        // Toggles one child, saves the new flag, and then recomputes the folder flag from the
        // loaded children.
        val childBean = childList[parentPostion][childPostion]
        childBean.isVisible = !childBean.isVisible
        val polygonList = db.queryPolygon(
            "", childBean.guid,
            FeatureType.Polygon, false
        )
        if (polygonList.size > 0) {
            currentParentPosition = parentPostion
            polygonList[0].visible = childBean.isVisible
            db.updatePolygon(polygonList[0])
            updateFeature(childBean.isVisible, polygonList[0], null)
        }
        parentList[parentPostion].isVisible = false
        // The predicate always returns false, so find visits every child and sets the folder
        // visible if any child is. Children [false, true] leave it true; [false, false] leave it
        // false.
        childList[parentPostion].find {
            if (it.isVisible) {
                parentList[parentPostion].isVisible = true
            }
            return@find false
        }
        adapter.refreshGroup(sourceListView, parentPostion)
    }

    /**
     * Progress dialog and its view, created in onStart and used by onProgress; both stay null
     * until a clear or delete begins.
     */
    private var deleteDialog: AppCompatAlertDialog? = null
    private var deleteDialogView: View? = null

    /**
     * Closes the progress dialog if one exists and drops it, so a later onStart builds a fresh
     * one.
     */
    override fun onFailure() {
        deleteDialog?.dismiss()
        deleteDialog?.cancel()
        deleteDialog = null
    }

    /**
     * 进度弹窗开始
     * */
    override fun onStart(total: Int) {
        // A new dialog is built on each start; the view is kept so onProgress can find the bar.
        deleteDialogView = View.inflate(activity, R.layout.dialog_load_layout, null)

        deleteDialog = AppCompatAlertDialog.Builder(requireActivity())
            .setView(deleteDialogView)
            .create()
        // The bar's maximum is set only for a positive total; otherwise the bar keeps its layout
        // default.
        if (total > 0) {
            val progressBar = deleteDialogView!!.findViewById<ProgressBar>(R.id.dialog_load_state_pb)
            progressBar.max = total
        }
        deleteDialog?.setCanceledOnTouchOutside(false)
        deleteDialog?.show()
    }

    /***
     * 进度弹窗更新
     */
    override fun onProgress(currentCount: Int) {
        // Safe to call before onStart, because the null view yields a null bar and nothing
        // happens.
        val progressBar = deleteDialogView?.findViewById<ProgressBar>(R.id.dialog_load_state_pb)
        if (progressBar != null) {
            progressBar.progress = currentCount
        }
    }

    /**
     * 进度弹窗结束
     * */
    override fun onFinish() {
        // Same teardown as onFailure.
        deleteDialog?.dismiss()
        deleteDialog?.cancel()
        deleteDialog = null
    }

    fun refreshAll() {
        // Reloads everything and then refreshes the last-used group. If that position no longer
        // exists, the exception path refreshes the whole adapter.
        getDataSource()
        try {
            adapter.refreshGroup(sourceListView, currentParentPosition)
        } catch (e: Exception) {
            adapter.refresh()
        }
    }

    /**
     * 跳转要素详情采集界面并返回的得到信息
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 3 reloads only when the edit screen returned 1 (saved). Request code 2
        // reloads on any result.
        if (requestCode == POLYGON_EDIT_REQUEST) {
            if (resultCode == POLYGON_EDIT_SAVE) {
                getDataSource()
                adapter.refreshGroup(sourceListView,currentParentPosition)
            }
        }else if (requestCode == POLYGON_DIR_EDIT_REQUEST){
            getDataSource()
            try {
                adapter.refreshGroup(sourceListView, currentParentPosition)
            } catch (e: Exception) {
                adapter.refresh()
            }
        }
    }

    /**
     * 获取页面上的dataManagerChildClick
     * */
    override fun onAttach(context: Context) {
        // The host must implement DataManagerChildClickCallBack, or the cast throws during attach.
        dataManagerChildClick = context as DataManagerChildClickCallBack
        super.onAttach(context)
    }

    /**
     * 创建视图
     * */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Data is loaded before the view because buildMapListView builds the adapter around the
        // filled lists.
        getDataSource()
        thisView = buildMapListView()
        // The guard keeps a repeated onCreateView from registering twice; unregistering happens
        // once, in onDestroy.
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
        // db is assigned only in getDataSource, so it may never have been initialised when the
        // fragment detaches. A folder clear or delete still running goes on with db, which is
        // closed once it ends.
        if (this::db.isInitialized) {
            if (deleteJob?.isActive == true) {
                // Closing is deferred until the running job finishes, whatever way it ends.
                deleteJob!!.invokeOnCompletion { db.closeCurrentDataBases() }
                return
            }
            try {
                db.closeCurrentDataBases()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * As a sticky subscriber it also receives an import event posted before registration.
     */
    @Subscribe(sticky = true)
    fun updateImportCsv(event: updateImportCsv) {
        // Only polygon imports are handled and removed, so sticky events for other feature types
        // stay for other subscribers.
        if (event.featureType == FeatureType.Polygon) {
            getDataSource()
            try {
                // Setting the adapter again makes the list redraw every group from the reloaded
                // lists.
                sourceListView.setAdapter(adapter)
            } catch (e: Exception) {
                adapter.refresh()
            }
            EventBus.getDefault().removeStickyEvent(event)
        }
    }

    //设置屏幕透明度
    fun backgroundAlpha(bgAlpha: Float) {
        // Sets the alpha of the whole activity window, where 1.0 is opaque and smaller values are
        // more transparent, and turns on dimming behind it.
        val lp = requireActivity().window.attributes
        lp.alpha = bgAlpha
        requireActivity().window.attributes = lp
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Request codes 3 and 2 tell the feature and folder edit results apart in onActivityResult;
     * result code 1 marks a saved feature edit.
     */
    companion object {
        private const val POLYGON_EDIT_SAVE = 1//保存要素更新
        private const val POLYGON_EDIT_CANCEL = 0//取消要素更新
        private const val POLYGON_EDIT_REQUEST = 3//进入要素编辑
        private const val POLYGON_DIR_EDIT_REQUEST = 2//进入文件夹编辑

    }

}
