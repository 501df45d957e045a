package com.ralravo.outerhelper.outerhelper.beans

/** 一个要素（或一组同名/同字段值要素）的附件清单，写入“附件说明.csv”的一行 */
class Assetsbean(var name: String, var assetsPath: List<String>)
