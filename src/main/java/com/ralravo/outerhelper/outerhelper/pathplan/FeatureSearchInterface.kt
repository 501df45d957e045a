package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJMap2DControl

/**
 * Searches map features by keyword; matches arrive through the callback, not a return value.
 */
interface FeatureSearchInterface {
    /**
     * 根据关键字，从地图控件中查询
     * @param mapView 地图控件
     * @param keyWord 关键字
     * @param callback 回调
     */
        fun searchFeatureFromKeyWord(mapView: LSJMap2DControl, keyWord:String,callback: SearchCallback<List<LSJFeature>>):Unit
}
