package com.ralravo.outerhelper.outerhelper.databases

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.ralravo.outerhelper.outerhelper.beans.postImportCsv
import com.ralravo.outerhelper.outerhelper.utils.DataBasesTools
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

object CsvImport {

    /** 通知导入结果 */
    private suspend fun ImportCsvInfo() = withContext(Dispatchers.Main) {
        EventBus.getDefault().post(postImportCsv(csvList))
    }

    /**
     * 显示弹窗，删除当前 csv 对应的标准本库索引和目录，完成后关闭弹窗。
     */
    private suspend fun deleteStandDir(activity: Activity, csvPath: String, builder: AlertDialog.Builder) {
        // Declared outside both blocks so the IO block can dismiss the same dialog that the Main
        // block creates and shows.
        var standDirDialog: AlertDialog? = null
        withContext(Dispatchers.Main) {
            standDirDialog = builder.create()
            standDirDialog?.show()
        }
        withContext(Dispatchers.IO) {
            standBookList.clear()
            standBookIndexList.clear()
            val dbFile = java.io.File(DataBasesTools.instance.getMapSourcePath())
            // The parent folder name of the map source file is the key that, together with
            // csvPath, selects the index row and directory.
            val file = java.io.File(dbFile.parentFile.path)
            val dirName = file.name
            val standBookDao = StandBookIndexDao(activity, DataBasesTools.instance.getDbPath())
            val standIndex = standBookDao.queryStandBookIndex(csvPath, dirName, false)
            // Only the first matching index row is used. When nothing matches, nothing is deleted
            // and the dialog is still dismissed.
            if (standIndex.isNotEmpty()) {
                val standIndexBean = standIndex[0]
                standBookDao.deleteStandBookIndex(standIndexBean.resultName)
                standBookDao.deleteStandBookDir(csvPath, dirName)
            }
            // Switches back to Main so the dialog is closed only after both deletes have finished.
            withContext(Dispatchers.Main) {
                standDirDialog?.apply { if (isShowing) dismiss() }
            }
        }
    }

    /** 设置各下拉框和按钮是否可点击 */
    private suspend fun disableClick(enabled: Boolean) = withContext(Dispatchers.Main) {
        nameSpinner?.isEnabled = enabled
        typeSpinner?.isEnabled = enabled
        descSpinner?.isEnabled = enabled
        lonSpinner?.isEnabled = enabled
        latSpinner?.isEnabled = enabled
        altSpinner?.isEnabled = enabled
        dirSpinner?.isEnabled = enabled
        csvRadioButton?.isEnabled = enabled
        bookRadioButton?.isEnabled = enabled
        cancelTextView?.isEnabled = enabled
        saveTextView?.isEnabled = enabled
        addDirTextView?.isEnabled = enabled
    }

    /** 结束进度显示并隐藏进度布局 */
    private suspend fun dissExport() = withContext(Dispatchers.Main) {
        setPress(true)
        progressBar?.isIndeterminate = true
        progressBar?.max = 100
        progressBar?.progress = 100
        exportLayout?.visibility = View.GONE
    }

    /** 结束进度显示，关闭弹窗并重置导出状态 */
    private suspend fun dissExportBar() = withContext(Dispatchers.Main) {
        setPress(true)
        progressBar?.isIndeterminate = true
        progressBar?.max = 100
        progressBar?.progress = 100
        exportLayout?.visibility = View.GONE
        dialog?.dismiss()
        DataBasesTools.instance.setExporting(false)
        resetDialogState()
    }

    /**
     * 导入弹窗中类型下拉框的选择监听：按所选类型刷新目录下拉框及经纬度布局。
     */
    internal class ImportCsvDialogItemListener(
        private val activity: Activity,
        private val dataBasesTools: DataBasesTools,
        private val standDao: StandBookIndexDao,
        private val flag: Ref.BooleanRef,
        private val latLayout: LinearLayout,
        private val altLayout: LinearLayout
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // The position indexes typeList directly, so the spinner's items must be in the same
            // order as typeList.
            val str = CsvImport.typeList[position]
            val rowType = CsvImport.callParseFeatureType(str)
            // This throws if the view is null, so the listener must be attached only after the
            // dialog views are set.
            val tvAddDir = CsvImport.addDirTextView!!
            CsvImport.callInitDirSpinner(activity, rowType, CsvImport.dirSpinner, dataBasesTools, standDao, tvAddDir, flag.element)
            // The flag is read on every selection, so later changes through the Ref affect the
            // next selection.
            if (flag.element) {
                val tvLon = CsvImport.lonTextView!!
                CsvImport.callUpdateCsvLayState(rowType, tvLon, latLayout, altLayout)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
