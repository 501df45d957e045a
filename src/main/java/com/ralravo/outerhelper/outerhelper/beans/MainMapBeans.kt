package com.ralravo.outerhelper.outerhelper.beans

import com.ralravo.outerhelper.outerhelper.services.DownloadService

/** 瓦片下载服务交给主地图（粘性） */
class postService(val downloadService: DownloadService)

/** 行政区结果：名称、编码与外轮廓 "lon,lat;..." */
class CenterPolygonBean(val name: String, val code: String, val lonlat: String)
