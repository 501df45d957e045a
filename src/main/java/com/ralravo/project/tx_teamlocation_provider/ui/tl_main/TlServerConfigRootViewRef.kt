/*
 * Mutable property reference to TlServerConfigFragment's rootView: get reads it from the bound
 * receiver fragment, and set casts the incoming value to View? before assigning it.
 */
package com.ralravo.project.tx_teamlocation_provider.ui.tl_main

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class TlServerConfigRootViewRef(p: TlServerConfigFragment) : MutablePropertyReference0Impl(
    p, TlServerConfigFragment::class.java, "rootView", "getRootView()Landroid/view/View;", 0
) {
    override fun get(): Any? {
        return (this.receiver as TlServerConfigFragment).rootView
    }

    override fun set(value: Any?) {
        (this.receiver as TlServerConfigFragment).rootView = value as View?
    }
}
