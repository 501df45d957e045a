/*
 * Holds pages at positive positions in place by cancelling the slide exactly, so width 400 at
 * position 0.5 gives -200; pages at zero or below slide normally.
 */
package com.simple.transformslibrary;

import android.view.View;

import androidx.annotation.NonNull;

public class TranslateTransformer extends BasePageTransformer {

    @Override
    public void applyTransform(@NonNull View page, float position) {

        float transformX = position < 0 ? 0 : -page.getWidth() * position;

        page.setTranslationX(transformX);

    }
}
