/*
 * Builds a new QuickMarkerMouldBean from an existing one, assigning each listed property across
 * while taking mouldName from the argument.
 */
package com.ralravo.outerhelper.outerhelper.utils

import com.ralravo.outerhelper.outerhelper.beans.QuickMarkerMouldBean
import java.util.UUID

object FlashMouldUtil {
    /**
     * 标记复制过程
     * @param mouldName 名称
     * @return result
     */
    fun copyMouldBean(
        mouldName: String,
        quickMarkerMouldBean: QuickMarkerMouldBean,
        isUpdate: Boolean
    ): QuickMarkerMouldBean {
        val temp = QuickMarkerMouldBean()
        // The display name comes from the source even though mouldName is replaced.
        temp.name = quickMarkerMouldBean.name
        temp.mouldName = mouldName
        // With isUpdate the copy keeps the source guid. Otherwise it gets a fresh random UUID
        // string, so two non-update copies of one bean get different guids.
        if (isUpdate) {
            temp.guid = quickMarkerMouldBean.guid
        } else {
            temp.guid = UUID.randomUUID().toString()
        }
        temp.type = quickMarkerMouldBean.type
        temp.autoType = quickMarkerMouldBean.autoType
        temp.lonlat = quickMarkerMouldBean.lonlat
        temp.altitude = quickMarkerMouldBean.altitude
        temp.textColor = quickMarkerMouldBean.textColor
        temp.textSize = quickMarkerMouldBean.textSize
        temp.textStyle = quickMarkerMouldBean.textStyle
        temp.iconPath = quickMarkerMouldBean.iconPath
        temp.parentDir = quickMarkerMouldBean.parentDir
        temp.isHasUpload = quickMarkerMouldBean.isHasUpload
        temp.isVisible = quickMarkerMouldBean.isVisible
        temp.rotation = quickMarkerMouldBean.rotation
        temp.description = quickMarkerMouldBean.description
        temp.assest_path = quickMarkerMouldBean.assest_path
        temp.projectName = quickMarkerMouldBean.projectName
        temp.bindName = quickMarkerMouldBean.bindName
        return temp
    }
}
