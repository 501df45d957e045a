/*
 * Holds left pages in place and scales them by 1 + position, so a page leaving left shrinks to
 * nothing at -1; position -0.3 gives 0.7.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

public class ZoomInTransformer extends BasePageTransformer {

    @Override
    public void transformLeft(@NonNull View page, float position) {

        page.setTranslationX(page.getWidth() * -position);

        float scale = 1 + position;
        page.setScaleX(scale);
        page.setScaleY(scale);

    }
}
