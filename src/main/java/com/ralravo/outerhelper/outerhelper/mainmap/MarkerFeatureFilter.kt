/*
 * Acts as a predicate that keeps only features whose geometry is an LSJGeoMarker, usable as a
 * filter function.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJGeoMarker

object MarkerFeatureFilter : (LSJFeature) -> Boolean {
    override fun invoke(it: LSJFeature): Boolean {
        return it.geometry is LSJGeoMarker
    }
}
