package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import org.greenrobot.eventbus.EventBus

internal class ClearFeatureItemRemover(
        private val callback: FeatureDeleteCallback,
        private val fragment: PolygonManagerFragment,
        private val position: Int
) {

    suspend fun run() {
        // onFinish is signalled before the refresh, so onFailure can still follow it.
        callback.onFinish()
        try {
            // A position outside parentList falls back to a full refresh plus onFailure.
            fragment.parentList[position].childSize = 0
            fragment.adapter.refreshGroup(fragment.sourceListView, position)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            fragment.adapter.refresh()
            callback.onFailure()
        } finally {
            // The adapter is reattached whether or not the group refresh failed.
            fragment.sourceListView.setAdapter(fragment.adapter)
        }
        EventBus.getDefault().postSticky(deleteManager("", FeatureType.Polygon, fragment.featureList))
    }
}
