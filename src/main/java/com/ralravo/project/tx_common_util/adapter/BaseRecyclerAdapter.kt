/*
 * Subclasses supply a layout per view type and a convert method. The adapter inflates that layout
 * into a RecyclerViewHolder without attaching it, then calls convert with each position and its
 * list item. The holder caches the child views it looks up by id, and its setters return the
 * holder so that calls can be chained.
 */
package com.ralravo.project.tx_common_util.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 通用列表适配器：子类给出布局并绑定每一项
 */
abstract class BaseRecyclerAdapter<T>(val context: Context?, val list: List<T>) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    abstract fun getLayoutId(viewType: Int): Int

    abstract fun convert(holder: RecyclerViewHolder?, position: Int, t: T?)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecyclerViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false))

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) = convert(holder, position, list[position])

    override fun getItemCount() = list.size
}

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <V : View> findView(id: Int): V = (views[id] ?: itemView.findViewById<View>(id).also { views.put(id, it) }) as V

    fun getView(id: Int): View = findView(id)

    fun setText(id: Int, text: CharSequence?) = apply { findView<TextView>(id).text = text }
    fun setImageDrawable(id: Int, drawable: Drawable?) = apply { findView<ImageView>(id).setImageDrawable(drawable) }
    fun setVisibility(id: Int, visibility: Int) = apply { findView<View>(id).visibility = visibility }
    fun setClickListener(id: Int, listener: View.OnClickListener) = apply { findView<View>(id).setOnClickListener(listener) }
}
