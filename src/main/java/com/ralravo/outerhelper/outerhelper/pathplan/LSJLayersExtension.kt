/*
 * Extension functions over the map's layer collection and the 2D map. Most walk layers by index
 * from 0 to GetCount and either build LayerItemBean rows, filter image layers, or print layer
 * details. Two others look up a layer by an ID carried in a caption and copy locally stored styles
 * onto rows. checkLayerWithLocal takes rows like those getIndexList builds, and searchFeature
 * builds on getAllLayer. None of these functions keep state between calls.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import android.content.Context
import com.SolneVia.Globe.EnumLayerType
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJLayer
import com.SolneVia.Globe.LSJLayers
import com.SolneVia.Globe.LSJMap2D
import com.ralravo.outerhelper.outerhelper.beans.LayerItemBean
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.enums.LayerType
import com.ralravo.project.tx_common_util.utils.FileUtil2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

/*
 * 地图图层扩展方法
 */

/**
 * 扩充方法，获取当前地图视图中的所有图层
 */
fun LSJLayers.getIndexList():ArrayList<LayerItemBean>{
    val layerCount = this.GetCount()
    val layerItems = arrayListOf<LayerItemBean>()
    for(index in 0 until layerCount){
        // The type comes from the name's extension. For example, "a.mbtiles" gives Offline,
        // "b.kmz" gives Vector, and any extension not listed gives Online.
        this.GetLayerByIndex(index).also { curLayerItem ->
            val layerType = curLayerItem.name.let { name->
                //判断图层类型
                when(FileUtil2.getFileExtension(name)){
                    "lrp", "mbt", "mbtiles" -> { LayerType.Offline }
                    "kml", "kmz", "shp", "shapefile" ->{ LayerType.Vector }
                    else ->{ LayerType.Online }
                }
            }
            // The stored index is the layer's position at the time of the call, and the sixth
            // argument is always false.
            LayerItemBean(
                layerType,
                curLayerItem.name,
                index,
                curLayerItem.visible,
                curLayerItem.opaque,
                false,
                curLayerItem.caption).apply { layerItems.add(this) }
        }
    }
    return layerItems
}

/**
 * 通过TagCaption获取对应的Layer对象
 * @param tagCaption 在创建layer时设置的Caption，以"-"分隔，第二段为图层ID
 * @return LSJLayer 对应的图层
 */
fun LSJLayers.getLayerByTagCaption(tagCaption : String): LSJLayer {
    // An empty caption is rejected before splitting.
    if(tagCaption.isEmpty()) throw NullPointerException("the tagCaption cant be null or empty")
    // For "img-12" the second segment "12" becomes the ID, and any later segments are ignored. A
    // non-numeric second segment makes toInt throw NumberFormatException.
    return tagCaption.split("-").run {
        if(this.size < 2) throw IndexOutOfBoundsException("the tagCaption is expected value")
        this@getLayerByTagCaption.GetLayerByID(this[1].toInt())
    }
}

/**
 * 将本地保存的图层样式同步到当前的图层列表
 * @param dataList 当前的图层列表
 */
fun LSJMap2D.checkLayerWithLocal(context: Context,dataList:List<LayerItemBean>){
    DataBasesTools.apply {
        initDataBase(context)
        // This return leaves checkLayerWithLocal entirely, so dataList stays untouched when
        // nothing is stored.
        queryAllLayerItems().also {lrpFileList->
            //若lrpFileList为空直接退出
            if(lrpFileList.isNullOrEmpty()) return
            // 遍历当前数据，用本地记录中同路径的最后一条样式覆盖
            dataList.forEach {
                // findLast takes the last record with the same path, so duplicate records resolve
                // to the later one. Rows with no matching record keep their current style.
                lrpFileList.findLast { o-> o.path == it.path }?.apply {
                    it.titleColumn = titleColumn ?: ""
                    // Null text columns fall back to fixed defaults, while lineWidth and titleSize
                    // are copied as they are.
                    it.fillColor = fillColor ?: "A600B0FF"
                    it.lineWidth = lineWidth
                    it.lineColor = lineColor ?: "#8000ff76"
                    it.titleSize = titleSize
                }
            }
        }
    }
}

/**
 * 拓展方法，获取当前地图视图中的所有影像图层
 * @param isTilesLayer 是否包含类型未定义的图层
 * @return ArrayList<LSJLayer> 满足条件的图层列表
 */
fun LSJLayers.getAllLayer(isTilesLayer: Boolean = false):ArrayList<LSJLayer>{
    val layerCount = this.GetCount()
    val layerItems = arrayListOf<LSJLayer>()
    for (index in 0 until layerCount){
        this.GetLayerByIndex(index).also{
            // Undefined layers are added only when isTilesLayer is true, and ImageLayer layers are
            // always added.
            if(isTilesLayer&&it.type==EnumLayerType.Undefined) layerItems.add(element = it)
            if(it.type==EnumLayerType.ImageLayer) layerItems.add(element = it)
        }
    }
    return layerItems
}

/**
 * 拓展方法，在可见的影像图层中按名称搜索要素
 * @param keyWord 搜索关键字
 * @return List<LSJFeature> 名称包含关键字的可见要素
 */
suspend fun LSJLayers.searchFeature(keyWord:String):List<LSJFeature>{
    val featureList = arrayListOf<LSJFeature>()
    // The layer list is built in the caller's context, while the onEach scan runs on
    // Dispatchers.Default through flowOn. collect waits for that scan, so featureList is complete
    // when it is returned. Matching ignores case, and an empty keyword matches every name.
    getAllLayer(false).asFlow().onEach { layer->
        if(layer.visible){
            layer.getAllFeatures(false).forEach {feature->
                if(feature.name.contains(keyWord,true)
                    &&feature.isVisible
                    &&feature.geometry!=null) featureList.add(feature)
            }
        }
    }.flowOn(Dispatchers.Default).collect()
    return featureList
}

/**
 * 拓展函数，输出每个layer的信息
 */
fun LSJLayers.toStringInfo():String{
    val layerCount = this.GetCount()

    val sb=StringBuilder()
    for (i in 0 until layerCount) {
        val layer = this.GetLayerByIndex(i)
        // Each layer adds one line ending in a carriage return and line feed.
        sb.append("id=" + layer.id + ",index=" + i + ",caption=" + layer.caption + ",name=" + layer.name + ",alias=" + layer.alias + ",bounds=" + layer.bounds + "\r\n")
    }
    return sb.toString()
}
