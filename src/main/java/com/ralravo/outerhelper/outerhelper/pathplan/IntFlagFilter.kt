package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJFeature

/**
 * 用于过滤出，对应筛选字段为1的要素
 */
internal val intFlagFilterOfFeature : (feature: LSJFeature) -> Boolean = {
    val value = it.getValue(selectFieldName)
    value?.int?.let { it2 ->
        it2 == 1
    } ?: false
}
