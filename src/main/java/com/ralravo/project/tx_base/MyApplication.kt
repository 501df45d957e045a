/*
 * Sets the static instance first in onCreate, so getInstance works only after that point, then
 * starts ARouter, the database tools and the crash logger. Opened activities are kept in a list,
 * and exitApp finishes them before killing the process.
 */
package com.ralravo.project.tx_base

import android.app.Activity
import android.app.Application
import android.os.Process
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.project.txlogger.crash.UncaughtExceptionLogger
import databases.DataBasesTools

/**
 * 应用入口：初始化路由与崩溃日志，管理打开的页面
 */
open class MyApplication : Application() {
    private val activities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        instance = this
        ARouter.init(this)
        // 数据路径与工程库以应用上下文为根
        DataBasesTools.initDataBase(this)
        // 崩溃写日志并记下崩溃标记，下次启动时提示修复
        UncaughtExceptionLogger(this)
    }

    fun addActivity(activity: Activity) {
        // Activities that are finishing are dropped on each add, so the list does not keep ended
        // screens.
        activities.removeAll { it.isFinishing }
        activities.add(activity)
    }

    /** 关闭所有页面并退出 */
    fun exitApp() {
        activities.filter { !it.isFinishing }.forEach { it.finish() }
        activities.clear()
        Process.killProcess(Process.myPid())
    }

    companion object {
        private lateinit var instance: MyApplication

        @JvmStatic
        fun getInstance(): MyApplication = instance
    }
}
