/*
 * Mutable property reference to TlMainFragment's rootView: get reads it from the bound receiver,
 * and set casts the value to View? before writing it back.
 */
package com.ralravo.project.tx_teamlocation_provider.ui.tl_main

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class TlMainRootViewRef(p: TlMainFragment) : MutablePropertyReference0Impl(
    p, TlMainFragment::class.java, "rootView", "getRootView()Landroid/view/View;", 0
) {
    override fun get(): Any? {
        return (this.receiver as TlMainFragment).rootView
    }

    override fun set(value: Any?) {
        (this.receiver as TlMainFragment).rootView = value as View?
    }
}
