/*
 * Transparent SurfaceView overlay that redraws a dashed white line, its label and an optional
 * second line on its own thread. surfaceCreated sets running and starts a thread on run(). run()
 * locks the holder and calls drawFrame roughly every frameIntervalMs until running turns false
 * through surfaceDestroyed, release or setmIsDrawing. drawFrame clears the surface each frame and
 * paints from the point and text fields, so setter changes appear on later frames without any
 * invalidate.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

public class SurfaceViewNew extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private Paint linePaint;// 虚线画笔，白色
    private Paint nextLinePaint;// 虚线画笔，白色
    private Paint textPaint;// 文字画笔
    private SurfaceHolder holder;
    private Canvas canvas;
    private Path path;
    private Float startX = 0f;
    private Float startY = 0f;
    private Float endX = 0f;
    private Float endY = 0f;
    private Float nextY = 0f;
    private Float nextX = 0f;
    private Boolean clearOnDraw = false;
    /**
     * volatile, so a write from the UI thread is seen by the drawing loop, which checks it once
     * per frame.
     */
    private volatile boolean running;
    private SurfaceHolder surfaceHolder;

    /**
     * 标记字体显示的内容
     */
    private String tempText = "";
    private VisibilityListener visibilityListener;
    /**
     * 1000 / 100 = 10 ms between frame starts, which allows at most about 100 frames a second.
     */
    public static final int frameIntervalMs = 1000 / 100;

    public SurfaceViewNew(Context context) {
        super(context);
        init();
    }

    public SurfaceViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void release() {
        if (surfaceHolder != null) {
            // This only stops the loop. It does nothing if no surface was ever created, and the
            // thread ends after finishing its current frame.
            surfaceDestroyed(surfaceHolder);
        }
    }

    private void init() {
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);//透明
        linePaint = new Paint();

        nextLinePaint = new Paint();

        textPaint = new Paint();
        path = new Path();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }

    public String getTempText() {
        return tempText;
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged2(changedView, visibility);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        surfaceHolder = holder;
        // A new thread starts for each created surface, and each one runs until running is false.
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            long startTime = System.currentTimeMillis();
            synchronized (holder) {
                drawFrame();
            }
            // After drawing, the thread spins with yield until more than 10 ms have passed since
            // the frame began. A frame that takes longer than that starts the next one at once.
            int sleep_time = (int) (System.currentTimeMillis() - startTime);
            while (sleep_time <= frameIntervalMs) {
                sleep_time = (int) (System.currentTimeMillis() - startTime);
                Thread.yield();
            }
        }
    }

    private void drawFrame() {
        try {
            // canvas is reassigned every frame, so if lockCanvas gives no canvas, the finally
            // block sees null and posts nothing.
            canvas = holder.lockCanvas();//获取一个Canvas对象，并拿到整个SurfaceView的Surface,lock锁定
            // CLEAR wipes the previous frame to transparent, so each frame shows only the current
            // lines.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清楚一些画布的内容
            // Unlike the View-based overlays, this flag is not reset here: while it is set, every
            // frame stays empty until setIsClear(false).
            if (!clearOnDraw) {
                // A coordinate of exactly 0 counts as unset and suppresses the line and the label.
                if (startX != 0 && startY != 0 && endX != 0 & endY != 0) {
                    linePaint.setColor(Color.WHITE);
                    linePaint.setStrokeWidth(5);
                    linePaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
                    canvas.drawLine(startX, startY, endX, endY, linePaint);
                    textPaint.setColor(Color.RED);
                    textPaint.setTextSize(40);
                    textPaint.setStyle(Paint.Style.FILL); //实心
                    textPaint.setAntiAlias(true);// 设置画笔的锯齿效果
                    canvas.drawText(tempText, (startX + endX) / 2 + 10, (startY + endY) / 2, textPaint);

                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextSize(40);
                    textPaint.setStrokeWidth(1.5f);
                    textPaint.setStyle(Paint.Style.STROKE);//将文字设置为空心
                    textPaint.setAntiAlias(true);
                    canvas.drawText(tempText, (startX + endX) / 2 + 10, (startY + endY) / 2, textPaint);
                }
                // The second line is drawn from the stored start point even when the first line
                // was skipped.
                if (nextX != 0 && nextY != 0) {
                    nextLinePaint.setColor(Color.WHITE);
                    nextLinePaint.setStrokeWidth(5);
                    nextLinePaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
                    canvas.drawLine(startX, startY, nextX, nextY, nextLinePaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void setIsClear(boolean isClear) {
        clearOnDraw = isClear;
    }

    public void setStartPoint(Float startX, Float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public void setTempText(String tempText) {
        this.tempText = tempText;
    }

    public void setEndPoint(Float endX, Float endY) {
        this.endX = endX;
        this.endY = endY;
    }

    public void setNextXPoint(Float nextX, Float nextY) {
        this.nextX = nextX;
        this.nextY = nextY;
    }

    public void setmIsDrawing(boolean isOpenHeart) {
        // Setting false stops the loop. Setting true does not start a thread; only a new
        // surfaceCreated does that.
        this.running = isOpenHeart;
    }

    public void setVisibleChangeListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public interface VisibilityListener {
        void onVisibilityChanged2(View changedView, int visibility);
    }
}
