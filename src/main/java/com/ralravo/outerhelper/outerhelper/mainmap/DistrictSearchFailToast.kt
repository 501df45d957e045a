/*
 * Shows a network-failure message through ToastUtils' delayed-toast helper, passing 2000L.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import com.ralravo.project.tx_common_util.widget.ToastUtils

class DistrictSearchFailToast(private val activity: MainActivity) {
  fun show() {
    ToastUtils.showDelayedToast(activity, "搜索失败，请检查网络状态是否异常。", 2000L)
  }
}
