/*
 * Keeps the previous fix in last so that each update can be compared with it; posting sticky lets
 * a subscriber that registers later still receive the newest event.
 */
package com.ralravo.outerhelper.outerhelper.services

import android.content.Context
import android.location.Location
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralravo.outerhelper.outerhelper.events.LocationChangeEvent
import com.ralravo.project.tx_base.service.MainService
import org.greenrobot.eventbus.EventBus

/**
 * 主界面服务：每个定位作为粘性 LocationChangeEvent 发给主界面（坐标文本、与上一点的距离、移动方向）
 */
@Route(path = "/main/service", name = "主界面服务")
class MainServiceImp : MainService {
    private var last: Location? = null

    override fun init(context: Context?) {}

    override fun updateLocation(location: Location) {
        val prev = last
        last = location
        val zuobiao = "%.6f,%.6f".format(location.longitude, location.latitude)
        // The first fix has no predecessor, so it reports distance 0.
        val distance = prev?.distanceTo(location)?.toDouble() ?: 0.0
        // The bearing between fixes needs a nonzero move; on the first fix or a repeated position,
        // the fix's own bearing is used instead.
        val angle = if (prev != null && distance > 0) prev.bearingTo(location) else location.bearing
        EventBus.getDefault().postSticky(LocationChangeEvent(location, zuobiao, distance, angle))
    }
}
