package com.ralravo.project.tx_base.service

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 定位服务（ARouter "/location_a/location_service"）：主界面绑定后台定位
 * (IProvider.init(context) binds the service; ARouter runs it on the first lookup)
 */
interface LocationService : IProvider {
    fun attachContext(context: Context?)
    fun destoryLocation()
    fun updateLocation()
}
