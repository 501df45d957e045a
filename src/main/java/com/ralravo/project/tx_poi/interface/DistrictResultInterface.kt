/*
 * Callback that reports either an error message or the resulting District list.
 */
package com.ralravo.project.tx_poi.`interface`

import com.ralravo.project.tx_poi.poi.District

interface DistrictResultInterface {
    fun onError(message: String)
    fun onSuccess(districtList: List<District>)
}
