/*
 * Base RecyclerView adapter that keeps a list of selected items alongside the displayed items.
 * Selection is seeded from path strings at construction, changed by toggleSelection, selectAll and
 * clearSelection, and read back as paths. Membership uses List.contains, so it depends on the
 * items' equals.
 */
package droidninja.filepicker.adapters

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import droidninja.filepicker.models.BaseFile

abstract class SelectableAdapter<VH : RecyclerView.ViewHolder, T : BaseFile> : RecyclerView.Adapter<VH>, Selectable<T> {
  var items: List<T>
    private set
  protected var selectedItems: MutableList<T> = ArrayList()

  constructor(items: List<T>, selectedPaths: List<String>) {
    this.items = items
    addPathsToSelections(selectedPaths)
  }

  //map selected string paths to list
  private fun addPathsToSelections(paths: List<String>?) {
    // An item is added once for every matching path, so duplicate input paths add the same item
    // more than once.
    if (paths == null) return
    for (i in items.indices) {
      for (j in paths.indices) {
        if (items[i].path == paths[j]) {
          selectedItems.add(items[i])
        }
      }
    }
  }

  override fun getSelectedItemCount(): Int {
    return selectedItems.size
  }

  @SuppressLint("NotifyDataSetChanged")
  override fun clearSelection() {
    selectedItems.clear()
    notifyDataSetChanged()
  }

  fun getSelectedPaths(): ArrayList<String> {
    val list: ArrayList<String> = ArrayList()
    for (i in selectedItems.indices) {
      list.add(selectedItems[i].path)
    }
    return list
  }

  override fun isSelected(item: T): Boolean {
    return selectedItems.contains(item)
  }

  @SuppressLint("NotifyDataSetChanged")
  fun selectAll() {
    selectedItems.clear()
    selectedItems.addAll(items)
    notifyDataSetChanged()
  }

  fun setData(items: List<T>) {
    // This replaces the items but leaves selectedItems untouched and notifies nothing.
    this.items = items
  }

  override fun toggleSelection(item: T) {
    // Unlike clearSelection and selectAll, this makes no notify call.
    if (selectedItems.contains(item)) selectedItems.remove(item) else selectedItems.add(item)
  }

  companion object {
    private const val TAG = "SelectableAdapter"
  }
}
