/*
 * WebView whose intercept decision claims every touch from its child views. The only exception is
 * ACTION_DOWN when the content cannot scroll vertically in either direction.
 */
package com.ralravo.outerhelper.outerhelper.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedWebView extends WebView {
    public NestedWebView(Context context) {
        super(context);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent event) {
        // 除了无法纵向滚动时的 DOWN 事件，其余事件一律拦截
        boolean value = true;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {

            // Short content that cannot scroll either way returns false here, so the down touch
            // passes to the children.
            value = canScrollVertically(1) || canScrollVertically(-1);
        }

        return value;
    }
}
