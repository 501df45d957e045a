package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJPoint3d

/**
 * 点位选择时回调接口
 */
interface NodeSelectedCallback {
    /**
     * 当点位选定后移动下一个点时回调
     */
    fun onNodeSelected(selectedNode: LSJPoint3d?, nextNode: LSJPoint3d?, drawMode: DrawLayerType)
}
