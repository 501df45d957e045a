/*
 * The reference frames used for decoding; isGS52 is true only for CGCS2000.
 */
package com.lanlanix.device

enum class CoordinateSystem {
    WGS84, CGCS2000;

    fun isGS52(): Boolean = this == CGCS2000
}
