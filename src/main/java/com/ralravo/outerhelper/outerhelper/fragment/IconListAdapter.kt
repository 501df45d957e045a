package com.ralravo.outerhelper.outerhelper.fragment

import android.content.Context

import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.marker.icon.MarkerIconRegistry
import com.ralravo.tools.tuxinfilepicker.adapter.BaseRecyclerAdapter
import com.ralravo.tools.tuxinfilepicker.adapter.RecyclerViewHolder

class IconListAdapter(
    context: Context, list: ArrayList<String>
) : BaseRecyclerAdapter<String>(context, list) {

    override
    fun bindData(holder: RecyclerViewHolder, position: Int, item: String) {

        // The registry is read again for each bound row; the !! throws if it returns null. An item
        // with no registry entry yields a null icon.
        val MarkerIcons = MarkerIconRegistry.getMarkerIcons()!!
        var icon = MarkerIcons[item]
        holder.setImageDrawable4R(R.id.markerIcon, icon)

    }

    override fun getItemLayoutId(viewType: Int): Int{
        return R.layout.marker_normal_icon_item
    }

}
