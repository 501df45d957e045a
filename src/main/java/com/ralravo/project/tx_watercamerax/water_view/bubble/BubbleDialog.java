/*
 * The setters only store values; applySettings reads them all at once into the window attributes,
 * so it is called after them. The window is pinned to the top-left, so lp.x and lp.y act as screen
 * offsets.
 */
package com.ralravo.project.tx_watercamerax.water_view.bubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 气泡提示: a small dialog holding the bubble view, placed next to its anchor view (direction 0
 * below it, 1 above it), dismissed by a touch outside.
 */
public class BubbleDialog extends Dialog {
    private View contentView;
    private View anchorView;
    private int direction;
    private boolean addExtraWidth;
    private boolean fullWidth;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    public void setBubbleContentView(View view) {
        contentView = view;
    }

    public void setAnchorView(View view) {
        anchorView = view;
    }

    /** fullWidth: span the screen; addExtraWidth: let the bubble be wider than the anchor. */
    public void configureLayout(boolean fullWidth, boolean addExtraWidth) {
        // Full width also counts as extra width, so spanning the screen never falls back to the
        // anchor's width.
        this.addExtraWidth = addExtraWidth || fullWidth;
        this.fullWidth = fullWidth;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void applySettings() {
        setContentView(contentView);
        Window window = getWindow();
        if (window == null) return;
        // A transparent window background lets only the bubble view show.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.START;
        // Full screen, or wrap content when extra width is allowed or there is no anchor;
        // otherwise exactly the anchor's width.
        lp.width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                : addExtraWidth || anchorView == null ? ViewGroup.LayoutParams.WRAP_CONTENT : anchorView.getWidth();
        if (anchorView != null) {
            int[] at = new int[2];
            // Reads the anchor's on-screen position; the anchor must already be laid out, or
            // position and size read 0.
            anchorView.getLocationOnScreen(at);
            lp.x = fullWidth ? 0 : at[0];
            // Direction 1 sits one anchor height above its top, e.g. an anchor at y 600 that is 80
            // tall gives 520; any other value gives 680, its bottom edge.
            lp.y = direction == 1 ? at[1] - anchorView.getHeight() : at[1] + anchorView.getHeight();
        }
        // No dimming behind the bubble.
        lp.dimAmount = 0f;
        window.setAttributes(lp);
    }
}
