/*
 * Reads stored Marker records through DataBasesTools and either draws them onto a map layer or
 * looks one up by guid. The drawing routine and the index lookup run the same query. So, for
 * unchanged data, a position returned by the index lookup plus one matches the numeric label that
 * the drawing routine gives in code-name mode.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import com.SolneVia.Globe.LSJLayer
import com.SolneVia.Globe.LSJMap2D
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.pathplan.convertBeanToFeature
import databases.DataBasesTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

object MarkerDataBaseHelper {

    suspend fun getDataFromDataBase(lsjLayer: LSJLayer, lsjMap2D: LSJMap2D, context: Context, isCodeName: Boolean = false)
    = withContext(Dispatchers.Main) {


        ensureActive()
        //先从数据库里获取，所有Marker信息
        val mData = DataBasesTools.getDataBase(context).queryMarker(
            jsonName = "",
            guid = "",
            type = FeatureType.Marker,
            true
        )
        if (mData.size > 0) {
            //逐个添加到图层中
            ensureActive()
            for ((index, info) in mData.withIndex()) {
                if (isCodeName) {
                    // Code-name mode labels markers by their 1-based position in the query result,
                    // so the third record is named "3".
                    info.name = "${index + 1}"
                } else {
                    if (info.bindName.isNotBlank()) {
                        info.name = info.bindName
                    }
                }
                // This check runs before each conversion, so a cancelled caller stops adding
                // features partway through a long list.
                ensureActive()
                lsjMap2D.convertBeanToFeature(info, info.type, null, lsjLayer, false)
            }
        }
    }


    fun getMarkerBean(context: Context, guid: String): MarkerBean?{
        val mData = DataBasesTools.getDataBase(context).queryMarker(
            jsonName = "",
            guid = guid,
            type = FeatureType.Marker,
            false,
        )
        return if (mData.isNotEmpty()) mData[0] else null
    }

    fun queryMarkerIndex(context: Context, guid: String): Int? {
        val mData = DataBasesTools.getDataBase(context).queryMarker(
            jsonName = "",
            guid = "",
            type = FeatureType.Marker,
            true
        )
        return if (mData.isNotEmpty()) {
            mData.indexOfFirst { it.guid == guid }
        } else {
            // An empty result gives null, while a non-empty list that lacks the guid gives -1 from
            // indexOfFirst.
            null
        }
    }


}
