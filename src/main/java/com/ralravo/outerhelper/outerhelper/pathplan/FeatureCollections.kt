/*
 * Extension helpers for LSJFeatures that walk a feature set depth-first, descending into folder
 * features and passing only non-folder features on. The forEach helper delegates to
 * tranversFeatures, and find, last, addFeatureList's counterpart searches and
 * everyFeatureIdToString are all built on that forEach, so they see nested features in traversal
 * order.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJFeatureFolder
import com.SolneVia.Globe.LSJFeatures

/**
 * @description 要素集合数组循环遍历，可根据跟定条件进行查找
 * @param result  满足返回的数组
 *
 * @param predicate 条件
 * @return
 */
fun LSJFeatures.find(predicate: (LSJFeature) -> Boolean): MutableList<LSJFeature> {
    val result = mutableListOf<LSJFeature>()
    // Matches are collected in traversal order, so children of a folder appear where that folder
    // sits in its parent set.
    forEach action@{ if (predicate(it)) result += it }
    return result
}

/**
 * @description 要素集合数组循环遍历，可根据跟定条件进行查找
 * @param result  满足返回的单个要素 ，没有的情况下返回为null
 *
 * @param predicate 条件
 * @return
 */
fun LSJFeatures.last(predicate: (LSJFeature) -> Boolean): LSJFeature? {
    // The whole tree is still scanned, and the final match in traversal order wins.
    return find(predicate).lastOrNull()
}

fun LSJFeatures.addFeatureList(featureList: List<LSJFeature>) {
    featureList.forEach {
        this.Add(it)
    }
}

fun LSJFeatures.everyFeatureIdToString(): String {
    var result = ""
    forEach {
        // Each entry starts with a comma, so a non-empty result begins with ","; an empty set
        // gives "".
        result += (",featureName =" + it.name + "/id = " + it.id + "/customId=" + it.customID)
    }
    return result
}


fun LSJFeatures.forEach(action: (LSJFeature) -> Unit) {
    tranversFeatures(this, action)
}

/**
 * 遍历要素集，文件夹要素递归遍历其子要素
 * @param features 要遍历的要素集
 * @param action 对每个非文件夹要素执行的操作
 */

fun tranversFeatures(features: LSJFeatures, action: (LSJFeature) -> Unit) {
    val count = features.GetCount()
    for (index in 0 until count) {
        val feature = features.GetAt(index)
        // Folder features are never passed to action themselves; only their descendants are.
        if (feature.type == com.SolneVia.Globe.EnumFeatureType.FeatureFolder) {
            val featureFloader = feature as LSJFeatureFolder
            tranversFeatures(featureFloader.features, action)
        } else {
            action(feature)
        }
    }
}
