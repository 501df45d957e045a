/*
 * Enumerates the two drawing layer kinds, line and polygon, each carrying an integer code.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.EnumLayerType

/**
 * 画线、面枚举类型
 */
enum class DrawLayerType(private val value: Int) {
    DrawLayerLine(0), DrawLayerPolygon(1);

    fun getValue(): Int {
        return value
    }

    /**
     * Matches by position: for each index of this enum, if the EnumLayerType at that same index
     * has the given value, returns this enum's entry at that index; otherwise returns
     * DrawLayerLine.
     */
    fun fromLayerValue(int: Int): DrawLayerType {
        for (i in values().indices) {
            if (EnumLayerType.values()[i].value == int) {
                return values()[i]
            }
        }
        return DrawLayerLine
    }
}
