/*
 * Finishes a clear by signalling the callback, setting one group's child size to zero, redrawing
 * that group, and broadcasting the fragment's feature list over EventBus.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.beans.deleteManager
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback
import org.greenrobot.eventbus.EventBus

internal fun clearFeatureRemoveChild(
    callback: FeatureDeleteCallback, fragment: GeoGuiManagerFragment, groupPosition: Int
) {
    // onFinish fires before the redraw, so a later onFailure can follow it.
    callback.onFinish()
    val adapter = fragment.adapter
    val listView = fragment.sourceListView
    try {
        fragment.parentList[groupPosition].setChildSize(0)
        adapter.refreshGroup(listView, groupPosition)
    } catch (iofe: IndexOutOfBoundsException) {
        iofe.printStackTrace()
        adapter.refresh()
        callback.onFailure()
    } finally {
        // Always re-attach the adapter to the list
        listView.setAdapter(adapter)
    }

    EventBus.getDefault().post(
        deleteManager("", FeatureType.GeoGui, fragment.featureList)
    )
}
