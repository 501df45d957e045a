/*
 * Returns node icon bytes made from drawable point2 each time it is invoked.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.ralravo.outerhelper.outerhelper.R

internal val pointIconBytes : () -> ByteArray = {
    commonNodeIconOf(R.drawable.point2)
}
