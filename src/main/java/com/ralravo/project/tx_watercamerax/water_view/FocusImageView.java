/*
 * One hide Runnable is rescheduled on every call. startFocus shows a white frame for up to 3.5
 * seconds. onFocusSuccess and onFocusFail recolour it and leave one more second before hiding.
 */
package com.ralravo.project.tx_watercamerax.water_view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ralravo.project.tx_watercamerax.R;

/**
 * 对焦框: shown centred on the tapped point while the camera focuses, tinted by the result and
 * hidden again a moment later.
 */
public class FocusImageView extends AppCompatImageView {
    /**
     * A single instance, so removeCallbacks can cancel the hide that was scheduled before.
     */
    private final Runnable hide = () -> setVisibility(View.GONE);

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.water_focus_frame);
        setVisibility(View.GONE);
    }

    public void startFocus(Point point) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Layout params are used as pixel sizes: a 100-pixel frame tapped at (500, 800) is placed
        // at (450, 750).
        setX(point.x - params.width / 2f);
        setY(point.y - params.height / 2f);
        setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        setVisibility(View.VISIBLE);
        // Cancelling the earlier hide stops a previous tap's timer from hiding this frame early.
        removeCallbacks(hide);
        postDelayed(hide, 3500);
    }

    public void onFocusSuccess() {
        finish(R.color.textGreen);
    }

    public void onFocusFail() {
        finish(R.color.red);
    }

    private void finish(int color) {
        setColorFilter(ContextCompat.getColor(getContext(), color));
        // A result replaces any pending hide, so the frame disappears one second after the result,
        // not 3.5 seconds after the tap.
        removeCallbacks(hide);
        postDelayed(hide, 1000);
    }
}
