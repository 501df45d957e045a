/*
 * Refreshes scan progress: the search info view, the popup's loading text with the current file
 * count, then the list adapter.
 */
package com.ralravo.tools.tuxinfilepicker.storage

import androidx.appcompat.widget.AppCompatTextView
import com.ralravo.tools.tuxinfilepicker.R

suspend fun AutoScanActivity.updateScanText() {
    updateSearchInfoView()
    // Yields null once dismissPopup has cleared popupWindow, so the text update is skipped.
    val view = popupWindow?.contentView?.findViewById<AppCompatTextView>(R.id.scan_text)
    view?.text = resources.getString(R.string.scanLoading, fileList.size)
    mAdapter?.notifyDataSetChanged()
}
