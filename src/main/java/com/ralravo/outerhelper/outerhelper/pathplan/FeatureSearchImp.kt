package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJMap2DControl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object FeatureSearchImp : FeatureSearchInterface {
    override fun searchFeatureFromKeyWord(
        mapView: LSJMap2DControl,
        keyWord: String,
        callback: SearchCallback<List<LSJFeature>>
    ) {
        val list = ArrayList<LSJFeature>()
        // Launches on the main dispatcher in a fresh scope, so the method returns at once and the
        // callback fires later on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val memoryLayerFindD = async {
                val features = mapView.map2D.memoryLayer.allFeatures
                // Matches names by case-insensitive prefix and requires the feature to be visible
                // with non-null geometry.
                features.find {
                    it.name.startsWith(keyWord, true) && it.isVisible && it.geometry != null
                }
            }
            list.addAll(memoryLayerFindD.await())
            val layers = mapView.map2D.layers
            // Layer search results are appended after the memory-layer results.
            list.addAll( layers.searchFeature(keyWord) )
            callback.searchResult(list)
        }
    }


}
