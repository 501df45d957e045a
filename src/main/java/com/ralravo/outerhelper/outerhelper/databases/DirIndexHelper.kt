/*
 * Makes sure every folder index row of a feature type has a matching style row. Any index name
 * with no DirInfoBean of the same name gets one saved, using the default icon, text size, colours
 * and line width.
 */
package com.ralravo.outerhelper.outerhelper.databases

import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import databases.DataBasesTools

/**
 * 文件夹索引与样式对齐：没有样式行的文件夹补一行默认样式
 */
object DirIndexHelper {
    fun refreshDirIndex(db: DataBasesTools, type: FeatureType) {
        // Names go into a set, so each index row is checked with a lookup instead of a scan of the
        // style list.
        val named = db.queryDirInfoByType(type).map { it.name }.toSet()
        db.queryDirIndexByType(type).filter { it.name !in named }.forEach {
            db.saveDirInfo(DirInfoBean(it.name, "", it.name, true, type, DataBasesTools.getDefaultIconPath(), DataBasesTools.getDefaultTextSize(),
                "", DataBasesTools.getDefaultTextColor(), DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultInnerColor(),
                DataBasesTools.getDefaultLineWidth(), "", false))
        }
    }
}
