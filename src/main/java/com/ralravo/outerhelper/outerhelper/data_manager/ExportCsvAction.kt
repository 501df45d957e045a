package com.ralravo.outerhelper.outerhelper.data_manager

import android.content.Context
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.databases.ExportHelper
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import java.io.File

/**
 * Runs the CSV export started by exportCsv.
 */
fun exportCsvAction(dirName: String, activity: DataManagerActivity, type: FeatureType, isTitle: Boolean, isHeight: Boolean, isLon: Boolean, isShare: Boolean, isLabel: Boolean) {
    val exportDirIndexInfoList: ArrayList<DirIndexBean>
    // An empty dirName exports every directory and ignores type. Otherwise only the named
    // directory of that type is exported.
    if (dirName.isEmpty()) {
        exportDirIndexInfoList = TableAndColumnHelper.getAllDirIndexInfo(activity, activity.db)
    } else {
        exportDirIndexInfoList =
            TableAndColumnHelper.getDirIndexInfo(
                activity,
                dirName,
                type,
                activity.db
            )
    }
    var isComplete = true
    try {
        val sp = activity.getSharedPreferences("lonlat_format", Context.MODE_PRIVATE)

        val lonlatFormat = sp.getString("lonlat_format", "度格式")

        // Each pass overwrites exportFilePath, so only the last item's path survives. One empty
        // result marks the whole export incomplete, but the remaining items are still exported.
        for (item in exportDirIndexInfoList)
            run {
                // 经纬度格式
                activity.exportFilePath = TableAndColumnHelper.exportDirColumnToCsv(
                    activity,
                    item.name,
                    item.type,
                    activity.db,
                    lonlatFormat!!,
                    isTitle,
                    isHeight,
                    isLon,
                    isShare,
                    exportDirIndexInfoList.size == 1,
                    isLabel
                )
                isComplete =
                    isComplete && activity.exportFilePath.length > 0
            }
        // With several directories, the path becomes the parent folder of the last file, so the
        // notify and share steps act on the folder. This only happens if that file exists.
        if (exportDirIndexInfoList.size > 1) {
            if (File(activity.exportFilePath).exists()) {
                activity.exportFilePath = File(activity.exportFilePath).parent!!
            }
        }
    } catch (e: Exception) {
        // Any exception counts as failure. Files already written are left in place.
        isComplete = false
    }

    if (isComplete) {
        ExportHelper.instance.dismissLoading()
        // 导出文件，通知文件管理器更新数据库
        FilePickerConfig.notifyFileDatabase(activity, activity.exportFilePath)
        // 分享文件
        if (isShare) {
            activity.shareFile()
        }
        ToastUtils.showDelayedToast(activity, "任务导出CSV成功，请前往导出文件夹查看", 2000)
    } else {
        ExportHelper.instance.dismissLoading()
        ToastUtils.showDelayedToast(activity, "部分文件导出Excel失败", 2000)
    }
    // Runs after both outcomes, so the export state is always reset.
    ExportHelper.instance.resetState()
}
