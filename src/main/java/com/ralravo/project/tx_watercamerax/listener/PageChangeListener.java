/*
 * Three callbacks reporting page selection, scroll offsets as a fraction and in pixels, and
 * scroll-state changes.
 */
package com.ralravo.project.tx_watercamerax.listener;

public interface PageChangeListener {
    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);
}
