/*
 * Edit text with a 20dp icon on its right whose taps are reported to a listener. setupIcon runs in
 * every constructor: it keeps any right drawable given by the layout or falls back to the app's
 * round launcher icon, sizes it, and registers the view as its own touch listener. onTouch then
 * checks where a finger lifts. setImageResource swaps the icon and keeps the other three compound
 * drawables.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.ralravo.outerhelper.outerhelper.R;
import com.ralravo.project.tx_common_util.density.DensityUtil;

public class ImageEdittext extends AppCompatEditText implements View.OnTouchListener {

    public interface ImageClickListener {
        void onImageClick();
    }

    private Drawable imageDrawable;
    private ImageClickListener imageClickListener;

    public ImageEdittext(Context context) {
        super(context);
        setupIcon();
    }

    public ImageEdittext(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setupIcon();
    }

    public ImageEdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupIcon();
    }

    private void setupIcon() {
        imageDrawable = getCompoundDrawables()[2];
        if (imageDrawable == null) {
            imageDrawable = getResources().getDrawable(R.mipmap.ic_launcher_round);
        }
        // setCompoundDrawables uses the bounds as given, so they must be set on the drawable
        // before it is attached.
        imageDrawable.setBounds(0, 0, (int) DensityUtil.dp2px(getContext(), 20f), (int) DensityUtil.dp2px(getContext(), 20f));
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                imageDrawable,
                getCompoundDrawables()[3]);

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 判断抬起位置是否落在右侧图标区域内
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - (int) DensityUtil.dp2px(getContext(), 20f))
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                // Example: if the view is 600 px wide with 30 px right padding and 20dp converts
                // to 40 px, a lift between x 530 and 570, both exclusive, counts as an icon tap.
                if (touchable) {
                    // A tap on the icon goes to the listener, if one has been set.
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick();
                    }
                    // Returning false leaves the event unconsumed by this listener.
                    return false;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * The drawable must not be null, since its bounds are set here. It gets the same 20dp square
     * size as the initial icon.
     */
    public void setImageResource(Drawable drawable) {
        imageDrawable = getCompoundDrawables()[2];
        imageDrawable = drawable;
        imageDrawable.setBounds(0, 0, (int) DensityUtil.dp2px(getContext(), 20f), (int) DensityUtil.dp2px(getContext(), 20f));
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                imageDrawable,
                getCompoundDrawables()[3]);
    }


}
