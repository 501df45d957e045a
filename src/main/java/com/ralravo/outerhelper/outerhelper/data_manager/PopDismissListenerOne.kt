/*
 * A SingleSelectorPopWindow dismiss listener that takes no action when the popup closes.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import com.ralravo.outerhelper.outerhelper.utils.widget.SingleSelectorPopWindow

class PopDismissListenerOne : SingleSelectorPopWindow.OnDismissListener {
    override fun onDismiss() {//点击其它地方时PopWindow消失的操作
    }
}
