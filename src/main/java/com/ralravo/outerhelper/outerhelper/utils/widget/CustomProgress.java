/*
 * Fills the lower half of the view's bounding oval in white, reusing one paint on every draw.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgress extends View {

    private int strokeWidth = 10;
    private Paint paint = new Paint();

    public CustomProgress(Context context) {
        this(context,null);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomProgress(Context context, AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);//设置画笔抗锯齿
        paint.setStyle(Paint.Style.FILL);//设置风格为填充
        paint.setStrokeWidth(strokeWidth);//设置边框的厚度
        paint.setColor(Color.parseColor("#ffffff"));//设置颜色
        RectF oval = new RectF(0, 0, getWidth(), getHeight());
        // Start angle 360 is the same as 0 (3 o'clock). The 180-degree sweep runs clockwise
        // through 6 o'clock to 9 o'clock, and filling without the centre closes it along the
        // chord, which gives the lower half-oval.
        canvas.drawArc(oval, 360, 180, false, paint);
    }

}
