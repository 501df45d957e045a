/*
 * Keeps one drawing layer on the map where the user taps to place node markers, long-presses to
 * drag them, and sees them joined as a line or a polygon, with optional routed segments from
 * PathPlan_Api. Node features live in nodeList and a straight work polyline follows their order.
 * pathPlanLine and pathPlanPolygon hold one routed segment per pair of neighbouring nodes, and the
 * list also keeps a closing segment back to the first node. Touches go from mapViewTouchMoveEvent
 * into addNode or a drag. nodeEvent then updates the straight geometry, and planRouteForNode edits
 * the segments, whose callbacks end in refreshDrawState. getInstance must run first, because it
 * supplies the context and creates the layer that most other members dereference.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import android.content.Context
import android.view.MotionEvent

import com.SolneVia.Globe.EnumAltitudeMode
import com.SolneVia.Globe.EnumFieldType
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJFieldDefn
import com.SolneVia.Globe.LSJGeoMarker
import com.SolneVia.Globe.LSJGeoPolygon3D
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJGeometry
import com.SolneVia.Globe.LSJLayer
import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJMarkerStyle3D
import com.SolneVia.Globe.LSJPoint3d
import com.SolneVia.Globe.LSJSimpleLineStyle3D
import com.SolneVia.Globe.LSJSimplePolygonStyle3D
import com.SolneVia.Globe.LSJVariant
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.project.mymagnifyingglass.MyMagnifyingGlass
import com.ralravo.project.tx_common_util.image.BitmapUtil

import java.util.UUID

import kotlin.math.abs

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import web_api.PathPlan_Api

/**
 * All drawing state sits in this singleton, so every screen that calls getInstance shares it, and
 * clearDraw or destroyDraw resets it.
 */
object DrawLayerManager {
    /**
     * Overwritten on every getInstance call. The lazy icons and the magnifier read it on first
     * use, so touching them before getInstance fails because the property is still uninitialised.
     */
    private lateinit var context: Context

    /**
     * Straight geometry whose part 0 lists the node positions in nodeList order. It is created
     * lazily and dropped by clearDraw.
     */
    private var workPolyline: LSJGeoPolyline3D? = null

    /**
     * Routed path as an open line: part i belongs to nodes i and i + 1, so unlike pathPlanPolygon
     * it has no part for the segment from the last node back to the first. Without planning, each
     * part is just a single node position.
     */
    private var pathPlanLine: LSJGeoPolyline3D? = null

    //创建一个可变集合 用于存储节点地物
    private val nodeList = ArrayList<LSJFeature>()
    /**
     * Segments in ring order. With planning, n nodes give n entries, for example A-B, B-C, C-A for
     * three nodes. Without planning, each entry is one node position and a copy of the first
     * position closes the list, as in p0, p1, p2, p0. refreshPathPlanGeometry joins all entries
     * into one outline.
     */
    private val pathPlanPolygon = ArrayList<Array<LSJPoint3d>>()

    /**
     * Every node marker gets this same custom ID, so nodes are told apart by their nodeList
     * position and GUID field, not by getFeatureByCustomID.
     */
    private const val nodeID: Long = 15

    /**
     * Fixed custom IDs that let the layer hold and look up a single work line, work polygon,
     * routed line and routed polygon feature.
     */
    private const val workLineId: Long = 4111
    private const val workPolygonId: Long = 8207
    private const val pathPlanLineId: Long = 12303
    private const val pathPlanPolygonId: Long = 16399

    private const val pathPlanLineWidth: Float = 3.0f

    /**
     * The work line and the work polygon outline use this colour; the routed line and routed
     * polygon use the other stroke colour.
     */
    private const val lineColor: String = "#fea208"
    private const val pathPlanLineColor: String = "#03a9f4"

    private const val outerLineWidth: Float = 3f
    private const val outerLineColor: String = "#fea208"
    private const val innerFillColor: String = "#2033cc66"
    private const val pathOuterLineColor: String = "#03a9f4"
    private const val pathInnerFillColor: String = "#2003a9f4"

    /**
     * Text field holding a random UUID per marker. Drags find their node by comparing it, and
     * selectTest treats its presence as a sign that the feature was made by createMarker.
     */
    private const val GUID_FIELD_NAME = "draw_guid"


    /**
     * INT16 field set to 1 on the selected node and 0 on the others; addNode and removeNode find
     * the selected node through it.
     */
    private const val SELECT_FIELD_NAME = "isselected"

    /**
     * The drawing layer. It is null until createDrawLayer runs and again after clearDraw(true),
     * and many members use instance!!, so they need a layer to exist.
     */
    private var instance: LSJLayer? = null

    /**
     * Values passed to nodeSelectedCallback: the selected node's position, and the point that
     * follows it or null when there is none.
     */
    private var currentPoint: LSJPoint3d? = null
    private var nextPoint: LSJPoint3d? = null

    /**
     * The selected node: addNode inserts after it and a drag moves it.
     */
    private var moveTaskFeature: LSJFeature? = null
    /**
     * True from a long press on a node until ACTION_UP; it switches touch handling from tapping to
     * dragging.
     */
    private var isMove = false

    /**
     * Counts refreshPathPlanGeometry calls; a background rebuild writes its result only if no
     * newer call has started since.
     */
    private var pathPlanRefreshVersion = 0

    /**
     * 当前绘制模式
     */
    var curretnWorkType = DrawLayerType.DrawLayerLine
        set(value) {
            // Refreshes only on a real change and needs instance, because refreshLayerForType
            // dereferences it. createDrawLayer calls the refresh itself for the case where the
            // value does not change.
            if (value != field) {
                field = value
                refreshLayerForType(value)
            }
        }
    /**
     * Layer name used to create, find, move and remove the drawing layer.
     */
    private const val drawLayerPath = "绘制图层.kml"
    /**
     * Screen position of the last ACTION_DOWN, used for tap detection and vertex snapping.
     */
    private var downX: Float = 0f
    private var downY: Float = 0f
    /**
     * Offset from the down point at the last move, used to tell a tap from a pan.
     */
    private var moveX: Float = 0f
    private var moveY: Float = 0f
    /**
     * Time of the last ACTION_DOWN in milliseconds, compared on ACTION_UP.
     */
    private var downTime: Long = 0

    /**
     * Replaced on each getInstance call; any of them may be null and is then skipped.
     */
    private var nodeSelectedCallback: NodeSelectedCallback? = null
    private var computeInfoCallback: ComputeInfoCallback? = null
    private var refreshVeiwCallback: RefreshVeiwCallback? = null

    var isPathPlan = false
        set(value) {
            // The routed features are shown or hidden before the flag changes. The flag also
            // decides whether planRouteForNode calls the route service or records bare node
            // positions.
            changePathPlanFeatureVisible(value)
            field = value
        }

    /** 拖动节点时主界面把它放到地图上 */
    val myMagnifyingGlass: MyMagnifyingGlass by lazy {
        // Built once, from the context given to getInstance.
        MyMagnifyingGlass(context)
    }

    /**
     * 只执行一次的common图标
     */
    private val commonNodePoint: ByteArray by lazy { getCommonNodeIcon(R.drawable.map_icon4) }

    /**
     * 只执行一次的select图标
     */
    private val selectNodePoint: ByteArray by lazy { getCommonNodeIcon(R.drawable.map_icon3) }

    /**
     * Turns a drawable resource into bitmap bytes, the form that setIconFileData takes for marker
     * icons.
     */
    private fun getCommonNodeIcon(id: Int): ByteArray {
        val drawable = context.resources.getDrawable(id)
        return BitmapUtil.toBytes(
            BitmapUtil.drawable2Bitmap(
                drawable
            )
        )
    }

    /**
     * 获取绘制图层 不存在的话重新创建
     */
    fun getInstance(
        context: Context,
        map2d: LSJMap2D,
        drawType: DrawLayerType,
        nodeSelectedCallback: NodeSelectedCallback? = null,
        computeInfoCallback: ComputeInfoCallback? = null,
        refreshVeiwCallback: RefreshVeiwCallback? = null
    ): LSJLayer {
        // Context and callbacks are replaced on every call, even when a layer already exists;
        // drawType only matters when a new layer has to be made.
        this.context = context
        this.nodeSelectedCallback = nodeSelectedCallback
        this.computeInfoCallback = computeInfoCallback
        this.refreshVeiwCallback = refreshVeiwCallback
        // An existing layer is returned as it is. Only the first call, or the first one after
        // clearDraw(true), builds a new one.
        return instance ?: createDrawLayer(map2d, drawType)
    }

