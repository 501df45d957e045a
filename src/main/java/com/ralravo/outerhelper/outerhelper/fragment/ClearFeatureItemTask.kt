/*
 * Completes the clear of one group: it calls onFinish, sets that group's childSize to zero,
 * refreshes the group in the list view, and then posts the fragment's feature list as a Marker
 * deleteManager event.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback
import org.greenrobot.eventbus.EventBus

class ClearFeatureItemTask(private val callback:FeatureDeleteCallback,private val fragment: MarkerManagerFragment,private val position:Int) {
    operator fun invoke() {
        // Completion is reported before the group refresh, so onFailure can still follow onFinish.
        callback.onFinish();
        try {
            // If the position is past the end of parentList, the catch rebuilds the whole adapter
            // and calls onFailure instead.
            fragment.parentList[position].childSize=0;
            fragment.adapter.refreshGroup(fragment.sourceListView,position)
        }catch (e: IndexOutOfBoundsException){
            e.printStackTrace()
            fragment.adapter.refresh()
            callback.onFailure()
        }finally {
            fragment.sourceListView.setAdapter(fragment.adapter)
        }

        // This event is posted even when the refresh failed.
        EventBus.getDefault().post(deleteManager("", FeatureType.Marker,fragment.featureList))
    }
}
