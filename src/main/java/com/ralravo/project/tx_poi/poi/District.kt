/*
 * Gson model for district lookups. The alternate names let either code/children or
 * adcode/districts keys fill the same fields, so nested levels parse recursively.
 */
package com.ralravo.project.tx_poi.poi

import com.google.gson.annotations.SerializedName

/**
 * 行政区：polyline 为边界 "lon,lat;lon,lat|…"（多块以 | 分隔），children 为下级行政区
 */
data class District(
    val name: String,
    @SerializedName(value = "code", alternate = ["adcode"]) val code: String,
    val level: String?,
    val center: String?,
    val polyline: String?,
    @SerializedName(value = "children", alternate = ["districts"]) val children: List<District> = listOf()
)

/**
 * Top-level envelope: status and info strings plus the district list.
 */
class GaodeDistrictBean(val status: String, val info: String, val districts: List<District>)
