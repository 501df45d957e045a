/*
 * Checks district lookup by name against MapApiServer, entered through asProxy and closed by use
 * when the test ends. One lookup goes through District_Api.searchDistrictFromKeyWord, two more
 * through OkHttpUtil with the replies parsed by Gson. Each outline string becomes a polygon that
 * is compared by point count and area.
 */
package com.ralravo.project.tx_poi

import com.SolneVia.Globe.LSJGeoPolygon3D
import com.SolneVia.Globe.LSJPoint3d
import com.google.gson.Gson
import com.ralravo.outerhelper.testsupport.MapApiServer
import com.ralravo.project.tx_poi.network.OkHttpUtil
import com.ralravo.project.tx_poi.network.StringCallback
import com.ralravo.project.tx_poi.poi.District_Api
import com.ralravo.project.tx_poi.poi.GaodeDistrictBean
import okhttp3.Call
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A district name gives its outline, against the district API stand-in. */
@RunWith(RobolectricTestRunner::class)
class DistrictSearchTest {
    private fun outline(polyline: String) = LSJGeoPolygon3D().apply {
        // Splits on ';' into points and on ',' into longitude and latitude, e.g. "1,2;3,4" gives
        // (1, 2) and (3, 4) at height 0.
        setPart(0, polyline.split(";").map { it.split(",") }.map { LSJPoint3d(it[0].toDouble(), it[1].toDouble(), 0.0) }.toTypedArray())
    }

    /** GET through the OkHttpUtil facade; the reply comes on the main thread */
    private fun get(url: String): GaodeDistrictBean {
        var reply: String? = null
        OkHttpUtil.get().headers(hashMapOf("token" to "t")).url(url).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) { reply = e.toString() }
            override fun onResponse(response: String, id: Int) { reply = response }
        })
        val end = System.currentTimeMillis() + 10_000
        // Spins the main looper for up to 10 s; onError also sets reply, so a failure ends the
        // wait too.
        while (reply == null && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper()
        return Gson().fromJson(reply, GaodeDistrictBean::class.java)
    }

    @Test
    fun aDistrictNameGivesItsOutline() {
        MapApiServer().asProxy().use {
            val found = District_Api.searchDistrictFromKeyWord("西城", 1)
            assertEquals(listOf("990101"), found.map { it.code })
            val west = outline(found[0].polyline!!)
            // Worked area: 0.01° of latitude is about 1,112 m and 0.02° of longitude at cos 39.9°
            // ≈ 0.767 is about 1,708 m, giving about 1.90e6, so area comes back in square metres.
            assertEquals(5, west.getPart(0).size)
            // 0.01 x 0.02 degrees at 39.9 N
            assertEquals(1.90e6, west.area, 0.02e6)

            val city = get("https://tiles.geovisearth.com/geo/v1/district/search?disName=示范").districts.single()
            assertEquals(listOf("西城区", "东城区"), city.children.map { it.name })
            val east = get("https://tiles.geovisearth.com/geo/v1/district/getDisRange?code=${city.children[1].code}").districts.single()
            // The second child found by name must have the same area as the keyword result, within
            // 0.01e6.
            assertEquals(west.area, outline(east.polyline!!).area, 0.01e6)
        }
    }
}
