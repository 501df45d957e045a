/*
 * Checks rectangle centre, containment, intersection and union, point flooring, and the zero
 * tolerance of LSJMath.isDoubleZero.
 */
package com.SolneVia.Globe

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GeometryValuesTest {
    @Test
    fun rectanglesAndPoints() {
        val r = LSJRect2d(0.0, 0.0, 4.0, 2.0)
        assertEquals(2.0, r.center.x, 0.0)
        assertEquals(1.0, r.center.y, 0.0)
        // The corner (4, 2) counts as inside, so the right and top edges are included.
        assertTrue(r.isContains(4.0, 2.0))
        r.intersect(LSJRect2d(1.0, -1.0, 5.0, 1.0))
        assertEquals(LSJRect2d(1.0, 0.0, 4.0, 1.0), r)
        r.union(LSJRect2d(-2.0, 3.0, 0.0, 5.0))
        assertEquals(LSJRect2d(-2.0, 0.0, 4.0, 5.0), r)
        r.intersect(LSJRect2d(10.0, 10.0, 11.0, 11.0))
        assertEquals(Double.MIN_VALUE, r.left, 0.0)

        assertEquals(LSJPoint3d(1.0, -2.0, 0.0), LSJPoint3d().floor(LSJPoint3d(1.7, -1.2, 0.0)))
        assertNotEquals(LSJPoint3d(0.0, 0.0, 1e-10), LSJPoint3d(0.0, 0.0, 0.0))
        // The zero tolerance lies between 5e-11 and 1e-10: the first counts as zero and the second
        // does not.
        assertTrue(LSJMath.isDoubleZero(5e-11))
        assertFalse(LSJMath.isDoubleZero(1e-10))
    }
}
