/*
 * Draws a circular magnifier lens beside the finger, joined to the touch point by a filled wedge.
 * Each ACTION_MOVE goes to moveGlass, which picks a lens centre that keeps the lens clear of the
 * screen edges and rebuilds the wedge path. It then has updateGlass set the lens bounds and crop a
 * fresh image, taken from the target view's drawing cache if one is set, or else from the bitmap
 * given to setImage. The crop is enlarged twofold, made circular and painted in onDraw. onMeasure
 * must run before the first move, because lensWidth, lensHeight and radius come from it.
 */
package com.ralravo.project.mymagnifyingglass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;

public class MyMagnifyingGlass extends View {
    /**
     * Parsed once in initPaints for both the ring and the fill, so changing it afterwards has no
     * effect.
     */
    private String strokeColor = "#ffffff";
    /**
     * Taken from the display metrics and compared with raw touch coordinates to judge how much
     * room lies to the right of and below the touch.
     */
    private int screenWidth, screenHeight;
    //放大镜的宽高
    private int glassWidth = 200, glassHeight = 200;
    //图片放大的倍数
    private float zoom = 2f;

    private int strokeWidth = 10;
    //放大镜的大小半径
    private float radius = glassWidth / 2;
    //点击的位置
    private int touchX = 0, touchY = 0;
    //放大镜的位置  x轴的相对距离  y轴的相对距离
    private int offsetX = 50, offsetY = 50;


    private Paint strokePaint, fillPaint, pathPaint, bitmapPaint;
    private Path connectorPath;
    /**
     * Set by moveGlass to the placement case it chose.
     */
    private Position position = Position.LEFT;


    /**
     * When non-null, the lens copies this view's drawing cache and sourceBitmap is ignored.
     */
    private View targetView = null;
    /**
     * glassBitmap stays null until the first successful crop, and onDraw draws nothing until then.
     * sourceBitmap is filled by setImage.
     */
    private Bitmap glassBitmap, sourceBitmap = null;
    private int lensWidth, lensHeight, centerX, centerY;
    /**
     * Replaced by a new rectangle on every moveGlass call.
     */
    private RectF glassRect;






    /**
     * The placements moveGlass can pick for the lens relative to the touch point.
     */
    enum Position {
        LEFT, LEFTTOP, TOP, RIGHTTOP, RIGHT, RIGHTBOTTOM, BOTTOM, LEFTBOTTOM, CENTER
    }

    public MyMagnifyingGlass(Context context) {
        super(context, null);
        initPaints(context);
    }

    public MyMagnifyingGlass(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initPaints(context);
    }

    public MyMagnifyingGlass(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }


