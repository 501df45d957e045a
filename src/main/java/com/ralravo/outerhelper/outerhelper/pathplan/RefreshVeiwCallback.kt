/*
 * Declares one no-argument refresh callback for implementers to handle.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

interface RefreshVeiwCallback {
    fun refresh();
}
