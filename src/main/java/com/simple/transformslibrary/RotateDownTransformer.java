/*
 * Swings pages leaving to the left about their bottom centre, reaching -90 degrees at position -1;
 * other pages slide normally.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

public class RotateDownTransformer extends BasePageTransformer {

    @Override
    public void transformLeft(@NonNull View page, float position) {

        page.setPivotX(page.getWidth() / 2);
        page.setPivotY(page.getHeight());
        page.setRotation(90f * position);

    }
}
