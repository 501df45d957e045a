/*
 * Long-click callback receiving the view and item position and returning a boolean.
 */
package com.ralravo.project.tx_watercamerax.listener;

import android.view.View;

public interface ItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
