/*
 * Refreshes the polygon list view after a parent directory is deleted, posts a sticky delete
 * notice with the fragment's feature list, and only then calls onFinish. In both branches the
 * adapter is set on the list view again after refreshing.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import org.greenrobot.eventbus.EventBus

internal class DeleteParentDirRefresher(
        private val position: Int,
        private val fragment: PolygonManagerFragment,
        private val callback: FeatureDeleteCallback
) {

    suspend fun run() {
        // Position 0 with an empty parent list leaves no group to refresh, so the whole adapter is
        // rebuilt instead.
        if (position == 0 && fragment.parentList.size == 0
        ) {
            fragment.adapter.refresh()
            fragment.sourceListView.setAdapter(fragment.adapter)
        } else {
            try {
                // A position out of range falls back to a full refresh and onFailure.
                fragment.adapter.refreshGroup(fragment.sourceListView, position)
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
                fragment.adapter.refresh()
                callback.onFailure()
            } finally {
                // 更新数据
                fragment.sourceListView.setAdapter(fragment.adapter)
            }
        }

        // Posted sticky, so a subscriber that registers later still gets the latest feature list.
        EventBus.getDefault().postSticky(deleteManager("", FeatureType.Polygon, fragment.featureList))
        callback.onFinish()
    }
}
