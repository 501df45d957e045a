/*
 * Installs a transformer on a ViewPager and does nothing when the pager is null; applyForward
 * passes false and applyReverse passes true as ViewPager's reverse drawing-order flag, which
 * decides whether pages are drawn last to first.
 */
package com.simple.transformslibrary;

import androidx.viewpager.widget.ViewPager;

public class TransformerHelper {

    public static void applyForward(ViewPager viewPager, ViewPager.PageTransformer transformer) {
        if (viewPager != null) {
            viewPager.setPageTransformer(false, transformer);
        }

    }

    public static void applyReverse(ViewPager viewPager, ViewPager.PageTransformer transformer) {
        if (viewPager != null) {
            viewPager.setPageTransformer(true, transformer);
        }

    }
}
