/*
 * Searches districts by name with a GET request and passes the reply to a new MyStringCallback of
 * the model.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import com.ralravo.project.tx_poi.network.OkHttpUtil
import java.net.URLEncoder
import java.util.HashMap

class DistrictSearchTask(private val headers: HashMap<String, String>, private val disName: String, private val model: MainModel) : Runnable {
    override fun run() {
        // disName is URL-encoded as UTF-8, so spaces and non-ASCII characters survive in the query
        // string.
        OkHttpUtil.get()
            .headers(headers)
            .url("https://tiles.geovisearth.com/geo/v1/district/search?disName=" + URLEncoder.encode(disName, "UTF-8"))
            .build()
            .execute(model.MyStringCallback())
    }
}
