package com.ralravo.outerhelper.outerhelper.beans

/** 折线图上的一个点：key 为横轴标签，value 为数值 */
class KeyAndValue(var key: Any, var value: Any)