    /**
     * Removing by name first keeps repeated creation from leaving several drawing layers on the
     * map. If the lookup below finds no match (index -1), the layer stays where AddLayer put it
     * and no features are set up.
     */
    private fun createDrawLayer(map2D: LSJMap2D, drawType: DrawLayerType): LSJLayer {
        val pathPlanLinePath = "$drawLayerPath"
        map2D.layers.RemoveLayerByName(pathPlanLinePath)
        instance = map2D.layers.AddLayer(pathPlanLinePath)
        val index = (0 until map2D.layers.GetCount())
            .indexOfLast { map2D.layers.GetLayerByIndex(it).name == drawLayerPath }
        if (index != -1) {
            //把已经生成的绘制图层移到最顶层
            map2D.layers.MoveTo(index, 0)
            //设计绘制图层的样式
            curretnWorkType = drawType
            // The setter refreshes only when the type changes. So when the default DrawLayerLine
            // is passed in again, this call is what creates the initial features.
            refreshLayerForType(drawType)
        }

        return instance!!
    }

    /**
     * 创建单个节点marker
     */
    private fun createMarker(lon: Double, lat: Double): LSJFeature {
        // Each node is a ground-clamped marker at height 0 with hidden text and the common icon at
        // scale 1.5, the same look clearMarkerSelect restores. It carries the shared node custom
        // ID and a fresh UUID in the GUID field.
        val markerFeature = LSJFeature()
        val point = LSJGeoMarker()
        point.setPosition(lon, lat, 0.0)

        //设置marker的style
        val markerStyle = LSJMarkerStyle3D().apply {
            isIconVisible = true
            isTextAvoidance = true
            isTextVisible = false
            iconScale = 1.5f
            setIconFileData(commonNodePoint)
        }
        point.style = markerStyle
        point.altitudeMode = EnumAltitudeMode.ClampToGround

        markerFeature.geometry = point

        markerFeature.customID = nodeID
        //给地物添加自定义属性
        val defn = LSJFieldDefn().apply {
            name = GUID_FIELD_NAME
            isAllowNull = false
            type = EnumFieldType.Text
        }
        val variant = LSJVariant().apply {
            string = UUID.randomUUID().toString()
        }
        markerFeature.addField(defn)
        markerFeature.setValue(defn.name, variant)
        return markerFeature
    }

    /**
     * 创建基础线段
     */
    private fun createWorkPolyline(): LSJGeoPolyline3D {
        // Same width as the routed line but in the work colour; the geometry starts with no parts.
        val polyline = LSJGeoPolyline3D()
        val polylineStyle = LSJSimpleLineStyle3D()
        polylineStyle.lineWidth = pathPlanLineWidth
        polylineStyle.lineColor = lineColor
        polyline.style = polylineStyle
        return polyline
    }

    /**
     * 获取当前基础线段
     * 不存在的话重新创建
     */
    private fun getOrCreateWorkPolyline(): LSJGeoPolyline3D? {
        // Creates the polyline on first use, so the !! in getWorkPolyline and elsewhere cannot
        // meet null.
        if (workPolyline == null) {
            workPolyline = createWorkPolyline()
        }
        return workPolyline
    }

    private fun getWorkPolyline(): LSJGeoPolyline3D {
        return getOrCreateWorkPolyline()!!
    }

    /**
     * 创建多边形界限
     */
    private fun createWorkPolygon(): LSJGeoPolygon3D {
        // Builds a new polygon on each call from the current work polyline, so every caller sees
        // the latest nodes but gets its own object.
        return convertPolygon()
    }

    private fun getWorkPolygon(): LSJGeoPolygon3D {
        return createWorkPolygon()
    }

    /**
     * 转换为polygon
     */
    private fun convertPolygon(): LSJGeoPolygon3D {
        // Outline and fill style for the work polygon; the shape itself comes from converting the
        // straight polyline.
        val polygonStyle = LSJSimplePolygonStyle3D()
        val outerLineStyle = LSJSimpleLineStyle3D().apply {
            lineWidth = outerLineWidth
            lineColor = outerLineColor
        }
        polygonStyle.outlineStyle = outerLineStyle
        polygonStyle.fillColor = innerFillColor

        val geoPolygon = getWorkPolyline().convertToGeoPolygon3D()
        geoPolygon.style = polygonStyle
        return geoPolygon
    }

    /**
     * 节点变化后的地物操作
     * 1.更新线渲染
     * 2.计算并更新面积/长度
     * 3.需要时重新规划路径
     */
    private fun nodeEvent(
        feature: LSJFeature,
        index: Int,
        workType: EnumNodeWorkType,
        isNeedPathPlan: Boolean,
        isAsync: Boolean = true
    ) {
        // The straight geometry is updated first and the routes second. For Add, index is the
        // position of the node the new one was inserted after, not the new node's own position;
        // for Move, it is the moved node's position.
        updateLineGeometry(feature, index, workType)
        if (isNeedPathPlan) {
            planRouteForNode(feature.getLSJGeoMarkerPoint(), index, workType, isAsync)
        }
    }

    /**
     * 更新线渲染
     */
    private fun updateLineGeometry(feature: LSJFeature, index: Int, workType: EnumNodeWorkType) {
        when (workType) {
            EnumNodeWorkType.Add -> {
                // First node: part 0 is set to that single position. addPart is used when setPart
                // throws, which covers a polyline that has no part yet.
                if (index == 0 && nodeList.size == 1) {
                    try {
                        getOrCreateWorkPolyline()?.setPart(0, arrayOf(markerPosition(feature)))
                    } catch (e: Exception) {
                        getOrCreateWorkPolyline()?.addPart(arrayOf(markerPosition(feature)))
                    }
                } else if (index == nodeList.size - 2) {
                    val resultArray = getOrCreateWorkPolyline()?.getPart(0)
                        ?.toMutableList()
                        ?.apply {
                            add(markerPosition(feature))
                        }?.toTypedArray()
                    try {
                        getOrCreateWorkPolyline()?.setPart(0, resultArray)
                    } catch (e: Exception) {
                        getOrCreateWorkPolyline()?.addPart(resultArray)
                    }
                } else {
                    // Insertion in the middle. Example: with A, B, C and A selected, adding D
                    // makes the list A, D, B, C, and D's position goes into part 0 at index + 1 =
                    // 1.
                    val resultArray = getOrCreateWorkPolyline()?.getPart(0)
                        ?.toMutableList()
                        ?.apply {
                            add(index + 1, markerPosition(feature))
                        }?.toTypedArray()
                    try {
                        getOrCreateWorkPolyline()?.setPart(0, resultArray)
                    } catch (e: Exception) {
                        getOrCreateWorkPolyline()?.addPart(resultArray)
                    }
                }
            }
            EnumNodeWorkType.Move -> {
                // The dragged node's entry in part 0 is overwritten in the fetched array, which is
                // then set back on the polyline.
                val resultArray = getOrCreateWorkPolyline()?.getPart(0)?.apply {
                    set(index, markerPosition(feature))
                }
                getOrCreateWorkPolyline()?.setPart(0, resultArray)
            }
            else -> {
            }
        }

        // After the geometry changes, the feature for the current mode gets the new shape, and
        // computeInfoCallback receives it with true for a line and false for a polygon.
        when (curretnWorkType) {
            DrawLayerType.DrawLayerLine -> {
                instance!!.getFeatureByCustomID(workLineId.toInt())?.geometry = getOrCreateWorkPolyline()
                computeInfoCallback?.onComputeInfo(getOrCreateWorkPolyline()!!, true)
            }
            DrawLayerType.DrawLayerPolygon -> {
                instance!!.getFeatureByCustomID(workPolygonId.toInt())?.geometry = getWorkPolygon()
                // getWorkPolygon builds another new polygon here, separate from the one just given
                // to the feature.
                computeInfoCallback?.onComputeInfo(getWorkPolygon(), false)
            }
            else -> {
            }
        }
    }

