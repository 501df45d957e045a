/*
 * Two callbacks: a click on an item's child view at a position, and a view selection.
 */
package com.ralravo.project.tx_watercamerax.listener;

import android.view.View;

public interface ViewEventListener {
    void onItemChildClick(View itemView, int position);

    void onItemSelected(View view);
}
