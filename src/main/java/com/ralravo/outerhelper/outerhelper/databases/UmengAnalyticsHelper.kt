/*
 * Sends a Umeng analytics event, using the enum entry's nameId as the event id and the application
 * instance from MyApplication as context.
 */
package com.ralravo.outerhelper.outerhelper.databases

import com.ralravo.outerhelper.outerhelper.enums.UmengAnalytics
import com.ralravo.project.tx_base.MyApplication
import com.umeng.analytics.MobclickAgent

/**
 *    Desc   :友盟日志统计管理类
 */
object UmengAnalyticsHelper {
    /**
     * 通过枚举类型添加用户日志统计
     * @param eventId 需要添加的统计编号枚举类型 不可为空
     */
    fun addActionToAnalytics(eventId: UmengAnalytics) {
        MobclickAgent.onEvent(MyApplication.getInstance(), eventId.nameId)
    }
}
