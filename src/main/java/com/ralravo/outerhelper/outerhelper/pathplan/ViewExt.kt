/*
 * Toggles a View: a visible view becomes GONE or INVISIBLE depending on ignoreInVisible, and a
 * GONE or INVISIBLE view becomes VISIBLE.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import android.view.View

/**
 * 改变视图可见性
 * @param ignoreInVisible 是否忽略不可见控件
 */
fun View.changeVisible(ignoreInVisible:Boolean){
        this.apply {
            // GONE frees the view's layout space, while INVISIBLE keeps it, so ignoreInVisible
            // decides whether surrounding views move.
            if (visibility == View.VISIBLE){
                if (ignoreInVisible){
                    visibility = View.GONE
                }else{
                    visibility = View.INVISIBLE
                }
            }else if (visibility == View.GONE){
                visibility = View.VISIBLE
            }else if (visibility == View.INVISIBLE){
                visibility = View.VISIBLE
            }
        }
}
