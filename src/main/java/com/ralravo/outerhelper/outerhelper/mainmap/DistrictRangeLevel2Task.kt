/*
 * Sends a district-range GET request for the code two levels down, following the first child at
 * each step.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import com.ralravo.project.tx_poi.network.OkHttpUtil
import java.util.HashMap

class DistrictRangeLevel2Task(private val headers: HashMap<String, String>, private val model: MainModel) : Runnable {
    override fun run() {
        // Needs districtList and both nested children lists non-empty; the reply goes to
        // DistrictRangeCallback.
        OkHttpUtil.get()
            .headers(headers)
            .url("https://tiles.geovisearth.com/geo/v1/district/getDisRange?code=${model.districtList!![0].children[0].children[0].code}")
            .build().execute(model.DistrictRangeCallback())
    }
}
