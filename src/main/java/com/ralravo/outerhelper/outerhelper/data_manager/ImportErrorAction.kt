/*
 * Posts the same updateImportCsv event as importCsvAction, so subscribers refresh after errors
 * too.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import com.ralravo.outerhelper.outerhelper.beans.updateImportCsv
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import org.greenrobot.eventbus.EventBus

fun importErrorAction(type: FeatureType) {
    EventBus.getDefault().post(updateImportCsv(type))
}
