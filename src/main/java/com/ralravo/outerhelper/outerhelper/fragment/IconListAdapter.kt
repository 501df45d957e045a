package com.ralravo.outerhelper.outerhelper.fragment

import android.content.Context
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder
import databases.DataBasesTools

/**
 * 自定义适配器 - 图标选择列表
 */
class IconListAdapter(context1: Context?, list: java.util.ArrayList<String>) :
    BaseListAdapter<String>(context1, list){
    override fun getItemLayoutRes(viewType: Int): Int {
        return R.layout.marker_normal_icon_item
    }

    override fun bindItem(holder: BaseViewHolder, position: Int, item: String) {
        // The item is a key into the icon map. A missing key passes null to setImageDrawable.
        holder.setImageDrawable(R.id.markerIcon, DataBasesTools.getIconMap()[item])
    }
}
