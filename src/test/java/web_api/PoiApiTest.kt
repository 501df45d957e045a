/*
 * Tests POI keyword search within a rectangle: search waits for the asynchronous searchPoi
 * callback and returns the page's POIs with the total, and the test checks paging, filtering by
 * bounds and matching by keyword.
 */
package web_api

import com.SolneVia.Globe.LSJRect2d
import com.ralravo.outerhelper.testsupport.MapApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** POI keyword search in the map's bounds, page by page, against the POI API stand-in. */
@RunWith(RobolectricTestRunner::class)
class PoiApiTest {
    private fun search(rect: LSJRect2d, keyWord: String, page: Int): Pair<List<Poi_Api.PoiPointBean>, Int> {
        val done = CountDownLatch(1)
        var result: Pair<List<Poi_Api.PoiPointBean>, Int>? = null
        Poi_Api.searchPoi(rect, keyWord, page, object : Poi_Api.PoiCallback {
            override fun onResult(list: ArrayList<Poi_Api.PoiPointBean>, page: Int, total: Int) {
                result = list to total
                done.countDown()
            }
            // The latch is released on error too, so await does not hang; result then stays null
            // and result!! below fails the test.
            override fun error(e: Exception) { e.printStackTrace(); done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result!!
    }

    @Test
    fun aKeywordFindsItsPoisInPages() {
        MapApiServer().asProxy().use {
            val town = LSJRect2d(116.29, 39.89, 116.33, 39.93)
            val (first, total) = search(town, "超市", 1)
            assertEquals(12, total)
            assertEquals(Poi_Api.PAGE_SIZE, first.size)
            assertEquals("便民超市1号店", first[0].name)
            assertEquals(116.3015, first[0].lon, 1e-9)
            val (second, _) = search(town, "超市", 2)
            // Of the 12 results, the second page holds just the last two.
            assertEquals(listOf("便民超市11号店", "便民超市12号店"), second.map { it.name })
            // only what lies in the map's bounds
            assertEquals(4, search(LSJRect2d(116.29, 39.89, 116.307, 39.93), "超市", 1).second)
            assertEquals(listOf("人民医院"), search(town, "医院", 1).first.map { it.name })
        }
    }
}
