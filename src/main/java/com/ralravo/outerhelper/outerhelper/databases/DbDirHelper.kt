/*
 * Shows a single-input dialog for naming a new folder and checks the entered name when the confirm
 * button is pressed. The checks run in order: the name must not be empty, must not match a stored
 * folder of the same FeatureType, and must pass the TextInputFilters checks. Each failed check
 * shows a long toast instead of going on. Nothing is written to the database here, so saving the
 * folder is left to the listener.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import android.widget.Toast
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import databases.DataBasesTools

object DbDirHelper {



    /**
     * Receives the accepted name, and is called only when every check in the dialog passes.
     */
    interface CreateNewDirListener {
        fun createSuccess(newName: String)
    }

    fun createNewParentDir(context: Context, db: DataBasesTools, featureType: FeatureType, listener: CreateNewDirListener) {
        val singleInputDialog = SingleInputDialog.create(context)
        singleInputDialog.setEditTitle("新建文件夹名称:")
        singleInputDialog.setEditHint("文件夹名称")
        singleInputDialog.setTitleText("新建文件夹")
        singleInputDialog.setOkButton("确定") { _, _ ->

            val newName = singleInputDialog.getEditText().text.toString()
            val checkTxt = newName.toCharArray()
            if (newName.isNotEmpty()) {
                //先获取到当前的所有目录名称
                val has = db.queryAllDirInfo().firstOrNull { dir -> dir.name == newName && dir.type == featureType }
                if (has == null) {
                    if (TextInputFilters.isAllValid(checkTxt) || TextInputFilters.containsSpecialChar(checkTxt)) {
                        Toast.makeText(context, "不支持特殊字符及第三方表情", Toast.LENGTH_LONG).show()
                        return@setOkButton
                    }
                    listener.createSuccess(newName)
                } else {
                    Toast.makeText(context, "已存在同名文件夹", Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(context, "文件夹名称不能为空", Toast.LENGTH_LONG).show()
            }
        }

        singleInputDialog.show()

    }


}
