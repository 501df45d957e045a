/*
 * Sends a district-range GET request for the first child of the first district in the model's
 * districtList.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import com.ralravo.project.tx_poi.network.OkHttpUtil
import java.util.HashMap

class DistrictRangeLevel1Task(private val headers: HashMap<String, String>, private val model: MainModel) : Runnable {
    override fun run() {
        // Each level on that path must be non-empty, or indexing throws before the request is
        // built.
        OkHttpUtil.get()
            .headers(headers)
            .url("https://tiles.geovisearth.com/geo/v1/district/getDisRange?code=${model.districtList!![0].children[0].code}")
            .build()
            .execute(model.DistrictRangeCallback())
    }
}
