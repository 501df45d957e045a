/*
 * Marks the database as importing, then opens the CSV import dialog with the given columns, file
 * and add flag on the activity's database.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import com.ralravo.outerhelper.outerhelper.databases.CsvImporter
import com.ralravo.outerhelper.outerhelper.tools.DataBasesTools

fun importExcelAction(activity: DataManagerActivity, arrayList: ArrayList<String>, file: String, isAdd: String) {
    //设置正在导入
    DataBasesTools.setImporting(true)
    CsvImporter.instance.showImportCsvDialog(
        activity,
        arrayList,
        file,
        isAdd,
        activity.db
    )
}
