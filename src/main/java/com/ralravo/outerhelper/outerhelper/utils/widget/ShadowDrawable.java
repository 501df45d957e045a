/*
 * Draws a rounded rectangle or a circle over a blurred drop shadow, filled with one color or a
 * horizontal gradient, for use as a view background. The static apply helpers build an instance
 * through Builder, switch the target view to a software layer and install the drawable as its
 * background. setBounds insets the shape by the shadow radius and shifts it against the shadow
 * offset, so the shadow fits inside the view. draw paints the shadow and then the fill, using the
 * rectangle computed in setBounds, so bounds have to be set before the first draw.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

public class ShadowDrawable extends Drawable {

    /**
     * One entry gives a solid fill; two or more give a left-to-right gradient.
     */
    private int[] gradientColors;
    /**
     * SHAPE_RECT draws a rounded rectangle; any other value draws a circle.
     */
    private int shape;
    private int cornerRadius;
    private int shadowRadius;
    private int shadowDx,shadowDy;
    /**
     * The area inside the shadow margin; it stays null until setBounds runs.
     */
    private RectF bounds;
    private Paint shadowPaint,fillPaint;

    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_OVAL = 2;

    /**
     * The fill stays at the Builder's transparent default, so only the shadow is drawn in color.
     */
    public static void applyShadow(View targetV,int corner,int color,int radius,int shadowDx,int shadowDy){
        ShadowDrawable drawable = new Builder()
                .setCornerRadius(corner)
                .setShadowColor(color)
                .setShadowRadius(radius)
                .setOffsetX(shadowDx)
                .setOffsetY(shadowDy)
                .build();
        // Paint.setShadowLayer on shapes other than text is not rendered under hardware
        // acceleration on older Android versions, so each helper switches the view to a software
        // layer.
        targetV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(targetV,drawable);
    }

    public static void applyShadowWithColor(View targetV,int bgColor,int corner,int color,int radius,int shadowDx,int shadowDy){
        ShadowDrawable drawable = new Builder()
                .setColor(bgColor)
                .setCornerRadius(corner)
                .setShadowColor(color)
                .setShadowRadius(radius)
                .setOffsetX(shadowDx)
                .setOffsetY(shadowDy)
                .build();
        targetV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(targetV,drawable);
    }

    /**
     * shape is SHAPE_RECT or SHAPE_OVAL; for the circle, corner has no effect.
     */
    public static void applyShadowWithShape(View targetV,int shape,int bgColor,int corner,int color,int radius,int shadowDx,int shadowDy){
        ShadowDrawable drawable = new Builder()
                .setShape(shape)
                .setColor(bgColor)
                .setCornerRadius(corner)
                .setShadowColor(color)
                .setShadowRadius(radius)
                .setOffsetX(shadowDx)
                .setOffsetY(shadowDy)
                .build();
        targetV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(targetV,drawable);
    }

    /**
     * Installs any drawable, with the same switch to a software layer as the other helpers.
     */
    public static void applyBackground(View targetV,Drawable background){
        targetV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(targetV,background);
    }

    /**
     * The gradient array is kept by reference, so changing it later changes what the next draw
     * paints.
     */
    public static void applyGradientShadow(View targetV, int[] gradient,int corner,int color,int radius,int shadowDx,int shadowDy){
        ShadowDrawable drawable = new ShadowDrawable.Builder()
                .setColors(gradient)
                .setCornerRadius(corner)
                .setShadowColor(color)
                .setShadowRadius(radius)
                .setOffsetX(shadowDx)
                .setOffsetY(shadowDy)
                .build();
        targetV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(targetV,drawable);
    }

    public static class Builder {
        /**
         * Defaults: a rounded rectangle with 12 px corners, an 18 px shadow blur and no offset.
         */
        private int shape = SHAPE_RECT;
        private int[] colors;
        private int cornerRadius = 12;
        private int shadowRadius = 18;
        private int shadowColor = Color.parseColor("#4d000000");
        private int offsetX = 0;
        private int offsetY = 0;

        /**
         * Starts with a one-element transparent array so that setColor can write index 0; after
         * setColors, setColor overwrites the first entry of the caller's array instead.
         */
        public Builder(){
            colors = new int[1];
            colors[0] = 0x00000000;
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(shape, colors,
                    cornerRadius, shadowColor,
                    shadowRadius, offsetX, offsetY);
        }

        public Builder setColor(int color){
            this.colors[0] = color;
            return this;
        }

        public Builder setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }
    }

    private ShadowDrawable(int shape, int[] gradientColors,
                           int cornerRadius, int shadowColor,
                           int shadowRadius, int shadowDx, int shadowDy){
        this.shape = shape;
        this.gradientColors = gradientColors;
        this.cornerRadius = cornerRadius;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        // The shadow paint itself is transparent, so the shape it draws shows only as its blurred
        // shadow, moved by shadowDx and shadowDy.
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A null array leaves fillPaint at Paint's default opaque black.
        if (gradientColors != null) {
            if (gradientColors.length == 1) {
                fillPaint.setColor(gradientColors[0]);
            } else {
                // The gradient runs horizontally at half the height of the bounds; null positions
                // spread the colors evenly, and CLAMP repeats the end colors past the edges. A new
                // shader is created on each draw.
                fillPaint.setShader(new LinearGradient(bounds.left, bounds.height() / 2
                        , bounds.right, bounds.height() / 2, gradientColors, null, Shader.TileMode.CLAMP));
            }
        }
        // The shadow is drawn first and the fill over it, so the fill covers the shape and the
        // blur shows around it.
        if (shape == SHAPE_RECT) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        } else {
            // The radius is half the shorter side and the circle is centred in the bounds, so a
            // non-square view still gets a circle, not an oval.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                    Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                    Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the shadow paint takes the alpha; the fill keeps its own.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The shape is inset by shadowRadius on each side and moved by -dx and -dy; for example,
        // bounds 0,0,200,100 with radius 18, dx 0 and dy 6 give 18,12,182,76, leaving room for the
        // shadow shifted 6 px down plus its blur.
        bounds = new RectF(left + shadowRadius - shadowDx, top + shadowRadius - shadowDy, right - shadowRadius - shadowDx, bottom - shadowRadius - shadowDy);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because the margin around the shape lets whatever lies behind the view show
        // through.
        return PixelFormat.TRANSLUCENT;
    }
}
