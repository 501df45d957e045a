/*
 * After a shapefile import, tells subscribers to refresh the given feature type. It then selects
 * that type's tab in the data manager tab layout and posts a RefreshDataSource event.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import com.google.android.material.tabs.TabLayout
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.RefreshDataSource
import com.ralravo.outerhelper.outerhelper.beans.updateImportCsv
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import org.greenrobot.eventbus.EventBus

fun loadShpFinishedAction(type: FeatureType, activity: DataManagerActivity) {
    EventBus.getDefault().post(updateImportCsv(type))

    // Tabs are fixed by index: Marker 0, Polyline 1, Polygon 2, GeoGui 3. The when has no else, so
    // a new FeatureType constant fails to compile until a branch is added.
    val tab = when (type) {
        FeatureType.Marker -> {
            activity.findViewById<TabLayout>(R.id.data_manager_tablayout)
                .getTabAt(0)
        }
        FeatureType.Polyline -> {
            activity.findViewById<TabLayout>(R.id.data_manager_tablayout)
                .getTabAt(1)
        }
        FeatureType.Polygon -> {
            activity.findViewById<TabLayout>(R.id.data_manager_tablayout)
                .getTabAt(2)
        }

        FeatureType.GeoGui -> {
            activity.findViewById<TabLayout>(R.id.data_manager_tablayout)
                .getTabAt(3)
        }
    }

    activity.findViewById<TabLayout>(R.id.data_manager_tablayout)
        .selectTab(tab)
    EventBus.getDefault().post(RefreshDataSource(2))
}
