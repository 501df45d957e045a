/*
 * Shows the search-failure message, which asks the user to check the network, through ToastUtils'
 * delayed toast.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import com.ralravo.project.tx_common_util.widget.ToastUtils

class PoiSearchFailToast(private val activity: MainActivity) {
  fun show() {
    ToastUtils.showDelayedToast(activity, "搜索失败，请检查网络状态是否异常。", 2000L)
  }
}
