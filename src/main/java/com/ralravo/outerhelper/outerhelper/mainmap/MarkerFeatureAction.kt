/*
 * A callable action applied to a map feature. It binds the feature's `guid` value to one
 * `MarkerBean`'s guid, or to each guid in a list.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import com.SolneVia.Globe.LSJFeature
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean

class MarkerFeatureAction(
    private val bean: MarkerBean?,
    private val model: MainModel,
    private val isSelected: Boolean,
    private val beanList: ArrayList<MarkerBean>?
) : (LSJFeature) -> Unit {

    override fun invoke(lsjFeature: LSJFeature) {
        // A missing `guid` value becomes an empty string instead of null.
        val guid = lsjFeature.getValue("guid")?.string ?: ""

        bean?.let {
            MainModel.bindFeatureToGuid(model, lsjFeature, isSelected, it.guid, guid)
        } ?: run {
            beanList?.forEach {
                MainModel.bindFeatureToGuid(model, lsjFeature, isSelected, it.guid, guid)
            }
        }
    }
}
