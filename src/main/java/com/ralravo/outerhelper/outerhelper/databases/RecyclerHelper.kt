/*
 * Forwards recycle bin operations to one implementation chosen in initialize: changes such as
 * discard, delete and restore go to recyclerBin, while counts and display lists are read from
 * recyclerBinInfo. Both fields point at the same RecyclerBinFeatureImp object. initialize must run
 * first; before that, discard returns false and the other methods throw IllegalStateException.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType

/**
 *    Desc   : 回收站操作帮助类
 */
object RecyclerHelper {
    private lateinit var context: Context
    /**
     * Assigned in initialize together with recyclerBinInfo; both refer to the one
     * RecyclerBinFeatureImp object, seen through two different interfaces.
     */
    private lateinit var recyclerBin: RecyclerBin
    private lateinit var recyclerBinInfo: RecyclerBinInfo

    //检查是否进行初始化，防止调用失败
    private fun checkInitialized() {
        // isInitialized reports whether a lateinit field has been assigned, so any call before
        // initialize stops here with IllegalStateException.
        if (!this::context.isInitialized || !this::recyclerBin.isInitialized) {
            throw IllegalStateException("please check the lateinit parameters are has been initialized")
        }
    }

    /**
     * 初始化方法，初始化回收站类型并赋值
     */
    fun initialize(context: Context) {
        this.context = context
        this.recyclerBin = RecyclerBinFeatureImp
        this.recyclerBinInfo = RecyclerBinFeatureImp
    }


    /**
     * 放弃要素的方法，包含放弃所有要素，要素的组合，单个要素
     * @param context 上下文
     * @param guid 要素guid
     * @param featureBean 要素参数
     * @param featureType 要素类型
     */
    fun discard(
        context: Context,
        guid: String?,
        featureBean: FeatureBean?,
        featureType: FeatureType
    ): Boolean {
        // Unlike the other methods, a missing initialize yields false instead of an exception; the
        // context argument, not the stored field, goes to recyclerBin.
        try {
            checkInitialized()
        } catch (e: Exception) {
            return false
        }

        return recyclerBin.discard(context, guid, featureBean, featureType)
    }

    /**
     * 批量删除方法
     * @param context 上下文
     * @param guidList 需要删除的要素guid组合的list
     */
    fun delete(
        context: Context,
        guidList: List<String>
    ): Boolean {
        checkInitialized()
        return recyclerBin.delete(context, guidList)
    }

    /**
     * 批量恢复方法
     * @param context 上下文
     * @param guidList 需要恢复的要素guid组合的list
     */
    fun restore(
        context: Context,
        guidList: List<String>,
        callback: RecyclerRefreshCallback
    ): Boolean {
        // The callback is handed on to recyclerBin.restore as given.
        checkInitialized()
        return recyclerBin.restore(context, guidList, callback)
    }

    /**
     * 获得要素总数
     */
    fun getCount(): Int {
        checkInitialized()
        return recyclerBinInfo.getAllFeatureCount()
    }


    /**
     * 获得指定要素list，用于显示
     */
    fun getFeatureList(featureType: FeatureType): List<FeatureBean> {
        checkInitialized()
        return recyclerBinInfo.getFeatureList(featureType)
    }


    /**
     * 删除所有的要素
     * @param context 上下文
     */
    fun deleteAll(context: Context): Boolean {
        checkInitialized()
        return recyclerBin.deleteAll(context)
    }

    /**
     * 恢复所有的要素
     * @param context 上下文
     */
    fun restoreAll(context: Context, callback: RecyclerRefreshCallback): Boolean {
        checkInitialized()
        return recyclerBin.restoreAll(context,callback)
    }
}
