/*
 * Singleton that keeps a location mode and one registered callback, and forwards location events
 * to that callback. initLocationMode sets both the mode and the callback. changeMode later swaps
 * only the mode, so the same callback keeps receiving updates. sendLocation passes a fix on only
 * when its source equals the current mode, and searchLocation just asks the callback to search.
 * Before a callback is registered, both calls do nothing.
 */
package com.ralravo.outerhelper.outerhelper.locationextend

import android.location.Location
import androidx.annotation.IntRange

/**
 * 此类的作用：通知改变地图的定位模式
 */
object LocationChangeManager {
    //当前定位状态
    private var currentMode = 0

    //切换模式后用此来回调位置定位相关的
    private var locationCallback: LocationManagerCallback? = null

    /**
     * 方法的作用：修改当前模式
     */
    fun changeMode(@IntRange(from = 0, to = 1) mode: Int) {
        currentMode = mode
    }

    /**
     * 方法的作用：获得当前模式
     */
    fun getChangeMode(): Int {
        return currentMode
    }

    /**
     * 方法的作用:初始化定位模式及回调
     */
    fun initLocationMode(@IntRange(from = 0, to = 1) locationType: Int,callback: LocationManagerCallback) {
        this.currentMode = locationType
        this.locationCallback = callback

    }

    /**
     * 方法的作用:通知回调进行位置搜索
     */
    fun searchLocation() {
        locationCallback?.onSearch()
    }



    /**
     * 方法的作用:将当前使用的类型传来，如果一致，则进行定位
     */
    fun sendLocation(location: Location, source: Int){
        // The IntRange hints are lint checks only, so any Int is stored. For example, with mode 1,
        // a fix sent with source 0 is dropped.
        if (source == currentMode){
            locationCallback?.onChange(location)
        }
    }


    interface LocationManagerCallback {
        /**
         * 方法的作用：修改定位中心对应的坐标
         */
        fun onChange(location: Location)

        /**
         * 方法的作用：请求搜索当前位置
         */
        fun onSearch()
    }

}
