/*
 * Wraps a focusable PopupWindow around a content view and closes it on the back key or on a touch
 * that reaches the content view. Both constructors create the window in initPopup, which every
 * other method relies on. The show methods do nothing while the popup is already showing, so
 * repeated calls do not open it twice.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupWindowHelper {

    private PopupWindow popupWindow;
    private Context context;
    private PopupWindow.OnDismissListener dismissListener;

    public PopupWindowHelper(Context context, View contentView){
        // Both dimensions default to WRAP_CONTENT, so the popup takes the measured size of its
        // content.
        this(context,contentView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public PopupWindowHelper(Context context,View contentView,int width,int height){
        initPopup(context,contentView,width,height);
    }

    private void initPopup(Context context,View contentView,int width,int height) {
        this.context = context;
        // The content view has to take focus to receive key events; otherwise the back key
        // listener below would not be called.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        // The last argument makes the window focusable, so it takes key input away from the window
        // beneath it.
        popupWindow = new PopupWindow(contentView,width,height,true);
        popupWindow.setFocusable(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 监听到 返回 被点击  pop dismiss
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                } else return false;
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the content view's own listener closes the popup and is
                // consumed; when nothing is showing, the touch is passed on.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Guarded, so calling it on a popup that is not showing has no effect.
     */
    public void dismissPopup() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        dismissListener = listener;
        // The PopupWindow calls this listener on each dismissal, including those made by the back
        // key and touch handlers above.
        popupWindow.setOnDismissListener(listener);
    }

    public void showAsDropDown(View anchor){
        showAsDropDownWithOffset(anchor,0,0);
    }

    /**
     * The offsets are in pixels, measured from the anchor's bottom-left corner.
     */
    public void showAsDropDownWithOffset(View anchor,int xoff,int yoff){
        if (popupWindow.isShowing())
            return;
        popupWindow.showAsDropDown(anchor,xoff,yoff);
    }

    public void showAtLocation(View parent,int gravity,int x,int y){
        if (popupWindow.isShowing())
            return;
        popupWindow.showAtLocation(parent, gravity,x,y);
    }
}
