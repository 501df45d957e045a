/*
 * Looks up administrative districts through the AMap district REST API by keyword and page, parses
 * the JSON with Gson into GaodeDistrictBean, and returns the district list. The same list also
 * goes to an optional callback. The public search method only delegates to the private AMap
 * request. A status of "0" or any thrown exception calls onError and yields an empty list instead
 * of throwing.
 */
package com.ralravo.project.tx_poi.poi

import com.google.gson.Gson
import com.ralravo.project.tx_poi.`interface`.DistrictResultInterface
import com.ralravo.project.txhttputil.HttpClient
import java.net.URLEncoder

object District_Api {
    enum class District_Mode(mode:String){
        GaoDe("高德"),
        Baidu("百度"),
        TianDitu("天地图"),
        Tencent("腾讯")
    }

    private fun gaodeDistrict(keyWord:String,page:Int,callback: DistrictResultInterface?=null):List<District>{
        try {
            val url:String = (Gapde_District_Base_Url
                    + "key=YOUR_AMAP_KEY"
                    + "&keywords=" + URLEncoder.encode(keyWord, "UTF-8")
                    + "&subdistrict=0"
                    + "&page=" + page
                    + "&extensions=all")

            val districtResult = HttpClient.getString(url)
            val response = Gson().fromJson<GaodeDistrictBean>(districtResult, GaodeDistrictBean::class.java)
            val status:String = response.status
            val errorMsg:String = response.info
            // AMap reports failure with status "0", and the info text is forwarded to onError as
            // the reason.
            if (status == "0") {
                callback?.onError(errorMsg)
                return listOf()
            }
            // 返回数据
            val districtList:List<District> = response.districts
            callback?.onSuccess(districtList)
            return districtList
        } catch (e: Exception) {
            // Network, encoding and Gson parsing failures all land here with one fixed message,
            // then execution falls through to the empty list below.
            callback?.onError("connect server error")
        }

        return listOf()
    }

    /**
     * 从关键词获取行政区数据
     * @param keyWord String
     * @param page Int
     * @param callback DistrictResultInterface?
     * @return List<District> ?
     */
    fun searchDistrictFromKeyWord(keyWord:String,page:Int,callback: DistrictResultInterface?=null):List<District>{
        return gaodeDistrict(keyWord,page,callback)
    }

}
