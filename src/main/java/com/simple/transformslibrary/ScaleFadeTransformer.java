/*
 * Scales pages down to no less than 85% as they leave the centre, pulls them sideways toward it,
 * and fades them from full opacity to half as the scale drops.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * 透明效果
 */
public class ScaleFadeTransformer extends BasePageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float HALF = 0.5f;

    @Override
    public void applyTransform(@NonNull View page, float position) {
        if (position >= -1 || position <= 1) {
            final float height = page.getHeight();
            final float width = page.getWidth();
            // Scale falls with distance but has MIN_SCALE as its floor; position 0.1 gives 0.9,
            // and 0.5 gives 0.85.
            final float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));

            final float vertMargin = height * (1 - scale) / 2;
            final float horzMargin = width * (1 - scale) / 2;

            page.setPivotY(height * HALF);
            page.setPivotX(width * HALF);

            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            page.setScaleX(scale);
            page.setScaleY(scale);

            // Maps scale 0.85..1 onto alpha 0.5..1; scale 0.925 gives 0.5 + 0.5 * 0.5 = 0.75.
            page.setAlpha(HALF + ((scale - MIN_SCALE) / (1 - MIN_SCALE)) * HALF);
        }
    }
}
