/*
 * Shrinks pages as they move off centre at half the rate of the distance: scale is 1 at position
 * 0, 0.75 at ±0.5 and 0.5 at ±1.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

public class ScaleDepthTransformer extends BasePageTransformer {

    @Override
    public void transformLeft(@NonNull View page, float position) {

        final float scale = 1 + position / 2;
        page.setScaleX(scale);
        page.setScaleY(scale);


    }


    @Override
    public void transformRight(@NonNull View page, float position) {

        final float scale = 1 - position / 2;
        page.setScaleX(scale);
        page.setScaleY(scale);

    }

}
