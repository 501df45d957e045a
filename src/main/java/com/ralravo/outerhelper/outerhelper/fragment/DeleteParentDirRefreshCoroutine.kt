/*
 * Redraws the list after a parent directory is deleted, then broadcasts the fragment's feature
 * list over EventBus and calls onFinish last.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback
import org.greenrobot.eventbus.EventBus

internal fun deleteParentDirRefresh(
    group: Int, fragment: GeoGuiManagerFragment, callback: FeatureDeleteCallback
) {
    val adapter = fragment.adapter
    val listView = fragment.sourceListView

    // Group 0 with no parents left means there is no group to refresh, so the whole adapter is
    // refreshed instead.
    if (group == 0 && fragment.parentList.size == 0) {
        adapter.refresh()
        listView.setAdapter(adapter)
    } else {
        try {
            adapter.refreshGroup(listView, group)
        } catch (iofe: IndexOutOfBoundsException) {
            iofe.printStackTrace()
            adapter.refresh()
            callback.onFailure()
        } finally {
            // Always re-attach the adapter to the list
            listView.setAdapter(adapter)
        }

    }
    EventBus.getDefault().post(
        deleteManager("", FeatureType.GeoGui, fragment.featureList)
    )
    callback.onFinish()
}
