/*
 * Turns a swipe into a cube-like turn about each page's vertical centre line.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

public class CubeTransformer extends BasePageTransformer {

    @Override
    public void applyTransform(@NonNull View page, float position) {
        // Maps position -1..1 to -180..180 degrees; for example 0.6 gives 108, past 90, so the
        // page is hidden with alpha 0.
        float rotation = 180 * position;

        // Cancels the default slide so pages turn in place.
        page.setTranslationX(page.getWidth() * -position);
        page.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);

        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(rotation);
    }
}
