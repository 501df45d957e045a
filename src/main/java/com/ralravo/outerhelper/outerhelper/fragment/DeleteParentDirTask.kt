/*
 * Updates the list view after a group change, then posts the fragment's feature list over EventBus
 * and calls onFinish last.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback
import org.greenrobot.eventbus.EventBus

class DeleteParentDirTask(private val position:Int,private val fragment: MarkerManagerFragment,private val callback: FeatureDeleteCallback) {
    operator fun invoke() {
        // With position 0 and no groups left, there is no group to refresh, so the whole adapter
        // is rebuilt instead.
        if(position == 0 && fragment.parentList.size == 0){
            fragment.adapter.refresh()
            fragment.sourceListView.setAdapter(fragment.adapter)
        }else {
            try {
                fragment.adapter.refreshGroup(fragment.sourceListView, position)
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
                fragment.adapter.refresh()
            } finally {
                fragment.sourceListView.setAdapter(fragment.adapter)
            }
        }
        EventBus.getDefault().post(deleteManager("",FeatureType.Marker,fragment.featureList))
        callback.onFinish();
    }
}
