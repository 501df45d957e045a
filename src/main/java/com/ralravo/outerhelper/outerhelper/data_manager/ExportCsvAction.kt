/*
 * Exports feature records from the local database to CSV files and tells the user how it went. An
 * empty dirName exports every directory index entry; otherwise only entries matching the name and
 * type are exported. Each entry is written in turn through TableAndColumnHelper, using the
 * longitude/latitude format stored in preferences. Afterwards the shared ExportKml progress is
 * dismissed and then reset. On success the file picker database is notified and the file is
 * optionally shared, and a toast reports the result.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.app.Activity
import android.content.Context
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import databases.DataBasesTools
import java.io.File

/**
 * Runs the CSV export started by exportCsv of the data manager and the project info screen; returns the exported path.
 */
fun exportCsvAction(dirName: String, activity: Activity, type: FeatureType, isTitle: Boolean, isHeight: Boolean, isLon: Boolean, isShare: Boolean, isLabel: Boolean): String {
    val db = DataBasesTools.getDataBase(activity)
    var exportFilePath = ""
    val exportDirIndexInfoList: ArrayList<DirIndexBean>
    if (dirName.isEmpty()) {
        exportDirIndexInfoList = TableAndColumnHelper.getAllDirIndexInfo(activity, db)
    } else {
        exportDirIndexInfoList =
            TableAndColumnHelper.getDirIndexInfo(
                activity,
                dirName,
                type,
                db
            )
    }
    // Stays true only while every export returns a non-empty path; any exception also clears it.
    var isComplete = true
    try {
        val sp = activity.getSharedPreferences("lonlat_format", Context.MODE_PRIVATE)

        // Falls back to a fixed default format string when none has been stored.
        val lonlatFormat = sp.getString("lonlat_format", "度格式")

        // exportFilePath is overwritten on each pass, so afterwards it holds only the last entry's
        // path; the size check passed below tells the helper whether a single entry is being
        // exported.
        for (item in exportDirIndexInfoList)
            run {
                // 经纬度格式
                exportFilePath = TableAndColumnHelper.exportDirColumnToCsv(
                    activity,
                    item.name,
                    item.type,
                    db,
                    lonlatFormat!!,
                    isTitle,
                    isHeight,
                    isLon,
                    isShare,
                    exportDirIndexInfoList.size == 1,
                    isLabel
                )
                isComplete =
                    isComplete && exportFilePath.length > 0
            }
        // With several entries, the result becomes the folder of the last file, e.g. three layers
        // notify and share the folder, not one CSV.
        if (exportDirIndexInfoList.size > 1) {
            if (File(exportFilePath).exists()) {
                exportFilePath = File(exportFilePath).parent!!
            }
        }
    } catch (e: Exception) {
        isComplete = false
    }

    if (isComplete) {
        ExportKml.dismissProgress()
        // 导出文件，通知文件管理器更新数据库
        FilePickerConfig.notifyFileDatabase(activity, exportFilePath)
        // 分享文件
        if (isShare) {
            ExportKml.shareFile(activity, exportFilePath)
        }
        ToastUtils.showDelayedToast(activity, "任务导出CSV成功，请前往导出文件夹查看", 2000)
    } else {
        ExportKml.dismissProgress()
        ToastUtils.showDelayedToast(activity, "部分文件导出Excel失败", 2000)
    }
    ExportKml.resetProgress()
    // With an empty entry list the loop never runs, so the empty string is returned and the
    // success branch runs.
    return exportFilePath
}