    /**
     * 为新增节点重新规划路径
     * 1.新增首位节点
     * 2.新增其他节点
     * 3.移动位置
     * 4.移动首尾节点
     */
    private fun planRouteForNode(
        point3d: LSJPoint3d?,
        index: Int,
        workType: EnumNodeWorkType,
        isAsync: Boolean = true
    ) {
        // Without a position, nothing is planned or refreshed.
        if (point3d == null) return
        val nodeX = point3d.x
        val nodeY = point3d.y

        // With planning on, requests go to PathPlan_Api and their callbacks update both segment
        // stores. With planning off, node positions are stored directly as one-point segments.
        if (isPathPlan) {
            when (workType) {
                EnumNodeWorkType.Add -> {
                    // A single node has no neighbour to route to.
                    if (index == 0 && nodeList.size == 1) {
                        return
                    }
                    //倒数第二个之后的节点 直接重新规划图形
                    if (index == nodeList.size - 2) {
                        // Appending after the last node: the route runs from the old last node,
                        // nodeList[index], to the new node, and SinglePathPlanCallback then also
                        // plans the closing segment.
                        nodeList[index].let {
                            val geometry = it.geometry as LSJGeoMarker
                            val targetX = geometry.x
                            val targetY = geometry.y
                            PathPlan_Api.PathPlan(
                                PathPlan_Api.PathPlanSource.Gaode,
                                PathPlan_Api.getCurrentPlanMode(),
                                targetX,
                                targetY,
                                nodeX,
                                nodeY,
                                SinglePathPlanCallback(
                                    index,
                                    targetX,
                                    targetY,
                                    point3d,
                                    nodeX,
                                    nodeY,
                                    isAsync
                                ),
                                isAsync
                            )
                        }
                    }

                    //添加到前面的节点 重新规划图形
                    if (index < nodeList.size - 2) {
                        //前后三个点的坐标
                        val prevPoint = nodeList[index].getLSJGeoMarkerPoint() ?: return
                        // An inserted node sits at index + 1, between nodeList[index] and
                        // nodeList[index + 2]. The old segment joining those two is removed at
                        // index from both stores, and then the routes prev-new and new-next are
                        // inserted in turn. Example: with A, D, B, C and D added after A, A-B is
                        // removed, A-D is inserted at 0 and D-B at 1.
                        val prevPointX = prevPoint.x
                        val prevPointY = prevPoint.y

                        val nextPoint = nodeList[index + 2].getLSJGeoMarkerPoint() ?: return
                        val nextPointX = nextPoint.x
                        val nextPointY = nextPoint.y

                        //点之间的线段
                        getPathPlanLine()?.removePart(index)
                        pathPlanPolygon.removeAt(index)

                        // InsertPathPlanCallback waits for this first result before it requests
                        // the second route, so the two insertions land in order.
                        PathPlan_Api.PathPlan(
                            PathPlan_Api.PathPlanSource.Gaode,
                            PathPlan_Api.getCurrentPlanMode(),
                            prevPointX,
                            prevPointY,
                            nodeX,
                            nodeY,
                            InsertPathPlanCallback(
                                targetX = prevPointX,
                                targetY = prevPointY,
                                point = point3d,
                                index = index,
                                isAsync = isAsync,
                                nodeX = nodeX,
                                nodeY = nodeY,
                                nextPointX = nextPointX,
                                nextPointY = nextPointY,
                                nextPoint = nextPoint,
                                prevPoint = prevPoint
                            ),
                            isAsync
                        )
                    }
                }
                EnumNodeWorkType.Move -> {
                    if (index == 0 && nodeList.size == 1) {
                        return
                    }
                    //移动第一个点
                    if (index == 0 && nodeList.size > 1) {
                        // Moving the first node replaces segment 0, which joins it to the second
                        // node.
                        val nextPoint = nodeList[index + 1].getLSJGeoMarkerPoint() ?: return
                        val nextPointX = nextPoint.x
                        val nextPointY = nextPoint.y
                        PathPlan_Api.PathPlan(
                            PathPlan_Api.PathPlanSource.Gaode,
                            PathPlan_Api.getCurrentPlanMode(),
                            nodeX,
                            nodeY,
                            nextPointX,
                            nextPointY,
                            PathPlanInsertCallback(
                                point3d,
                                nextPointX,
                                nextPointY,
                                index
                            ),
                            isAsync
                        )

                        //最后一个点的最后一段线段的重绘
                        if (nodeList.size > 2) {
                            // With three or more nodes, the first node is also the end of the
                            // closing segment, so a route from the last node to the new position
                            // replaces the last entry of pathPlanPolygon.
                            nodeList.last().let { lastNodeFeature ->
                                val lastNodeGeometry = lastNodeFeature.geometry as LSJGeoMarker
                                val lastNodeX = lastNodeGeometry.x
                                val lastNodeY = lastNodeGeometry.y
                                PathPlan_Api.PathPlan(
                                    PathPlan_Api.PathPlanSource.Gaode,
                                    PathPlan_Api.getCurrentPlanMode(),
                                    lastNodeX,
                                    lastNodeY,
                                    nodeX,
                                    nodeY,
                                    PathPlanReplaceLastCallback(
                                        lastNodeX = lastNodeX,
                                        lastNodeY = lastNodeY,
                                        point = point3d
                                    ),
                                    isAsync
                                )
                            }
                        }
                    }

                    //移动中间的点
                    if (index != 0 && index < nodeList.size - 1) {
                        // A middle node touches two segments: index - 1 from the previous node and
                        // index to the next one. Both are requested at once, and each result
                        // replaces its own slot.
                        val prevPoint =
                            nodeList[index - 1].getLSJGeoMarkerPoint() ?: return
                        //上一个点
                        val prevPointX = prevPoint.x
                        val prevPointY = prevPoint.y

                        val nextPoint =
                            nodeList[index + 1].getLSJGeoMarkerPoint() ?: return
                        //下一个点
                        val nextPointX = nextPoint.x
                        val nextPointY = nextPoint.y


                        PathPlan_Api.PathPlan(
                            PathPlan_Api.PathPlanSource.Gaode,
                            PathPlan_Api.getCurrentPlanMode(),
                            prevPointX,
                            prevPointY,
                            nodeX,
                            nodeY,
                            PathPlanPrevIndexCallback(
                                prevPointX = prevPointX,
                                prevPointY = prevPointY,
                                point = point3d,
                                index = index
                            ),
                            isAsync
                        )

                        PathPlan_Api.PathPlan(
                            PathPlan_Api.PathPlanSource.Gaode,
                            PathPlan_Api.getCurrentPlanMode(),
                            nodeX,
                            nodeY,
                            nextPointX,
                            nextPointY,
                            PathPlanInsertCopyCallback(
                                point3d,
                                nextPointX,
                                nextPointY,
                                index
                            ),
                            isAsync
                        )
                    }

                    //移动末尾点
                    if (index == nodeList.size - 1) {


                        // Moving the last node replaces segment index - 1 and, with three or more
                        // nodes, the closing segment to the first node as well.
                        val prevPoint = nodeList[index - 1].getLSJGeoMarkerPoint() ?: return
                        //上一个点
                        val prevPointX = prevPoint.x
                        val prevPointY = prevPoint.y

                        PathPlan_Api.PathPlan(
                            PathPlan_Api.PathPlanSource.Gaode,
                            PathPlan_Api.getCurrentPlanMode(),
                            prevPointX,
                            prevPointY,
                            nodeX,
                            nodeY,
                            PathPlanPrevIndexCopyCallback(
                                prevPointX = prevPointX,
                                prevPointY = prevPointY,
                                point = point3d,
                                index = index
                            ),
                            isAsync
                        )

                        //第一个点的第一段线段的重绘
                        if (nodeList.size > 2) {
                            val firstNodeFeature = nodeList.first()
                            val firstPoint = firstNodeFeature.geometry as LSJGeoMarker
                            val firstPointX = firstPoint.x
                            val firstPointY = firstPoint.y
                            PathPlan_Api.PathPlan(
                                PathPlan_Api.PathPlanSource.Gaode,
                                PathPlan_Api.getCurrentPlanMode(),
                                nodeX,
                                nodeY,
                                firstPointX,
                                firstPointY,
                                PathPlanReplaceLastFixedCallback(
                                    point3d,
                                    firstPointX,
                                    firstPointY
                                ),
                                isAsync
                            )
                        }
                    }
                }
                else -> {
                }
            }
        } else {
            // Without planning, each segment is just the node's own position.
            when (workType) {
                EnumNodeWorkType.Add -> {
                    if (index == 0 && nodeList.size == 1) {
                        getPathPlanLine()?.addPart(arrayOf(point3d))
                        pathPlanPolygon.add(arrayOf(point3d))
                    } else if (index == nodeList.size - 2) {
                        getPathPlanLine()?.addPart(arrayOf(point3d))
                        // Appending with three nodes adds the new position and then a copy of the
                        // first position as the closing entry, giving p0, p1, p2, p0. From four
                        // nodes on, the new position goes in at index + 1, in front of that
                        // closing copy.
                        if (nodeList.size == 3) {
                            pathPlanPolygon.add(arrayOf(point3d))
                            pathPlanPolygon.add(
                                arrayOf(
                                    markerPosition(
                                        nodeList[0]
                                    )
                                )
                            )
                        } else if (nodeList.size == 2) {
                            pathPlanPolygon.add(arrayOf(point3d))
                        } else {
                            pathPlanPolygon.add(index + 1, arrayOf(point3d))
                        }
                    } else {
                        // Insertion in the middle shifts the later parts and entries up by one.
                        getPathPlanLine()?.insertPart(index + 1, arrayOf(point3d))
                        pathPlanPolygon.add(index + 1, arrayOf(point3d))
                    }
                }
                EnumNodeWorkType.Move -> {
                    // For the first node, the closing copy at the end of pathPlanPolygon is also
                    // updated when three or more nodes exist.
                    if (index == 0 || nodeList.size == 1) {
                        //移动第一个点
                        getPathPlanLine()?.setPart(0, arrayOf(point3d))
                        pathPlanPolygon[0] = arrayOf(point3d)
                        if (nodeList.size > 2) {
                            pathPlanPolygon[pathPlanPolygon.size - 1] = arrayOf(point3d)
                        }
                    } else if (index == nodeList.size - 1) {
                        // For the last node, the entry after it is the closing copy, which is
                        // reset to the first node's position.
                        getPathPlanLine()?.setPart(index, arrayOf(point3d))
                        pathPlanPolygon[index] = arrayOf(point3d)
                        if (nodeList.size > 2) {
                            pathPlanPolygon[index + 1] = arrayOf(markerPosition(nodeList[0]))
                        }
                    } else {
                        // A middle node rewrites its own part and the next one, the latter from
                        // the next node's current position.
                        getPathPlanLine()?.setPart(index, arrayOf(point3d))
                        getPathPlanLine()?.setPart(index + 1, arrayOf(markerPosition(nodeList[index + 1])))
                        if (index != 0) {
                            pathPlanPolygon[index] = arrayOf(point3d)
                        } else {
                            pathPlanPolygon[pathPlanPolygon.size - 1] = arrayOf(point3d)
                        }
                        pathPlanPolygon[index+1] = arrayOf(markerPosition(nodeList[index + 1]))
                    }
                }
                else -> {
                }
            }
            // Without planning there is no callback, so the refresh happens here.
            refreshDrawState()
        }
    }

