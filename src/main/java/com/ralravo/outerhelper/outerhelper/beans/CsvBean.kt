package com.ralravo.outerhelper.outerhelper.beans

/** CSV 导入的一行（数据管理页保留的列表类型） */
class CsvBean
