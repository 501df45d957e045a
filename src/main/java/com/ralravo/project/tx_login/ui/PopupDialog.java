/*
 * Wraps an Android Dialog whose window size and position are worked out once, in the constructor,
 * from settings gathered by the nested Builder. A caller configures Builder with chained setters,
 * calls create, and then uses show, isShowing and dismiss, or reaches the Dialog itself through
 * getDialog. Size comes from gravity first and from widthRatio last. An edge gravity picks full or
 * wrapped sides, and other gravities fall to the ratio rules. Any widthRatio other than 1 finally
 * sets the width to that share of the screen width read from ScreenMetrics. Later Builder changes
 * have no effect on a PopupDialog already made.
 */
package com.ralravo.project.tx_login.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralravo.project.tx_login.R;

public class PopupDialog {

    /**
     * Kept after construction, but its values are only read by the constructor.
     */
    private Builder builder;

    private Dialog dialog;

    /**
     * The view given to Builder.setContentView; it becomes the dialog's whole content.
     */
    private View contentView;

    // a negative value means no fixed size
    private int fixedWidth = -1;

    /**
     * Same rule as fixedWidth. Both start at -1, so the resolve methods return their defaults
     * unless these are set to 0 or more before the constructor reads them.
     */
    private int fixedHeight = -1;

    /**
     * Reads every Builder setting once, writes size and gravity into the window's LayoutParams and
     * applies them through setAttributes at the end, then copies the two cancel options to the
     * Dialog.
     */
    public PopupDialog(Builder builder) {

        this.builder = builder;
        // The Dialog uses the builder's context and the MyDialogStyle theme.
        this.dialog = new Dialog(this.builder.getContext(), R.style.MyDialogStyle);
        // Builder.getContentView is read only here, so setContentView must be called on the
        // Builder before create.
        this.contentView = this.builder.getContentView();
        this.dialog.setContentView(contentView);

        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // gravity is compared as a whole value. Combined flags such as Gravity.TOP | Gravity.LEFT
        // match no case and fall to default, as does Gravity.CENTER, the Builder's initial value.
        int gravity = builder.getGravity();
        params.gravity = gravity;

        switch (gravity) {

            // Side sheets wrap their width and fill the height unless a fixed size is set.
            case Gravity.LEFT:
            case Gravity.RIGHT: {
                params.width = resolveWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                params.height = resolveHeight(WindowManager.LayoutParams.MATCH_PARENT);
                break;
            }

            // Top and bottom sheets fill the width and wrap the height.
            case Gravity.TOP:
            case Gravity.BOTTOM: {
                params.width = resolveWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                params.height = resolveHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            }

            // Center and every other gravity. If the width ratio is not 1, the width is a share of
            // the screen: a 1080-pixel-wide screen with ratio 0.5 gives (int) 540.0 = 540, with
            // wrapped height. With both ratios 1 the dialog fills the screen; otherwise both sides
            // wrap. heightRatio is only compared with 1 and never scales the height.
            default: {
                if (builder.getWidthRatio() != 1.0f) {
                    params.width = (int) (ScreenMetrics.getInstance(this.builder.getContext()).getWidth() * builder.getWidthRatio());
                    params.height = resolveHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    // Reached only when widthRatio is exactly 1, so this test is decided by
                    // heightRatio alone. With the Builder default of 0.28 the dialog wraps its
                    // content.
                    if (builder.getWidthRatio() == 1 && builder.getHeightRatio() == 1) {
                        params.width = resolveWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        params.height = resolveHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    } else {
                        params.width = resolveWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.height = resolveHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    break;
                }
            }


        }

        // Applies to every gravity. A side or top sheet with widthRatio 0.5 still ends up half the
        // screen wide with wrapped height, overriding what the switch chose.
        if (builder.getWidthRatio() != 1.0f) {
            params.width = (int) (ScreenMetrics.getInstance(this.builder.getContext()).getWidth() * builder.getWidthRatio());
            params.height = resolveHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        window.setAttributes(params);
        this.dialog.setCancelable(this.builder.isCancelable());
        this.dialog.setCanceledOnTouchOutside(this.builder.isCanceledOnTouchOutside());
    }


    /**
     * Returns fixedHeight when it is 0 or more, else the given default; with the initial -1 and
     * default WRAP_CONTENT the result is WRAP_CONTENT.
     */
    private int resolveHeight(int defaultHeight) {
        return this.fixedHeight >= 0 ? this.fixedHeight : defaultHeight;
    }

    /**
     * Same rule as resolveHeight, applied to the width.
     */
    private int resolveWidth(int defaultWidth) {
        return this.fixedWidth >= 0 ? this.fixedWidth : defaultWidth;
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    public void show() {
        this.dialog.show();
    }


    /**
     * Collects the settings that PopupDialog's constructor reads. Each setter returns this so
     * calls chain, and create hands the builder to a new PopupDialog.
     */
    public static class Builder {

        private Context context;

        private int gravity;

        private float heightRatio;

        private float widthRatio;

        private View contentView;

        private boolean canceledOnTouchOutside;

        private boolean cancelable;

        /**
         * Starts with center gravity, widthRatio 1, heightRatio 0.28, both cancel options on and
         * no content view. With no other calls, the dialog is centered and wraps its content.
         */
        public Builder(Context context) {
            this.context = context;
            this.heightRatio = 0.28F;
            this.widthRatio = 1.0f;
            this.canceledOnTouchOutside = true;
            this.gravity = Gravity.CENTER;
            this.cancelable = true;
        }

        public PopupDialog create() {
            return new PopupDialog(this);
        }

        public Context getContext() {
            return context;
        }

        public int getGravity() {
            return gravity;
        }

        public float getHeightRatio() {
            return heightRatio;
        }

        public float getWidthRatio() {
            return widthRatio;
        }

        public View getContentView() {
            return contentView;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Takes a Gravity constant. LEFT, RIGHT, TOP or BOTTOM alone picks the edge layouts; any
         * other value uses the center rules.
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setHeightRatio(float heightRatio) {
            this.heightRatio = heightRatio;
            return this;
        }

        /**
         * Any value other than exactly 1.0f makes the dialog width that share of the screen width,
         * for every gravity.
         */
        public Builder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

    }

}
