package com.ralravo.outerhelper.outerhelper.interfaces

/**
 * 数据管理侧的事件相关回调
 */
interface DataManagerChildClickCallBack {
    /**
     * 数据管理中点击要素的回调
     * @param guid 图层的guid
     */
    fun onDataManagerFeatureClick(guid: String)


    /**
     * 数据管理中继续编辑要素的回调
     * @param guid 图层的guid
     * @param isPolyline 是否为线要素
     */
    fun onDataManagerFeatureContinue(guid: String,isPolyline: Boolean)


}
