/*
 * Callback interfaces and reply classes for forward and reverse geocoding. A forward reply holds
 * geocodes with location strings; a reverse reply holds the formatted address and its adcode.
 */
package web_api

/** 地理编码回调：前两个结果的坐标 */
interface GeoCallback {
    fun geoCodeLocation(x1: Double, y1: Double, x2: Double, y2: Double)
    fun error()
}

/** 逆地理编码回调：地址与行政区编码 */
interface ReGeoCallback {
    fun reGeoCodeInfo(formatted_address: String, adcode: String)
    fun error()
}

class GeoCode(val location: String, val formatted_address: String)
class GeoCodeBean(val status: String?, var geocodes: List<GeoCode>?)

class AddressComponent(val adcode: String)
class ReGeoCode(val formatted_address: String, val addressComponent: AddressComponent)
class ReGeoCodeBean(val status: String?, val regeocode: ReGeoCode)
