/*
 * Tilts every page about its bottom centre by 18.75 degrees per unit of position; position 1 gives
 * -15 * 1 * -1.25 = 18.75. Pages beyond ±1 reach this too and tilt further.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

public class TiltTransformer extends BasePageTransformer {

    private static final float MAX_ROTATION = -15f;

    @Override
    public void applyTransform(@NonNull View page, float position) {

        float width = page.getWidth();
        float height = page.getHeight();

        page.setPivotX(width * 0.5f);
        page.setPivotY(height);
        page.setRotation(MAX_ROTATION * position * -1.25f);


    }
}
