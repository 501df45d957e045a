/*
 * Base ViewPager page transformer that sorts each page by its position and hands it to hooks that
 * subclasses override; every hook is empty here. transformPage picks at most one of
 * transformRight, transformLeft or transformCenter, then always calls applyTransform.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    private boolean loggingEnabled = true;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Positions in (0, 1] go right, [-1, 0) go left, and exactly 0 is the centre; beyond ±1
        // only applyTransform runs.
        if (position > 0 && position <= 1) {
            transformRight(page, position);
        } else if (position < 0 && position >= -1) {
            transformLeft(page, position);
        } else if (position == 0) {
            transformCenter(page);
        }
        applyTransform(page, position);
    }

    public void logTransformerName(Class<? extends BasePageTransformer> transformer, String rightLeft) {
        if (loggingEnabled) {
            String className = transformer.getSimpleName();
        }
    }

    public void transformCenter(@NonNull View page) {
    }

    public void transformLeft(@NonNull View page, float position) {
    }

    public void transformRight(@NonNull View page, float position) {
    }

    public void applyTransform(@NonNull View page, float position) {
    }
}
