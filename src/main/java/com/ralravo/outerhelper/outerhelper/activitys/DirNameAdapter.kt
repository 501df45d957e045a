package com.ralravo.outerhelper.outerhelper.activitys

import android.content.Context
import android.widget.ArrayAdapter

/** 可供拷贝样式的文件夹名称下拉列表 */
class DirNameAdapter(context: Context, names: List<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names)
