/*
 * Supplies a new magnifying glass, built from the shared context, on each call.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.ralravo.project.mymagnifyingglass.MyMagnifyingGlass

internal val magnifierFactory : () -> MyMagnifyingGlass = {

    MyMagnifyingGlass(context)
}
