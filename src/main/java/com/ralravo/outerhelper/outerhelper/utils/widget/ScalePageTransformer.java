/*
 * Shrinks ViewPager pages as they move away from the current position, down to a floor of 95% of
 * full size. ViewPager calls transformPage for each visible page while scrolling, passing the
 * page's position relative to the current page.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.graphics.Camera;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float maxRotation = 30f;
    private static final float minScale = 0.95F;

    private static final float minSideScale = 0.85f;

    /**
     * 相机坐标系对象
     */
    private Camera camera = new Camera();

    @Override
    public void transformPage(View view, float position) {
        // 1 - |position| reaches minScale when |position| is 0.05, so any page more than 5% of a
        // page width off centre sits at 0.95; for example, position -0.02 gives 0.98 and position
        // 0.5 gives 0.95.
        float scale = Math.max(minScale, 1 - Math.abs(position));
        Math.abs(position);

        // Pages beyond -1 or at 1 and above are fully off screen but still receive the 0.95 scale.
        if (position < -1) {

            view.setScaleX(scale);
            view.setScaleY(scale);

        } else if (position < 0) {

            view.setScaleX(scale);
            view.setScaleY(scale);

        } else if (position >= 0 && position < 1) {

            view.setScaleX(scale);
            view.setScaleY(scale);

        } else if (position >= 1) {

            view.setScaleX(scale);
            view.setScaleY(scale);

        }
    }
}
