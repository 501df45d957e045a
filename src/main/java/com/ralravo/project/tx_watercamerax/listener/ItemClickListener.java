/*
 * Callback receiving a clicked view together with its item position.
 */
package com.ralravo.project.tx_watercamerax.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
