package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Only left pages are scaled. The centre and right hooks stay empty.
 */
public class GrowTransformer extends BasePageTransformer {

    @Override
    public void transformLeft(@NonNull View page, float position) {
        //Modify the default slide transition to shrink the page as well
        float scale = 1f + position;
        // Position -0.25 gives scale 0.75, and position -1 gives 0.
        page.setScaleX(scale);
        page.setScaleY(scale);
    }

    @Override
    public void transformCenter(@NonNull View page) {
        // no transform for the center page
    }

    @Override
    public void transformRight(@NonNull View page, float position) {
        // no transform for pages on the right
    }


}
