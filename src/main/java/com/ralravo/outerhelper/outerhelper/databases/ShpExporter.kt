/*
 * Exports features from the current project database as zipped shapefiles, optionally with their
 * attachment files and an index named 附件说明.csv. One public entry exports a single marker,
 * polyline, polygon or track; the other exports one directory or every directory through
 * saveDirShp. Both clear the object's shared lists, convert features with FeatureConverter while
 * addAssets records each attachment's target path, and report out-of-range coordinates through the
 * context's ErrorCallBackData before anything is zipped. copyAssets then copies files and writes
 * the CSV, and ZipUtil packs the staging folder. Because this state lives in the object, addAssets
 * must run before copyAssets, and exports must not interleave.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import com.SolneVia.Globe.LSJDataStorageUtility
import com.SolneVia.Globe.LSJFeatures
import com.ralravo.outerhelper.outerhelper.beans.Assetsbean
import com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.interfaces.ErrorCallBackData
import com.ralravo.outerhelper.outerhelper.pathplan.FeatureConverter
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import databases.DataBasesTools
import org.zeroturnaround.zip.ZipUtil
import java.io.File

/**
 * Every list and selected feature below is shared by all calls and reset at the start of each
 * public export. An export must therefore run to its end before another one starts on any thread.
 * Otherwise one run would clear or extend the lists of the other, and the zip it builds would hold
 * the wrong files.
 */
object ShpExporter {

    /**
     * Set only by exportAlongFeatureToShpFile for a marker exported alone, and reset to null by
     * both exports. copyAssets falls back to it when markerList is empty, which is exactly the
     * single-feature case, since only saveDirShp fills markerList.
     */
    private var selectedMarker: MarkerBean? = null
    /**
     * Plays the same role for a polyline exported alone. It is kept apart from selectedTrack even
     * though both are PolylineBean, because the caller's FeatureType decides which one is set, and
     * copyAssets handles each in its own block.
     */
    private var selectedPolyline: PolylineBean? = null
    /**
     * Plays the same role for a polygon exported alone. It is read in copyAssets only when
     * polygonList is empty.
     */
    private var selectedPolygon: PolygonBean? = null
    /**
     * Holds a feature exported alone as FeatureType.GeoGui. Such features are stored as
     * PolylineBean but get the "_轨迹" file suffix and their own block in copyAssets.
     */
    private var selectedTrack: PolylineBean? = null
    /**
     * Assigned only in saveDirShp, and only when custom columns are requested. saveDirShp resets
     * it to null at the start of each export.
     */
    private var columnList: ArrayList<ColumnIndexBean>? = null
    /**
     * Holds every raw attachment path added by addAssets, in the order the features were
     * processed, across the whole run. The single-feature and flat branches of copyAssets walk
     * this list. The single-feature branches use each position to pick the matching path from the
     * first Assetsbean, so both must be filled from the same split. The per-feature loops in
     * copyAssets declare a local list of the same name that hides this one.
     */
    private val assestList = ArrayList<String>()
    /**
     * Gets one Assetsbean per feature, or per matching section entry. Each bean holds the target
     * paths relative to itemShpPath, such as "assest/Well/p.jpg". copyAssets turns the beans into
     * the rows of 附件说明.csv, and in single-feature section mode it also uses them to place each
     * copied file.
     */
    private val assestBeanList = ArrayList<Assetsbean>()
    /**
     * Holds the markers gathered by saveDirShp across all directories of one run. copyAssets loops
     * over it to copy each marker's attachments. It stays empty in a single-feature export, which
     * is how copyAssets knows to use selectedMarker instead.
     */
    private val markerList = ArrayList<MarkerBean>()
    /**
     * Holds the polylines gathered by saveDirShp across all directories. It is read by copyAssets
     * in the same way as markerList.
     */
    private val polylineList = ArrayList<PolylineBean>()
    /**
     * Holds the polygons gathered by saveDirShp across all directories. It is read by copyAssets
     * in the same way as markerList.
     */
    private val polygonList = ArrayList<PolygonBean>()
    /**
     * Holds the FeatureType.GeoGui features. They are read with queryPolyline and so share the
     * PolylineBean type with polylineList, but they are kept apart so their attachments are
     * handled in the track blocks of copyAssets.
     */
    private val trackList = ArrayList<PolylineBean>()
    /**
     * Collects markers whose "lon,lat" text lies outside longitude -180..180 or latitude -90..90.
     * When this list is not empty, the export hands it to the context's errorMarkerListBack and
     * returns "" without zipping.
     */
    private val errorMarkerList = ArrayList<MarkerBean>()
    /**
     * Collects polylines whose first stored point is out of range. The list is reported only when
     * no marker error was found first.
     */
    private val errorPolylineList = ArrayList<PolylineBean>()
    /**
     * Collects polygons whose first stored point is out of range. Tracks have no such list because
     * neither export range-checks them.
     */
    private val errorPolygonList = ArrayList<PolygonBean>()

    /**
     * Records one feature's attachments for the later copy and CSV. The method splits assest_path
     * on ";", appends the raw paths to assestList, and adds an Assetsbean whose paths show where
     * copyAssets will place each file relative to itemShpPath. Three layouts exist: a folder per
     * feature name, a folder per section value, or one flat folder. For example, feature "Well"
     * with "/sd/p.jpg;/sd/q.jpg" in the by-name layout gets "assest/Well/p.jpg" and
     * "assest/Well/q.jpg".
     */
    private fun addAssets(
        isAssets: Boolean,
        isAllAssets: Boolean,
        isSectionAssets: Boolean,
        sectionName: String,
        customInfo: HashMap<String, String>?,
        name: String,
        assest_path: String,
        id: String
    ) {
        // When isAssets is false, nothing is recorded, so copyAssets later finds nothing to copy
        // and writes no CSV. isAllAssets is tested before isSectionAssets, so when both are true
        // the files are grouped by feature name.
        if (isAssets) {
            when {
                isAllAssets -> {
                    //按要素名称分目录
                    val list = assest_path.split(";").filter { it.isNotEmpty() }
                    val paths = ArrayList(list)
                    assestList.addAll(paths)
                    val srcPathList = ArrayList<String>(paths.size)
                    // Only the last path segment is kept. For example, "/sd/x/p.jpg" under feature
                    // "Well" becomes "assest/Well/p.jpg". Two attachments of one feature that
                    // share a file name in different folders therefore get the same target path.
                    paths.forEach { srcPathList.add("assest/" + name + "/" + File(it).name) }
                    val assetsbean = Assetsbean(name, srcPathList)
                    assestBeanList.add(assetsbean)
                }
                isSectionAssets -> {
                    //按分类导出
                    val list = assest_path.split(";").filter { it.isNotEmpty() }
                    val paths = ArrayList(list)
                    // The raw paths join assestList before the category is examined. They are kept
                    // even when no entry below matches sectionName and no bean is added.
                    assestList.addAll(paths)
                    // With no field values at all, the files go to the "空" folder and the bean is
                    // named "空" too. A null map and an empty map take this branch alike.
                    if (customInfo.isNullOrEmpty()) {
                        //无分类信息，按默认导出
                        val srcPathList = ArrayList<String>(paths.size)
                        paths.forEach { srcPathList.add("assest/" + "空" + "/" + File(it).name) }
                        val assetsbean = Assetsbean("空", srcPathList)
                        assestBeanList.add(assetsbean)
                    } else {
                        // Only the entry whose key equals sectionName counts, compared exactly.
                        // Since map keys are unique, at most one bean is added per feature. A map
                        // that has values but lacks sectionName adds no bean, so the feature gets
                        // no CSV row.
                        for (entry in customInfo) {
                            if (sectionName == entry.key) {
                                //customStr: 分类的值
                                val customStr = entry.value
                                // A value that is empty or only spaces sends the files to the "空"
                                // folder, but the bean keeps the blank value as its name. The
                                // marker CSV writer in copyAssets's section branch prints "空" for
                                // such a name, while the other writers print it as stored.
                                if (customStr.trim().isEmpty()) {
                                    val srcPathList = ArrayList<String>(paths.size)
                                    paths.forEach { srcPathList.add("assest/" + "空" + "/" + File(it).name) }
                                    val assetsbean = Assetsbean(entry.value, srcPathList)
                                    assestBeanList.add(assetsbean)
                                } else {
                                    val srcPathList = ArrayList<String>(paths.size)
                                    // A ":" in the value becomes "_" only in the folder, while the
                                    // bean name keeps the original. For example, the value
                                    // "Zone:3" gives "assest/Zone_3/p.jpg" under the row name
                                    // "Zone:3".
                                    paths.forEach { srcPathList.add("assest/" + entry.value.replace(":", "_") + "/" + File(it).name) }
                                    val assetsbean = Assetsbean(entry.value, srcPathList)
                                    assestBeanList.add(assetsbean)
                                }
                            }
                        }
                    }
                }
                else -> {
                    //所有附件放在同一目录
                    val list = assest_path.split(";").filter { it.isNotEmpty() }
                    val paths = ArrayList(list)
                    assestList.addAll(paths)
                    val srcPathList = ArrayList<String>(paths.size)
                    // In the flat layout every file lands directly in "assest/", whatever feature
                    // it belongs to, and the bean is named after the feature. Two features with
                    // equally named files therefore share one target path.
                    paths.forEach { srcPathList.add("assest/"  + File(it).name) }
                    val assetsbean = Assetsbean(name, srcPathList)
                    assestBeanList.add(assetsbean)
                }
            }
        }
    }

    /**
     * Creates the directory with any missing parents and leaves an existing one alone. It is used
     * for the staging folder and for each shapefile folder just before that folder is saved.
     */
    private fun checkFile(filePath: String) {
        val file = File(filePath)
        if (!file.exists()) file.mkdirs()
    }

    /**
     * Copies one listed attachment to targetPath, reading it from the project's 附件 folder when the
     * source lies inside the project folder. Missing parent folders are created.
     */
    private fun copyAssetFile(source: String, targetPath: String) {
        val itFile = File(source)
        // The project folder is the parent of the current database file. If that path has no
        // parent, parentFile is null and reading .path throws a NullPointerException.
        val projectPath = File(DataBasesTools.getCurrentDbPath()).parentFile.path
        // Only the file name of the source survives. For example, "<project>/x/p.jpg" is read as
        // "<project>/附件/p.jpg", while "/sd/p.jpg" outside the project is read where it is.
        val assestFile = if (source.startsWith(projectPath)) File(projectPath + "/附件/" + itFile.name) else itFile
        // A source that does not exist is skipped without any message, and no folder is created
        // for it.
        if (assestFile.exists()) {
            val targetFile = File(targetPath)
            targetFile.parentFile?.mkdirs()
            FileUtil2.copyFile(assestFile, targetFile)
        }
    }

