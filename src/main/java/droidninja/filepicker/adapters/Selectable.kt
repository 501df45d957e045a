/*
 * Selection contract for items of type T: query, toggle, count and clear.
 */
package droidninja.filepicker.adapters

interface Selectable<T> {
  fun isSelected(item: T): Boolean

  fun toggleSelection(item: T)

  fun getSelectedItemCount(): Int

  fun clearSelection()
}
