/*
 * Searches points of interest by keyword inside a map rectangle, one page at a time, through the
 * Gaode polygon search. searchPoi builds the URL, then fetches and parses the reply on an IO
 * coroutine, so onResult or error is called on that thread.
 */
package web_api

import com.SolneVia.Globe.LSJRect2d
import com.google.gson.Gson
import com.ralravo.project.txhttputil.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder

/**
 * 地图范围内按关键字分页搜索兴趣点
 */
object Poi_Api {
    private const val Gaode_Poi_Url = "https://restapi.amap.com/v3/place/polygon?key=YOUR_AMAP_KEY"
    const val PAGE_SIZE = 10

    data class PoiPointBean(val id: String, val name: String, val type: String, val address: String, val lon: Double, val lat: Double)

    interface PoiCallback {
        /** total为全部结果数，分页数为 (total + PAGE_SIZE - 1) / PAGE_SIZE */
        fun onResult(list: ArrayList<PoiPointBean>, page: Int, total: Int)
        fun error(e: Exception)
    }

    private class Poi(val id: String?, val name: String?, val type: String?, val address: String?, val location: String?)
    private class Reply(val status: String?, val info: String?, val count: String?, val pois: List<Poi>?)

    /**
     * page从1开始，回调在IO线程
     */
    fun searchPoi(rect: LSJRect2d, keyWord: String, page: Int, callback: PoiCallback) {
        /**
         * The rectangle is sent as two corners, left,top and right,bottom. The keyword is
         * URL-encoded, and offset fixes the page size at PAGE_SIZE.
         */
        val url = Gaode_Poi_Url + "&polygon=${rect.left},${rect.top}|${rect.right},${rect.bottom}" +
                "&keywords=" + URLEncoder.encode(keyWord, "UTF-8") + "&offset=$PAGE_SIZE&page=$page"
        CoroutineScope(Dispatchers.IO).launch {
            val list = ArrayList<PoiPointBean>()
            val total: Int
            try {
                val reply = Gson().fromJson(HttpClient.getString(url), Reply::class.java)
                if (reply.status != "1") throw Exception(reply.info ?: "poi search failed")
                reply.pois?.forEach {
                    // A POI with no location splits into a single element, so lonLat[1] throws and
                    // the whole page is reported through error.
                    val lonLat = it.location.orEmpty().split(",")
                    list.add(PoiPointBean(it.id.orEmpty(), it.name.orEmpty(), it.type.orEmpty(), it.address.orEmpty(),
                        lonLat[0].toDouble(), lonLat[1].toDouble()))
                }
                // When count is missing or not a number, total falls back to this page's size. For
                // example, count "23" gives 23, which is three pages of 10.
                total = reply.count?.toIntOrNull() ?: list.size
            } catch (e: Exception) {
                callback.error(e)
                return@launch
            }
            callback.onResult(list, page, total)
        }
    }
}
