package com.ralravo.project.txlogger

/**
 * 操作日志事件
 */
enum class LogEvent {
    StartMapDownload, AddLayer, DeleteLayer, HideLayer, TransparentLayer,
    LineEditColor, LineEditWidth, GonEditOuterColor, GonEditFillColor, GonEditWidth,
    MarkerEditIcon, MarkerEditTextSize
}
