/*
 * Shows each string of enums as a row and edits that list in place: tapping the text opens a
 * dialog to rename the entry, and the delete view removes it. Both listeners read
 * holder.adapterPosition at click time rather than the bound position, because a removal shifts
 * later rows without rebinding them. Each change is reported with notifyItemChanged or
 * notifyItemRemoved, so the list the caller passed stays in step with the rows shown.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralravo.outerhelper.outerhelper.R

/** 列表/多选字段的选项：点击改名（不可为空、不可重名），删除按钮移除；顺序由 SwapRecyclerView 拖动调整 */
class EnumAdapter(private val enums: ArrayList<String>, fragment: Fragment, view: View, private val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_column_enum, parent, false)) {}

    override fun getItemCount() = enums.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.item_enum_text).apply {
            text = enums[position]
            setOnClickListener {
                val edit = EditText(context).apply { setText(enums[holder.adapterPosition]) }
                AlertDialog.Builder(context).setView(edit).setPositiveButton(R.string.ok) { _, _ ->
                    val value = edit.text.toString()
                    // Rejects an empty name and any name already in the list, including the
                    // entry's own unchanged text; e.g. with [a, b], renaming b to a or to b does
                    // nothing.
                    if (value.isNotEmpty() && !enums.contains(value)) {
                        enums[holder.adapterPosition] = value
                        notifyItemChanged(holder.adapterPosition)
                    }
                }.setNegativeButton(R.string.cancel, null).show()
            }
        }
        holder.itemView.findViewById<View>(R.id.item_enum_delete).setOnClickListener {
            val at = holder.adapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            enums.removeAt(at)
            notifyItemRemoved(at)
        }
    }
}
