/*
 * Fetches a geocoding or reverse-geocoding JSON response over HTTP on an IO coroutine, parses it
 * with Gson, and reports the outcome only through the supplied callback. geoCode needs status "1"
 * and two usable geocodes entries, and turns the first two "lng,lat" location strings into offset
 * points. reGeoCode passes back the formatted address and adcode. Any exception, such as a network
 * or parse failure, ends in callback.error().
 */
package web_api

import com.SolneVia.Globe.LSJPoint2d
import com.google.gson.Gson
import com.ralravo.project.txhttputil.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PositionAddress_Api {

    fun geoCode(url : String, callback : GeoCallback) {
        // Returns null instead of throwing when the index is out of range or the location text
        // isn't numeric, because the catch below swallows every exception.
        fun getInfo(bean: GeoCodeBean,  index : Int) : LSJPoint2d? {
            return try {
                bean.geocodes!![index].let {
                    val location = it.location
                    val split = location.split(",")
                    // The location is comma-separated text, and fewer than two parts yields null.
                    if (split.size >= 2) {
                        // Example: "116.4,39.9" gives x 116.40519 and y 39.902044 before the sign
                        // rule is applied.
                        val lnginute: Double = split[0].toDouble()+0.005190
                        val lnglatitude: Double =           split[1].toDouble() +0.002044

                        //地址不含“中国”时经度取负数
                        val jsonnew = if (it.formatted_address.contains("中国")){
                                    LSJPoint2d(lnginute,lnglatitude)
                                }else{
                                    LSJPoint2d(-lnginute,lnglatitude)
                                }
                        jsonnew
                    } else {
                        null
                    }
                }
            }catch (e : Exception){
                null
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                HttpClient.getString(url).let {
                   val bean =  Gson().fromJson(it, GeoCodeBean::class.java)
                   if (bean.status == "1"){
                       if (bean.geocodes == null){
                           callback.error()
                           return@launch
                       }

                       if (bean.geocodes!!.isEmpty()) {
                           callback.error()
                           return@launch
                       }

                       // The two lookups run one after the other, since each await finishes before
                       // the next async starts.
                       val firstPoint = async {
                           getInfo(bean, 0)
                       }.await()
                       val secondPoint = async {
                           getInfo(bean, 1)
                       }.await()

                       // With only one geocode, index 1 makes getInfo return null, so both entries
                       // are needed for success.
                       if (firstPoint == null || secondPoint == null){
                           callback.error()
                       }else{
                           callback.geoCodeLocation(firstPoint.x,firstPoint.y,secondPoint.x,secondPoint.y)
                       }

                   }else{
                       callback.error()
                   }
                }
            }catch (e : Exception){
                callback.error()
            }
        }
    }

    fun reGeoCode(url: String, callback: ReGeoCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                HttpClient.getString(url).let {
                    val bean =  Gson().fromJson(it, ReGeoCodeBean::class.java)
                    if (bean.status == "1"){
                        // The callback runs on an IO dispatcher thread, not on the caller's
                        // thread.
                        callback.reGeoCodeInfo(bean.regeocode.formatted_address, bean.regeocode.addressComponent.adcode)
                    }else{
                        callback.error()
                    }
                }
            }catch (e : Exception){
                callback.error()
            }
        }
    }

}
