package com.ralravo.outerhelper.outerhelper.beans

/** 读入导入库的 csv：表头表名、数据表名与表头字段 */
class CsvReadMapBean(val tabName: String, val analysis: String, val titleList: ArrayList<String>)

/** Excel 表的一行：表头字段 -> 单元格 */
class XlsBean(val row: LinkedHashMap<String, String>)

/** 图幅号、序号与图片编码 */
class GeologyBean(val number: String, val serial: String, val code: String)
