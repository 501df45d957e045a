/*
 * Reloads the stand book data on the activity first, then redraws its stand view.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

fun refreshStandBookViews(activity: PolygonEditActivity) {
    activity.refreshStandBook()
    activity.updateStandView()
}