    /**
     * Copies the attachments recorded by addAssets into itemShpPath and writes 附件说明.csv there,
     * using the same three layouts as addAssets. For each of markers, polylines, polygons and
     * tracks, it walks the list filled by saveDirShp when that list holds features. Otherwise it
     * uses the matching selected feature from a single-feature export together with the field
     * assestList. Nothing is copied unless the project's "附件" folder exists. A return in any
     * branch ends the whole method and skips the remaining feature types.
     */
    private fun copyAssets(context: Context,
        isAssets: Boolean,
        isAllAssets: Boolean,
        isSectionAssets: Boolean,
        sectionName: String,
        itemShpPath: String,
        curName: String
    ) {
        if (isAssets) {
            // The handle is opened once here, but only the section lookups in the isSectionAssets
            // branch use it.
            val dataBasesTools = DataBasesTools.openDataBase(context)
            when {
                isAllAssets -> {
                    // In the multi-feature path each marker gets its own folder "assest/<name>",
                    // with ":" turned into "_". For example, marker "Pump:2" copies into
                    // "assest/Pump_2/".
                    if (markerList.isNotEmpty()) {
                        // This local list hides the field of the same name and holds only the
                        // current marker's paths. It is cleared after that marker's copies, so the
                        // next marker starts empty.
                        val assestList = ArrayList<String>()
                        assestList.clear()
                        for (marker in markerList) {
                            val tempAssetPath = itemShpPath + "assest/" + marker.name.replace(":", "_")
                            val file = File(tempAssetPath)
                            val assest = marker.assest_path.split(";").filter { it.isNotEmpty() }
                            assestList.addAll(assest)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            // The "附件" root must exist before anything is copied, even for sources
                            // that lie outside the project folder. If it is missing, the clear at
                            // the end of the block never runs and the local list keeps growing.
                            // Still, nothing is copied, because every later marker fails the same
                            // check.
                            if (projectFile.exists()) {
                                //附件根目录存在
                                if (assestList.isNotEmpty()) {
                                    // The feature folder is created only when the feature has
                                    // attachment paths. A feature without attachments therefore
                                    // leaves no empty folder in the zip.
                                    if (!file.exists()) {
                                        file.mkdirs()
                                    }
                                    for ((index, it) in assestList.withIndex()) {
                                        val itFile = File(it)
                                        val assestItemName = itFile.name
                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                        val projectPath = File(filePathName).parentFile.path
                                        // A source inside the project folder is read back from
                                        // "附件" by file name alone. Any other source is copied from
                                        // where it lies. A source missing from the chosen place is
                                        // skipped, and the loop still reports its index.
                                        if (it.startsWith(projectPath)) {
                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                            val assestFile = File(assestFilePath)
                                            if (assestFile.exists()) {
                                                val newAssestPath = itemShpPath + "assest/" + marker.name.replace(":", "_") + "/" + assestItemName
                                                val targetFile = File(newAssestPath)
                                                FileUtil2.copyFile(assestFile, targetFile)
                                            }
                                        } else {
                                            if (itFile.exists()) {
                                                val newAssestPath = itemShpPath + "assest/" + marker.name.replace(":", "_") + "/" + assestItemName
                                                val targetFile = File(newAssestPath)
                                                FileUtil2.copyFile(itFile, targetFile)
                                            }
                                        }
                                        // The index restarts at 0 for each marker, so the values
                                        // passed to ExportKml.updateProgress count positions
                                        // within one feature's attachments, not within the whole
                                        // export.
                                        ExportKml.updateProgress(index)
                                    }
                                    assestList.clear()
                                }
                            }
                        }
                        // assestBeanList holds the rows of every feature type in this run. The
                        // first list block that has features writes them all and then clears the
                        // list, so the later by-name blocks find it empty. Each row is the name
                        // followed by its relative paths, written without quoting. For example, a
                        // bean "Well" with one path gives "Well,assest/Well/p.jpg".
                        if (assestBeanList.isNotEmpty()) {
                            val sb = StringBuilder()
                            sb.append("名称" + "," + "附件"  + "\n")
                            assestBeanList.forEach { ast ->
                                val name = ast.name
                                val assetsPath = ast.assetsPath
                                sb.append(name)
                                assetsPath.forEach {
                                    sb.append(",")
                                    sb.append(it)
                                }
                                sb.append("\n")
                            }
                            FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                            assestBeanList.clear()
                        }
                    }
                    else {
                        // This is the path for a marker exported alone. Here assestList is the
                        // field that addAssets filled for that one marker, and curName is the file
                        // name the single export passes in.
                        selectedMarker?.let { marker ->
                            val tempAssetPath = itemShpPath + "assest/" + marker.name.replace(":", "_")
                            val file = File(tempAssetPath)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            if (projectFile.exists()) {
                                //附件根目录存在
                                if (assestList.isNotEmpty()) {
                                    // When curName is empty, the whole "附件" folder is passed to
                                    // FileUtil2.copyFile with "assest/<name>" as the target,
                                    // instead of the listed files being copied one by one.
                                    if (curName.isEmpty()) {
                                        //只查询附件根目录总空间大小是否够
                                        val availableSumStorageSize = FileUtil2.getAvailableStorageSize()
                                        val assetsSize = FileUtil2.getFileSize(projectFile)
                                        // The copy needs more than twice the folder's size in free
                                        // space. For example, a folder of 300 needs more than 600
                                        // available, in whatever unit the two FileUtil2 calls
                                        // share. Otherwise the method returns, so no attachment is
                                        // copied and no CSV is written, but the caller still saves
                                        // and zips the shapefile.
                                        if (availableSumStorageSize > 2 * assetsSize) {
                                            FileUtil2.copyFile(projectFile, file)
                                        } else {
                                            return
                                        }
                                    } else {
                                        if (!file.exists()) {
                                            file.mkdirs()
                                        }
                                        for ((index, it) in assestList.withIndex()) {
                                            val itFile = File(it)
                                            val assestItemName = itFile.name
                                            val filePathName = DataBasesTools.getCurrentDbPath()
                                            val projectPath = File(filePathName).parentFile.path
                                            if (it.startsWith(projectPath)) {
                                                val assestFilePath = projectPath + "/附件/" + assestItemName
                                                val assestFile = File(assestFilePath)
                                                if (assestFile.exists()) {
                                                    // Inside this let block selectedMarker is the same
                                                    // object as marker, so the !! cannot fail.
                                                    val newAssestPath = itemShpPath + "assest/" + selectedMarker!!.name.replace(":", "_") + "/" + assestItemName
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                }
                                            } else {
                                                if (itFile.exists()) {
                                                    val newAssestPath = itemShpPath + "assest/" + selectedMarker!!.name.replace(":", "_") + "/" + assestItemName
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(itFile, targetFile)
                                                }
                                            }
                                            ExportKml.updateProgress(index)
                                        }
                                    }
                                }
                                // The rows are written without clearing assestBeanList. The list
                                // stays filled until the next export resets it.
                                if (assestBeanList.isNotEmpty()) {
                                    val sb = StringBuilder()
                                    sb.append("名称" + "," + "附件"  + "\n")
                                    assestBeanList.forEach { ast ->
                                        val name = ast.name
                                        val assetsPath = ast.assetsPath
                                        sb.append(name)
                                        assetsPath.forEach {
                                            sb.append(",")
                                            sb.append(it)
                                        }
                                        sb.append("\n")
                                    }
                                    FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                                }
                            }
                        }
                    }

                    // Polylines follow the marker pattern: a folder per polyline under
                    // "assest/<name>" with ":" replaced, and a local list reset after each
                    // polyline. The CSV block here writes only rows that no earlier block has
                    // already cleared.
                    if (polylineList.isNotEmpty()) {
                        val assestList = ArrayList<String>()
                        assestList.clear()
                        for (polyline in polylineList) {
                            val tempAssetPath = itemShpPath + "assest/" + polyline.name.replace(":", "_")
                            val file = File(tempAssetPath)
                            val assest = polyline.assest_path.split(";").filter { it.isNotEmpty() }
                            assestList.addAll(assest)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            if (projectFile.exists()) {
                                //附件根目录存在
                                if (assestList.isNotEmpty()) {
                                    if (!file.exists()) {
                                        file.mkdirs()
                                    }
                                    for ((index, it) in assestList.withIndex()) {
                                        val itFile = File(it)
                                        val assestItemName = itFile.name
                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                        val projectPath = File(filePathName).parentFile.path
                                        if (it.startsWith(projectPath)) {
                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                            val assestFile = File(assestFilePath)
                                            if (assestFile.exists()) {
                                                val newAssestPath = itemShpPath + "assest/" + polyline.name.replace(":", "_") + "/" + assestItemName
                                                val targetFile = File(newAssestPath)
                                                FileUtil2.copyFile(assestFile, targetFile)
                                            }
                                        } else {
                                            if (itFile.exists()) {
                                                val newAssestPath = itemShpPath + "assest/" + polyline.name.replace(":", "_") + "/" + assestItemName
                                                val targetFile = File(newAssestPath)
                                                FileUtil2.copyFile(itFile, targetFile)
                                            }
                                        }
                                        ExportKml.updateProgress(index)
                                    }
                                    assestList.clear()
                                }
                            }
                        }
                        if (assestBeanList.isNotEmpty()) {
                            val sb = StringBuilder()
                            sb.append("名称" + "," + "附件"  + "\n")
                            assestBeanList.forEach { ast ->
                                val name = ast.name
                                val assetsPath = ast.assetsPath
                                sb.append(name)
                                assetsPath.forEach {
                                    sb.append(",")
                                    sb.append(it)
                                }
                                sb.append("\n")
                            }
                            FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                            assestBeanList.clear()
                        }
                    }
                    else {
                        // This handles a polyline exported alone, in the same way as a marker
                        // alone. That includes the whole-folder copy when curName is empty and the
                        // free-space check that can return early.
                        selectedPolyline?.let { polyline ->
                            val tempAssetPath = itemShpPath + "assest/" + polyline.name.replace(":", "_")
                            val file = File(tempAssetPath)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            if (projectFile.exists()) {
                                //附件根目录存在
                                if (assestList.isNotEmpty()) {
                                    if (curName.isEmpty()) {
                                        //只查询附件根目录总空间大小是否够
                                        val availableSumStorageSize = FileUtil2.getAvailableStorageSize()
                                        val assetsSize = FileUtil2.getFileSize(projectFile)
                                        if (availableSumStorageSize > 2 * assetsSize) {
                                            FileUtil2.copyFile(projectFile, file)
                                        } else {
                                            // This return also skips the polygon and track blocks
                                            // that follow, not just this polyline's copies.
                                            return
                                        }
                                    } else {
                                        if (!file.exists()) {
                                            file.mkdirs()
                                        }
                                        for ((index, it) in assestList.withIndex()) {
                                            val itFile = File(it)
                                            val assestItemName = itFile.name
                                            val filePathName = DataBasesTools.getCurrentDbPath()
                                            val projectPath = File(filePathName).parentFile.path
                                            if (it.startsWith(projectPath)) {
                                                val assestFilePath = projectPath + "/附件/" + assestItemName
                                                val assestFile = File(assestFilePath)
                                                if (assestFile.exists()) {
                                                    val newAssestPath = itemShpPath + "assest/" + selectedPolyline!!.name.replace(":", "_") + "/" + assestItemName
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                }
                                            } else {
                                                if (itFile.exists()) {
                                                    val newAssestPath = itemShpPath + "assest/" + selectedPolyline!!.name.replace(":", "_") + "/" + assestItemName
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(itFile, targetFile)
                                                }
                                            }
                                            ExportKml.updateProgress(index)
                                        }
                                    }
                                }

                                if (assestBeanList.isNotEmpty()) {
                                    val sb = StringBuilder()
                                    sb.append("名称" + "," + "附件"  + "\n")
                                    assestBeanList.forEach { ast ->
                                        val name = ast.name
                                        val assetsPath = ast.assetsPath
                                        sb.append(name)
                                        assetsPath.forEach {
                                            sb.append(",")
                                            sb.append(it)
                                        }
                                        sb.append("\n")
                                    }
                                    FileUtil2.appendFile(
                                        itemShpPath + "附件说明.csv",
                                        sb.toString(),
                                        ""
                                    )
                                }
                            }
                        }
                    }

                    // Polygons repeat the per-feature pattern: one folder per polygon name, with
                    // each polygon's files copied before the next polygon is read.
                    if (polygonList.isNotEmpty()) {
                        val assestList = ArrayList<String>()
                        assestList.clear()
                        for (polygon in polygonList) {
                            val tempAssetPath = itemShpPath + "assest/" + polygon.name.replace(":", "_")
                            val file = File(tempAssetPath)
                            val assest = polygon.assest_path.split(";").filter { it.isNotEmpty() }
                            assestList.addAll(assest)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            if (projectFile.exists()) {
                                //附件根目录存在
                                if (assestList.isNotEmpty()) {
                                    if (!file.exists()) {
                                        file.mkdirs()
                                    }
                                    for ((index, it) in assestList.withIndex()) {
                                        val itFile = File(it)
                                        val assestItemName = itFile.name
                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                        val projectPath = File(filePathName).parentFile.path
                                        if (it.startsWith(projectPath)) {
                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                            val assestFile = File(assestFilePath)
                                            if (assestFile.exists()) {
                                                val newAssestPath = itemShpPath + "assest/" + polygon.name.replace(":", "_") + "/" + assestItemName
                                                val targetFile = File(newAssestPath)
                                                FileUtil2.copyFile(assestFile, targetFile)
                                            }
                                        } else {
                                            if (itFile.exists()) {
                                                val newAssestPath = itemShpPath + "assest/" + polygon.name.replace(":", "_") + "/" + assestItemName
                                                val targetFile = File(newAssestPath)
                                                FileUtil2.copyFile(itFile, targetFile)
                                            }
                                        }
                                        ExportKml.updateProgress(index)
                                    }
                                    assestList.clear()
                                }
                            }
                        }
                        // When the marker and polyline lists were empty, this is the first by-name
                        // block to find rows, so it writes the rows of the polygons and tracks
                        // together.
                        if (assestBeanList.isNotEmpty()) {
                            val sb = StringBuilder()
                            sb.append("名称" + "," + "附件"  + "\n")
                            assestBeanList.forEach { ast ->
                                val name = ast.name
                                val assetsPath = ast.assetsPath
                                sb.append(name)
                                assetsPath.forEach {
                                    sb.append(",")
                                    sb.append(it)
                                }
                                sb.append("\n")
                            }
                            FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                            assestBeanList.clear()
                        }
                    }
                    else {
                        // This handles a polygon exported alone, in the same way as a marker
                        // alone.
                        selectedPolygon?.let { polygon ->
                            val tempAssetPath = itemShpPath + "assest/" + polygon.name.replace(":", "_")
                            val file = File(tempAssetPath)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            if (projectFile.exists()) {
                                //附件根目录存在
                                if (assestList.isNotEmpty()) {
                                    if (curName.isEmpty()) {
                                        //只查询附件根目录总空间大小是否够
                                        val availableSumStorageSize = FileUtil2.getAvailableStorageSize()
                                        val assetsSize = FileUtil2.getFileSize(projectFile)
                                        if (availableSumStorageSize > 2 * assetsSize) {
                                            FileUtil2.copyFile(projectFile, file)
                                        } else {
                                            return
                                        }
                                    } else {
                                        if (!file.exists()) {
                                            file.mkdirs()
                                        }
                                        for ((index, it) in assestList.withIndex()) {
                                            val itFile = File(it)
                                            val assestItemName = itFile.name
                                            val filePathName = DataBasesTools.getCurrentDbPath()
                                            val projectPath = File(filePathName).parentFile.path
                                            if (it.startsWith(projectPath)) {
                                                val assestFilePath = projectPath + "/附件/" + assestItemName
                                                val assestFile = File(assestFilePath)
                                                if (assestFile.exists()) {
                                                    val newAssestPath = itemShpPath + "assest/" + selectedPolygon!!.name.replace(":", "_") + "/" + assestItemName
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                }
                                            } else {
                                                if (itFile.exists()) {
                                                    val newAssestPath = itemShpPath + "assest/" + selectedPolygon!!.name.replace(":", "_") + "/" + assestItemName
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(itFile, targetFile)
                                                }
                                            }
                                            ExportKml.updateProgress(index)
                                        }
                                    }
                                }
                                if (assestBeanList.isNotEmpty()) {
                                    val sb = StringBuilder()
                                    sb.append("名称" + "," + "附件"  + "\n")
                                    assestBeanList.forEach { ast ->
                                        val name = ast.name
                                        val assetsPath = ast.assetsPath
                                        sb.append(name)
                                        assetsPath.forEach {
                                            sb.append(",")
                                            sb.append(it)
                                        }
                                        sb.append("\n")
                                    }
                                    FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                                }
                            }
                        }
                    }

                    // Tracks are the last by-name block. If every earlier list was empty, their
                    // rows are written here.
                    if (trackList.isNotEmpty()) {
                        val assestList = ArrayList<String>()
                        assestList.clear()
                        for (track in trackList) {
                            val tempAssetPath = itemShpPath + "assest/" + track.name.replace(":", "_")
                            val file = File(tempAssetPath)
                            val assest = track.assest_path.split(";").filter { it.isNotEmpty() }
                            assestList.addAll(assest)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            if (projectFile.exists()) {
                                //附件根目录存在
                                if (assestList.isNotEmpty()) {
                                    if (!file.exists()) {
                                        file.mkdirs()
                                    }
                                    for ((index, it) in assestList.withIndex()) {
                                        val itFile = File(it)
                                        val assestItemName = itFile.name
                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                        val projectPath = File(filePathName).parentFile.path
                                        if (it.startsWith(projectPath)) {
                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                            val assestFile = File(assestFilePath)
                                            if (assestFile.exists()) {
                                                val newAssestPath = itemShpPath + "assest/" + track.name.replace(":", "_") + "/" + assestItemName
                                                val targetFile = File(newAssestPath)
                                                FileUtil2.copyFile(assestFile, targetFile)
                                            }
                                        } else {
                                            if (itFile.exists()) {
                                                val newAssestPath = itemShpPath + "assest/" + track.name.replace(":", "_") + "/" + assestItemName
                                                val targetFile = File(newAssestPath)
                                                FileUtil2.copyFile(itFile, targetFile)
                                            }
                                        }
                                        ExportKml.updateProgress(index)
                                    }
                                    assestList.clear()
                                }
                            }
                        }
                        if (assestBeanList.isNotEmpty()) {
                            val sb = StringBuilder()
                            sb.append("名称" + "," + "附件"  + "\n")
                            assestBeanList.forEach { ast ->
                                val name = ast.name
                                val assetsPath = ast.assetsPath
                                sb.append(name)
                                assetsPath.forEach {
                                    sb.append(",")
                                    sb.append(it)
                                }
                                sb.append("\n")
                            }
                            FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                        }
                    }
                    else {
                        // This handles a track exported alone. The folder is named from the track
                        // name, and the copying otherwise follows the single-marker handling.
                        selectedTrack?.let { track ->
                            val tempAssetPath = itemShpPath + "assest/" + track.name
                            val file = File(tempAssetPath)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            if (projectFile.exists()) {
                                //附件根目录存在
                                if (assestList.isNotEmpty()) {
                                    if (curName.isEmpty()) {
                                        //只查询附件根目录总空间大小是否够
                                        val availableSumStorageSize = FileUtil2.getAvailableStorageSize()
                                        val assetsSize = FileUtil2.getFileSize(projectFile)
                                        if (availableSumStorageSize > 2 * assetsSize) {
                                            FileUtil2.copyFile(projectFile, file)
                                        } else {
                                            return
                                        }
                                    } else {
                                        if (!file.exists()) {
                                            file.mkdirs()
                                        }
                                        for ((index, it) in assestList.withIndex()) {
                                            val itFile = File(it)
                                            val assestItemName = itFile.name
                                            val filePathName = DataBasesTools.getCurrentDbPath()
                                            val projectPath = File(filePathName).parentFile.path
                                            if (it.startsWith(projectPath)) {
                                                val assestFilePath = projectPath + "/附件/" + assestItemName
                                                val assestFile = File(assestFilePath)
                                                if (assestFile.exists()) {
                                                    val newAssestPath = itemShpPath + "assest/" + selectedTrack!!.name + "/" + assestItemName
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                }
                                            } else {
                                                if (itFile.exists()) {
                                                    val newAssestPath = itemShpPath + "assest/" + selectedTrack!!.name + "/" + assestItemName
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(itFile, targetFile)
                                                }
                                            }
                                            ExportKml.updateProgress(index)
                                        }
                                    }
                                }
                                if (assestBeanList.isNotEmpty()) {
                                    val sb = StringBuilder()
                                    sb.append("名称" + "," + "附件"  + "\n")
                                    assestBeanList.forEach { ast ->
                                        val name = ast.name
                                        val assetsPath = ast.assetsPath
                                        sb.append(name)
                                        assetsPath.forEach {
                                            sb.append(",")
                                            sb.append(it)
                                        }
                                        sb.append("\n")
                                    }
                                    FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                                }
                            }
                        }
                    }
                }
                // In section mode each feature's field values choose its folder "assest/<value>".
                // The "空" folder is used when there are no values or the value is blank. For every
                // feature the values are read again from the database rather than taken from what
                // addAssets saw.
                isSectionAssets -> {
                    if (markerList.isNotEmpty()) {
                        val assestList = ArrayList<String>()
                        assestList.clear()
                        for (marker in markerList) {
                            // The directory info is looked up by curName and the marker's type,
                            // not by the directory the marker came from, and curName is empty in
                            // an all-directory export. Indexing itemList[0] throws when the lookup
                            // returns no rows, which stops the export.
                            val itemList = TableAndColumnHelper.getDirIndexInfo(
                                context,
                                curName,
                                marker.type,
                                dataBasesTools
                            )
                            val customInfoName = itemList[0].customInfoName
                            val columnList = TableAndColumnHelper.getColumnIndexInfo(
                                context,
                                itemList[0].customColumn,
                                "",
                                dataBasesTools
                            )
                            // The flag is passed as true, so the values are read whenever a column
                            // list was found, whether or not custom columns go into the shapefile.
                            val customInfo = getCustomInfoMap(
                                context,
                                true,
                                customInfoName,
                                marker.guid,
                                columnList,
                                dataBasesTools
                            )
                            // The list is cleared before each marker, so it holds exactly this
                            // marker's paths when the copy starts.
                            assestList.clear()
                            val assest = marker.assest_path.split(";").filter { it.isNotEmpty() }
                            assestList.addAll(assest)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            // When the marker has no field values, its files go to "assest/空".
                            if (customInfo.isNullOrEmpty()) {
                                val newAssetDir = "${itemShpPath}assest/空"
                                val newAssetDirFile = File(newAssetDir)
                                if (projectFile.exists()) {
                                    if (assestList.isNotEmpty()) {
                                        if (!newAssetDirFile.exists()) {
                                            newAssetDirFile.mkdirs()
                                        }
                                        // Sources are resolved as in the by-name mode: project
                                        // files are read from "附件" by name, and other files are
                                        // read where they lie.
                                        for ((index, it) in assestList.withIndex()) {
                                            val itFile = File(it)
                                            val assestItemName = itFile.name
                                            val filePathName = DataBasesTools.getCurrentDbPath()
                                            val projectPath = File(filePathName).parentFile.path
                                            if (it.startsWith(projectPath)) {
                                                val assestFilePath = projectPath + "/附件/" + assestItemName
                                                val assestFile = File(assestFilePath)
                                                if (assestFile.exists()) {
                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                }
                                            } else {
                                                if (itFile.exists()) {
                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(itFile, targetFile)
                                                }
                                            }
                                            ExportKml.updateProgress(index)
                                        }
                                        assestList.clear()
                                    }
                                }

                            } else {
                                // Only the entry for sectionName matters. If the map has values
                                // but none under sectionName, this marker's files are not copied
                                // at all.
                                for (entry in customInfo) {
                                    if (sectionName == entry.key) {
                                        //customStr  分类的值
                                        val customStr = entry.value
                                        // A value that is empty or only spaces counts as blank and
                                        // sends the files to "空", just as addAssets did when it
                                        // built the CSV path.
                                        if (customStr.trim().isEmpty()) {
                                            val newAssetDir = "${itemShpPath}assest/空"
                                            val newAssetDirFile = File(newAssetDir)

                                            if (projectFile.exists()) {
                                                if (assestList.isNotEmpty()) {
                                                    if (!newAssetDirFile.exists()) {
                                                        newAssetDirFile.mkdirs()
                                                    }
                                                    for ((index, it) in assestList.withIndex()) {
                                                        val itFile = File(it)
                                                        val assestItemName = itFile.name
                                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                                        val projectPath = File(filePathName).parentFile.path
                                                        if (it.startsWith(projectPath)) {
                                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                                            val assestFile = File(assestFilePath)
                                                            if (assestFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                }
                                                            }
                                                        } else {
                                                            if (itFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                }
                                                            }
                                                        }
                                                        ExportKml.updateProgress(index)
                                                    }
                                                    assestList.clear()
                                                }
                                            }
                                        } else {
                                            // A non-blank value names the folder, with ":" turned
                                            // into "_". For example, the value "Zone:3" gives
                                            // "assest/Zone_3".
                                            val newAssetDir = "${itemShpPath}assest/${entry.value.replace(":", "_")}"
                                            val newAssetDirFile = File(newAssetDir)

                                            if (projectFile.exists()) {
                                                if (assestList.isNotEmpty()) {
                                                    if (!newAssetDirFile.exists()) {
                                                        newAssetDirFile.mkdirs()
                                                    }
                                                    for ((index, it) in assestList.withIndex()) {
                                                        val itFile = File(it)
                                                        val assestItemName = itFile.name
                                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                                        val projectPath = File(filePathName).parentFile.path
                                                        if (it.startsWith(projectPath)) {
                                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                                            val assestFile = File(assestFilePath)
                                                            if (assestFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value.replace(":", "_")}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                }
                                                            }
                                                        } else {
                                                            if (itFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value.replace(":", "_")}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                }
                                                            }
                                                        }
                                                        ExportKml.updateProgress(index)
                                                    }
                                                    assestList.clear()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // In this block a blank bean name is written as "空", which matches the
                        // folder that addAssets chose for a blank value.
                        if (assestBeanList.isNotEmpty()) {
                            val sb = StringBuilder()
                            sb.append("名称" + "," + "附件"  + "\n")
                            assestBeanList.forEach { ast ->
                                val name = ast.name
                                val assetsPath = ast.assetsPath
                                if (name.trim().isEmpty()) {
                                    sb.append("空")
                                } else {
                                    sb.append(name)
                                }
                                assetsPath.forEach {
                                    sb.append(",")
                                    sb.append(it)
                                }
                                sb.append("\n")
                            }
                            FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                        }
                    }
                    else if (selectedMarker != null) {
                        val tempAssetPath = itemShpPath + "assest/"
                        val file = File(tempAssetPath)
                        val filePathName = DataBasesTools.getCurrentDbPath()
                        val projectPath = File(filePathName).parentFile.path
                        val path = projectPath + "/附件"
                        val projectFile = File(path)
                        if (projectFile.exists()) {
                            //附件根目录存在
                            if (assestList.isNotEmpty()) {
                                // An empty curName again copies the whole "附件" folder after the
                                // free-space check, this time targeting "assest/" itself.
                                if (curName.isEmpty()) {
                                    //只查询附件根目录总空间大小是否够
                                    val availableSumStorageSize = FileUtil2.getAvailableStorageSize()
                                    val assetsSize = FileUtil2.getFileSize(projectFile)
                                    if (availableSumStorageSize > 2 * assetsSize) {
                                        FileUtil2.copyFile(projectFile, file)
                                    } else {
                                        return
                                    }
                                } else {
                                    if (!file.exists()) {
                                        file.mkdirs()
                                    }
                                    for ((index, it) in assestList.withIndex()) {
                                        val itFile = File(it)
                                        val assestItemName = itFile.name
                                        // The same relative path as the file's CSV entry, e.g.
                                        // "assest/<value>/x.jpg".
                                        val listedPath = assestBeanList.firstOrNull()?.assetsPath?.getOrNull(index) ?: ("assest/" + assestItemName)
                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                        val projectPath = File(filePathName).parentFile.path
                                        if (it.startsWith(projectPath)) {
                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                            val assestFile = File(assestFilePath)
                                            if (assestFile.exists()) {
                                                val newAssestPath = itemShpPath + listedPath
                                                val targetFile = File(newAssestPath)
                                                // Only "assest/" was created above, but listedPath
                                                // may add a subfolder such as "Zone_3", so the
                                                // parent folder is created for each file before
                                                // copying.
                                                targetFile.parentFile?.mkdirs()
                                                FileUtil2.copyFile(assestFile, targetFile)
                                            }
                                        } else {
                                            if (itFile.exists()) {
                                                val newAssestPath = itemShpPath + listedPath
                                                val targetFile = File(newAssestPath)
                                                targetFile.parentFile?.mkdirs()
                                                FileUtil2.copyFile(itFile, targetFile)
                                            }
                                        }
                                        ExportKml.updateProgress(index)
                                    }
                                }
                            }
                            if (assestBeanList.isNotEmpty()) {
                                val sb = StringBuilder()
                                sb.append("名称" + "," + "附件"  + "\n")
                                assestBeanList.forEach { ast ->
                                    val name = ast.name
                                    val assetsPath = ast.assetsPath
                                    sb.append(name)
                                    assetsPath.forEach {
                                        sb.append(",")
                                        sb.append(it)
                                    }
                                    sb.append("\n")
                                }
                                FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                            }
                        }
                    }

                    // Polylines in section mode repeat the marker steps: a lookup per polyline
                    // through curName and its type, then a folder from the sectionName value, with
                    // "空" when there are no values or the value is blank.
                    if (polylineList.isNotEmpty()) {
                        val assestList = ArrayList<String>()
                        assestList.clear()
                        for (polyline in polylineList) {
                            val itemList = TableAndColumnHelper.getDirIndexInfo(
                                context,
                                curName,
                                polyline.type,
                                dataBasesTools
                            )
                            val customInfoName = itemList[0].customInfoName
                            val columnList = TableAndColumnHelper.getColumnIndexInfo(
                                context,
                                itemList[0].customColumn,
                                "",
                                dataBasesTools
                            )
                            val customInfo = getCustomInfoMap(
                                context,
                                true,
                                customInfoName,
                                polyline.guid,
                                columnList,
                                dataBasesTools
                            )
                            assestList.clear()
                            val assest = polyline.assest_path.split(";").filter { it.isNotEmpty() }
                            assestList.addAll(assest)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            // When the polyline has no field values, its files go to "assest/空",
                            // just as for markers.
                            if (customInfo.isNullOrEmpty()) {
                                val newAssetDir = "${itemShpPath}assest/空"
                                val newAssetDirFile = File(newAssetDir)
                                if (projectFile.exists()) {
                                    if (assestList.isNotEmpty()) {
                                        if (!newAssetDirFile.exists()) {
                                            newAssetDirFile.mkdirs()
                                        }
                                        for ((index, it) in assestList.withIndex()) {
                                            val itFile = File(it)
                                            val assestItemName = itFile.name
                                            val filePathName = DataBasesTools.getCurrentDbPath()
                                            val projectPath = File(filePathName).parentFile.path
                                            if (it.startsWith(projectPath)) {
                                                val assestFilePath = projectPath + "/附件/" + assestItemName
                                                val assestFile = File(assestFilePath)
                                                if (assestFile.exists()) {
                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                }
                                            } else {
                                                if (itFile.exists()) {
                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(itFile, targetFile)
                                                }
                                            }
                                            ExportKml.updateProgress(index)
                                        }
                                        assestList.clear()
                                    }
                                }

                            } else {
                                for (entry in customInfo) {
                                    if (sectionName == entry.key) {
                                        //customStr  分类的值
                                        val customStr = entry.value
                                        if (customStr.trim().isEmpty()) {
                                            val newAssetDir = "${itemShpPath}assest/空"
                                            val newAssetDirFile = File(newAssetDir)

                                            if (projectFile.exists()) {
                                                if (assestList.isNotEmpty()) {
                                                    if (!newAssetDirFile.exists()) {
                                                        newAssetDirFile.mkdirs()
                                                    }
                                                    for ((index, it) in assestList.withIndex()) {
                                                        val itFile = File(it)
                                                        val assestItemName = itFile.name
                                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                                        val projectPath = File(filePathName).parentFile.path
                                                        if (it.startsWith(projectPath)) {
                                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                                            val assestFile = File(assestFilePath)
                                                            if (assestFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                }
                                                            }
                                                        } else {
                                                            if (itFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                }
                                                            }
                                                        }
                                                        ExportKml.updateProgress(index)
                                                    }
                                                    assestList.clear()
                                                }
                                            }
                                        } else {
                                            // A non-blank value with ":" becomes a folder name
                                            // with "_", so the value "A:1" gives "assest/A_1".
                                            val newAssetDir = "${itemShpPath}assest/${entry.value.replace(":", "_")}"
                                            val newAssetDirFile = File(newAssetDir)

                                            if (projectFile.exists()) {
                                                if (assestList.isNotEmpty()) {
                                                    if (!newAssetDirFile.exists()) {
                                                        newAssetDirFile.mkdirs()
                                                    }
                                                    for ((index, it) in assestList.withIndex()) {
                                                        val itFile = File(it)
                                                        val assestItemName = itFile.name
                                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                                        val projectPath = File(filePathName).parentFile.path
                                                        if (it.startsWith(projectPath)) {
                                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                                            val assestFile = File(assestFilePath)
                                                            if (assestFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value.replace(":", "_")}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                }
                                                            }
                                                        } else {
                                                            if (itFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value.replace(":", "_")}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                }
                                                            }
                                                        }
                                                        ExportKml.updateProgress(index)
                                                    }
                                                    assestList.clear()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // These rows print each bean name as stored, so a blank name stays blank
                        // here rather than being written as "空".
                        if (assestBeanList.isNotEmpty()) {
                            val sb = StringBuilder()
                            sb.append("名称" + "," + "附件"  + "\n")
                            assestBeanList.forEach { ast ->
                                val name = ast.name
                                val assetsPath = ast.assetsPath
                                sb.append(name)
                                assetsPath.forEach {
                                    sb.append(",")
                                    sb.append(it)
                                }
                                sb.append("\n")
                            }
                            FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                        }
                    }
                    else if (selectedPolyline != null) {
                        // Single polyline in section mode: each file goes to the path its CSV entry lists.
                        val tempAssetPath = itemShpPath + "assest/"
                        val file = File(tempAssetPath)
                        val filePathName = DataBasesTools.getCurrentDbPath()
                        val projectPath = File(filePathName).parentFile.path
                        val path = projectPath + "/附件"
                        val projectFile = File(path)
                        if (projectFile.exists()) {
                            //附件根目录存在
                            if (assestList.isNotEmpty()) {
                                // An empty curName copies the whole "附件" folder after the
                                // free-space check, as for a marker exported alone.
                                if (curName.isEmpty()) {
                                    //只查询附件根目录总空间大小是否够
                                    val availableSumStorageSize = FileUtil2.getAvailableStorageSize()
                                    val assetsSize = FileUtil2.getFileSize(projectFile)
                                    if (availableSumStorageSize > 2 * assetsSize) {
                                        FileUtil2.copyFile(projectFile, file)
                                    } else {
                                        return
                                    }
                                } else {
                                    if (!file.exists()) {
                                        file.mkdirs()
                                    }
                                    for ((index, it) in assestList.withIndex()) {
                                        val itFile = File(it)
                                        val assestItemName = itFile.name
                                        // The same relative path as the file's CSV entry, e.g.
                                        // "assest/<value>/x.jpg".
                                        val listedPath = assestBeanList.firstOrNull()?.assetsPath?.getOrNull(index) ?: ("assest/" + assestItemName)
                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                        val projectPath = File(filePathName).parentFile.path
                                        if (it.startsWith(projectPath)) {
                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                            val assestFile = File(assestFilePath)
                                            if (assestFile.exists()) {
                                                val newAssestPath = itemShpPath + listedPath
                                                val targetFile = File(newAssestPath)
                                                targetFile.parentFile?.mkdirs()
                                                FileUtil2.copyFile(assestFile, targetFile)
                                            }
                                        } else {
                                            if (itFile.exists()) {
                                                val newAssestPath = itemShpPath + listedPath
                                                val targetFile = File(newAssestPath)
                                                // The parent folder is created for each file because
                                                // its listed path may name a subfolder that has not
                                                // been made yet.
                                                targetFile.parentFile?.mkdirs()
                                                FileUtil2.copyFile(itFile, targetFile)
                                            }
                                        }
                                        ExportKml.updateProgress(index)
                                    }
                                }
                            }
                            if (assestBeanList.isNotEmpty()) {
                                val sb = StringBuilder()
                                sb.append("名称" + "," + "附件"  + "\n")
                                assestBeanList.forEach { ast ->
                                    val name = ast.name
                                    val assetsPath = ast.assetsPath
                                    sb.append(name)
                                    assetsPath.forEach {
                                        sb.append(",")
                                        sb.append(it)
                                    }
                                    sb.append("\n")
                                }
                                FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                            }
                        }
                    }

                    // Polygons in section mode follow the same steps as polylines, each polygon
                    // looking up its own field values.
                    if (polygonList.isNotEmpty()) {
                        val assestList = ArrayList<String>()
                        assestList.clear()
                        for (polygon in polygonList) {
                            val itemList = TableAndColumnHelper.getDirIndexInfo(
                                context,
                                curName,
                                polygon.type,
                                dataBasesTools
                            )
                            val customInfoName = itemList[0].customInfoName
                            val columnList = TableAndColumnHelper.getColumnIndexInfo(
                                context,
                                itemList[0].customColumn,
                                "",
                                dataBasesTools
                            )
                            val customInfo = getCustomInfoMap(
                                context,
                                true,
                                customInfoName,
                                polygon.guid,
                                columnList,
                                dataBasesTools
                            )
                            assestList.clear()
                            val assest = polygon.assest_path.split(";").filter { it.isNotEmpty() }
                            assestList.addAll(assest)
                            val filePathName = DataBasesTools.getCurrentDbPath()
                            val projectPath = File(filePathName).parentFile.path
                            val path = projectPath + "/附件"
                            val projectFile = File(path)
                            // When the polygon has no field values, its files go to "assest/空".
                            if (customInfo.isNullOrEmpty()) {
                                val newAssetDir = "${itemShpPath}assest/空"
                                val newAssetDirFile = File(newAssetDir)
                                if (projectFile.exists()) {
                                    if (assestList.isNotEmpty()) {
                                        if (!newAssetDirFile.exists()) {
                                            newAssetDirFile.mkdirs()
                                        }
                                        for ((index, it) in assestList.withIndex()) {
                                            val itFile = File(it)
                                            val assestItemName = itFile.name
                                            val filePathName = DataBasesTools.getCurrentDbPath()
                                            val projectPath = File(filePathName).parentFile.path
                                            if (it.startsWith(projectPath)) {
                                                val assestFilePath = projectPath + "/附件/" + assestItemName
                                                val assestFile = File(assestFilePath)
                                                if (assestFile.exists()) {
                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                }
                                            } else {
                                                if (itFile.exists()) {
                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                    val targetFile = File(newAssestPath)
                                                    FileUtil2.copyFile(itFile, targetFile)
                                                }
                                            }
                                            ExportKml.updateProgress(index)
                                        }
                                        assestList.clear()
                                    }
                                }

                            } else {
                                for (entry in customInfo) {
                                    if (sectionName == entry.key) {
                                        //customStr  分类的值
                                        val customStr = entry.value
                                        if (customStr.trim().isEmpty()) {
                                            val newAssetDir = "${itemShpPath}assest/空"
                                            val newAssetDirFile = File(newAssetDir)

                                            if (projectFile.exists()) {
                                                if (assestList.isNotEmpty()) {
                                                    if (!newAssetDirFile.exists()) {
                                                        newAssetDirFile.mkdirs()
                                                    }
                                                    for ((index, it) in assestList.withIndex()) {
                                                        val itFile = File(it)
                                                        val assestItemName = itFile.name
                                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                                        val projectPath = File(filePathName).parentFile.path
                                                        if (it.startsWith(projectPath)) {
                                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                                            val assestFile = File(assestFilePath)
                                                            if (assestFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                }
                                                            }
                                                        } else {
                                                            if (itFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                }
                                                            }
                                                        }
                                                        ExportKml.updateProgress(index)
                                                    }
                                                    assestList.clear()
                                                }
                                            }
                                        } else {
                                            // A non-blank value with ":" becomes a folder name
                                            // with "_".
                                            val newAssetDir = "${itemShpPath}assest/${entry.value.replace(":", "_")}"
                                            val newAssetDirFile = File(newAssetDir)

                                            if (projectFile.exists()) {
                                                if (assestList.isNotEmpty()) {
                                                    if (!newAssetDirFile.exists()) {
                                                        newAssetDirFile.mkdirs()
                                                    }
                                                    for ((index, it) in assestList.withIndex()) {
                                                        val itFile = File(it)
                                                        val assestItemName = itFile.name
                                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                                        val projectPath = File(filePathName).parentFile.path
                                                        if (it.startsWith(projectPath)) {
                                                            val assestFilePath = projectPath + "/附件/" + assestItemName
                                                            val assestFile = File(assestFilePath)
                                                            if (assestFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value.replace(":", "_")}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(assestFile, targetFile)
                                                                }
                                                            }
                                                        } else {
                                                            if (itFile.exists()) {
                                                                if (entry.value.trim().isEmpty()) {
                                                                    val newAssestPath = "${itemShpPath}assest/空/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                } else {
                                                                    val newAssestPath = "${itemShpPath}assest/${entry.value.replace(":", "_")}/$assestItemName"
                                                                    val targetFile = File(newAssestPath)
                                                                    FileUtil2.copyFile(itFile, targetFile)
                                                                }
                                                            }
                                                        }
                                                        ExportKml.updateProgress(index)
                                                    }
                                                    assestList.clear()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The polygon rows are written with their names as stored, as in the
                        // polyline block.
                        if (assestBeanList.isNotEmpty()) {
                            val sb = StringBuilder()
                            sb.append("名称" + "," + "附件"  + "\n")
                            assestBeanList.forEach { ast ->
                                val name = ast.name
                                val assetsPath = ast.assetsPath
                                sb.append(name)
                                assetsPath.forEach {
                                    sb.append(",")
                                    sb.append(it)
                                }
                                sb.append("\n")
                            }
                            FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                        }
                    }
                    else if (selectedPolygon != null) {
                        // Single polygon in section mode: each file goes to the path its CSV entry lists.
                        val tempAssetPath = itemShpPath + "assest/"
                        val file = File(tempAssetPath)
                        val filePathName = DataBasesTools.getCurrentDbPath()
                        val projectPath = File(filePathName).parentFile.path
                        val path = projectPath + "/附件"
                        val projectFile = File(path)
                        if (projectFile.exists()) {
                            //附件根目录存在
                            if (assestList.isNotEmpty()) {
                                // An empty curName copies the whole "附件" folder after the
                                // free-space check.
                                if (curName.isEmpty()) {
                                    //只查询附件根目录总空间大小是否够
                                    val availableSumStorageSize = FileUtil2.getAvailableStorageSize()
                                    val assetsSize = FileUtil2.getFileSize(projectFile)
                                    if (availableSumStorageSize > 2 * assetsSize) {
                                        FileUtil2.copyFile(projectFile, file)
                                    } else {
                                        return
                                    }
                                } else {
                                    if (!file.exists()) {
                                        file.mkdirs()
                                    }
                                    for ((index, it) in assestList.withIndex()) {
                                        val itFile = File(it)
                                        val assestItemName = itFile.name
                                        // The same relative path as the file's CSV entry, e.g.
                                        // "assest/<value>/x.jpg".
                                        val listedPath = assestBeanList.firstOrNull()?.assetsPath?.getOrNull(index) ?: ("assest/" + assestItemName)
                                        val filePathName = DataBasesTools.getCurrentDbPath()
                                        val projectPath = File(filePathName).parentFile.path
                                        if (it.startsWith(projectPath)) {
                                            val assestFilePath = "$projectPath/附件/$assestItemName"
                                            val assestFile = File(assestFilePath)
                                            if (assestFile.exists()) {
                                                val newAssestPath = itemShpPath + listedPath
                                                val targetFile = File(newAssestPath)
                                                // The parent folder of the listed path is created
                                                // before each copy.
                                                targetFile.parentFile?.mkdirs()
                                                FileUtil2.copyFile(assestFile, targetFile)
                                            }
                                        } else {
                                            if (itFile.exists()) {
                                                val newAssestPath = itemShpPath + listedPath
                                                val targetFile = File(newAssestPath)
                                                targetFile.parentFile?.mkdirs()
                                                FileUtil2.copyFile(itFile, targetFile)
                                            }
                                        }
                                        ExportKml.updateProgress(index)
                                    }
                                }
                            }
                            if (assestBeanList.isNotEmpty()) {
                                val sb = StringBuilder()
                                sb.append("名称" + "," + "附件"  + "\n")
                                assestBeanList.forEach { ast ->
                                    val name = ast.name
                                    val assetsPath = ast.assetsPath
                                    sb.append(name)
                                    assetsPath.forEach {
                                        sb.append(",")
                                        sb.append(it)
                                    }
                                    sb.append("\n")
                                }
                                FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                            }
                        }
                    }

                    // Tracks use the same per-feature section lookup as markers. A single track
                    // copies each file to the path listed in its CSV entry.
                    val trackProjectFile = File(File(DataBasesTools.getCurrentDbPath()).parentFile.path + "/附件")
                    // The "附件" folder is checked once for all tracks. When it is missing, no track
                    // file is copied and the single-track branch is skipped as well.
                    if (trackList.isNotEmpty() && trackProjectFile.exists()) {
                        for (track in trackList) {
                            // With lookup set to true, sectionInfo reads the values the same way
                            // the marker block does, through curName and the track's type.
                            val customInfo = sectionInfo(context, true, curName, track, null, dataBasesTools)
                            // No values gives "" and therefore the "空" folder. Values without a
                            // sectionName entry skip the whole track through continue.
                            val customStr = if (customInfo.isNullOrEmpty()) "" else customInfo[sectionName] ?: continue
                            // For example, values {"Zone": "A:1"} with sectionName "Zone" give the
                            // folder "A_1", and a value of "  " gives "空".
                            val folder = if (customStr.trim().isEmpty()) "空" else customStr.replace(":", "_")
                            for ((index, it) in track.assest_path.split(";").filter { it.isNotEmpty() }.withIndex()) {
                                // copyAssetFile creates the folder for each file, so no folder is
                                // made ahead of the loop.
                                copyAssetFile(it, "${itemShpPath}assest/$folder/${File(it).name}")
                                ExportKml.updateProgress(index)
                            }
                        }
                    } else if (selectedTrack != null && trackProjectFile.exists()) {
                        // For a track exported alone, the paths come from the field assestList and
                        // each target from the bean's listed path. A file with no listed path is
                        // skipped through continue, and an empty curName brings no whole-folder
                        // copy here.
                        for ((index, it) in assestList.withIndex()) {
                            val listedPath = assestBeanList.firstOrNull()?.assetsPath?.getOrNull(index) ?: continue
                            copyAssetFile(it, itemShpPath + listedPath)
                            ExportKml.updateProgress(index)
                        }
                    }
                }
                else -> {
                    // In flat mode every file goes directly into "assest/", whatever feature it
                    // belongs to. The feature lists are not consulted because the field assestList
                    // already holds every path of the run.
                    val tempAssetPath = itemShpPath + "assest/"
                    val file = File(tempAssetPath)
                    val filePathName = DataBasesTools.getCurrentDbPath()
                    val projectPath = File(filePathName).parentFile.path
                    val path = projectPath + "/附件"
                    val projectFile = File(path)
                    if (projectFile.exists()) {
                        //附件根目录存在
                        if (assestList.isNotEmpty()) {
                            // An empty curName copies the whole "附件" folder into "assest/" after
                            // the same check for more than twice its size in free space.
                            if (curName.isEmpty()) {
                                //只查询附件根目录总空间大小是否够
                                val availableSumStorageSize = FileUtil2.getAvailableStorageSize()
                                val assetsSize = FileUtil2.getFileSize(projectFile)
                                if (availableSumStorageSize > 2 * assetsSize) {
                                    FileUtil2.copyFile(projectFile, file)
                                } else {
                                    return
                                }
                            } else {
                                if (!file.exists()) {
                                    file.mkdirs()
                                }
                                // There is one pass over all attachments of the export, so the
                                // indexes passed to ExportKml.updateProgress run from 0 to the
                                // total count minus one.
                                for ((index, it) in assestList.withIndex()) {
                                    val itFile = File(it)
                                    val assestItemName = itFile.name
                                    val filePathName = DataBasesTools.getCurrentDbPath()
                                    val projectPath = File(filePathName).parentFile.path
                                    if (it.startsWith(projectPath)) {
                                        val assestFilePath = "$projectPath/附件/$assestItemName"
                                        val assestFile = File(assestFilePath)
                                        if (assestFile.exists()) {
                                            val newAssestPath = "${itemShpPath}assest/$assestItemName"
                                            val targetFile = File(newAssestPath)
                                            FileUtil2.copyFile(assestFile, targetFile)
                                        }
                                    } else {
                                        if (itFile.exists()) {
                                            val newAssestPath = "${itemShpPath}assest/$assestItemName"
                                            val targetFile = File(newAssestPath)
                                            FileUtil2.copyFile(itFile, targetFile)
                                        }
                                    }
                                    ExportKml.updateProgress(index)
                                }
                            }
                        }
                        if (assestBeanList.isNotEmpty()) {
                            val sb = StringBuilder()
                            sb.append("名称" + "," + "附件"  + "\n")
                            assestBeanList.forEach { ast ->
                                val name = ast.name
                                val assetsPath = ast.assetsPath
                                sb.append(name)
                                assetsPath.forEach {
                                    sb.append(",")
                                    sb.append(it)
                                }
                                sb.append("\n")
                            }
                            FileUtil2.appendFile(itemShpPath + "附件说明.csv", sb.toString(), "")
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns one feature's field values through TableAndColumnHelper.getColumnDataInfo, but only
     * when the flag is true and a column list exists; otherwise it returns null. saveDirShp passes
     * isProj as the flag, so with custom columns off every feature gets null here, and sectionInfo
     * then performs its own lookup. Callers look up the value for sectionName by key in the
     * result.
     */
    private fun getCustomInfoMap(
        context: Context,
        isSectionAssets: Boolean,
        sectionName: String,
        attachedId: String,
        columnList: ArrayList<ColumnIndexBean>?,
        dataBasesTools: DataBasesTools
    ): LinkedHashMap<String, String>? {
        return if (isSectionAssets && columnList != null) {
            TableAndColumnHelper.getColumnDataInfo(
                context,
                sectionName,
                attachedId,
                columnList,
                dataBasesTools
            )
        }
        else {
            null
        }
    }

    /**
     * The field values that sort a feature's attachments. With lookup (sorting by field value while
     * custom columns are off) they are read as copyAssets reads them; otherwise customInfo.
     */
    private fun sectionInfo(context: Context, lookup: Boolean, curName: String, feature: FeatureBean,
                            customInfo: HashMap<String, String>?, dataBasesTools: DataBasesTools): HashMap<String, String>? {
        // Without lookup, the caller's map is used as it stands. In saveDirShp that is the map
        // built for the custom columns, or null.
        if (!lookup) return customInfo
        // As in copyAssets, itemList[0] must exist, so a lookup that returns no rows throws.
        val itemList = TableAndColumnHelper.getDirIndexInfo(context, curName, feature.type, dataBasesTools)
        val columnList = TableAndColumnHelper.getColumnIndexInfo(context, itemList[0].customColumn, "", dataBasesTools)
        return getCustomInfoMap(context, true, itemList[0].customInfoName, feature.guid, columnList, dataBasesTools)
    }

    /**
     * Only projIndex 4 yields a code: strProj when it is given, otherwise "4326". Every other
     * index gives "". For example, index 4 with strProj "" gives "4326", and index 2 gives ""
     * whatever strProj holds.
     */
    private fun getEPSGNumber(strProj: String, projIndex: Int): String {
        return when (projIndex) {
            4 -> if ("" == strProj) "4326" else strProj
            else -> ""
        }
    }

    /**
     * Returns the stored points of the feature with this guid. The range checks in both exports
     * look only at the first element.
     */
    private fun getGeoGuiPoint(dataBasesTools: DataBasesTools, attachedId: String): ArrayList<GuiPointBean> {
        return dataBasesTools.queryGuiPoint(attachedId)
    }

    /**
     * The suffix goes into every folder, shapefile and zip name. Index 4 also makes callers add
     * "_<code>" after it, and an index outside -1..4 adds nothing. For example, projIndex 3 names
     * a zip "Roads_WebMercator_shp.zip".
     */
    private fun getProjType(projIndex: Int): String {
        return when (projIndex) {
            0 -> "_proj4"
            1 -> "_ESRIFile"
            2 -> "_ESRI"
            3 -> "_WebMercator"
            4 -> "_EPSG"
            -1 -> "_LonLat"
            else -> ""
        }
    }

    /**
     * Builds one zip from a list of directories. For each DirInfoBean it queries the features of
     * that directory's type, range-checks and converts them, and records their attachments. It
     * then saves one shapefile per type, or one combined file, under itemShpPath. After the last
     * directory it copies the attachments, packs itemShpPath into a zip in the base path, deletes
     * the staging tree named by fileSurName, and returns the zip path. It returns "" as soon as
     * any directory holds out-of-range features.
     */
    private fun saveDirShp(context: Context,
        dataBasesTools: DataBasesTools,
        type: FeatureType,
        infoList: ArrayList<DirInfoBean>,
        isProj: Boolean,
        isAssets: Boolean,
        isAllAssets: Boolean,
        isSectionAssets: Boolean,
        sectionName: String,
        isCombination: Boolean,
        curName: String,
        fileSurName: String,
        itemShpPath: String,
        strProj: String,
        projIndex: Int
    ): String {
        // All shared state is reset so nothing carries over from an earlier export. Clearing the
        // selected features is what makes copyAssets take its list branches.
        selectedMarker = null
        selectedPolyline = null
        selectedPolygon = null
        selectedTrack = null
        assestList.clear()
        assestBeanList.clear()
        markerList.clear()
        polylineList.clear()
        polygonList.clear()
        trackList.clear()
        columnList = null
        // Sorting attachments by field value with custom columns off reads each feature's values.
        val lookupSection = isAssets && !isAllAssets && isSectionAssets && !isProj

        // curName is the directory name. An empty value means all directories, and then
        // fileSurName, which is the project name, names the zip and the shapefile folders. isEmpty
        // is also passed on to setMulitPath.
        var fileName = curName

        val isEmpty = "" == curName
        if (isEmpty) {
            fileName = fileSurName
        }
        val projType = getProjType(projIndex)
        val epsgNumber = getEPSGNumber(strProj, projIndex)
        // For example, base "/b", fileName "Roads", projIndex 4 and strProj "" give
        // "/b/Roads_EPSG_4326_shp.zip". projIndex 3 gives "/b/Roads_WebMercator_shp.zip".
        val itemZipPath = if ("_EPSG" == projType) {
            DataBasesTools.getBasePath() + File.separator + fileName + projType + "_" + epsgNumber + "_shp.zip"
        }
        else {
            DataBasesTools.getBasePath() + File.separator + fileName + projType + "_shp.zip"
        }
        // The staging folder is created before any directory is read, so every shapefile folder
        // and "assest" can be made inside it.
        checkFile(itemShpPath)

        //判断经纬度是否在规定范围内
        errorMarkerList.clear()
        // The error lists are cleared once per run. Any error stops the run after its directory,
        // so they never carry features from one directory into a later one.
        errorPolylineList.clear()
        errorPolygonList.clear()

        // Each directory is handled fully, including saving its shapefile, before the next one
        // starts. If a later directory fails the range check, the shapefiles already saved remain
        // in the staging folder and no zip is built.
        infoList.forEach {
            //合并导出时所有要素放入同一集合，否则点、线、面、轨迹各自一个集合
            val pointFeatures: LSJFeatures?
            val lineFeatures: LSJFeatures?
            val regionFeatures: LSJFeatures?
            val trajectoryFeatures: LSJFeatures?
            val combinationFeatures: LSJFeatures?

            if (isCombination) {
                combinationFeatures = LSJFeatures()
                trajectoryFeatures = null
                regionFeatures = null
                lineFeatures = null
                pointFeatures = null
            } else {
                pointFeatures = LSJFeatures()
                lineFeatures = LSJFeatures()
                regionFeatures = LSJFeatures()
                trajectoryFeatures = LSJFeatures()
                combinationFeatures = null
            }

            // For example, itemShpPath "/b/P/P/", directory "Roads" and projType "_ESRI" give the
            // folder "/b/P/P/Roads_ESRI" and the file "/b/P/P/Roads_ESRI/Roads_ESRI.shp". The EPSG
            // number is not part of this name.
            val combinedShpDir = "$itemShpPath${it.name}$projType"
            val resultPath = "$combinedShpDir${File.separator}${it.name}$projType.shp"

            //自定义属性
            var customInfoName = ""
            // With isProj set, each directory loads its own custom info name and column list,
            // replacing the columnList of the previous directory. With isProj false, columnList
            // stays null from the reset.
            if (isProj) {
                val itemList = TableAndColumnHelper.getDirIndexInfo(context, it.name, it.type, dataBasesTools)
                customInfoName = itemList[0].customInfoName
                columnList = TableAndColumnHelper.getColumnIndexInfo(context, itemList[0].customColumn, "", dataBasesTools)
            }

            var pointShpDir = ""
            var pointShpPath = ""
            var lineShpDir = ""
            var lineShpPath = ""
            var regionShpDir = ""
            var regionShpPath = ""
            var trajectoryShpDir = ""
            var trajectoryShpPath = ""

            // A directory contributes only features of its own type, so a run over mixed
            // directories fills several lists.
            when (it.type) {
                FeatureType.Marker -> {
                    // The !! throws a NullPointerException if the query returns null.
                    val markers = dataBasesTools.queryMarker(it.name, "", it.type, false)!!
                    if (markers.isNotEmpty()) {
                        // The whole query result joins markerList, including markers that the
                        // range check later rejects. A rejection, however, ends the run before
                        // copyAssets reads the list.
                        markerList.addAll(markers)
                        // For example, itemShpPath "/b/P/P/", fileName "P", directory "Wells" and
                        // projType "_LonLat" give the folder "/b/P/P/P_LonLat_点" and the file
                        // "/b/P/P/P_LonLat_点/Wells_LonLat_点.shp". The folder uses fileName and the
                        // file uses the directory name, so marker directories of one run share a
                        // folder and differ by file name.
                        pointShpDir = setMulitPath(itemShpPath, fileName, it.name, projType, epsgNumber, isEmpty, "_点", true)
                        pointShpPath = setMulitPath("$pointShpDir${File.separator}", fileName, it.name, projType, epsgNumber, isEmpty, "_点.shp", false)
                        for (marker in markers) {
                            // With isProj false this call returns null, so the feature carries no
                            // custom values.
                            val customInfo = getCustomInfoMap(
                                context,
                                isProj,
                                customInfoName,
                                marker.guid,
                                columnList,
                                dataBasesTools
                            )

                            val lonlat = marker.lonlat
                            if (!lonlat.isNullOrEmpty()) {
                                val lonLat = lonlat.split(",")
                                if (lonLat[0].toDouble() < -180 ||lonLat[0].toDouble() > 180 ||lonLat[1].toDouble() < -90 ||lonLat[1].toDouble() > 90) {
                                    errorMarkerList.add(marker)
                                    continue
                                }
                            }
                            val feature = FeatureConverter.markerToFeature(
                                marker,
                                isProj,
                                columnList,
                                customInfo
                            )
                            // Only markers that passed the check reach this point, so rejected
                            // markers add no attachment rows.
                            addAssets(isAssets, isAllAssets, isSectionAssets, sectionName,
                                sectionInfo(context, lookupSection, curName, marker, customInfo, dataBasesTools),
                                marker.name, marker.assest_path, marker.guid)

                            // combinationFeatures is non-null exactly when isCombination is true,
                            // so both tests always agree.
                            if (isCombination && combinationFeatures != null) {
                                combinationFeatures.Add(feature)
                            } else {
                                pointFeatures?.Add(feature)
                            }
                        }
                    }
                }
                FeatureType.Polyline -> {
                    val polylines = dataBasesTools.queryPolyline(it.name, "", it.type, false)!!
                    if (polylines.isNotEmpty()) {
                        polylineList.addAll(polylines)
                        lineShpDir = setMulitPath(itemShpPath, fileName, it.name, projType, epsgNumber, isEmpty, "_线", true)
                        lineShpPath = setMulitPath("$lineShpDir${File.separator}", fileName, it.name, projType, epsgNumber, isEmpty, "_线.shp", false)
                        for (polyline in polylines) {
                            val customInfo = getCustomInfoMap(
                                context,
                                isProj,
                                customInfoName,
                                polyline.guid,
                                columnList,
                                dataBasesTools
                            )

                            // Only the first point is range-checked, so a line whose later points
                            // are out of range still passes. An empty point list skips the check,
                            // and the feature is converted with no points.
                            val guiList = getGeoGuiPoint(dataBasesTools, polyline.guid)
                            if (guiList.isNotEmpty()) {
                                if (guiList[0].lontitude < -180 ||guiList[0].lontitude > 180 ||guiList[0].latitude < -90 ||guiList[0].latitude > 90) {
                                    errorPolylineList.add(polyline)
                                    continue
                                }
                            }
                            val feature = FeatureConverter.polylineToFeature(
                                polyline,
                                isProj,
                                guiList,
                                columnList,
                                customInfo
                            )
                            addAssets(isAssets, isAllAssets, isSectionAssets, sectionName,
                                sectionInfo(context, lookupSection, curName, polyline, customInfo, dataBasesTools),
                                polyline.name, polyline.assest_path, polyline.guid)
                            if (isCombination && combinationFeatures != null) {
                                combinationFeatures.Add(feature)
                            } else {
                                lineFeatures?.Add(feature)
                            }
                        }
                    }
                }
                FeatureType.Polygon -> {
                    val polygons = dataBasesTools.queryPolygon(it.name, "", it.type, false)!!
                    if (polygons.isNotEmpty()) {
                        polygonList.addAll(polygons)
                        regionShpDir = setMulitPath(itemShpPath, fileName, it.name, projType, epsgNumber, isEmpty, "_面", true)
                        regionShpPath = setMulitPath("$regionShpDir${File.separator}", fileName, it.name, projType, epsgNumber, isEmpty, "_面.shp", false)
                        for (polygon in polygons) {
                            val customInfo = getCustomInfoMap(
                                context,
                                isProj,
                                customInfoName,
                                polygon.guid,
                                columnList,
                                dataBasesTools
                            )

                            // Polygons are checked on their first point in the same way as
                            // polylines.
                            val guiList = getGeoGuiPoint(dataBasesTools, polygon.guid)
                            if (guiList.isNotEmpty()) {
                                if (guiList[0].lontitude < -180 ||guiList[0].lontitude > 180 ||guiList[0].latitude < -90 ||guiList[0].latitude > 90) {
                                    errorPolygonList.add(polygon)
                                    continue
                                }
                            }
                            val feature = FeatureConverter.polygonToFeature(
                                polygon,
                                isProj,
                                guiList,
                                columnList,
                                customInfo
                            )
                            addAssets(isAssets, isAllAssets, isSectionAssets, sectionName,
                                sectionInfo(context, lookupSection, curName, polygon, customInfo, dataBasesTools),
                                polygon.name, polygon.assest_path, polygon.guid)
                            if (isCombination && combinationFeatures != null) {
                                combinationFeatures.Add(feature)
                            } else {
                                regionFeatures?.Add(feature)
                            }
                        }
                    }
                }
                FeatureType.GeoGui -> {
                    // Tracks are read through queryPolyline using the GeoGui type and are never
                    // range-checked.
                    val list = dataBasesTools.queryPolyline(it.name, "", it.type, false)!!
                    if (list.isNotEmpty()) {
                        trackList.addAll(list)
                        trajectoryShpDir = setMulitPath(itemShpPath, fileName, it.name, projType, epsgNumber, isEmpty, "_轨迹", true)
                        trajectoryShpPath = setMulitPath("$trajectoryShpDir${File.separator}", fileName, it.name, projType, epsgNumber, isEmpty, "_轨迹.shp", false)
                        for (track in list) {
                            val customInfo = getCustomInfoMap(
                                context,
                                isProj,
                                customInfoName,
                                track.guid,
                                columnList,
                                dataBasesTools
                            )
                            val guiList = getGeoGuiPoint(dataBasesTools, track.guid)

                            val feature = FeatureConverter.polylineToFeature(
                                track,
                                isProj,
                                guiList,
                                columnList,
                                customInfo
                            )
                            addAssets(isAssets, isAllAssets, isSectionAssets, sectionName,
                                sectionInfo(context, lookupSection, curName, track, customInfo, dataBasesTools),
                                track.name, track.assest_path, track.guid)
                            if (isCombination && combinationFeatures != null) {
                                combinationFeatures.Add(feature)
                            } else {
                                trajectoryFeatures?.Add(feature)
                            }
                        }
                    }
                }
                else -> {}
            }

            (context as ErrorCallBackData).apply {
                // The lists are checked after each directory, in order: markers, then polylines,
                // then polygons. Only the first non-empty list is reported, and the return ends
                // saveDirShp with "" before any attachment is copied or anything is zipped. The
                // cast throws ClassCastException for a context that does not implement
                // ErrorCallBackData, even when there is no error.
                if (errorMarkerList.isNotEmpty()) {
                    errorMarkerListBack(errorMarkerList)
                    return ""
                }
                if (errorPolylineList.isNotEmpty()) {
                    errorPolylineListBack(errorPolylineList)
                    return ""
                }
                if (errorPolygonList.isNotEmpty()) {
                    errorPolygonListBack(errorPolygonList)
                    return ""
                }
            }

            // A collection is saved only if it holds at least one feature. When columnList is set,
            // the first feature and the column list go to FeatureConverter.ensureFieldDefns before
            // the save.
            if (isCombination && combinationFeatures != null && combinationFeatures.GetCount() > 0) {
                checkFile(combinedShpDir)
                columnList?.let { list ->
                    val feature = combinationFeatures.GetAt(0)
                    FeatureConverter.ensureFieldDefns(feature, list)
                }
                LSJDataStorageUtility.saveFeatures(combinationFeatures, resultPath, epsgNumber, projIndex)
            }

            if (!isCombination) {
                // Each type goes into its own folder, created just before saving, so a type with
                // no features leaves no folder.
                if (pointFeatures != null && pointFeatures.GetCount() > 0) {
                    checkFile(pointShpDir)
                    columnList?.let { list ->
                        val feature = pointFeatures.GetAt(0)
                        FeatureConverter.ensureFieldDefns(feature, list)
                    }
                    LSJDataStorageUtility.saveFeatures(pointFeatures, pointShpPath, epsgNumber, projIndex)
                }

                if (lineFeatures != null && lineFeatures.GetCount() > 0) {
                    checkFile(lineShpDir)
                    columnList?.let { list ->
                        val feature = lineFeatures.GetAt(0)
                        FeatureConverter.ensureFieldDefns(feature, list)
                    }
                    LSJDataStorageUtility.saveFeatures(lineFeatures, lineShpPath, epsgNumber, projIndex)
                }

                if (regionFeatures != null && regionFeatures.GetCount() > 0) {
                    checkFile(regionShpDir)
                    columnList?.let { list ->
                        val feature = regionFeatures.GetAt(0)
                        FeatureConverter.ensureFieldDefns(feature, list)
                    }
                    LSJDataStorageUtility.saveFeatures(regionFeatures, regionShpPath, epsgNumber, projIndex)
                }

                if (trajectoryFeatures != null && trajectoryFeatures.GetCount() > 0) {
                    checkFile(trajectoryShpDir)
                    columnList?.let { list ->
                        val feature = trajectoryFeatures.GetAt(0)
                        FeatureConverter.ensureFieldDefns(feature, list)
                    }
                    LSJDataStorageUtility.saveFeatures(trajectoryFeatures, trajectoryShpPath, epsgNumber, projIndex)
                }
            }
        }

        // resetProgress runs before copyAssets starts reporting indexes through updateProgress.
        ExportKml.resetProgress()
        copyAssets(context,
            isAssets,
            isAllAssets,
            isSectionAssets,
            sectionName,
            itemShpPath,
            curName
        )
        // Everything under itemShpPath goes into the zip, including the shapefiles, "assest" and
        // the CSV. The zip lies in the base path, outside the staging folder, so it is not packed
        // into itself. For example, base "/b", project "P" and all directories with "_LonLat" give
        // "/b/P_LonLat_shp.zip".
        ZipUtil.pack(File(itemShpPath), File(itemZipPath))

        // fileSurName is the project name, so this deletes "/b/P", the parent of itemShpPath, and
        // removes the whole staging tree after packing.
        val pathName = DataBasesTools.getBasePath() + File.separator + fileSurName
        FileUtil2.deleteDirectory(pathName)

        // The file picker is told about the new zip before its path is returned.
        FilePickerConfig.notifyFileDatabase(context, itemZipPath)

        return itemZipPath
    }

    /**
     * Saves one feature collection, then zips and removes the staging tree only if the save
     * reports success. On failure the staging folder stays and no zip is made, but
     * exportAlongFeatureToShpFile still returns the zip path.
     */
    private fun saveFeatureShp(
        features: LSJFeatures,
        itemShpPath: String,
        fileShpPath: String,
        itemZipPath: String,
        fileSurName: String,
        epsgNumber: String,
        projIndex: Int
    ) {
        val shpFile = File(itemShpPath)
        if (!shpFile.exists()) shpFile.mkdirs()
        // An empty zip path returns right after the folder is created, before anything is saved.
        if (itemZipPath == "") {
            return
        }
        val isSaveFeature = LSJDataStorageUtility.saveFeatures(features, fileShpPath, epsgNumber, projIndex)
        if (isSaveFeature) {
            ExportKml.resetProgress()
            ZipUtil.pack(File(itemShpPath), File(itemZipPath))
            FileUtil2.deleteDirectory(DataBasesTools.getBasePath() + File.separator + fileSurName)
        }
    }

    /**
     * Replaces "-" and ":" with "_" in the name and adds the projection suffix. For example,
     * itemShpPath "/b/P/x/", name "W-1:A", "_EPSG", "4326" and "_点.shp" give
     * "/b/P/x/W_1_A_EPSG_4326_点.shp".
     */
    private fun setExportName(
        itemShpPath: String,
        name: String,
        projType: String,
        epsgNumber: String,
        suffix: String
    ): String {
        val error = name.replace("-", "_")
        val result = error.replace(":", "_")
        return if ("_EPSG" == projType) {
            "$itemShpPath$result${projType}_$epsgNumber$suffix"
        } else {
            "$itemShpPath$result$projType$suffix"
        }
    }

    /**
     * Builds "<itemShpPath><name><projType>[_<code>]<shapeType>", taking itemPath when isShp is
     * true (for folders) and itemPath2 otherwise (for file names). For example, "/b/P/R/", "R",
     * "Roads", "_EPSG", "4326", "_线" and isShp false give "/b/P/R/Roads_EPSG_4326_线".
     */
    private fun setMulitPath(itemShpPath: String,
                             itemPath: String,
                             itemPath2: String,
                             projType: String,
                             epsgNumber: String,
                             isProj: Boolean,
                             shapeType: String,
                             isShp: Boolean
    ): String {
        val curProjName = if (isShp) itemPath else itemPath2
        return if (isProj) {
            if ("_EPSG" == projType) {
                "$itemShpPath$curProjName${projType}_$epsgNumber$shapeType"
            } else {
                "$itemShpPath$curProjName$projType$shapeType"
            }
        } else {
            if ("_EPSG" == projType) {
                if (shapeType != "") {
                    "$itemShpPath$curProjName${projType}_$epsgNumber$shapeType"
                } else {
                    "$itemShpPath$curProjName${projType}_$epsgNumber"
                }
            } else {
                if (shapeType != "") {
                    "$itemShpPath$curProjName$projType$shapeType"
                } else {
                    "$itemShpPath$curProjName$projType"
                }
            }
        }
    }

    //导出单个要素为shp并打包
    fun exportAlongFeatureToShpFile(
        context: Context,
        isContainAssest: Boolean,
        isContainColumn: Boolean,
        isContainClassify: Boolean,
        isContainFieldClassify: Boolean,
        showFieldName: String,
        feature: FeatureBean,
        type: FeatureType,
        fileName: String,
        columnList: ArrayList<ColumnIndexBean>?,
        columnAndValue: HashMap<String, String>?,
        strProj: String,
        projType: Int
    ): String {
        // Exports one feature. The method resets the shared state, stages under
        // "<base>/<project>/<fileName>/", converts the feature and records its attachments. If the
        // range check passes, it copies the attachments, saves the shapefile and zips it into the
        // base path. It returns the zip path, or "" after an error callback or for an unhandled
        // type. The feature lists stay empty, so copyAssets uses the selected feature, and the
        // columnList parameter here hides the field.
        selectedMarker = null
        selectedPolyline = null
        selectedPolygon = null
        selectedTrack = null
        assestList.clear()
        assestBeanList.clear()
        markerList.clear()
        polylineList.clear()
        polygonList.clear()
        trackList.clear()

        val features = LSJFeatures()
        val dataBasesTools = DataBasesTools.openDataBase(context)

        // The project name is the current project file's name without its extension, so
        // "/sd/Survey.db" gives "Survey".
        val curName = File(DataBasesTools.getProjectManager().currentProject).nameWithoutExtension
        // For example, fileName "A-1:B" gives "<base>/Survey/A_1_B/", and an empty fileName gives
        // "<base>/Survey/Survey/".
        val itemShpPath =
            if (fileName.isNotEmpty()) DataBasesTools.getBasePath() + File.separator + curName + File.separator + fileName.replace(
                "-",
                "_"
            ).replace(":", "_") + File.separator else DataBasesTools.getBasePath() + File.separator + curName + File.separator + curName + File.separator
        checkFile(itemShpPath)

        //判断经纬度是否在规定范围内
        errorMarkerList.clear()
        errorPolylineList.clear()
        errorPolygonList.clear()
        var fileShpPath = ""
        var itemZipPath = ""

        val projTypeName = getProjType(projType)
        val epsgNumber = getEPSGNumber(strProj, projType)
        when (type) {

            FeatureType.Marker -> {
                // The as-cast throws ClassCastException when the feature does not match the given
                // type.
                selectedMarker = feature as MarkerBean

                //限制导出范围
                val guiPointList = feature.lonlat
                // An out-of-range marker is still converted and its attachments recorded. The
                // callback check after the when stops the export before anything is copied, saved
                // or zipped.
                if (!guiPointList.isNullOrEmpty()) {
                    val guiList = guiPointList.split(",")
                    if (guiList[0].toDouble() < -180 ||guiList[0].toDouble() > 180 ||guiList[1].toDouble() < -90 ||guiList[1].toDouble() > 90) {
                        errorMarkerList.add(feature)
                    }
                }

                features.Add(FeatureConverter.markerToFeature(selectedMarker!!, isContainColumn, columnList, columnAndValue))

                // The flags map onto addAssets's three layouts: isContainClassify selects grouping
                // by name, and isContainFieldClassify selects grouping by the showFieldName value
                // taken from columnAndValue.
                addAssets(isContainAssest, isContainClassify, isContainFieldClassify, showFieldName, columnAndValue, selectedMarker!!.name, selectedMarker!!.assest_path, selectedMarker!!.guid)

                // For example, marker "W-1" with "_LonLat" is saved as
                // "<staging>/W_1_LonLat_点.shp".
                fileShpPath = setExportName(
                    itemShpPath,
                    selectedMarker!!.name,
                    projTypeName,
                    epsgNumber,
                    "_点.shp"
                )
                // The zip is written directly into the base path and named after the feature, such
                // as "<base>/W_1_LonLat_点.zip".
                itemZipPath = setExportName(
                    DataBasesTools.getBasePath() + File.separator,
                    selectedMarker!!.name,
                    projTypeName,
                    epsgNumber,
                    "_点.zip"
                )
            }

            FeatureType.Polyline -> {
                selectedPolyline = feature as PolylineBean

                //限制导出范围
                val guiList = getGeoGuiPoint(dataBasesTools, feature.guid)
                if (guiList.isNotEmpty()) {
                    if (guiList[0].lontitude < -180 ||guiList[0].lontitude > 180 ||guiList[0].latitude < -90 ||guiList[0].latitude > 90) {
                        errorPolylineList.add(feature)
                    }
                }
                features.Add(
                    FeatureConverter.polylineToFeature(
                        selectedPolyline!!,
                        isContainColumn,
                        getGeoGuiPoint(dataBasesTools, selectedPolyline!!.guid),
                        columnList,
                        columnAndValue
                    )
                )

                addAssets(isContainAssest, isContainClassify, isContainFieldClassify, showFieldName, columnAndValue, selectedPolyline!!.name, selectedPolyline!!.assest_path, selectedPolyline!!.guid)

                fileShpPath = setExportName(
                    itemShpPath,
                    selectedPolyline!!.name,
                    projTypeName,
                    epsgNumber,
                    "_线.shp"
                )
                itemZipPath = setExportName(
                    DataBasesTools.getBasePath() + File.separator,
                    selectedPolyline!!.name,
                    projTypeName,
                    epsgNumber,
                    "_线.zip"
                )
            }

            FeatureType.Polygon -> {
                selectedPolygon = feature as PolygonBean

                //限制导出范围
                val guiList = getGeoGuiPoint(dataBasesTools, feature.guid)
                if (guiList.isNotEmpty()) {
                    if (guiList[0].lontitude < -180 ||guiList[0].lontitude > 180 ||guiList[0].latitude < -90 ||guiList[0].latitude > 90) {
                        errorPolygonList.add(feature)
                    }
                }
                features.Add(
                    FeatureConverter.polygonToFeature(
                        selectedPolygon!!,
                        isContainColumn,
                        getGeoGuiPoint(dataBasesTools, selectedPolygon!!.guid),
                        columnList,
                        columnAndValue
                    )
                )

                addAssets(isContainAssest, isContainClassify, isContainFieldClassify, showFieldName, columnAndValue, selectedPolygon!!.name, selectedPolygon!!.assest_path, selectedPolygon!!.guid)

                fileShpPath = setExportName(
                    itemShpPath,
                    selectedPolygon!!.name,
                    projTypeName,
                    epsgNumber,
                    "_面.shp"
                )
                itemZipPath = setExportName(
                    DataBasesTools.getBasePath() + File.separator,
                    selectedPolygon!!.name,
                    projTypeName,
                    epsgNumber,
                    "_面.zip"
                )
            }

            FeatureType.GeoGui -> {
                // Tracks have no range check, so a track is always converted and exported.
                selectedTrack = feature as PolylineBean
                features.Add(
                    FeatureConverter.polylineToFeature(
                        selectedTrack!!,
                        isContainColumn,
                        getGeoGuiPoint(dataBasesTools, selectedTrack!!.guid),
                        columnList,
                        columnAndValue
                    )
                )

                addAssets(isContainAssest, isContainClassify, isContainFieldClassify, showFieldName, columnAndValue, selectedTrack!!.name, selectedTrack!!.assest_path, selectedTrack!!.guid)

                fileShpPath = setExportName(
                    itemShpPath,
                    selectedTrack!!.name,
                    projTypeName,
                    epsgNumber,
                    "_轨迹.shp"
                )
                itemZipPath = setExportName(
                    DataBasesTools.getBasePath() + File.separator,
                    selectedTrack!!.name,
                    projTypeName,
                    epsgNumber,
                    "_轨迹.zip"
                )
            }

            else -> {}
        }

        (context as ErrorCallBackData).apply {
            // Errors are reported in the order markers, polylines, polygons. Each report returns
            // "" before copyAssets or the save runs.
            if (errorMarkerList.isNotEmpty()) {
                errorMarkerListBack(errorMarkerList)
                return ""
            }
            if (errorPolylineList.isNotEmpty()) {
                errorPolylineListBack(errorPolylineList)
                return ""
            }
            if (errorPolygonList.isNotEmpty()) {
                errorPolygonListBack(errorPolygonList)
                return ""
            }
        }

        // A type outside the four handled ones leaves the collection empty, so nothing is written
        // and "" is returned as the zip path.
        if (features.GetCount() > 0) {
            // fileName is passed as copyAssets's curName, so an empty fileName selects the
            // whole-"附件" copy branches.
            copyAssets(context, isContainAssest, isContainClassify, isContainFieldClassify, showFieldName, itemShpPath, fileName)
            // The project name is passed as fileSurName, so "<base>/<project>" is deleted after a
            // successful pack.
            saveFeatureShp(features, itemShpPath, fileShpPath, itemZipPath, curName, epsgNumber, projType)
            FilePickerConfig.notifyFileDatabase(context, itemZipPath)
        }

        return itemZipPath
    }

    //按目录（或全部目录）导出为shp并打包
    fun exportMulitFeatureToShpFile(
        context: Context,
        isContainAssest: Boolean,
        isContainColumn: Boolean,
        isContainClassify: Boolean,
        isContainFieldClassify: Boolean,
        showFieldName: String,
        isSplit: Boolean,
        dirName: String,
        featureType: FeatureType,
        strProj: String,
        projType: Int
    ): String {
        // Exports one directory or all of them into one zip. For example, dirName "Roads" stages
        // under "<base>/P/Roads/", and an empty dirName stages under "<base>/P/P/". An empty
        // dirName also selects every directory of every type instead of only the one matching both
        // name and featureType.
        val dataBasesTools = DataBasesTools.openDataBase(context)

        val curName = File(DataBasesTools.getProjectManager().currentProject).nameWithoutExtension
        val itemShpPath =
            if (dirName.length > 0) DataBasesTools.getBasePath() + File.separator + curName + File.separator + dirName + File.separator else DataBasesTools.getBasePath() + File.separator + curName + File.separator + curName + File.separator

        //指定目录或所有目录
        val infoList =
            if (dirName.isNotEmpty()) dataBasesTools.queryDirInfoByNameType(dirName, featureType) else dataBasesTools.queryAllDirInfo()

        // dirName becomes curName, so an empty dirName names the files after the project.
        // isSplit is passed inverted as isCombination, and isContainColumn as isProj.
        return saveDirShp(context,
            dataBasesTools,
            featureType,
            infoList,
            isContainColumn,
            isContainAssest,
            isContainClassify,
            isContainFieldClassify,
            showFieldName,
            !isSplit,
            dirName,
            curName,
            itemShpPath,
            strProj,
            projType
        )
    }

}
