/*
 * Overlay view that draws a dashed green line between a start point and an end point, with text
 * labelled at its midpoint. It can also draw a second dashed line from the same start point to a
 * next point. init() creates the paints onDraw uses, so it has to run before points are drawn. The
 * setters only store values, so a redraw needs an invalidate from outside. Every constructor
 * switches the view to a software layer.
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

public class MyPathPainView extends View {

    private Paint linePaint;// 虚线画笔
    private Paint nextLinePaint;// 虚线画笔
    private Paint textPaint;// 文字画笔
    private Canvas canvas;
    private Path path;
    private Float startX = 0f;
    private Float startY = 0f;
    private Float endX = 0f;
    private Float endY = 0f;
    private Float nextY = 0f;
    private Float nextX = 0f;
    /**
     * When true, the next onDraw draws nothing and resets the flag, so only one frame is left
     * blank.
     */
    private Boolean clearOnDraw = false;

    /**
     * 标记字体显示的内容
     */
    private String tempText = "";
    private boolean paintFlag;
    private SurfaceViewNew.VisibilityListener visibilityListener;

    public MyPathPainView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public MyPathPainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public MyPathPainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public MyPathPainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setClearFlag(boolean isClear) {
        clearOnDraw = isClear;
    }

    public void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        linePaint = new Paint();

        nextLinePaint = new Paint();

        textPaint = new Paint();
        path = new Path();


    }

    public void setTempText(String tempText) {
        this.tempText = tempText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            this.canvas = canvas;
            if (!clearOnDraw) {
                // A coordinate of exactly 0 counts as unset, so a point lying on either axis of
                // the view suppresses the line and the label.
                if (startX != 0 && startY != 0 && endX != 0 & endY != 0) {
                    linePaint.setColor(Color.parseColor("#33cc66"));
                    linePaint.setStrokeWidth(8);
                    linePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
                    canvas.drawLine(startX, startY, endX, endY, linePaint);

                    textPaint.setColor(Color.RED);
                    textPaint.setTextSize(40);
                    textPaint.setStyle(Paint.Style.FILL); //实心
                    textPaint.setAntiAlias(true);// 设置画笔的锯齿效果
                    // The label is drawn twice at the same spot, 10 px right of the midpoint. It
                    // is first filled red, then outlined in white with a 1.5 px stroke, giving red
                    // text with a white edge.
                    canvas.drawText(tempText, (startX + endX) / 2 + 10, (startY + endY) / 2, textPaint);

                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextSize(40);
                    textPaint.setStrokeWidth(1.5f);
                    textPaint.setStyle(Paint.Style.STROKE);//将文字设置为空心
                    textPaint.setAntiAlias(true);
                    canvas.drawText(tempText, (startX + endX) / 2 + 10, (startY + endY) / 2, textPaint);
                }
                // This check is separate from the end-point check, so the second line is drawn
                // from whatever start point is stored, or from (0, 0) if none was set.
                if (nextX != 0 && nextY != 0) {
                    nextLinePaint.setColor(Color.parseColor("#33cc66"));
                    nextLinePaint.setStrokeWidth(8);
                    nextLinePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
                    canvas.drawLine(startX, startY, nextX, nextY, nextLinePaint);
                }
            } else {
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

    public void setNextXPoint(Float nextX, Float nextY) {
        this.nextX = nextX;
        this.nextY = nextY;
    }

    public void setVisibleChangeListener(SurfaceViewNew.VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(View changedView, int visibility);
    }
}
