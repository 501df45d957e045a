/*
 * Suspends while the given ShpImporter loads the shapefile from realDir.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import com.ralravo.outerhelper.outerhelper.pathplan.ShpImporter

suspend fun loadShpAction(shpImporter: ShpImporter, realDir: String) {
    shpImporter.loadShpFile(realDir)
}
