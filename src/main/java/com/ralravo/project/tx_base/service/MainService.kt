/*
 * Provider interface with one method, updateLocation, which takes an Android Location fix.
 */
package com.ralravo.project.tx_base.service

import android.location.Location
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 主界面服务（ARouter "/main/service"）：位置模块把定位交给主界面
 */
interface MainService : IProvider {
    fun updateLocation(location: Location)
}
