package com.ralravo.project.txlogger

/**
 * 操作日志事件
 */
enum class LogEvent {
    StartMapDownload, AddLayer, DeleteLayer, HideLayer, TransparentLayer,
    UpdateMapSource, ToRecycleBin, ClearCache, StartPathPlan, StartAdsorb, StartFeatureName, AssetsPhoneName,
    UpdateMapZoom, OpenFlashMould, StartCompass, StartWaterCamera, StartDisCamera, UpdateLonLatFormat
}
