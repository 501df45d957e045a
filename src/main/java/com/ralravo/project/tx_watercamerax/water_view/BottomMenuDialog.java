/*
 * Shows a bottom-sheet menu whose text rows are built in code from titles collected by the nested
 * builder, with one click listener per row. The builder stores each listener under the row's
 * 1-based position as a string. Each row's TextView carries that position as its tag, so onClick
 * can map a tapped row back to its listener and then dismiss the menu. onCreateDialog builds the
 * rows once and places them in a BottomSheetDialog. It clears the sheet's own background so the
 * rounded row drawables show, and after layout it sets the peek height so the whole menu is
 * visible. onAttach must run before onCreateDialog, because row building uses the context it
 * stores.
 */
package com.ralravo.project.tx_watercamerax.water_view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BottomMenuDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "BOTTOM_MENU";

    protected BottomSheetBehavior behavior;
    /**
     * Rows read this colour only when they are created, so setItemTextColor has an effect only
     * before the dialog builds its content.
     */
    private int itemTextColor = Color.parseColor("#2196f3");
    private ArrayList<String> items;
    private LinearLayout contentLayout;
    private Context context;
    /**
     * Keys are "1", "2", … matching each row's tag, as written by BottomMenuBuilder.addItem.
     */
    private Map<String, View.OnClickListener> listeners;
    protected Dialog dialog;

    /**
     * This constructor leaves items and listeners null, so buildItems returns an empty container
     * and no rows can be tapped.
     */
    public BottomMenuDialog() {
    }

    /**
     * Converts dp to pixels using the display density and truncates the result. For example, 10 dp
     * at density 1.5 gives 15 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The container is always created, even when there are no titles, so onCreateDialog always has
     * a view to set. It has 10 dp padding on the sides and bottom. The second-to-last row gets
     * rounded bottom corners and a 10 dp bottom margin, which sets the last row apart as its own
     * fully rounded button.
     */
    private void buildItems() {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(dpToPx(context, 10), 0, dpToPx(context, 10), dpToPx(context, 10));

        if (items == null || items.size() == 0)
            return;
        // A single title becomes one fully rounded row with no divider and no gap.
        if (items.size() == 1) {
            View view = createItemView(items.get(0), 1, false, false);
            view.setBackgroundDrawable(createItemBackground(true, true, true, true));
        } else if (items.size() == 2) {
            View view = createItemView(items.get(0), 1, false, true);
            view.setBackgroundDrawable(createItemBackground(true, true, true, true));
            View view2 = createItemView(items.get(1), 2, false, false);
            view2.setBackgroundDrawable(createItemBackground(true, true, true, true));
        } else {
            // With 4 titles, row 1 has rounded top corners and a divider, row 2 is square with a
            // divider, row 3 has rounded bottom corners and a 10 dp gap, and row 4 is fully
            // rounded. With 3 titles, row 1 goes straight into row 2, which gets the bottom-corner
            // case.
            for (int i = 0; i < items.size(); i++) {
                View view = null;
                if (i == 0) {
                    view = createItemView(items.get(0), i + 1, true, false);
                    view.setBackgroundDrawable(createItemBackground(true, true, false, false));
                } else if (i == items.size() - 2) {//倒数第二个
                    view = createItemView(items.get(i), i + 1, false, true);
                    view.setBackgroundDrawable(createItemBackground(false, false, true, true));
                } else if (i == items.size() - 1) {//最后一个
                    view = createItemView(items.get(i), i + 1, false, false);
                    view.setBackgroundDrawable(createItemBackground(true, true, true, true));
                } else {
                    view = createItemView(items.get(i), i + 1, true, false);
                    view.setBackgroundDrawable(createItemBackground(false, false, false, false));
                }
            }
        }
    }

    /**
     * Appends a centred, 50 dp tall TextView to contentLayout and tags it with index, the same
     * 1-based position the builder used as the listener key. addLine adds a 1 px light-gray
     * divider below it, and addMargin adds a 10 dp gap. The text view is returned so the caller
     * can set its background.
     */
    private View createItemView(String title, int index, boolean addLine, boolean addMargin) {
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextSize(18f);
        textView.setTextColor(itemTextColor);
        textView.setTag(index);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(this);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 50));
        if (addMargin) {
            params.bottomMargin = dpToPx(context, 10);
        }
        contentLayout.addView(textView, params);
        if (addLine) {
            View lineView = new View(context);
            lineView.setBackgroundColor(Color.LTGRAY);
            contentLayout.addView(lineView, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        return textView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The tag is an Integer position, and String.valueOf turns 3 into "3" to match the builder's
     * key. A tagged row dismisses the menu even when it has no listener. A view without a tag is
     * ignored and does not dismiss.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null)
            return;
        String key = String.valueOf(tag);
        if (listeners.get(key) != null)
            listeners.get(key).onClick(v);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new BottomSheetDialog(getContext(), getTheme());
        // Rows are built only when contentLayout does not exist yet, so an existing layout is
        // reused rather than duplicated.
        if (contentLayout == null) buildItems();
        dialog.setContentView(contentLayout);

        // After setContentView, the parent is the sheet container that carries the
        // BottomSheetBehavior. It is made transparent so the white rounded drawables show as the
        // visible shape.
        behavior = BottomSheetBehavior.from(((View) contentLayout.getParent()));
        ((View) contentLayout.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // The call is posted so it runs after layout, when getHeight returns the real content
        // height rather than 0.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                behavior.setPeekHeight(contentLayout.getHeight());
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the content from its container, because a view can have only one parent at a
        // time.
        ViewGroup parent = (ViewGroup) contentLayout.getParent();
        parent.removeView(contentLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the screen behind the sheet to half strength. This is set in onStart, once the
        // dialog window exists.
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    /**
     * The pressed state must be added before the empty state set, because StateListDrawable uses
     * the first matching entry and the empty set matches every state. Both drawables share the
     * same corner flags and a 5 dp radius.
     */
    public StateListDrawable createItemBackground(boolean radiusTopLeft, boolean radiusTopRight, boolean radiusBottomRight, boolean radiusBottomLeft) {
        StateListDrawable background = new StateListDrawable();
        //设置高亮样式
        Drawable highLight = createRoundRectDrawable(5, Color.LTGRAY, radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
        //设置默认样式
        Drawable normal = createRoundRectDrawable(5, Color.WHITE, radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
        //给bg添加默认样式
        background.addState(new int[]{android.R.attr.state_pressed}, highLight);
        background.addState(new int[]{}, normal);
        return background;
    }

    public Drawable createRoundRectDrawable(int radius, int color, boolean radiusTopLeft, boolean radiusTopRight,
                                            boolean radiusBottomRight, boolean radiusBottomLeft) {
        // outerRadii holds 8 floats, as x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. With r = 10 px and only the top corners rounded, it is
        // {10,10,10,10,0,0,0,0}. Passing null for the inset gives a filled shape.
        float r = dpToPx(getContext(), radius);
        float[] outerRadii = new float[]{radiusTopLeft ? r : 0, radiusTopLeft ? r : 0,
                radiusTopRight ? r : 0, radiusTopRight ? r : 0,
                radiusBottomRight ? r : 0, radiusBottomRight ? r : 0,
                radiusBottomLeft ? r : 0, radiusBottomLeft ? r : 0};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable background = new ShapeDrawable(roundRectShape);
        background.getPaint().setColor(color);
        return background;
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    /**
     * showNow commits the fragment synchronously. The isAdded check keeps a repeated call from
     * adding the same fragment a second time.
     */
    public void showIfNotAdded(FragmentManager manager) {
        if (!isAdded())
            showNow(manager, BottomMenuDialog.TAG);
    }

    public static class BottomMenuBuilder {
        private ArrayList<String> items = new ArrayList<>();
        private Map<String, View.OnClickListener> listeners = new HashMap<>();

        /**
         * The key is the list size after adding, which is the new row's 1-based position: the
         * first item gets "1". A repeated title gets its own row and its own key.
         */
        public BottomMenuBuilder addItem(String item, View.OnClickListener onClickListener) {
            items.add(item);
            listeners.put(String.valueOf(items.size()), onClickListener);
            return this;
        }

        /**
         * The dialog receives the builder's list and map themselves, so items added to the builder
         * before the rows are built also appear.
         */
        public BottomMenuDialog build() {
            if (items != null && !items.isEmpty()) {
            }
            return new BottomMenuDialog(this);
        }
    }

    @SuppressLint("ValidFragment")
    public BottomMenuDialog(BottomMenuBuilder builder) {
        items = builder.items;
        listeners = builder.listeners;
    }
}
