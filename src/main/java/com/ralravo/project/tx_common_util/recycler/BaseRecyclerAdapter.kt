/*
 * Generic adapter over a fixed list. The layout id a subclass returns for a position also serves
 * as that position's view type. onCreateViewHolder inflates that id, and binding hands the holder
 * and the item to convert.
 */
package com.ralravo.project.tx_common_util.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 通用列表适配器：子类给出每行的布局并绑定数据
 */
abstract class BaseRecyclerAdapter<T>(val context: Context, val list: List<T>) : RecyclerView.Adapter<RecyclerViewHolder>() {

    abstract fun convert(holder: RecyclerViewHolder?, position: Int, item: T?)

    abstract fun getLayoutId(position: Int): Int

    override fun getItemViewType(position: Int) = getLayoutId(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecyclerViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) = convert(holder, position, list[position])

    override fun getItemCount() = list.size
}
