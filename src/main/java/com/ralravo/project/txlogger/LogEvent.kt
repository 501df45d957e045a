/*
 * Enumerates user actions that can be logged, grouped by screen under the inline headings. The
 * enum carries no fields, so each constant is identified only by its name and its ordinal.
 */
package com.ralravo.project.txlogger

/**
 * 操作日志事件
 */
enum class LogEvent {
    /**
     * Entries before the first heading have no heading of their own. Inserting or reordering
     * constants anywhere shifts the ordinal of every constant after them, while names stay fixed.
     */
    StartMapDownload, AddLayer, DeleteLayer, HideLayer, TransparentLayer,
    UpdateMapSource, ToRecycleBin, ClearCache, StartPathPlan, StartAdsorb, StartFeatureName, AssetsPhoneName,
    UpdateMapZoom, OpenFlashMould, StartCompass, StartWaterCamera, StartDisCamera, UpdateLonLatFormat,
    // 主地图
    AddMarker, CloseDrawing, CloseGeoGui, DrawingAdd, DrawingClear, DrawingModeChange, DrawingRemove, DrawingSave, DrawingTool,
    /**
     * Still part of the main-map group that starts at AddMarker.
     */
    DrawingToolAutoGPS, DrawingToolGuiStart, FeatureClick, LongPressPOI, OpenCompass, OpenDisCamera, OpenDrawing, OpenGeoGui,
    OpenWaterCamera, ToBusinessCooperation, ToDataManager, ToFeedBack, ToLocation, ToMapDownload, ToMarkerEdit, ToProject, ToSetting, ToUserInfo,
    /**
     * Style edits for Line and Gon items, listed under the main-map heading.
     */
    LineEditColor, LineEditWidth, GonEditOuterColor, GonEditFillColor, GonEditWidth,
    /**
     * Marker style edits; the marker attachment actions follow under the next heading.
     */
    MarkerEditIcon, MarkerEditTextSize,
    // 标绘点编辑
    MarkerEditLonLat, MarkerEditTakePhoto, MarkerEditCompressPhoto, MarkerEditAddPhoto, MarkerEditRecordVideo, MarkerEditRecordAudio, ToStandBook,
    // 轨迹管理
    GuiChildAttrs, GuiChildDelete, GuiChildClick, GuiChildVisible, GuiParentExport, GuiParentDelete, GuiParentRename, GuiParentSetting, GuiParentVisible,
    // 数据管理
    ClickImportCsv, CreatedProject, DataExport, DeleteProject, EditProjectInfo, ExportMould, ExportProject, GonChildAttrs, GonChildClick, GonChildContinue, GonChildDelete, GonChildVisible, GonParentDelete, GonParentExport, GonParentRename, GonParentSetting, GonParentVisible, LineChildAttrs, LineChildClick, LineChildContinue, LineChildDelete, LineChildVisible, LineParentDelete, LineParentExport, LineParentRename, LineParentSetting, LineParentVisible, MarkerChildAttrs, MarkerChildClick, MarkerChildDelete, MarkerChildVisible, MarkerParentDelete, MarkerParentExport, MarkerParentRename, MarkerParentSetting, MarkerParentVisible, ToCreatedNewDir, ToProjectInfo,
    // 线、面编辑的附件
    LineEditTakePhoto, LineEditCompressPhoto, LineEditAddPhoto, LineEditRecordVideo, LineEditRecordAudio,
    /**
     * Mirrors the Line attachment set one for one: take, compress and add photo, then record video
     * and audio.
     */
    GonEditTakePhoto, GonEditCompressPhoto, GonEditAddPhoto, GonEditRecordVideo, GonEditRecordAudio,
    // 要素详情
    ToLineEdit, ToGonEdit, MarkerViewAssetsClick, MarkerViewNavigation, MarkerViewVisible, MarkerViewExport, MarkerViewToEdit
}
