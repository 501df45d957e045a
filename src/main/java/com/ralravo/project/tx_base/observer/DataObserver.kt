/*
 * Declares a single no-argument callback that implementers run when notified.
 */
package com.ralravo.project.tx_base.observer

/**
 * 数据改变的观察者
 */
interface DataObserver {
    fun update()
}
