/*
 * Posts an updateImportCsv event for the type on the default EventBus.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import com.ralravo.outerhelper.outerhelper.beans.updateImportCsv
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import org.greenrobot.eventbus.EventBus

fun importCsvAction(type: FeatureType) {
    EventBus.getDefault().post(updateImportCsv(type))
}
