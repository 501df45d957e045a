/*
 * Turns side pages about the Y axis by 90 degrees times position, pivoting on the edge that faces
 * the centre page; position 0.5 gives 45 degrees.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

public class RotateYTransformer extends BasePageTransformer {

    @Override
    public void transformLeft(@NonNull View page, float position) {

        page.setPivotX(page.getWidth());
        page.setRotationY(90f * position);

    }

    @Override
    public void transformRight(@NonNull View page, float position) {

        page.setPivotX(0);
        page.setRotationY(90f * position);

    }

}
