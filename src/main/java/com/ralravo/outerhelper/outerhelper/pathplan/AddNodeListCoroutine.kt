/*
 * Adds every point in the list as a draw-layer node, in list order, switching context once per
 * point and passing false as the third argument.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJPoint3d

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.addNodeListCoroutine(list: List<LSJPoint3d>) {
    list.forEach {
        withContext(Dispatchers.a()) {
            DrawLayerManager.addNode(it.x, it.y, false)
        }
    }
}
