/*
 * Two interfaces for the recycle bin. RecyclerBin discards, deletes or restores features by guid
 * list or all at once, reporting success as a Boolean, and restores notify a
 * RecyclerRefreshCallback. RecyclerBinInfo gives counts and lists per feature type.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType

/** 回收站操作 */
interface RecyclerBin {
    fun discard(context: Context, guid: String?, featureBean: FeatureBean?, featureType: FeatureType): Boolean
    fun delete(context: Context, guidList: List<String>): Boolean
    fun restore(context: Context, guidList: List<String>, callback: RecyclerRefreshCallback): Boolean
    fun deleteAll(context: Context): Boolean
    fun restoreAll(context: Context, callback: RecyclerRefreshCallback): Boolean
}

/** 回收站内容 */
interface RecyclerBinInfo {
    fun getAllFeatureCount(): Int
    fun getFeatureLiveCount(featureType: FeatureType): Int
    fun getFeatureList(featureType: FeatureType): List<FeatureBean>
}