    private void initPaints(Context context) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor(strokeColor));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor(strokeColor));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The wedge takes the ring's colour, so it reads as one shape with the lens border.
        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(strokePaint.getColor());

        connectorPath = new Path();


    }


    /**
     * An empty array gives null. So does data that BitmapFactory cannot decode, which lets
     * setImage fall back to the raw pixel path.
     */
    private Bitmap decodeBitmap(byte[] data) {
        if (data.length != 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return null;
    }


    /**
     * 测量宽度
     *
     * @param widthMeasureSpec 宽度测量参数由父类强加的大小和模式构成，用到这个方法我们能够由widthMeasureSpec  分析出父视图MeasureSpecMode模式
     *                         参数具体分为以下三类
     *                         UNSPECIFIED：父容器没有对当前View有任何限制，当前View可以任意取尺寸   (如系统内部使用)
     *                         EXACTLY： 当前的尺寸就是当前View应该取的尺寸      (如：match_parent（填充父View）,还有具体的数值)
     *                         AT_MOST：当前尺寸是当前View能取的最大尺寸       (如：wrap_content)
     */
    private int measureWidth(int widthMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        switch (specMode) {
            // 如果是固定的大小，那就不要去改变它
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            // 如果是wrap_content的话，就要去考虑自己的实现了
            case MeasureSpec.AT_MOST:
                // wrap_content asks for the glass width but never goes past the space offered.
                // With 500 available this gives 200; with 150 available it gives 150.
                result = Math.min(glassWidth, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = glassWidth;
                break;
        }
        return result;
    }


    /**
     * 测量高度
     */
    private int measureHeight(int heightMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(glassHeight, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = glassHeight;
                break;
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The drawing order matters: the wedge first, then the filled circle covering its base,
        // then the ring, and the image last, inside bounds as wide as the circle.
        if (glassBitmap != null && glassRect != null) {
            //绘制凸出的连接线
            canvas.drawPath(connectorPath, pathPaint);
            //绘制放大镜的线
            canvas.drawCircle(centerX, centerY, lensWidth / 2f, fillPaint);
            canvas.drawCircle(centerX, centerY, lensWidth / 2f, strokePaint);
            //绘制放大镜显示的图片
            canvas.drawBitmap(glassBitmap, null, glassRect, bitmapPaint);
        }

    }


    /**
     * 测量为正方形，边长取宽高测量结果的较小值
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size set by the super call is overwritten by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = measureWidth(widthMeasureSpec);
        int h = measureHeight(heightMeasureSpec);
        w = Math.min(w, h);
        h = w;
        // For example, exact specs of 300 by 250 make the view 250 square, with lensWidth =
        // min(250, 200) = 200 and radius 100. A view smaller than the glass size shrinks the lens
        // with it.
        lensWidth = Math.min(w, glassWidth);
        lensHeight = Math.min(w, glassHeight);
        // The image bounds, the crop and the wedge follow the lens circle drawn in onDraw.
        radius = lensWidth / 2f;
        // 保存测量结果
        setMeasuredDimension(w, h);
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only moves reposition the lens, so it first appears on the first ACTION_MOVE. Returning
        // true for every event, including the down, keeps the rest of the gesture coming to this
        // view.
        if (event != null) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    moveGlass(x, y);
                    break;
            }
        }
        return true;
    }


    /**
     * 更新裁剪的位图
     */
    private void updateMagnifiedBitmap(Bitmap realImageBitmap) {
        // With no source image, glassBitmap keeps its previous content and the lens goes on
        // showing the old crop.
        if (realImageBitmap!=null){
            Bitmap bitmap = null;
            try {
                // The crop is radius (100 for a 200 lens) pixels square, centred on the touch, then
                // scaled to the lens width for a 2x view. A crop reaching past the bitmap edge, e.g.
                // touchX < 50, throws inside this try, and the previous lens image stays.
                int dstHeight = (int) radius;
                int dstWidth = (int) radius;
                bitmap = Bitmap.createBitmap(realImageBitmap,
                        touchX - dstWidth / 2,
                        touchY - dstHeight / 2,
                        dstWidth,
                        dstHeight);
                bitmap = ImageUtils.INSTANCE.scaleBitmap(bitmap, dstWidth * 2, dstHeight * 2);
                if (bitmap != null) {
                    glassBitmap = ImageUtils.INSTANCE.toCircularBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * A SurfaceView's content is drawn on a separate surface and does not show in the drawing
     * cache, so such a view is skipped and the lens keeps its old image. Other views are cropped
     * the same way as updateMagnifiedBitmap does.
     */
    private void updateFromView(View view) {
        if (!(view instanceof SurfaceView)){
            Bitmap bitmap = null;
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap mBitmap = view.getDrawingCache() != null ? Bitmap.createBitmap(view.getDrawingCache()) : null;
            // Without a drawing cache, the lens keeps its previous image.
            if (mBitmap!=null){
                try {
                    int dstHeight = (int) radius;
                    int dstWidth = (int) radius;
                    bitmap = Bitmap.createBitmap(mBitmap,
                            touchX - dstWidth / 2,
                            touchY - dstHeight / 2,
                            dstWidth,
                            dstHeight);
                    bitmap = ImageUtils.INSTANCE.scaleBitmap(bitmap, dstWidth * 2, dstHeight * 2);
                    if (bitmap != null) {
                        glassBitmap = ImageUtils.INSTANCE.toCircularBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    private void updateGlass(int x, int y, int radius, View view, Bitmap realImageBitmap) {
        // Bounds form a 2*radius square around the lens centre, so the bitmap fills the lens circle.
        if (glassRect != null) {
            //更新放大镜的界限
            glassRect.left = x - radius;
            glassRect.top = y - radius;
            glassRect.right = x + radius;
            glassRect.bottom = y + radius;
        }
        // A target view takes precedence; the bitmap passed in is used only when no view is set.
        if (view != null) {
            //从视图更新
            updateFromView(view);
        } else {
            //放大位图
            updateMagnifiedBitmap(realImageBitmap);
        }

    }


    /**
     * 移动放大镜(主要功能)
     */
    public void moveGlass(int touchX, int touchY) {
        // A new rectangle is made here, so the null check in updateGlass always finds one and the
        // bounds are set on every move.
        glassRect = new RectF();
        this.touchX = touchX;
        this.touchY = touchY;

        // Room on the right and below, measured against the full screen size.
        int rightSpace = screenWidth - touchX;
        int bottomSpace = screenHeight - touchY;


        // With room on every side, the lens sits to the upper right. For example, with lens 200,
        // offsets 50, screen 1080 by 1920 and touch (500, 800), all four spaces exceed 250, so the
        // centre is (500+50+100, 800-50-100) = (650, 650).
        if (touchX > offsetX + lensWidth && rightSpace > offsetX + lensWidth && touchY > offsetY + lensHeight && bottomSpace > offsetY + lensHeight) {
            position = Position.CENTER;
            centerX = touchX + offsetX + lensWidth / 2;
            centerY = touchY - offsetY - lensHeight / 2;
        } else if (touchX < offsetX + lensWidth && touchY < offsetY + lensHeight) {
            position = Position.LEFTTOP;
            centerX = touchX + offsetX + lensWidth / 2;
            centerY = touchY + offsetY + lensHeight / 2;
        } else if (touchX < offsetX + lensWidth && bottomSpace < offsetY + lensHeight) {
            position = Position.LEFTBOTTOM;
            centerX = touchX + offsetX + lensWidth / 2;
            centerY = touchY - offsetY - lensHeight / 2;
        } else if (rightSpace < offsetX + lensWidth && touchY < offsetY + lensHeight) {
            position = Position.RIGHTTOP;
            centerX = touchX - offsetX - lensWidth / 2;
            centerY = touchY + offsetY + lensHeight / 2;
        } else if (rightSpace < offsetX + lensWidth && bottomSpace < offsetY + lensHeight) {
            position = Position.RIGHTBOTTOM;
            centerX = touchX - offsetX - lensWidth / 2;
            centerY = touchY - offsetY - lensHeight / 2;
        } else if (touchX < offsetX + lensWidth) {
            position = Position.LEFT;
            centerX = touchX + offsetX + lensWidth / 2;
            centerY = touchY - offsetY - lensHeight / 2;
        } else if (rightSpace < offsetX + lensWidth) {
            position = Position.RIGHT;
            centerX = touchX - offsetX - lensWidth / 2;
            centerY = touchY - offsetY - lensHeight / 2;
        } else if (touchY < offsetY + lensHeight) {
            // At the top edge alone the lens goes left and below it; at the bottom edge alone it
            // goes right and above.
            position = Position.TOP;
            centerX = touchX - offsetX - lensWidth / 2;
            centerY = touchY + offsetY + lensHeight / 2;
        } else if (bottomSpace < offsetY + lensHeight) {
            position = Position.BOTTOM;
            centerX = touchX + offsetX + lensWidth / 2;
            centerY = touchY - offsetY - lensHeight / 2;
        }

        // A touch exactly on a threshold, such as touchX equal to offsetX + lensWidth with room
        // above and below, matches no branch. In that case the centre from the previous move is
        // reused here.
        if (connectorPath != null) {
            Point[] pointArr = ImageUtils.INSTANCE.tangentPoints(centerX, centerY, touchX, touchY, radius);
            // The wedge runs from the first returned point to the touch point, on to the second
            // point, and back. With fewer than two points, the previous wedge is kept.
            if (pointArr.length > 1) {
                Point A = pointArr[0];
                Point B = pointArr[1];
                connectorPath.reset();
                connectorPath.moveTo(A.x, A.y);
                connectorPath.lineTo(this.touchX, this.touchY);
                connectorPath.lineTo(B.x, B.y);
                connectorPath.lineTo(A.x, A.y);
                connectorPath.close();
            }
        }
        updateGlass(centerX, centerY, (int) radius, targetView, sourceBitmap);
        invalidate();
    }


    /**
     * 设置放大镜显示的元图片
     *
     * @param imgData 图片数据
     */
    public MyMagnifyingGlass setImage(byte[] imgData) {
        // An encoded picture (the map's snapshot) is decoded as such; raw RGB falls back to decodeImage.
        sourceBitmap = decodeBitmap(imgData);
        if (sourceBitmap == null) sourceBitmap = decodeImage(imgData);
        return this;
    }


    Bitmap decodeImage(byte[] data) {
        Bitmap realImageBitmap = null;
        int[] imgBuf = null;
        int[] bytesToPixels = bytesToPixels(data);
        if (bytesToPixels!=null){
            imgBuf = bytesToPixels;
        }else {
            return null;
        }
        // The pixels are read as a 1280 by 720 image with row stride 1280. The array must
        // therefore hold at least 921,600 pixels, which is 2,764,800 bytes of RGB data, and
        // anything shorter makes createBitmap throw.
        realImageBitmap = Bitmap.createBitmap(imgBuf, 0, 1280, 1280, 720, Bitmap.Config.ARGB_8888);
        return realImageBitmap;
    }



    /**
     * 获取像素
     *
     * @param data 图片数据byte[]
     * @return int[]
     */
    public static int[] bytesToPixels(byte[] data) {
        int i;
        if (data.length == 0)  return null;
        int res = data.length % 3;
        // Each three bytes become one opaque 0xFFRRGGBB pixel, and a trailing one or two bytes add
        // one more slot. For example, 4 bytes give 2 pixels: the first from bytes 0 to 2, the
        // second opaque black.
        int[] pixels = new int[(res == 0 ? 0 : 1) + data.length / 3];
        for (i = 0; i < pixels.length - 1; i++)
            pixels[i] = (((255 << 8) | unpackByte(data[3 * i])) << 8 | unpackByte(data[3 * i + 1])) << 8
                    | unpackByte(data[3 * i + 2]);

        // After the loop, i indexes the last slot. With no remainder, its three bytes complete the
        // final pixel, so {0x12, 0x34, 0x56} gives 0xFF123456. With a remainder, only data[3 * i]
        // is read.
        int upb = unpackByte(data[3 * i]);
        if (res == 0) pixels[i] = (((255 << 8) | upb) << 8 | unpackByte(data[3 * i + 1])) << 8 | unpackByte(data[3 * i + 2]);
        else if (res == 1) pixels[i] = 0xFF000000;
        else if (res == 2) pixels[i] = 0xFF000000;
        return pixels;
    }

    //无符号字节转int
    public static int unpackByte(byte b) {
        // Java bytes are signed, so the high nibble is shifted and masked to 0..15 before
        // recombining. For example, (byte) 0xF0, which is -16, gives 15 * 16 + 0 = 240.
        byte b1 = (byte) (b >> 4 & 0xF);
        return 16 * b1 + (b & 0xF);
    }

    /**
     * 设置视图对象
     */
    public MyMagnifyingGlass setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }


    /**
     * 设置放大镜的宽
     */
    public void setGlassWidth(int glassWidth) {
        // Takes effect only at the next measure pass, where lensWidth and radius are derived. The
        // crop size and lens bounds follow from then on.
        this.glassWidth = glassWidth;
    }

    /**
     * 设置放大镜的高
     */
    public void setGlassHeight(int glassHeight) {
        // Likewise read only in onMeasure, where it caps lensHeight, which moveGlass uses for its
        // vertical room checks.
        this.glassHeight = glassHeight;
    }


}
