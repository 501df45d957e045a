/*
 * Draws a full-screen translucent overlay with a rounded transparent hole over a target view, and
 * lays a hint layout on top of it. The nested Builder creates the mask and sets all its fields.
 * attach, setLayoutId and setTargetView must be called before show, because show inflates layoutId
 * and onDraw reads targetView and container. show adds the mask to the activity's content
 * FrameLayout. A click on the view with targetViewId removes the mask and then calls the dismiss
 * listener, which GuideManager uses to show the next mask.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget.guidemask;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * 初次使用时页面中的引导蒙层
 * 传入目标控件、引导布局（包含标记性提示控件）可自定义绘制蒙层背景
 */

public class GuideMask extends FrameLayout {

    //蒙层背景的颜色
    private static int DEFAULT_MASK_COLOR = Color.parseColor("#B3000000");

    /**
     * Can be replaced per mask through Builder.setMaskColor; it fills the whole overlay before the
     * hole is cut.
     */
    private int maskColor = DEFAULT_MASK_COLOR;

    private OnMaskDismissListener dismissListener;
    private OnMaskClickListener extraClickListener;

    private Rect targetRect;
    private Rect containerRect;
    private RectF highlightRect;
    private Activity activity;
    private FrameLayout container;

    private Paint paint;

    //偏移量,焦点的偏移位置
    private int topOffset, bottomOffset, leftOffset, rightOffset;
    //倒圆角的xy
    private float cornerRadius;

    private View targetView;//被高亮的目标
    private View inflatedView;

    private int layoutId;
    private int targetViewId;
    private int extraViewId;
    //画笔处理橡皮擦的属性
    private PorterDuffXfermode xfermode;

    /**
     * setWillNotDraw(false) is needed because a FrameLayout with no background skips onDraw by
     * default, and the overlay is drawn entirely in onDraw.
     */
    private void setUp() {
        setWillNotDraw(false);
        containerRect = new Rect();
        targetRect = new Rect();
        initPaint();
    }

    private void initPaint() {
        highlightRect = new RectF();
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        // CLEAR makes the drawn pixels fully transparent instead of painting a colour, which is
        // what cuts the hole. The software layer set below gives the view its own offscreen buffer
        // for the clear to act on.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);//橡皮擦效力
        paint.setXfermode(xfermode);
        paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER));//让border效果看起来柔和
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Returning true consumes every touch that reaches the overlay, so the views underneath cannot
     * be used while it is shown. Clickable views in the inflated hint layout still receive their
     * clicks first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //先画蒙层
        canvas.drawColor(maskColor);

        // Both rects are in screen coordinates, while the canvas starts at the container's
        // top-left corner, so the container's top is subtracted from the y values.
        targetView.getGlobalVisibleRect(targetRect);
        container.getGlobalVisibleRect(containerRect);
        int statusBarHeight = containerRect.top;
        highlightRect.left = targetRect.left - leftOffset;
        highlightRect.right = targetRect.right + rightOffset;
        //y坐标的偏移
        highlightRect.top = targetRect.top - topOffset - statusBarHeight;
        // Example: target top 300, target bottom 400, container top 75, topOffset 10 and
        // bottomOffset 5 give a hole from y 215 to y 330.
        highlightRect.bottom = targetRect.bottom + bottomOffset - statusBarHeight;
        //橡皮擦画出圆角
        canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, paint);
    }

    /*
    去除mask层
     */
    public void dismiss() {
        // The removal is posted to the container's message queue, so it happens after the current
        // click handling returns rather than during it.
        container.post(new Runnable() {
            @Override
            public void run() {
                container.removeView(GuideMask.this);
            }
        });
    }


    public GuideMask setDismissListener(OnMaskDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public GuideMask setExtraClickListener(OnMaskClickListener listener) {
        extraClickListener = listener;
        return this;
    }

    /*
    之前经过一系列链式调用的配置给出好的布局添加到蒙层上
     */
    public void show() {
        // With this as parent and attachToRoot true, the hint layout becomes a child of the mask
        // and the call returns the mask itself, so the findViewById calls below search the whole
        // mask.
        inflatedView = LayoutInflater.from(activity).inflate(layoutId, this, true);
        container.post(new Runnable() {
            @Override
            public void run() {
                container.addView(GuideMask.this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        // An id of 0 means there is no dismiss control; any other id must exist in the inflated
        // layout. The mask is removed first and the listener is told afterwards, which lets the
        // next mask be shown.
        if (targetViewId != 0)
            inflatedView.findViewById(targetViewId).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });

        if (extraViewId != 0)
            inflatedView.findViewById(extraViewId).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Despite the method name, this only notifies the listener; the mask stays in
                    // place.
                    if (extraClickListener != null) {
                        extraClickListener.onDismiss();
                    }
                }
            });
    }


    /**
     * Private, so masks are only created through Builder, and setUp has run before any builder
     * setter fills in a field.
     */
    private GuideMask(@NonNull Context context) {
        super(context);
        setUp();
    }

    public interface OnMaskDismissListener {
        void onDismiss();
    }

    public interface OnMaskClickListener {
        void onDismiss();
    }

    /*
    建造者
     */
    public static class Builder {
        private GuideMask mask;

        public Builder(Context context) {
            this.mask = new GuideMask(context);
        }

        public GuideMask build() {
            return mask;
        }

        public Builder setMaskColor(int maskColor) {
            mask.maskColor = maskColor;
            return this;
        }

        public Builder setOffsets(int leftOffset, int rightOffset, int topOffset, int bottomOffset) {
            mask.topOffset = topOffset;
            mask.bottomOffset = bottomOffset;
            mask.leftOffset = leftOffset;
            mask.rightOffset = rightOffset;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            mask.cornerRadius = cornerRadius;
            return this;
        }

        public Builder attach(Activity activity) {
            mask.activity = activity;
            // The mask is added to this content FrameLayout, and onDraw uses its top edge as the
            // vertical shift for the hole.
            mask.container = (FrameLayout) activity.findViewById(android.R.id.content);
            return this;
        }

        public Builder setTargetViewId(@IdRes int targetViewId) {
            mask.targetViewId = targetViewId;
            return this;
        }

        public Builder setExtraViewId(@IdRes int extraViewId) {
            mask.extraViewId = extraViewId;
            return this;
        }

        public Builder setLayoutId(@LayoutRes int layoutId) {
            mask.layoutId = layoutId;
            return this;
        }

        public Builder setTargetView(View targetView) {
            mask.targetView = targetView;
            return this;
        }

    }

}
