/*
 * Sends a district-range GET request for the code of the first entry in the model's districtList.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import com.ralravo.project.tx_poi.network.OkHttpUtil
import java.util.HashMap

class DistrictRangeLevel0Task(private val headers: HashMap<String, String>, private val model: MainModel) : Runnable {
    override fun run() {
        // The reply goes to a new DistrictRangeCallback of the model; a null or empty districtList
        // throws.
        OkHttpUtil.get()
            .headers(headers)
            .url("https://tiles.geovisearth.com/geo/v1/district/getDisRange?code=${model.districtList!![0].code}")
            .build()
            .execute(model.DistrictRangeCallback())
    }
}
