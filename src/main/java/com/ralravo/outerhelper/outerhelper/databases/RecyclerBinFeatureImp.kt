/*
 * Keeps features discarded from the map in an in-memory bin and writes them back to the database
 * when the user restores them. On discard, each feature's bean and gui points go into one
 * collection per feature kind, and its custom attribute rows are copied into attributeRows.
 * Restores run on an IO coroutine: four concurrent jobs each take a snapshot of their kind under
 * the object's lock, insert the rows and gui points with the lock released, then drop the restored
 * entries. Once every job has finished, the kept attribute rows are written back and the refresh
 * callback runs on the main thread. Every read and write of the shared collections happens while
 * holding the lock on RecyclerBinFeatureImp.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import databases.DataBasesTools
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RecyclerBinFeatureImp : RecyclerBin, RecyclerBinInfo {
    // Discarded features, kept in memory together with their gui points until restored or deleted
    private val markerBeanList = ArrayList<MarkerBean>()
    /**
     * Polylines and GeoGui features both use PolylineBean, so they can only be told apart by which
     * map holds them. Storing the same bean again replaces its points, while the marker list above
     * keeps duplicates.
     */
    private val polylineBeanList = HashMap<PolylineBean, List<GuiPointBean>>()
    private val polygonBeanList = HashMap<PolygonBean, List<GuiPointBean>>()
    private val geoguiBeanList = HashMap<PolylineBean, List<GuiPointBean>>()
    // Custom attribute rows of the discarded features (guid -> table and row), read before the
    // rows are deleted and written back on restore
    private val attributeRows = HashMap<String, List<Pair<String, ContentValues>>>()

    /**
     * Called from the synchronized discard, so the write to attributeRows happens under the lock.
     * Discarding a guid again replaces its earlier rows.
     */
    private fun keepAttributes(db: DataBasesTools, guid: String, type: FeatureType) {
        // Each distinct custom table linked to this feature type is read once. A table whose
        // cursor is null or has no row for the guid is skipped, so a feature with no custom data
        // ends up with an empty list.
        attributeRows[guid] = db.queryDirIndexByType(type).map { it.customInfoName }.distinct().mapNotNull { table ->
            db.queryColumnInfo(table, guid)?.use { c ->
                if (c.moveToFirst()) table to ContentValues().also { DatabaseUtils.cursorRowToContentValues(c, it) } else null
            }
        }
    }

    /**
     * Removing the guid's entry under the lock means each saved row is written back at most once,
     * even if two restores overlap. The guids are copied with toList before iteration.
     */
    private fun restoreAttributes(db: DataBasesTools, guids: Collection<String>) = guids.toList().forEach { guid ->
        synchronized(this) { attributeRows.remove(guid) }?.forEach { (table, row) ->
            if (db.isTableExist(table)) {
                // Any row already stored for this guid is deleted first, so the insert below does
                // not duplicate it. Saved rows for tables that no longer exist are dropped without
                // being written.
                db.deleteCustomInfo(table, guid)
                // The table name is wrapped in double quotes so SQL treats it as an identifier,
                // even when it contains spaces or reserved words.
                db.db.insert("\"" + table + "\"", null, row)
            }
        }
    }
    private fun getGuiPointInfo(context: Context, guid: String): List<GuiPointBean> {
        val dataBasesTools = DataBasesTools.getDataBase(context)
        return dataBasesTools.queryGuiPoint(guid)
    }

    // Uses the given bean, or looks the feature up by guid when no bean is given
    private fun queryFeatureBean(
        context: Context, guid: String?, featureBean: FeatureBean?,
        type: FeatureType
    ) {
        val dataBasesTools = DataBasesTools.getDataBase(context)
        when (type) {
            // When a bean is passed in, it is stored as it is. Otherwise the feature is looked up
            // by guid, and only the first match is kept. If nothing matches, nothing is added to
            // the bin, but discard still copies the attribute rows.
            FeatureType.Marker -> if (featureBean != null) markerBeanList.add(featureBean as MarkerBean) else {
                val list = dataBasesTools.queryMarker("", guid!!, FeatureType.Marker, false)
                if (list.size > 0) {
                    markerBeanList.add(list[0])
                }
            }

            // Each branch casts the bean to the class expected for that kind. A bean of any other
            // class makes the cast throw ClassCastException.
            FeatureType.Polyline -> if (featureBean != null) {
                featureBean as PolylineBean
                polylineBeanList[featureBean] = getGuiPointInfo(context, featureBean.guid)
            } else {
                val list = dataBasesTools.queryPolyline("", guid!!, FeatureType.Polyline, false)
                if (list.size > 0) {
                    polylineBeanList[list[0]] = getGuiPointInfo(context, guid)
                }
            }

            FeatureType.Polygon -> if (featureBean != null) {
                featureBean as PolygonBean
                polygonBeanList[featureBean] = getGuiPointInfo(context, featureBean.guid)
            } else {
                val list = dataBasesTools.queryPolygon("", guid!!, FeatureType.Polygon, false)
                if (list.size > 0) {
                    polygonBeanList[list[0]] = getGuiPointInfo(context, guid)
                }
            }

            FeatureType.GeoGui -> if (featureBean != null) {
                featureBean as PolylineBean
                geoguiBeanList[featureBean] = getGuiPointInfo(context, featureBean.guid)
            } else {
                val list = dataBasesTools.queryPolyline("", guid!!, FeatureType.GeoGui, false)
                if (list.size > 0) {
                    geoguiBeanList[list[0]] = getGuiPointInfo(context, guid)
                }
            }

            else -> {}
        }
    }

    /**
     * Either guid or featureBean must be non-null, otherwise requireNonNull throws a
     * NullPointerException. When both are given, the bean is the one stored, while the guid is
     * used as the attribute key. The result is always true.
     */
    @Synchronized
    override fun discard(
        context: Context,
        guid: String?,
        featureBean: FeatureBean?,
        featureType: FeatureType
    ): Boolean {
        if (guid == null) {
            Objects.requireNonNull(featureBean, "one of (guid,featureBean) must not be null!")
        }
        queryFeatureBean(context, guid, featureBean, featureType)
        // The guid passed in is preferred as the key. If it is null, the bean's own guid is used
        // instead, and the check above guarantees the bean exists in that case.
        keepAttributes(DataBasesTools.getDataBase(context), guid ?: featureBean!!.guid, featureType)
        return true
    }


    /**
     * Sums all four kinds. For example, two markers, one polyline and one polygon give 4.
     */
    @Synchronized
    override fun getAllFeatureCount(): Int {
        return markerBeanList.size +
                polylineBeanList.size +
                polygonBeanList.size +
                geoguiBeanList.size
    }

    @Synchronized
    override fun getFeatureLiveCount(featureType: FeatureType): Int {
        return when (featureType) {
            FeatureType.Marker -> markerBeanList.size
            FeatureType.Polygon -> polygonBeanList.size
            FeatureType.Polyline -> polylineBeanList.size
            FeatureType.GeoGui -> geoguiBeanList.size
        }
    }

    /**
     * Returns true at once; restoring finishes later on a background coroutine, and completion is
     * reported only through callback.
     */
    override fun restore(context: Context, guidList: List<String>, callback: RecyclerRefreshCallback): Boolean {
        restoreFeature(context, guidList, callback)
        return true
    }

    private fun restoreFeature(
        context: Context,
        guidList: List<String>,
        callback: RecyclerRefreshCallback
    ) {
        val dataBasesTools = DataBasesTools.getDataBase(context)
        // Each async job holds the lock only while taking its snapshot and while removing entries,
        // so other callers are not blocked during the database inserts.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            val markerJob = async {
                // Features whose guid is not in guidList stay in the bin. The asset path is
                // cleared on the stored bean itself, not on a copy.
                val restoreMarkerList = synchronized(RecyclerBinFeatureImp) {
                    markerBeanList.filter { it.guid in guidList }.map {
                        it.assest_path = ""
                        it
                    }
                }
                dataBasesTools.insertMarkers(restoreMarkerList)
                // Entries leave the bin only after the insert returns. If the insert throws, the
                // features stay in memory.
                synchronized(RecyclerBinFeatureImp) { markerBeanList.removeAll(restoreMarkerList) }
                restoreMarkerList
            }
            val lineJob = async {
                val restorePolylineList = synchronized(RecyclerBinFeatureImp) {
                    polylineBeanList.keys.filter { it.guid in guidList }.map {
                        it.assest_path = ""
                        it
                    }
                }
                dataBasesTools.insertPolylines(restorePolylineList, true)
                // Must run before the map entries are removed below, because saveGuiPoint reads
                // the points from those same map entries.
                saveGuiPoint(dataBasesTools, restorePolylineList, FeatureType.Polyline)
                synchronized(RecyclerBinFeatureImp) { for (restore in restorePolylineList) {
                    polylineBeanList.remove(restore)
                } }
                restorePolylineList
            }
            val polygonJob = async {
                val restorePolygonList = synchronized(RecyclerBinFeatureImp) {
                    polygonBeanList.keys.filter { it.guid in guidList }.map {
                        it.assest_path = ""
                        it
                    }
                }
                dataBasesTools.insertPolygons(restorePolygonList)
                saveGuiPoint(dataBasesTools, restorePolygonList, FeatureType.Polygon)
                synchronized(RecyclerBinFeatureImp) { for (restore in restorePolygonList) {
                    polygonBeanList.remove(restore)
                } }
                restorePolygonList
            }
            val guiJob = async {
                val restoreGeoGuiList = synchronized(RecyclerBinFeatureImp) {
                    geoguiBeanList.keys.filter { it.guid in guidList }.map {
                        it.assest_path = ""
                        it
                    }
                }
                dataBasesTools.insertPolylines(restoreGeoGuiList, false)
                saveGuiPoint(dataBasesTools, restoreGeoGuiList, FeatureType.GeoGui)
                synchronized(RecyclerBinFeatureImp) { for (restore in restoreGeoGuiList) {
                    geoguiBeanList.remove(restore)
                } }
                restoreGeoGuiList
            }

            // Awaiting all four jobs makes sure every feature row exists before attribute rows are
            // written back. If any job throws, await rethrows and the callback below is never
            // called.
            markerJob.await()
            lineJob.await()
            polygonJob.await()
            guiJob.await()
            restoreAttributes(dataBasesTools, guidList)
            // dataRefresh runs on the main thread, after all the feature inserts and attribute
            // rows have been written.
            withContext(Dispatchers.Main) {
                callback.dataRefresh()
            }
        }
    }

    /**
     * Works like restoreFeature but takes every feature in the bin. The gui points are gathered
     * inline, inside the same locked snapshot, instead of through saveGuiPoint.
     */
    override fun restoreAll(
        context: Context,
        callback: RecyclerRefreshCallback
    ): Boolean {
        val dataBasesTools = DataBasesTools.getDataBase(context)
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            val markerJob = async {
                val restoreMarkerList = synchronized(RecyclerBinFeatureImp) { markerBeanList.map {
                    it.assest_path = ""
                    it
                } }
                dataBasesTools.insertMarkers(restoreMarkerList)
                synchronized(RecyclerBinFeatureImp) { markerBeanList.removeAll(restoreMarkerList) }
            }
            val lineJob = async {
                val guiInfoList = mutableListOf<GuiPointBean>()
                val restorePolylineList = synchronized(RecyclerBinFeatureImp) { polylineBeanList.keys.map {
                    it.assest_path = ""
                    // Points are gathered while mapping, before the keys are removed below, so each
                    // restored feature's points go out in one saveGuiPointInfoTransaction call.
                    polylineBeanList[it]?.let { points -> guiInfoList.addAll(points) }
                    it
                } }
                dataBasesTools.insertPolylines(restorePolylineList, true)
                dataBasesTools.saveGuiPointInfoTransaction(guiInfoList)
                synchronized(RecyclerBinFeatureImp) { restorePolylineList.forEach { polylineBeanList.remove(it) } }
            }
            val polygonJob = async {
                val guiInfoList = mutableListOf<GuiPointBean>()
                val restorePolygonList = synchronized(RecyclerBinFeatureImp) { polygonBeanList.keys.map {
                    it.assest_path = ""
                    polygonBeanList[it]?.let { points -> guiInfoList.addAll(points) }
                    it
                } }
                dataBasesTools.insertPolygons(restorePolygonList)
                dataBasesTools.saveGuiPointInfoTransaction(guiInfoList)
                synchronized(RecyclerBinFeatureImp) { restorePolygonList.forEach { polygonBeanList.remove(it) } }
            }
            val guiJob = async {
                val guiInfoList = mutableListOf<GuiPointBean>()
                val restoreGeoGuiList = synchronized(RecyclerBinFeatureImp) { geoguiBeanList.keys.map {
                    it.assest_path = ""
                    geoguiBeanList[it]?.let { points -> guiInfoList.addAll(points) }
                    it
                } }
                dataBasesTools.insertPolylines(restoreGeoGuiList, false)
                dataBasesTools.saveGuiPointInfoTransaction(guiInfoList)
                synchronized(RecyclerBinFeatureImp) { restoreGeoGuiList.forEach { geoguiBeanList.remove(it) } }
            }
            markerJob.await()
            lineJob.await()
            polygonJob.await()
            guiJob.await()
            // Uses every guid that still has saved rows, taken as a snapshot under the lock. This
            // includes guids whose bean lookup found nothing at discard time.
            restoreAttributes(dataBasesTools, synchronized(RecyclerBinFeatureImp) { attributeRows.keys.toList() })
            withContext(Dispatchers.Main) {
                callback.dataRefresh()
            }
        }
        return true
    }

    /**
     * Clears only the in-memory bin and makes no database calls. After this, a later restore has
     * nothing left to write back.
     */
    @Synchronized
    override fun deleteAll(context: Context): Boolean {
        markerBeanList.clear()
        polylineBeanList.clear()
        polygonBeanList.clear()
        geoguiBeanList.clear()
        attributeRows.clear()
        return true
    }

    /**
     * Attribute rows are dropped before this returns, but the beans are removed later on an IO
     * coroutine. A count read right after delete may therefore still include them.
     */
    override fun delete(context: Context, guidList: List<String>): Boolean {
        synchronized(this) { guidList.forEach { attributeRows.remove(it) } }
        // The four launches run concurrently and each one takes the object lock on its own. No
        // callback reports when they have finished.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            launch {
                synchronized(RecyclerBinFeatureImp) { markerBeanList.removeAll { it.guid in guidList } }
            }
            launch {
                synchronized(RecyclerBinFeatureImp) { polylineBeanList.keys.filter { it.guid in guidList }.forEach {
                    polylineBeanList.remove(it)
                } }
            }
            launch {
                synchronized(RecyclerBinFeatureImp) { polygonBeanList.keys.filter { it.guid in guidList }.forEach {
                    polygonBeanList.remove(it)
                } }
            }
            launch {
                synchronized(RecyclerBinFeatureImp) { geoguiBeanList.keys.filter { it.guid in guidList }.forEach {
                    geoguiBeanList.remove(it)
                } }
            }
        }
        return true
    }

    /**
     * Each call returns a new list, so later changes to the bin do not show up in a list that was
     * already returned.
     */
    @Synchronized
    override fun getFeatureList(featureType: FeatureType): List<FeatureBean> {
        return when (featureType) {
            // Each kind returns a snapshot, taken under the lock the background restores use.
            FeatureType.Marker -> markerBeanList.toMutableList()
            FeatureType.Polyline -> polylineBeanList.keys.toMutableList()
            FeatureType.Polygon -> polygonBeanList.keys.toMutableList()
            FeatureType.GeoGui -> geoguiBeanList.keys.toMutableList()
        }
    }

    // Writes the gui points kept for the restored features back to the database
    private fun saveGuiPoint(
        db: DataBasesTools,
        featureBeanList: List<FeatureBean>,
        type: FeatureType
    ) {
        val guiInfoList = mutableListOf<GuiPointBean>()
        // Points are collected while holding the lock, and the database write below happens after
        // the lock is released. Features with no map entry contribute no points.
        synchronized(this) { featureBeanList.forEach { poly ->
            when (type) {
                FeatureType.Polyline -> polylineBeanList[poly]?.let { guiInfoList.addAll(it) }
                FeatureType.Polygon -> polygonBeanList[poly]?.let { guiInfoList.addAll(it) }
                FeatureType.GeoGui -> geoguiBeanList[poly]?.let { guiInfoList.addAll(it) }
                else -> polylineBeanList[poly]?.let { guiInfoList.addAll(it) }
            }
        } }
        // All points are written in one saveGuiPointInfoTransaction call, and this call is also
        // made when the list is empty.
        db.saveGuiPointInfoTransaction(guiInfoList)
    }
}
