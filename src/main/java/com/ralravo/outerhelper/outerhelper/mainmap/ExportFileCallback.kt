/*
 * Handles the export requests from the main map as CSV, Shapefile and KMZ, and lets the user share
 * the exported file. Each export first checks that `model.loginState` is 0; otherwise it only
 * shows a dialog asking the user to log in. The work runs in a `GlobalScope` coroutine that calls
 * `ExportKml`, `ShpExporter` or `TableAndColumnHelper`. The resulting path is stored in
 * `exportFilePath`, and an empty path means failure. After an export, the progress indicator is
 * dismissed and a toast is shown. `shareFile` reads whatever path the most recent export stored,
 * so sharing only works after an export has produced a non-empty path.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.databases.ShpExporter
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Listener whose callbacks all write to the same `exportFilePath` field, so overlapping exports
 * overwrite each other's path.
 */
class ExportFileCallback (private val model: MainModel) : ExportKml.ExportFileListener {
    /**
     * Path of the last exported file or folder. It stays empty until an export succeeds, and an
     * empty value is treated as "no valid file".
     */
    private var exportFilePath = ""

    /**
     * Runs the KMZ export synchronously on the caller's thread and returns the path, or an empty
     * string on failure.
     */
    private fun runKmzExport(
        isContainAssest: Boolean,
        isContainColumn: Boolean,
        isContainClassify: Boolean,
        isContainFieldClassify: Boolean,
        showFieldName: String,
        dirName: String,
        featureType: FeatureType,
        isShare: Boolean
    ): String {
        // Passes `false` and two empty strings as fixed arguments. Only the caller's flags, field
        // name, directory and feature type vary.
        exportFilePath = ExportKml.exportKmz(
            model.activity,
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
        // A non-empty path is the only signal of success, because `exportKmz` reports failure by
        // returning an empty string here.
        val result = exportFilePath.isNotEmpty()
        if (result) {
            ExportKml.dismissProgress()
            if (isShare) {
                shareFile()
            }
            ToastUtils.showDelayedToast(
                model.activity,
                "导出任务kmz成功，文件保存在外业精灵-导出目录下",
                3000
            )
        } else {
            ExportKml.dismissProgress()
            ToastUtils.showDelayedToast(model.activity, "导出任务kmz失败", 3000)
        }
        return exportFilePath
    }

    /**
     * Uses the path stored by the most recent export. For a multi-directory CSV export, that path
     * is the containing folder.
     */
    override fun shareFile() {
        if (exportFilePath.isNotEmpty()) {
            ExportKml.shareFile(model.activity, exportFilePath)
        } else {
            ToastUtils.showDelayedToast(model.activity, "文件无效，无法分享", 2000)
        }
    }

    /**
     * Exports one or more directories to CSV on a `GlobalScope` coroutine with no dispatcher
     * given, so the work runs on the default dispatcher.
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
        if (model.loginState == 0) {
            GlobalScope.launch {
                var result: Boolean
                val dirs: ArrayList<DirIndexBean>
                // An empty `dirName` selects every directory index. Otherwise only the entries
                // matching `dirName` and `featureType` are exported.
                if (dirName.isEmpty()) {
                    dirs = TableAndColumnHelper.getAllDirIndexInfo(
                        model.activity,
                        model.getDataBasesTools
                    )
                } else {
                    dirs = TableAndColumnHelper.getDirIndexInfo(
                        model.activity,
                        dirName,
                        featureType,
                        model.getDataBasesTools
                    )
                }
                result = try {
                    // The coordinate format comes from shared preferences, with a built-in default
                    // when nothing is stored.
                    val lonlatFormatStr =
                        model.activity.getSharedPreferences(
                            "lonlat_format",
                            Context.MODE_PRIVATE
                        )
                            .getString("lonlat_format", "度格式")
                    var fileResult = true
                    // Each directory overwrites `exportFilePath`, so after the loop it holds the
                    // last file's path.
                    dirs.forEach {
                        exportFilePath = TableAndColumnHelper.exportDirColumnToCsv(
                            model.activity,
                            it.name,
                            it.type,
                            model.getDataBasesTools,
                            lonlatFormatStr!!,
                            isContainAssest,
                            isContainColumn, isContainClassify,
                            isShare,
                            dirs.size == 1, followLonlat
                        )
                        // Once any export fails, the result stays false. With three directories
                        // where the second fails, the result is false even if the third succeeds.
                        fileResult = if (fileResult) exportFilePath.isNotEmpty() else false
                    }
                    // Several exported files: point to the folder that holds them
                    if (dirs.size > 1) {
                        // The folder replaces the file path only if the last file exists.
                        // Otherwise the file path is kept.
                        if (File(exportFilePath).exists()) {
                            exportFilePath = File(exportFilePath).parent
                        }
                    }
                    fileResult
                } catch (e: Exception) {
                    false
                }

                // An exception in any step is turned into `false` by the `try` above, so it
                // reaches this failure branch.
                if (result) {
                    ExportKml.dismissProgress()
                    // Informs the file picker's database of the new path, which may be a single
                    // file or a folder.
                    FilePickerConfig.notifyFileDatabase(model.activity, exportFilePath)
                    if (isShare) {
                        shareFile()
                    }
                    ToastUtils.showDelayedToast(
                        model.activity,
                        "任务导出CSV成功，请前往导出文件夹查看",
                        2000
                    )
                } else {
                    ExportKml.dismissProgress()
                    ToastUtils.showDelayedToast(model.activity, "部分文件导出Excel失败", 2000)
                }
            }
        } else {
            AlertDialog.Builder(model.activity)
                .setMessage("请登录后使用导出功能")
                .create()
                .show()
        }
    }

    /**
     * Runs the Shapefile export, passing the split flag and projection settings straight through
     * to `ShpExporter`.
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
        if (model.loginState == 0) {
            // Runs on the main dispatcher; the shp export itself is called on the IO dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                // The export runs on the IO dispatcher and any exception becomes an empty path.
                // The result is then handled back on the main dispatcher, so the toast and sharing
                // happen on the UI thread.
                exportFilePath = withContext(Dispatchers.IO) { try {
                    ShpExporter.exportMulitFeatureToShpFile(
                        model.activity,
                        isContainAssest,
                        isContainColumn,
                        isContainClassify,
                        isContainFieldClassify,
                        showFieldName,
                        isSplit,
                        dirName,
                        featureType,
                        strProj,
                        nProjType
                    )
                } catch (e: Exception) {
                    ""
                } }

                // An empty path covers both a failed export and an exception.
                if (exportFilePath.isNotEmpty()) {
                    ExportKml.dismissProgress()
                    if (isShare) {
                        shareFile()
                    }
                    ToastUtils.showDelayedToast(
                        model.activity,
                        "导出任务shp成功，文件保存在外业精灵-导出目录下",
                        3000
                    )
                } else {
                    ExportKml.dismissProgress()
                    ToastUtils.showDelayedToast(model.activity, "导出任务shp失败", 3000)
                }
            }
        } else {
            AlertDialog.Builder(model.activity)
                .setMessage("请登录后使用导出功能")
                .create()
                .show()
        }
    }

    /**
     * Triggers the KMZ export through `runKmzExport`. Its returned path is discarded, because the
     * field already holds it.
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
    ) {
        if (model.loginState == 0) {
            // Nothing catches exceptions here, unlike the CSV and Shapefile paths. All follow-up
            // work in `runKmzExport` therefore runs on the IO dispatcher.
            GlobalScope.launch(Dispatchers.IO) {
                runKmzExport(
                    isContainAssest,
                    isContainColumn,
                    isContainClassify, isContainFieldClassify, showFieldName, dirName, featureType,
                    isShare
                )
            }
        } else {
            AlertDialog.Builder(model.activity)
                .setMessage("请登录后使用导出功能")
                .create()
                .show()
        }
    }
}
