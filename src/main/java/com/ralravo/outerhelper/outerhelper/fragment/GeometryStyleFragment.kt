/*
 * Base for style pages that keeps the feature type and the timing-save flag behind plain getters
 * and setters. Subclasses override sendStyleDirInfo, clearViewCache and findCachedViewById; the
 * first two do nothing here.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.DirStyleInfoCallback

/**
 * 样式页的基类：要素类型与“即时保存”标记。即时保存时每次修改都直接写库，否则由宿主通过
 * sendStyleDirInfo 取走结果。
 */
open class GeometryStyleFragment : Fragment() {
    private var geometryType: FeatureType = FeatureType.Marker
    private var timingSave = false

    fun setGeometryType(type: FeatureType) { geometryType = type }
    fun getGeometryType() = geometryType

    fun setTimingSave(isTiming: Boolean) { timingSave = isTiming }
    fun isTimingSave() = timingSave
    /**
     * Returns the same flag as isTimingSave, since no separate edit state is kept.
     */
    fun isEditMode() = timingSave

    open fun sendStyleDirInfo(callback: DirStyleInfoCallback) {}

    open fun clearViewCache() {}

    /**
     * Returns null while the fragment has no view.
     */
    open fun findCachedViewById(id: Int): View? = view?.findViewById(id)
}