    /**
     * 规划最后一个节点到第一个节点的闭合线段
     */
    private fun planPolygonClosing(
        targetX: Double,
        targetY: Double,
        isAsync: Boolean,
        point: LSJPoint3d,
        index: Int
    ) {
        // Closing needs three or more nodes. The route runs from the new last node (targetX,
        // targetY) to the first node.
        if (nodeList.size > 2) {
            val firstFeature = nodeList[0]
            val firstNodeGeometry =
                firstFeature.geometry as LSJGeoMarker
            val firstPointX = firstNodeGeometry.x
            val firstPointY = firstNodeGeometry.y
            PathPlan_Api.PathPlan(
                PathPlan_Api.PathPlanSource.Gaode,
                PathPlan_Api.getCurrentPlanMode(),
                targetX,
                targetY,
                firstPointX,
                firstPointY,
                object :PathPlan_Api.PathPlanDetailCallback{

                    override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
                        // An empty result falls back to a straight segment from the new node to
                        // the first one.
                        val fResultArray = if (polylineArray.isNotEmpty()) {
                            polylineArray.changePolylineToPointArray()
                        } else {
                            arrayOf(point,LSJPoint3d(firstPointX,firstPointY,0.0))
                        }
                        // Example: after adding C to A, B, the list is A-B, B-C (2 entries for 3
                        // nodes), so C-A is appended; a list that already has 3 entries gets slot
                        // 2 overwritten instead. The line is never touched here, because it holds
                        // no closing part.
                        if (nodeList.size == pathPlanPolygon.size){
                            pathPlanPolygon[index] =fResultArray
                        }else{
                            pathPlanPolygon.add(fResultArray)
                        }
                        val msg = "当前的polygon线段数量是=${fResultArray.size}，规划成功"
                        refreshDrawState()
                    }

                    override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {

                    }

                    override fun error(e: Exception) {
                        // A failed request stores the same straight fallback, so the ring still
                        // closes.
                        val fResultArray = arrayOf(point,LSJPoint3d(firstPointX,firstPointY,0.0))
                        if (nodeList.size == pathPlanPolygon.size){
                            pathPlanPolygon[index] =fResultArray
                        }else{
                            pathPlanPolygon.add(fResultArray)
                        }
                        refreshDrawState()
                    }

                },
                isAsync
            )
        }

