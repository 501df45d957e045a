/*
 * Extension helpers on LSJLayer for adding and removing features in bulk, building a caption tag,
 * and searching allFeatures by string field values. The searches use the folder-aware forEach from
 * the collection helpers, so features nested in folders are searched too. Only fields whose
 * variant type is String are compared.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.EnumVariantType
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJFeatures
import com.SolneVia.Globe.LSJLayer

fun LSJLayer.addFeatureByList(featureList: List<LSJFeature>) {
    featureList.forEach {
        this.addFeature(it)
    }
}


fun LSJLayer.getFeatureByFieldDefnAndString(
    defnName: String,
    value: String,
    isIgnoreCase: Boolean = false
): LSJFeature? {
    val fearures = this.allFeatures
    var result: LSJFeature? = null
    // return@action ends only the lambda call for the current feature, and traversal goes on. As a
    // result, a later matching feature overwrites result, and the last match is the one returned.
    fearures.forEach action@{ feature ->
        val fieldCount = feature.fieldCount
        for (index in 0 until fieldCount) {
            val fieldDefName = feature.getFieldDefn(index).name
            if (fieldDefName == defnName) {
                val filedValue = feature.getValue(fieldDefName)
                if (filedValue.type == EnumVariantType.String) {
                    // The comparison is case-sensitive unless isIgnoreCase is true.
                    if (filedValue.string.equals(value, isIgnoreCase)) {
                        result = feature
                        return@action
                    }
                }
            }
        }

    }


    return result
}



fun LSJLayer.getFeatureByFieldDefnAndStringForList(
    defnName: String,
    value: String,
    isIgnoreCase: Boolean = false
): ArrayList<LSJFeature>  {
    val fearures = this.allFeatures
    val result = arrayListOf<LSJFeature>()
    // Collects every matching feature in traversal order; an empty list means no match.
    fearures.forEach  { feature ->
        val fieldCount = feature.fieldCount
        for (index in 0 until fieldCount) {
            val fieldDefName = feature.getFieldDefn(index).name
            if (fieldDefName == defnName) {
                val filedValue = feature.getValue(fieldDefName)
                if (filedValue.type == EnumVariantType.String) {
                    if (filedValue.string.equals(value, isIgnoreCase)) {
                        result.add(feature)
                    }
                }
            }
        }

    }


    return result
}

/**
 * 查找任一字符串字段值等于给定值的要素
 * @param value 要匹配的字段值
 * @return
 */

fun LSJLayer.getFeatureByFieldValueString(
    value: String
): LSJFeature? {
    val fearures = this.allFeatures
    var result: LSJFeature? = null
    // Every string field of each feature is compared, not just one named field. The comparison is
    // always case-sensitive, and as above the last match is the one returned.
    fearures.forEach action@{ feature ->
        val fieldCount = feature.fieldCount
        for (index in 0 until fieldCount) {
            val fieldDefName = feature.getFieldDefn(index).name
            val filedValue = feature.getValue(fieldDefName)
            if (filedValue.type == EnumVariantType.String) {
                if (filedValue.string == value) {
                    result = feature
                    return@action
                }
            }
        }

    }
    return result
}

val LSJLayer.tagCaption: String
    get() {
        // For example, caption "Roads" with id 7 gives "Roads-7".
        return this.caption + "-" + this.id
    }


fun LSJLayer.removeFeatureByFeatures(
    features: LSJFeatures
) {
    // Removal goes by id for each non-folder feature reached by the traversal; folder features
    // themselves are not removed.
    features.forEach {
        this@removeFeatureByFeatures.removeFeatureByID(it.id)
    }
}

fun LSJLayer.removeFeatureByList(
    featureList: List<LSJFeature>
) {
    featureList.forEach {
        this@removeFeatureByList.removeFeatureByID(it.id)
    }
}
