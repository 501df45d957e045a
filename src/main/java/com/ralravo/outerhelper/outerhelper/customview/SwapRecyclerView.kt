/*
 * Adds vertical drag-to-reorder in init through ItemTouchHelper, with swiping disabled. Each move
 * swaps the two entries of the list passed to setDataList and notifies the adapter. Until that
 * list is set, onMove returns false and nothing moves.
 */
package com.ralravo.outerhelper.outerhelper.customview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/** 可拖动排序的列表：setDataList 给出数据，上下拖动一项即与目标项交换位置 */
class SwapRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var dataList: MutableList<String>? = null

    init {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(rv: RecyclerView, from: ViewHolder, to: ViewHolder): Boolean {
                val list = dataList ?: return false
                // This list should be the one the adapter displays; otherwise rows and data drift
                // apart.
                Collections.swap(list, from.adapterPosition, to.adapterPosition)
                adapter?.notifyItemMoved(from.adapterPosition, to.adapterPosition)
                return true
            }

            override fun onSwiped(holder: ViewHolder, direction: Int) {}
        }).attachToRecyclerView(this)
    }

    fun setDataList(list: MutableList<String>) {
        dataList = list
    }
}
