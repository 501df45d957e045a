/*
 * Shows EPSG entries in a drop-down list and narrows them by typed words. The filter keeps a copy
 * of the full list the first time it runs. Each later search starts from that copy, splits the
 * query into words and keeps only the entries that match every word. publishResults then replaces
 * dataList with the result, so getCount, getItem and getView all read the filtered list.
 */
package com.ralravo.outerhelper.outerhelper.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatTextView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.EpsgInfo

class AutoFilterAdapter(var context: Context, var dataList: List<EpsgInfo>) :
    BaseAdapter(), Filterable {

    /**
     * Each word narrows the survivors of the previous word, so an entry must match all words, each
     * in any one of four fields, ignoring case. For the words ["utm", "50"], an entry named with
     * "UTM" and code 32650 passes both rounds. An empty word list returns an unchanged copy.
     */
    private fun filterList(
        searchList: List<EpsgInfo>,
        constraintArray: List<CharSequence>
    ): List<EpsgInfo> {
        var tmpSearchList = ArrayList<EpsgInfo>()
        tmpSearchList.addAll(searchList)
        constraintArray.forEach { word ->
            val tmpList = ArrayList<EpsgInfo>()
            for (project in tmpSearchList) {
                val matchName = project.name?.contains(word, true) ?: false
                val matchCode = project.epsgCode.toString().contains(word, true)
                val matchImage = project.image?.contains(word, true) ?: false
                val matchRange = project.range.contains(word, true)
                if (matchName || matchCode || matchImage || matchRange) {
                    tmpList.add(project)
                }
            }
            // The matches are copied before the clear, because tmpList becomes the next round's
            // input.
            val newList = tmpList.toList()
            tmpSearchList.clear()
            tmpSearchList.addAll(newList)

        }

        return tmpSearchList
    }

    /**
     * This is set from dataList on the first filtering only, so every later query searches that
     * original full list and not an earlier result.
     */
    private var unFilterData: ArrayList<EpsgInfo>? = null

    override fun getItem(position: Int): EpsgInfo {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                var results = FilterResults()
                //如果原数据为空
                if (unFilterData == null) {
                    unFilterData = ArrayList(dataList)
                }
                // A blank query restores the full saved list.
                if (constraint.isNullOrBlank()) {
                    results.count = unFilterData?.size ?: 0
                    results.values = unFilterData
                } else {
                    // The query is split on single spaces, so "a  b" also yields an empty word;
                    // since contains("") is true, that word matches every entry.
                    val allMatch = constraint.trim().split(" ")
                    val tmpList = filterList(unFilterData!!, allMatch)
                    results.count = tmpList.size
                    results.values = tmpList
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                val newList = results.values as MutableList<EpsgInfo>?
                if (newList != null)
                    dataList = newList
                // An empty result invalidates the list instead of just refreshing it.
                if (results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var contentVIew = View.inflate(context,R.layout.item_autofilter,null)
        var title = contentVIew.findViewById<AppCompatTextView>(R.id.item_autofilter_title)
        var des = contentVIew.findViewById<AppCompatTextView>(R.id.item_autofilter_des)
        var message = contentVIew.findViewById<AppCompatTextView>(R.id.item_autofilter_message)
        var epsgInfo = dataList[position]
        // The title joins name and image with a slash, and the second line shows the code with an
        // "EPSG:" prefix.
        title.text = epsgInfo.name +"/" +epsgInfo.image
        des.text = "EPSG:" + epsgInfo.epsgCode.toString()
        message.text = epsgInfo.range
        return contentVIew
    }
}