        // In async mode the current state is drawn at once, before the route arrives. In sync mode
        // the callback has already refreshed, and with two or fewer nodes nothing is refreshed
        // here.
        if (isAsync){
            refreshDrawState()
        }
    }




    /**
     * 根据规划的线段异步更新规划多边形
     */
    @Synchronized
    private fun refreshPathPlanGeometry() {
        // The feature is looked up and the segments are copied on the calling thread; the geometry
        // is built inside the coroutine. Only the newest refresh writes the feature, under the lock.
        val pathPlanPolygonFeature = instance!!.getFeatureByCustomID(pathPlanPolygonId.toInt())
        // Every segment's points are joined, in list order, into one point list that becomes the
        // polygon outline.
        val points = pathPlanPolygon.flatMap { it.asList() }.toTypedArray()
        // Example: calls numbered 5 and 6 are launched close together; if 5 finishes last, its
        // version no longer matches and its geometry is thrown away.
        val version = ++pathPlanRefreshVersion
        GlobalScope.launch {
            // An empty list writes nothing, but its version bump still discards any older rebuild
            // that is still running, so that rebuild cannot write a shape after the segments were
            // emptied.
            if (points.isEmpty()) {
                return@launch
            }
            val polygonStyle = LSJSimplePolygonStyle3D().apply {
                outlineStyle = LSJSimpleLineStyle3D().apply {
                    lineWidth = pathPlanLineWidth
                    lineColor = pathPlanLineColor
                }
                fillColor = pathInnerFillColor
            }
            val geometry = LSJGeoPolyline3D().apply {
                addPart(points)
            }.convertToGeoPolygon3D()
            geometry.style = polygonStyle
            synchronized(this@DrawLayerManager) {
                if (version != pathPlanRefreshVersion) {
                    return@launch
                }
                // The feature captured at call time is preferred. If there was none, the layer is
                // asked again, and a new feature with the routed polygon ID is added when it is
                // still missing.
                val feature = pathPlanPolygonFeature
                    ?: instance?.getFeatureByCustomID(pathPlanPolygonId.toInt())
                if (feature != null) {
                    feature.geometry = geometry
                } else {
                    instance?.addFeature(LSJFeature().apply {
                        customID = pathPlanPolygonId
                        this.geometry = geometry
                    })
                }
            }
        }
    }

    /**
     * 独立规划线段
     * 1.增加
     * 2.移动
     */
    private fun insertPathPlanSegment(
        targetX: Double,
        targetY: Double,
        nodeX: Double,
        nodeY: Double,
        isAsync: Boolean,
        index: Int,
        startPoint: LSJPoint3d,
        endPoint: LSJPoint3d
    ) {
        // Routes from (targetX, targetY) to (nodeX, nodeY) and inserts the result right after
        // segment index in both stores; InsertPathPlanCallback uses it for the leg from the new
        // node to the next node.
        PathPlan_Api.PathPlan(
            PathPlan_Api.PathPlanSource.Gaode,
            PathPlan_Api.getCurrentPlanMode(),
            targetX,
            targetY,
            nodeX,
            nodeY,
            object : PathPlan_Api.PathPlanDetailCallback {
                override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
                    val resultArray = polylineArray.changePolylineToPointArray()
                    getPathPlanLine()?.insertPart(index + 1, resultArray)
                    pathPlanPolygon.add(index + 1, resultArray)
                    val msg =
                        "当前的polygon线段数量是=${pathPlanPolygon.size}"
                    // Sync callers such as addNodeList refresh once at the end instead.
                    if (isAsync) {
                        refreshDrawState()
                    }
                }

                override fun error(e: Exception) {
                    // On failure, a straight segment between the two given points is inserted, so
                    // both stores stay in step.
                    getPathPlanLine()?.insertPart(index + 1, arrayOf(startPoint,endPoint))
                    pathPlanPolygon.add(index + 1, arrayOf(startPoint,endPoint))
                    if (isAsync) {
                        refreshDrawState()
                    }
                }

                override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {

                }

            },
            isAsync
        )
    }

    /**
     * 用规划结果替换指定位置的线段
     */
    private fun replacePathPlanSegment(segmentIndex: Int, segment: Array<LSJPoint3d>) {
        // Each store is bounds-checked separately, because the closing slot exists only in
        // pathPlanPolygon. With four nodes the list has slots 0 to 3 and the line has parts 0 to
        // 2, so slot 3 updates the list alone. An index outside both ranges changes nothing but
        // still refreshes.
        if (segmentIndex in pathPlanPolygon.indices) {
            pathPlanPolygon[segmentIndex] = segment
        }
        getPathPlanLine()?.let { line ->
            if (segmentIndex in 0 until line.partCount) {
                line.setPart(segmentIndex, segment)
            }
        }
        refreshDrawState()
    }

    /**
     * Recreated lazily after clearDraw drops it; refreshLineLayer attaches the new object to the
     * routed line feature.
     */
    private fun getPathPlanLine(): LSJGeoPolyline3D? {
        if (pathPlanLine == null) {
            pathPlanLine = createPathPlanLine()
        }
        return pathPlanLine
    }

    private fun createPathPlanLine(): LSJGeoPolyline3D {
        val polyline = LSJGeoPolyline3D()

        val polylineStyle = LSJSimpleLineStyle3D()
        polylineStyle.lineWidth = pathPlanLineWidth
        polylineStyle.lineColor = pathPlanLineColor
        polyline.style = polylineStyle

        return polyline
    }

    /**
     * Needs a layer; it swaps the feature set to match the mode.
     */
    private fun refreshLayerForType(type: DrawLayerType) {
        instance!!.allFeatures.GetCount()
        when (type) {
            DrawLayerType.DrawLayerLine -> {
                refreshLineLayer()
            }
            DrawLayerType.DrawLayerPolygon -> {
                refreshPolygonLayer()
            }
            else -> {
            }
        }
    }

    @Synchronized
    private fun refreshDrawState() {
        // Points the routed line feature at the current line object, which matters after clearDraw
        // has replaced it. When that feature is absent, as in polygon mode, nothing is set. The
        // polygon rebuild then runs in the background and the view callback fires.
        instance?.getFeatureByCustomID(pathPlanLineId.toInt())?.geometry =
            getPathPlanLine()
        refreshPathPlanGeometry()
        refreshVeiwCallback?.refresh()
    }

    /**
     * Polygon mode drops the line features and shows the work polygon plus the routed polygon.
     */
    private fun refreshPolygonLayer() {
        //清除线渲染
        instance!!.removeFeatureByCustomID(workLineId.toInt())
        instance!!.removeFeatureByCustomID(pathPlanLineId.toInt())
        val workPolygonFromLayer = instance!!.getFeatureByCustomID(
            workPolygonId.toInt()
        )
        refreshPathPlanGeometry()
        if (workPolygonFromLayer != null) {
            // With no nodes, the existing polygon feature keeps its shape and no metrics are sent.
            if (nodeList.size < 1) {
                return
            }
            workPolygonFromLayer.geometry = getWorkPolygon()
        } else {
            val feature = LSJFeature()
            feature.customID = workPolygonId
            feature.geometry = getWorkPolygon()
            // The node markers are taken out and added again after the new polygon feature, so
            // they follow it in the layer's feature list. The selected node's highlight is then
            // applied again.
            instance!!.removeFeatureByList(nodeList)
            instance!!.addFeature(feature)
            instance!!.addFeatureByList(nodeList)
            setMoveTaskFeature(moveTaskFeature)
        }
        computeInfoCallback?.onComputeInfo(getWorkPolygon(), false)
    }

    private fun refreshLineLayer() {
        //清除多边形的渲染
        instance!!.removeFeatureByCustomID(workPolygonId.toInt())
        instance!!.removeFeatureByCustomID(
            pathPlanPolygonId.toInt()
        )
        val workPolylineFromLayer = instance!!.getFeatureByCustomID(
            workLineId.toInt()
        )
        val pathPlanLineFromLayer = instance!!.getFeatureByCustomID(
            pathPlanLineId.toInt()
        )
        val pointList = ArrayList<LSJPoint3d>()
        nodeList.forEach {
            val geometry = it.geometry as LSJGeoMarker
            val point3D = LSJPoint3d(geometry.x, geometry.y, 0.0)
            pointList.add(point3D)
        }

        // Rebuilding part 0 from the node positions at height 0 brings the straight line back in
        // step with nodeList after removals or a mode switch.
        getOrCreateWorkPolyline()!!.setPart(0, pointList.toTypedArray())
        if (pathPlanLineFromLayer != null) {
            pathPlanLineFromLayer.geometry = getPathPlanLine()
        } else {
            val pathPlanLineFeature = LSJFeature().apply {
                customID = pathPlanLineId
                geometry = getPathPlanLine()
            }
            instance!!.addFeature(pathPlanLineFeature)
            // A freshly added routed line is visible only if planning is on.
            instance?.getFeatureByCustomID(pathPlanLineId.toInt())
                ?.setVisible(isPathPlan)
        }

        if (workPolylineFromLayer != null) {
            if (nodeList.size < 1) {
                return
            }
            workPolylineFromLayer.geometry = getOrCreateWorkPolyline()
        } else {
            val feature = LSJFeature()
            feature.customID = workLineId
            feature.geometry = getOrCreateWorkPolyline()
            instance!!.removeFeatureByList(nodeList)
            instance!!.addFeature(feature)
            instance!!.addFeatureByList(nodeList)
            setMoveTaskFeature(moveTaskFeature)
        }
        computeInfoCallback?.onComputeInfo(getOrCreateWorkPolyline()!!, true)
    }

    private fun applySelectedMarker(feature: LSJFeature) {
        // Marks a node as selected (field 1, larger select icon) and reports it with the point
        // that follows. That point is the next node; none for a lone node; and for the last node,
        // none in line mode but the first node in polygon mode, where the outline closes.
        val geometry = feature.geometry
        if (geometry is LSJGeoMarker) {
            val selectDefn = LSJFieldDefn().apply {
                name = SELECT_FIELD_NAME
                type = EnumFieldType.INT16
            }
            val selectVariant = LSJVariant().apply {
                setInt16(1)
            }
            feature.addField(selectDefn)
            feature.setValue(selectDefn.name, selectVariant)
            (geometry.style as LSJMarkerStyle3D).apply {
                iconScale = 2.0f
                setIconFileData(selectNodePoint)
            }
            // Matched by feature id. A feature that is not in nodeList gives -1, and with two or
            // more nodes the first branch then reports nodeList[0] as the next point.
            val selectedIndex = nodeList.indexOfLast {
                it.id == feature.id
            }
            currentPoint = LSJPoint3d(geometry.x, geometry.y, geometry.z)
            if (nodeList.size > 1 && selectedIndex < nodeList.size - 1) {
                val nextPointFeature = nodeList[selectedIndex + 1]
                nextPoint = nextPointFeature.getLSJGeoMarkerPoint()
                nodeSelectedCallback?.onNodeSelected(currentPoint!!, nextPoint, curretnWorkType)
            } else if (selectedIndex == 0 && nodeList.size == 1) {
                nextPoint = null
                nodeSelectedCallback?.onNodeSelected(currentPoint!!, nextPoint, curretnWorkType)
            } else if (nodeList.isEmpty()) {
                return
            } else {
                when (curretnWorkType) {
                    DrawLayerType.DrawLayerLine -> {
                        nextPoint = null
                        nodeSelectedCallback?.onNodeSelected(currentPoint!!, nextPoint, curretnWorkType)
                    }
                    DrawLayerType.DrawLayerPolygon -> {
                        val nextPointFeature = nodeList[0]
                        nextPoint = nextPointFeature.getLSJGeoMarkerPoint()
                        nodeSelectedCallback?.onNodeSelected(currentPoint!!, nextPoint, curretnWorkType)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * 长按选中节点后开始移动
     */
    fun longPressStartMove(feature: LSJFeature, point3d: LSJPoint3d?, map2d: LSJMap2D) {
        // A long press on a marker selects it and hands a screenshot of the map to the magnifier
        // before dragging starts.
        val geometry = feature.geometry
        if (geometry is LSJGeoMarker) {
            setMoveTaskFeature(feature)
            val imgSuccess = map2d.outputPicture().data
            setBackGroundImg(imgSuccess)
            isMove = true
        } else {
            // Otherwise the node is found by an exact coordinate match with the pressed point;
            // with no match nothing happens and isMove stays false.
            if (point3d == null) {
                return
            }
            val selectedIndex = nodeList.indexOfLast {
                val selectedFeatureGeometry = it.geometry as LSJGeoMarker
                selectedFeatureGeometry.x == point3d.x && selectedFeatureGeometry.y == point3d.y
            }
            val selectedFeature = nodeList.elementAtOrNull(selectedIndex) ?: return
            setMoveTaskFeature(selectedFeature)
            isMove = true
        }
    }

    fun longPressUpStopMove() {
        isMove = false
    }

    fun isMarkerMove(): Boolean {
        return isMove
    }

    /**
     * 移除当前选中的节点
     */
    fun removeNode() {
        // Every node carries the select field, because addNode selects each new node; when no node
        // is selected, nothing is removed.
        val selectedFeature = nodeList.findLast {
            it.getValue(SELECT_FIELD_NAME).int == 1
        } ?: return
        val selectPointIndex = nodeList.indexOf(selectedFeature)
        //当移除的是非首尾的节点时，需要修改下一个点与前一个点的线形信息
        if (selectPointIndex != 0 && selectPointIndex != nodeList.size - 1) {
            // The two routed parts around the node are removed from the line. Example: with parts
            // A-B, B-C, C-D for A to D, removing C (index 2) leaves A-B; the count now equals 1,
            // so a straight B-D part is appended. When a part still follows the gap, a one-point
            // placeholder for the previous node is inserted instead.
            val beforePointIndex = selectPointIndex - 1
            getPathPlanLine()?.removePart(selectPointIndex)
            getPathPlanLine()?.removePart(beforePointIndex)
            //创建一个新的线段替换掉之前的两段线段
            if (getPathPlanLine()?.partCount == beforePointIndex) {
                val resultLine = arrayOf(
                    markerPosition(nodeList[beforePointIndex]),
                    markerPosition(nodeList[selectPointIndex + 1])
                )
                getPathPlanLine()?.addPart(resultLine)
            } else {
                val resultLine = arrayOf(
                    markerPosition(nodeList[beforePointIndex])
                )
                getPathPlanLine()?.insertPart(beforePointIndex, resultLine)
            }
            // pathPlanPolygon drops the same two slots and gets the previous node's position as a
            // placeholder; no new route is requested.
            pathPlanPolygon.removeAt(selectPointIndex)
            pathPlanPolygon.removeAt(beforePointIndex)
            pathPlanPolygon.add(beforePointIndex, arrayOf(markerPosition(nodeList[beforePointIndex])))
        } else {
            // A first or last node has one routed part, which is removed at its index.
            getPathPlanLine()?.removePart(selectPointIndex)
            if (nodeList.size > 2) {
                // With three or more nodes, removing the first node drops the closing entry (tried
                // at nodeList.size, then at size - 1) and entry 0. It then appends the second
                // node's position, because that node becomes the first and closes the ring.
                if (selectPointIndex == 0) {
                    try {
                        pathPlanPolygon.removeAt(nodeList.size)
                    } catch (e: IndexOutOfBoundsException) {
                        pathPlanPolygon.removeAt(nodeList.size - 1)
                    }
                    pathPlanPolygon.removeAt(0)
                    pathPlanPolygon.add(
                        arrayOf(markerPosition(nodeList[1]))
                    )
                } else {
                    // Removing the last node drops the closing entry and the node's own incoming
                    // entry, trying the higher pair of indices first. It then appends the first
                    // node's position as the new closing entry.
                    try {
                        pathPlanPolygon.removeAt(nodeList.size)
                        pathPlanPolygon.removeAt(nodeList.size - 1)
                    } catch (e: IndexOutOfBoundsException) {
                        pathPlanPolygon.removeAt(nodeList.size - 1)
                        pathPlanPolygon.removeAt(nodeList.size - 2)
                    }
                    pathPlanPolygon.add(arrayOf(markerPosition(nodeList[0])))
                }
            } else {
                // With two or fewer nodes, the list ends up empty on either path.
                try {
                    pathPlanPolygon.removeAt(selectPointIndex)
                    if (nodeList.size <= 2) {
                        pathPlanPolygon.clear()
                    }
                } catch (e: IndexOutOfBoundsException) {
                    pathPlanPolygon.clear()
                }
            }

        }

        instance?.removeFeatureByID(selectedFeature.id)
        (getOrCreateWorkPolyline()!!.takeIf { it.partCount > 0 })?.also { line ->
            val linePoint = line.getPart(0).toMutableList()
            val removeGeometry = selectedFeature.geometry as LSJGeoMarker
            linePoint.remove(
                LSJPoint3d(
                    removeGeometry.x,
                    removeGeometry.y,
                    removeGeometry.z
                )
            )
            line.setPart(0, linePoint.toTypedArray())
        }
        val removeIndex = nodeList.indexOf(selectedFeature)
        // The neighbour is read before the removal and becomes selected: the next node when the
        // first one is removed, otherwise the previous one. Removing the only node selects
        // nothing.
        val lastInfoFeature = if (removeIndex == 0) {
            if (nodeList.size == 1) {
                //移除最后一个点后相当于删除所有点
                nodeList.removeAt(removeIndex)
                null
            } else {
                //移除第一个点后 下个点会成为第一个点
                nodeList[removeIndex + 1].also {
                    nodeList.removeAt(removeIndex)
                }
            }
        } else {
            //选中前一个点
            nodeList[removeIndex - 1].also {
                nodeList.removeAt(removeIndex)
            }
        }
        setMoveTaskFeature(lastInfoFeature)
        // With nothing left, the callback receives null points.
        if (nodeList.size == 0) {
            currentPoint = null
            nextPoint = null
            updateNodeSelect()
        }
        // Rebuilding for the current mode puts the geometry back in step with the shorter node
        // list.
        refreshLayerForType(curretnWorkType)
    }

    /**
     * 从地物读取marker信息
     */
    private fun markerPosition(feature: LSJFeature): LSJPoint3d {
        val geometry = feature.geometry as LSJGeoMarker
        val position = geometry.position
        return position
    }

    /**
     * 监听地物是否存在
     * 根据坐标或地物属性guid进行判断
     */
    fun selectTest(feature: LSJFeature, point3d: LSJPoint3d?): Boolean {
        // Returns true when a node has exactly the pressed point's coordinates, using exact double
        // equality, or when the given feature carries the GUID field.
        val guid = feature.getFieldDefn(GUID_FIELD_NAME)
        if (point3d != null) {
            val existFeature = nodeList.find {
                val geometry = it.geometry as LSJGeoMarker
                geometry.x == point3d.x && geometry.y == point3d.y
            }
            if (existFeature != null) {
                return true
            }
        }
        return guid != null
    }

    /**
     * 设置被选中的地物作为下一个节点的前置点
     */
    private fun setMoveTaskFeature(feature: LSJFeature?) {
        // The highlight on every feature is cleared before the new node is highlighted. Passing
        // null only forgets the reference and leaves marker styles as they are.
        if (feature != null) {
            clearMarkerSelect()
            applySelectedMarker(feature)
        }
        moveTaskFeature = feature
    }

    /**
     * 清除被选中的节点的状态
     */
    private fun clearMarkerSelect() {
        // Without a layer, there is nothing to reset.
        val features = instance?.getAllFeatures(false) ?: return
        for (feature in features.find { it.getFieldDefn(SELECT_FIELD_NAME) != null }) {
            val geometry = feature.geometry
            // Matched markers get the field set to 0 and the common icon at scale 1.5, the look
            // createMarker gives them.
            if (geometry is LSJGeoMarker) {
                feature.setValue(SELECT_FIELD_NAME, LSJVariant().apply {
                    setInt16(0)
                })
                (geometry.style as LSJMarkerStyle3D).also {
                    it.iconScale = 1.5f
                    it.setIconFileData(commonNodePoint)
                }
            }
        }
    }

    /**
     * 重新获取当前的选中节点的信息
     */
    fun updateNodeSelect() {
        // Sends the stored points again; they may be null after clearing or removing the last
        // node.
        nodeSelectedCallback?.onNodeSelected(currentPoint, nextPoint, curretnWorkType)
    }

    /**
     * 获取当前需要提交的地物样式
     */
    fun getCommitGeometry(): LSJGeometry {
        // Line mode returns the work polyline object itself; polygon mode returns a polygon built
        // fresh from it.
        return when (curretnWorkType) {
            DrawLayerType.DrawLayerLine -> {
                getWorkPolyline()
            }
            DrawLayerType.DrawLayerPolygon -> {
                getWorkPolygon()
            }
        }
    }

    /**
     * 切换线/面绘制模式
     */
    fun changeDrawType() {
        // Any mode other than line goes to line. Setting the property triggers the layer refresh.
        val targetType = when (curretnWorkType) {
            DrawLayerType.DrawLayerLine -> {
                DrawLayerType.DrawLayerPolygon
            }
            else -> {
                DrawLayerType.DrawLayerLine
            }
        }
        curretnWorkType = targetType
    }

    fun getNodeCount(): Int {
        return nodeList.size
    }

    /**
     * 判断列表中是否存在点组
     */
    fun isHasNode(): Boolean {
        return nodeList.isNotEmpty()
    }

    fun addNode(lon: Double, lat: Double, isPathPlanAsync: Boolean = true) {
        // Without a layer, the request is ignored.
        if (instance == null) {
            return
        }
        val feature = createMarker(lon, lat)
        //计算新增点的index
        var selectedIndex = nodeList.indexOfLast {
            it.getValue(SELECT_FIELD_NAME).int == 1
        }
        if (selectedIndex == -1) {
            selectedIndex = 0
        }
        //如果是第一个点 直接添加不计算以前的线段
        if (selectedIndex == 0 && nodeList.size == 0) {
            nodeList.add(feature)
        }
        //末尾添加节点 直接添加到列表的尾部
        else if (selectedIndex == nodeList.size - 1){
            nodeList.add(feature)
        } else {
            nodeList.add(selectedIndex + 1, feature)
        }
        // The new node becomes selected, so the next tap appends after it.
        setMoveTaskFeature(feature)
        instance!!.addFeature(feature)
        // nodeList already holds the new node here, because the index checks further down compare
        // against the new size.
        nodeEvent(feature, selectedIndex, EnumNodeWorkType.Add, true, isPathPlanAsync)
    }

    /**
     * 批量添加节点 路径同步规划后统一刷新
     */
    fun addNodeList(point3dList: List<LSJPoint3d>) {
        if (instance == null) {
            return
        }
        // addNode never suspends, so runBlocking just runs the loop on the calling thread. Each
        // node's route request is made with isAsync false, one after another.
        runBlocking {
            point3dList.forEach {
                addNode(it.x, it.y, false)
            }
        }
        // One refresh after the batch stands in for the refreshes that sync mode skips per node.
        refreshDrawState()
        refreshVeiwCallback?.refresh()
    }

    /**
     * 监听屏幕触摸事件
     * 1.acton_down 记录按下的位置和时间
     * 2.acton_move 1 当前按住的是marker 移动图标跟随并更新地物渲染
     * 2.acton_move 2 当前按住的不是marker 更新中心点属性信息
     * 3.acton_up 1 当前移动的是marker 对marker地物进行修改
     * 3.acton_up 2 抬起过程中没有滑动并没有按住marker 生成新的marker
     */
    fun mapViewTouchMoveEvent(event: MotionEvent, mapView: LSJMap2DControl) {
        val x = event.x
        val y = event.y
        when (event.action) {
            //点按下
            MotionEvent.ACTION_DOWN -> {
                if (!isMove) {
                    downX = x
                    downY = y
                    downTime = System.currentTimeMillis()
                }
            }

            //手指滑动时
            MotionEvent.ACTION_MOVE -> {
                // Moves do nothing until a node is selected, so without a selection moveX and
                // moveY stay 0.
                if (moveTaskFeature == null) {
                    return
                }
                //按住的是marker
                if (isMove) {
                    val lastSelectedNode = mapView.map2D.screenToMap(x.toInt(), y.toInt())
                    // The dragged node's position in nodeList is found by GUID, so it stays
                    // correct after inserts or removals have shifted indices.
                    val currentIndex = nodeList.indexOfLast {
                        it.getValue(GUID_FIELD_NAME).string == moveTaskFeature!!.getValue(
                            GUID_FIELD_NAME
                        ).string
                    }

                    myMagnifyingGlass.onTouchEvent(event)

                    moveTaskFeature!!.geometry?.also {
                        val currentFeatureGeometry = it as LSJGeoMarker
                        currentFeatureGeometry.apply {
                            // The marker is moved in place to the map point under the finger.
                            this.x = lastSelectedNode.x
                            this.y = lastSelectedNode.y
                        }
                    }

                    //返回选中的marker的center
                    currentPoint =
                        LSJPoint3d(lastSelectedNode.x, lastSelectedNode.y, 0.0)
                    nodeSelectedCallback?.onNodeSelected(currentPoint!!, nextPoint, curretnWorkType)
                    // Only the straight geometry follows the finger; routes are planned once, on
                    // ACTION_UP.
                    nodeEvent(moveTaskFeature!!, currentIndex, EnumNodeWorkType.Move, false)
                    mapView.map2D.refresh()
                } else {
                    //根据偏移量判断移动距离
                    moveX = x - downX
                    moveY = y - downY
                    nodeSelectedCallback?.onNodeSelected(currentPoint!!, nextPoint, curretnWorkType)
                }
            }

            //手指离开屏幕时
            MotionEvent.ACTION_UP -> {
                if (isMove) {
                    val currentIndex = nodeList.indexOfLast {
                        it.getValue(GUID_FIELD_NAME).string == moveTaskFeature!!.getValue(
                            GUID_FIELD_NAME
                        ).string
                    }
                    //按住移动的是move marker
                    nodeEvent(moveTaskFeature!!, currentIndex, EnumNodeWorkType.Move, true)
                } else {
                    //本身移动的距离就十分小时
                    if (abs(moveX) < 10 && abs(moveY) < 10 &&
                        abs(System.currentTimeMillis() - downTime) < 150
                    ) {
                        //当前按住的不是marker 生成新的marker/节点/顶点
                        val mapPoint =
                            mapView.map2D.screenToMap(
                                downX.toInt(),
                                downY.toInt()
                            )
                        val selectInfo =
                            mapView.map2D.hitTest(
                                downX.toInt(),
                                downY.toInt(),
                                false
                            )
                        //选中了一个地物的Marker时不添加节点
                        if (selectInfo == null || selectInfo.geometry !is LSJGeoMarker) {
                            // 实验室"吸附"：落在轻点处 10 像素内的该地物顶点上
                            val snap = if (MapConfigManager.getConfig().isAdsorb) snapVertex(selectInfo, mapView.map2D) else null
                            // A snapped vertex, when one is found, replaces the tapped map point.
                            addNode(snap?.x ?: mapPoint.x, snap?.y ?: mapPoint.y)
                            mapView.map2D.refresh()
                        }
                    }
                }
                // Drag and offset state are reset after every up, so the next gesture starts from
                // zero.
                isMove = false
                moveX = 0f
                moveY = 0f
            }
        }
    }

    /** 吸附：轻点处（与判定轻点同为 10 像素内）最近的地物顶点 */
    private fun snapVertex(feature: LSJFeature?, map2D: LSJMap2D): LSJPoint3d? {
        // Collects every vertex of every part of a line or polygon feature; no feature, or any
        // other geometry, gives null.
        val parts = when (val g = feature?.geometry) {
            is LSJGeoPolyline3D -> (0 until g.partCount).map { g.getPart(it) }
            is LSJGeoPolygon3D -> (0 until g.partCount).map { g.getPart(it) }
            else -> return null
        }
        // Vertices are projected to the screen and kept if they lie within 10 px of the down point
        // on each axis; the one with the smallest squared distance wins. Example: with down at
        // (100, 200) and vertices at (105, 203) and (92, 208), both pass, and 25 + 9 = 34 beats 64
        // + 64 = 128, so the first is returned in map coordinates.
        return parts.flatMap { it.toList() }.map { it to map2D.mapToScreen(it.x, it.y) }
            .filter { (_, p) -> abs(p.x - downX) < 10 && abs(p.y - downY) < 10 }
            .minByOrNull { (_, p) -> (p.x - downX) * (p.x - downX) + (p.y - downY) * (p.y - downY) }?.first
    }

    /**
     * 点击节点后设置为选中节点
     */
    fun setNodeClick(feature: LSJFeature) {
        val geometry = feature.geometry
        // Tapping anything but a marker leaves the selection unchanged.
        if (geometry is LSJGeoMarker){
            setMoveTaskFeature(feature)
        }
    }

    /**
     * markerView 设置屏幕的背景图
     */
    fun setBackGroundImg(byteArray: ByteArray) {
        myMagnifyingGlass.setImage(byteArray)
    }

    /**
     * 清除当前绘制的地图样式
     * isExist为true退出当前绘制页面
     */
    fun clearDraw(isExist: Boolean) {
        currentPoint = null
        nextPoint = null
        workPolyline = null
        pathPlanPolygon.clear()
        pathPlanLine = null
        // Null only forgets the selected reference; the features themselves are removed next.
        setMoveTaskFeature(null)
        instance?.removeAllFeatures()
        nodeList.clear()
        instance?.removeFeatureByCustomID(workPolygonId.toInt())
        instance?.removeFeatureByCustomID(workLineId.toInt())
        instance?.removeFeatureByCustomID(
            pathPlanPolygonId.toInt()
        )
        instance?.removeFeatureByCustomID(
            pathPlanLineId.toInt()
        )
        // Listeners are told that there is no selection.
        updateNodeSelect()
        // Staying on the screen rebuilds empty features for the current mode. Leaving drops the
        // layer reference, so the next getInstance creates a new layer.
        if (!isExist) {
            refreshLayerForType(curretnWorkType)
        } else {
            instance = null
        }
    }

    private fun changePathPlanFeatureVisible(isVisible: Boolean) {
        // Features that do not exist are skipped through the ?. calls.
        instance?.getFeatureByCustomID(pathPlanLineId.toInt())?.setVisible(isVisible)
        instance?.getFeatureByCustomID(pathPlanPolygonId.toInt())?.setVisible(isVisible)
    }

    private fun List<LSJGeoPolyline3D>.changePolylineToPointArray(): Array<LSJPoint3d>{
        // Joins part 0 of each returned polyline into one array. mutableSetOf keeps first-seen
        // order and drops any point equal to one already added, as LSJPoint3d equality defines it.
        // An empty input gives an empty array, which the replace callbacks swap for their straight
        // fallback.
        val tempSet = mutableSetOf<LSJPoint3d>()
        forEach { itLine ->
            tempSet.addAll(itLine.getPart(0).toList())
        }
        return tempSet.toTypedArray()
    }

    fun destroyDraw(map2D: LSJMap2D) {
        // 退出绘制时丢掉节点与图层引用，下次绘制在新的图层上从头开始
        clearDraw(true)
        map2D.layers.RemoveLayerByName(drawLayerPath)
    }

    /**
     * 在末尾新增节点后 规划上一个节点到新节点的线段 并规划闭合线段
     */
    private class SinglePathPlanCallback(
        private val index: Int,
        private val targetX: Double,
        private val targetY: Double,
        private val point: LSJPoint3d,
        private val nodeX: Double,
        private val nodeY: Double,
        private val isAsync: Boolean
    ) : PathPlan_Api.PathPlanDetailCallback {
        /**
         * Example: with A, B and B selected, adding C gives index 1 and a route from B to C; an
         * empty result falls back to a straight B-C.
         */
        override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
            val resultArray = if (polylineArray.isNotEmpty()) {
                polylineArray.changePolylineToPointArray()
            } else {
                arrayOf(LSJPoint3d(targetX, targetY, 0.0), point)
            }
            saveSegment(resultArray)
        }

        override fun error(e: Exception) {
            saveSegment(arrayOf(LSJPoint3d(targetX, targetY, 0.0), point))
        }

        override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        }

        private fun saveSegment(segment: Array<LSJPoint3d>) {
            // The route is appended to the line. In the list it overwrites slot index when that
            // slot exists, which is the old closing entry, and the closing route is then requested
            // for slot index + 1. Example: with A, B, C and C-A at slot 2, adding D overwrites
            // slot 2 with C-D, and D-A then goes to slot 3.
            getPathPlanLine()?.addPart(segment)
            if (index < pathPlanPolygon.size) {
                pathPlanPolygon[index] = segment
            } else {
                pathPlanPolygon.add(segment)
            }
            planPolygonClosing(nodeX, nodeY, isAsync, point, index + 1)
        }
    }

    /**
     * 在中间插入节点后 规划前一个节点到新节点的线段 再规划新节点到后一个节点的线段
     */
    private class InsertPathPlanCallback(
        private val targetX: Double,
        private val targetY: Double,
        private val point: LSJPoint3d,
        private val index: Int,
        private val isAsync: Boolean,
        private val nodeX: Double,
        private val nodeY: Double,
        private val nextPointX: Double,
        private val nextPointY: Double,
        private val nextPoint: LSJPoint3d,
        private val prevPoint: LSJPoint3d
    ) : PathPlan_Api.PathPlanDetailCallback {
        /**
         * An empty result falls back to a straight segment from the previous node to the new one.
         */
        override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
            val resultArray = if (polylineArray.isNotEmpty()) {
                polylineArray.changePolylineToPointArray()
            } else {
                arrayOf(LSJPoint3d(targetX, targetY, 0.0), point)
            }
            saveSegment(resultArray)
        }

        override fun error(e: Exception) {
            saveSegment(arrayOf(prevPoint, point))
        }

        override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        }

        private fun saveSegment(segment: Array<LSJPoint3d>) {
            // Inserting at index puts prev-new where the removed prev-next segment was. The
            // new-next leg is requested only now, and it goes in at index + 1.
            getPathPlanLine()?.insertPart(index, segment)
            pathPlanPolygon.add(index, segment)
            insertPathPlanSegment(nodeX, nodeY, nextPointX, nextPointY, isAsync, index, point, nextPoint)
        }
    }

    /**
     * 移动第一个点后 更新第一段线段
     */
    private class PathPlanInsertCallback(
        private val point: LSJPoint3d,
        private val nextPointX: Double,
        private val nextPointY: Double,
        private val index: Int
    ) : PathPlan_Api.PathPlanDetailCallback {
        override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
            // Replaces segment index, which is 0 for the first node, with the route to the second
            // node, or with a straight segment when the result is empty or the request fails.
            replacePathPlanSegment(index, polylineArray.changePolylineToPointArray().ifEmpty { defaultSegment() })
        }

        override fun error(e: Exception) {
            replacePathPlanSegment(index, defaultSegment())
        }

        override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        }

        private fun defaultSegment(): Array<LSJPoint3d> =
            arrayOf(point, LSJPoint3d(nextPointX, nextPointY, 0.0))
    }

    /**
     * 移动第一个点后 更新最后一个点到第一个点的闭合线段
     */
    private class PathPlanReplaceLastCallback(
        private val lastNodeX: Double,
        private val lastNodeY: Double,
        private val point: LSJPoint3d
    ) : PathPlan_Api.PathPlanDetailCallback {
        override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
            // The closing slot is read when the result arrives, as the last entry of
            // pathPlanPolygon. With n nodes the line has n - 1 parts, so slot n - 1 updates only
            // the list.
            replacePathPlanSegment(
                pathPlanPolygon.size - 1,
                polylineArray.changePolylineToPointArray().ifEmpty { defaultSegment() }
            )
        }

        override fun error(e: Exception) {
            replacePathPlanSegment(pathPlanPolygon.size - 1, defaultSegment())
        }

        override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        }

        private fun defaultSegment(): Array<LSJPoint3d> =
            arrayOf(LSJPoint3d(lastNodeX, lastNodeY, 0.0), point)
    }

    /**
     * 移动中间的点后 更新上一个点到当前点的线段
     */
    private class PathPlanPrevIndexCallback(
        private val prevPointX: Double,
        private val prevPointY: Double,
        private val point: LSJPoint3d,
        private val index: Int
    ) : PathPlan_Api.PathPlanDetailCallback {
        override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
            // Segment index - 1 joins the previous node to the moved one.
            replacePathPlanSegment(index - 1, polylineArray.changePolylineToPointArray().ifEmpty { defaultSegment() })
        }

        override fun error(e: Exception) {
            replacePathPlanSegment(index - 1, defaultSegment())
        }

        override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        }

        private fun defaultSegment(): Array<LSJPoint3d> =
            arrayOf(LSJPoint3d(prevPointX, prevPointY, 0.0), point)
    }

    /**
     * 移动中间的点后 更新当前点到下一个点的线段
     */
    private class PathPlanInsertCopyCallback(
        private val point: LSJPoint3d,
        private val nextPointX: Double,
        private val nextPointY: Double,
        private val index: Int
    ) : PathPlan_Api.PathPlanDetailCallback {
        override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
            // Segment index joins the moved node to the next one.
            replacePathPlanSegment(index, polylineArray.changePolylineToPointArray().ifEmpty { defaultSegment() })
        }

        override fun error(e: Exception) {
            replacePathPlanSegment(index, defaultSegment())
        }

        override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        }

        private fun defaultSegment(): Array<LSJPoint3d> =
            arrayOf(point, LSJPoint3d(nextPointX, nextPointY, 0.0))
    }

    /**
     * 移动末尾点后 更新上一个点到末尾点的线段
     */
    private class PathPlanPrevIndexCopyCallback(
        private val prevPointX: Double,
        private val prevPointY: Double,
        private val point: LSJPoint3d,
        private val index: Int
    ) : PathPlan_Api.PathPlanDetailCallback {
        override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
            // Segment index - 1 is the one ending at the moved last node.
            replacePathPlanSegment(index - 1, polylineArray.changePolylineToPointArray().ifEmpty { defaultSegment() })
        }

        override fun error(e: Exception) {
            replacePathPlanSegment(index - 1, defaultSegment())
        }

        override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        }

        private fun defaultSegment(): Array<LSJPoint3d> =
            arrayOf(LSJPoint3d(prevPointX, prevPointY, 0.0), point)
    }

    /**
     * 移动末尾点后 更新末尾点到第一个点的闭合线段
     */
    private class PathPlanReplaceLastFixedCallback(
        private val point: LSJPoint3d,
        private val firstPointX: Double,
        private val firstPointY: Double
    ) : PathPlan_Api.PathPlanDetailCallback {
        override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
            // The closing slot now starts at the moved last node and ends at the first node.
            replacePathPlanSegment(
                pathPlanPolygon.size - 1,
                polylineArray.changePolylineToPointArray().ifEmpty { defaultSegment() }
            )
        }

        override fun error(e: Exception) {
            replacePathPlanSegment(pathPlanPolygon.size - 1, defaultSegment())
        }

        override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {
        }

        private fun defaultSegment(): Array<LSJPoint3d> =
            arrayOf(point, LSJPoint3d(firstPointX, firstPointY, 0.0))
    }
}
