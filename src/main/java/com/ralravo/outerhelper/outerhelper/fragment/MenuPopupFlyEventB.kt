/*
 * Posts the same two events in the same order: factorFly for the key, then a ContinueDrawEvent
 * carrying the key, false and the points.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.outerhelper.beans.factorFly
import com.ralravo.outerhelper.outerhelper.event.ContinueDrawEvent
import org.greenrobot.eventbus.EventBus

internal class MenuPopupFlyEventB(
        private val key: String,
        private val points: List<LSJPoint3d>
) {

    suspend fun run() {
        EventBus.getDefault().post(factorFly(key))
        EventBus.getDefault().post(ContinueDrawEvent(key, false, points))
    }
}
