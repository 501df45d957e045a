/*
 * Lays out radio buttons left to right and wraps them onto a new row when the next child would
 * pass the right padding. onMeasure measures every child and sums row heights and the widest row
 * to size the group. onLayout repeats the same wrap rule against the final width to place each
 * child. Both take a row's height as its tallest child including vertical margins.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {
    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount(); //获取ViewGroup中Child的个数
        int widthPadding = getPaddingLeft(); //ViewGroup左边间距
        int heightPadding = getPaddingTop(); //ViewGroup顶部间距
        int layoutWidth = r - l; //l为左边布局位置
        int lastHeight = 0; //用于保存上一个View的高度，如果是多个View在同一行，则取最高的View的高度
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams childParams = (MarginLayoutParams) child.getLayoutParams();
            // A child wraps when its left offset plus its full margined width plus the right
            // padding exceeds the width. A first child that is too wide still stays on the top
            // row, because lastHeight is 0 when it wraps.
            if (widthPadding + childParams.leftMargin + child.getMeasuredWidth() + childParams.rightMargin +
                    getPaddingRight() > layoutWidth) {
                //当前width加上子View的宽度超出父View的宽度，切换到下一行，高度需要累加上一行中最高的子View的高度
                widthPadding = getPaddingLeft();
                heightPadding += lastHeight;
                lastHeight = getChildAt(i).getMeasuredHeight() + childParams.topMargin + childParams.bottomMargin;
            } else {
                lastHeight = Math.max(lastHeight, child.getMeasuredHeight() + childParams.topMargin +
                        childParams.bottomMargin);
            }
            int childLeft = widthPadding + childParams.leftMargin;
            int childTop = heightPadding + childParams.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            widthPadding += childParams.leftMargin + child.getMeasuredWidth() + childParams.rightMargin; //加上子View的宽度做为偏移
        }
    }

    /**
     * @param widthMeasureSpec  当前container的宽度的测量标准(包含宽的测量模式)
     * @param heightMeasureSpec 当前container的高度的测量标准(包含高的测量模式)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量模式有MeasureSpec.AT_MOST，MeasureSpec.Exactly，MeasureSpec.UNSPECIFIED
        //AT_MOST：父View指定了一个最大值，子View的尺寸不超过这个值
        //Exactly：父View指定了一个确切的值，子View的尺寸就应该是这个值
        //UNSPECIFIED：父View没有对子View有任何限制(可用大小)，子View可以得到所要的任何大小
        int specWidthMode, expectWidth;
        int specHeightMode, expectHeight;
        int specWidthSize, specHeightSize;
        expectHeight = 0;
        expectWidth = 0;
        specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Children are measured first with the group's own specs, so the measured sizes read below
        // are current.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        int lineHeight = 0;
        int lineWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams childParams = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;
            // Example: with a spec width of 300, no padding and three 120-wide children 40 high,
            // the third child gives 240 + 120 = 360 > 300 and wraps. The widest row is then 240
            // and the height is 40 + 40 = 80.
            if (lineWidth + childWidth + getPaddingLeft() + getPaddingRight() > specWidthSize) {
                //超过specWidthSize大小的时候换新行
                //如果是表示整个View都占满了比specWidthSize还大，不会显示
                expectWidth = Math.max(lineWidth, expectWidth);
                expectHeight += lineHeight; //换行导致得到的高度不等于第一行的高度了
                lineHeight = child.getMeasuredHeight() + childParams.topMargin + childParams.bottomMargin;
                lineWidth = childWidth; //修正这行的lineWidth
            } else {
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + childParams.topMargin +
                        childParams.bottomMargin);
                lineWidth += childWidth;
            }

            // The last row is never closed by a wrap, so it is added here. With no children the
            // loop does not run and only the padding is measured.
            if (i == childCount - 1) {
                expectHeight += lineHeight;
                expectWidth = Math.max(lineWidth, expectWidth);
            }


        }

        expectWidth += getPaddingLeft() + getPaddingRight(); //加上Padding
        expectHeight += getPaddingTop() + getPaddingBottom();//加上Padding
        // Only an EXACTLY spec is used as is. AT_MOST and UNSPECIFIED both report the computed
        // content size, which is not clamped to the AT_MOST limit.
        setMeasuredDimension(specWidthMode==MeasureSpec.EXACTLY?specWidthSize:expectWidth,
                specHeightMode == MeasureSpec.EXACTLY ? specHeightSize : expectHeight);
    }

}
