package com.ralravo.outerhelper.outerhelper.fragment

import android.content.Context
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.databases.DataBasesTools
import com.ralravo.tools.tuxinfilepicker.adapter.BaseRecyclerAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.RecyclerViewHolder

/**
 * 自定义适配器 - 图标选择列表
 */
class IconListAdapter(context1: Context?, list: java.util.ArrayList<String>) :
    BaseRecyclerAdapter<String>(context1, list){
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.marker_normal_icon_item
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: String) {
        // The item is a key into the icon map. If getIconDrawables() returns null, the !! throws.
        // A missing key passes null to setImageDrawable4.
        holder.setImageDrawable4(R.id.markerIcon, DataBasesTools.getIconDrawables()!![item])
    }
}
