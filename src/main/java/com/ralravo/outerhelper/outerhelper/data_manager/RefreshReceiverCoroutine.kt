package com.ralravo.outerhelper.outerhelper.data_manager

fun refreshReceiverCoroutine(activity: PolygonEditActivity) {
    // Refreshes the stand book first, then the stand view.
    activity.refreshStandBook()
    activity.updateStandView()
}
