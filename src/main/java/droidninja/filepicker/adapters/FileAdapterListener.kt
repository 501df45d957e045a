/*
 * Callback interface with one notification raised when an item is selected.
 */
package droidninja.filepicker.adapters

interface FileAdapterListener {
  fun onItemSelected()
}
