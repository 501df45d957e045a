/*
 * Enumeration of exactly two constants, Add and Move, with ordinals 0 and 1.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

/**
 * 节点操作类型：新增 / 移动
 */
enum class EnumNodeWorkType {
    Add, Move
}
