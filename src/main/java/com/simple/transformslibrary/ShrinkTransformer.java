/*
 * Shrinks right-hand pages toward zero as they near position 1; position 0.25 gives scale 0.75,
 * while left and centre pages are left unscaled.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

public class ShrinkTransformer extends BasePageTransformer {

    @Override
    public void transformRight(@NonNull View page, float position) {
        float scale = 1 - position;
        page.setScaleX(scale);
        page.setScaleY(scale);

    }
}
