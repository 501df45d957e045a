/*
 * A holder that looks up child views by id. setText casts the found view to TextView and returns
 * the holder for chaining.
 */
package com.ralravo.project.tx_common_util.recycler

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 通用 ViewHolder：按 id 取子控件
 */
class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * findViewById runs on every lookup, and nothing is cached.
     */
    fun findView(id: Int): View = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?): RecyclerViewHolder {
        (findView(id) as TextView).text = text
        return this
    }
}
