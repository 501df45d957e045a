/*
 * Forwards the full text after every edit to NewDirInfoActivity.updateDirName, with true as the
 * second argument. The before-change and on-change hooks do nothing.
 */
package com.ralravo.outerhelper.outerhelper.activitys

import android.text.Editable
import android.text.TextWatcher

/** 编辑已有文件夹时记下输入的新名称，返回时由 NewDirInfoActivity 校验并重命名 */
class NameTextWatcher(private val activity: NewDirInfoActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = activity.updateDirName(s.toString(), true)
}
