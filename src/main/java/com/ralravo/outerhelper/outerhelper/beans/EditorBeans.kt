/*
 * Mutable list-item holders; FeatureAssestBean fields all start as empty strings.
 */
package com.ralravo.outerhelper.outerhelper.beans

/** 要素附件列表的一项：文件名（无扩展名）、大小文字与路径 */
class FeatureAssestBean {
    var imageName = ""
    var imageSize = ""
    var imagePath = ""
}

/** 单选弹窗的一项 */
class SingleSelectorItem(var name: String)
