/*
 * Overlay view that draws a dashed green line between a start point and an end point, with a text
 * label. When an end point lies off screen, the label is placed on the part of the line between
 * the screen edge and the other end. onDraw calls computeSlope and then computeTextPosition.
 * computeTextPosition uses that slope, with the screen size read in each constructor, to find
 * where the line meets a screen edge. The paints come from init(), which must run before points
 * are drawn. The setters only store values, so redraws need an outside invalidate.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ralravo.project.tx_base.ScreenUtil;

public class MyPointLoftingView extends View {

    private Paint linePaint;// 虚线画笔
    private Paint textPaint;// 文字画笔

    private Canvas canvas;
    private Path path;
    private Float startX = 0f;
    private Float startY = 0f;
    private Float endX = 0f;
    private Float endY = 0f;

    /**
     * 斜率，为了标记字体显示的位置
     */
    private float slope;
    /**
     * 屏幕的宽
     */
    private int screenWidth;
    /**
     * 屏幕的高
     */
    private int screenHeight;
    /**
     * 标记字体显示的内容
     */
    private String tempText = "";
    /**
     * 标记字体显示的起始位置
     */
    private Float textX = 0f, textY = 0f;
    /**
     * 交X轴的点
     */
    private Float interceptX = 0f;
    /**
     * 交Y轴的点
     */
    private Float interceptY = 0f;

    private boolean paintFlag;
    private Boolean clearOnDraw = false;

    /**
     * 计算两点连线的斜率
     */
    private void computeSlope(Float l, Float t, Float r, Float b) {
        // 获取到斜率 y=kx+b,x=(y-b)/k或y=(x-b)*k
        slope = (b - t) / (r - l);
    }


    /**
     * 如果显示的字符超过了右边或下边显示范围
     */
    private void computeTextPosition(Float l, Float t, Float r, Float b) {
        // Both intercepts start at 0 on each call. The X-edge check below may set them, and the
        // Y-edge check then overwrites both, so a line that leaves through both kinds of edge is
        // cut at the top or bottom edge.
        interceptX = 0f;
        interceptY = 0f;
        // 处理交叉X轴的情况
        if (l >= screenWidth || r >= screenWidth || l <= 0 || r <= 0) {
            // An x of exactly 0 is not below 0, so in that case the right edge is chosen.
            if (Math.min(r, l) < 0) {
                interceptX = 0f;
            } else {
                interceptX = 0f + screenWidth;
            }
            // The y value is where the line meets that edge: the start y plus slope times the
            // x distance from the start point to the edge.
            interceptY = t + slope * (interceptX - l);
        }
        // 处理交叉Y轴的情况
        if (b >= screenHeight || t >= screenHeight || b <= 0 || t <= 0) {
            if (Math.min(b, t) < 0) {
                interceptY = 0f;
            } else {
                interceptY = 0f + screenHeight;
            }
            // Dividing by the slope gives the x where the line reaches that y. A horizontal line
            // has slope 0, and float division then yields an infinite or NaN x instead of
            // throwing.
            interceptX = l + (interceptY - t) / slope;
        }

        // The intercepts are reset at the start of each call. The label goes at the
        // midpoint only while both are still 0.
        if (interceptY == 0 && interceptX == 0) {
            textX = l + (r - l) / 2;
            textY = t + (b - t) / 2;
        } else if (interceptX <= 0 || interceptY <= 0) {
            // Intercept on the left or top edge: the label goes halfway between the end point and
            // the intercept.
            textX = r - (r - interceptX) / 2;
            textY = b - (b - interceptY) / 2;
        } else if (interceptX >= screenWidth || interceptY >= screenHeight) {
            // Intercept on the right or bottom edge: the label goes halfway between the start
            // point and the intercept. Example: on a 1080 x 1920 screen with start (100, 100) and
            // end (1200, 650), the slope is 0.5. The X check gives interceptX 1080 and interceptY
            // 100 + 0.5 * 980 = 590, so the label lands at (590, 345).
            textX = l + (interceptX - l) / 2;
            textY = t + (interceptY - t) / 2;
        }
    }

    public void setClearFlag(boolean isClear) {
        clearOnDraw = isClear;
    }

    public MyPointLoftingView(Context context) {
        super(context);
        screenWidth = ScreenUtil.getScreenWidth(getContext());
        screenHeight = ScreenUtil.getScreenHeight(getContext());
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public MyPointLoftingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenWidth = ScreenUtil.getScreenWidth(getContext());
        screenHeight = ScreenUtil.getScreenHeight(getContext());
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public MyPointLoftingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = ScreenUtil.getScreenWidth(getContext());
        screenHeight = ScreenUtil.getScreenHeight(getContext());
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public MyPointLoftingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        screenWidth = ScreenUtil.getScreenWidth(getContext());
        screenHeight = ScreenUtil.getScreenHeight(getContext());
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        linePaint = new Paint();
        textPaint = new Paint();
        path = new Path();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            this.canvas = canvas;
            if (!clearOnDraw) {
                // A coordinate of exactly 0 counts as unset and suppresses the whole line and
                // label.
                if (startX != 0 && startY != 0 && endX != 0 & endY != 0) {
                    computeSlope(startX, startY, endX, endY);
                    // 判断字体显示的起始位置
                    computeTextPosition(startX, startY, endX, endY);

                    linePaint.setColor(Color.parseColor("#33cc66"));
                    linePaint.setStrokeWidth(8);
                    linePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
                    canvas.drawLine(startX, startY, endX, endY, linePaint);
                    textPaint.setColor(Color.RED);
                    textPaint.setTextSize(40);
                    textPaint.setStyle(Paint.Style.FILL); //实心
                    textPaint.setAntiAlias(true);// 设置画笔的锯齿效果
                    // The same label is drawn twice, 10 px right of the computed position: filled
                    // red first, then outlined in white over it.
                    canvas.drawText(tempText, textX + 10, textY, textPaint);

                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextSize(40);
                    textPaint.setStrokeWidth(1.5f);
                    textPaint.setStyle(Paint.Style.STROKE);//将文字设置为空心
                    textPaint.setAntiAlias(true);
                    canvas.drawText(tempText, textX + 10, textY, textPaint);
                }
            } else {
                // While clearOnDraw is set, one draw is skipped and the flag resets.
                clearOnDraw = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStartPoint(Float startX, Float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public void setEndPoint(Float endX, Float endY) {
        this.endX = endX;
        this.endY = endY;
    }

    public void setTempText(String tempText) {
        this.tempText = tempText;
    }
}
