/*
 * Reloads the stand view, then updates the stand-book visibility.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

/**
 * 收到刷新广播后重新加载数据并刷新界面
 */
internal fun PolylineEditActivity.refreshStandBookViews() {
    updateStandView()
    updateStandBookVisibility()
}
