package com.ralravo.tools.tuxinfilepicker.storage

suspend fun AutoScanActivity.dismissPopup() {
    if (popupWindow != null && popupWindow?.isShowing == true) {
        popupWindow?.dismiss()
        // Nulling it lets updateScanText skip the dismissed popup.
        popupWindow = null
    }
}
