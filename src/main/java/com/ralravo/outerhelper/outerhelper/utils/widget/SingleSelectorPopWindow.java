/*
 * Shows a list of SingleSelectorItem names in a focusable, wrap-content popup and reports the
 * tapped item to a caller-supplied listener. The constructor inflates the popup layout, rejects
 * null arguments and hands off to setUp. setUp wires a RecyclerView adapter over the given list
 * and adds click handlers on the llMain layout and on the header. Every click path in setUp ends
 * in dismiss(), and the PopupWindow dismiss hook forwards that to the caller's OnDismissListener.
 * So the selection or header callback runs before the dismiss callback.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravo.outerhelper.outerhelper.R;
import com.ralravo.outerhelper.outerhelper.beans.SingleSelectorItem;
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter;
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder;

import java.util.List;

/**
 * 单选项列表弹窗
 */

public class SingleSelectorPopWindow extends PopupWindow {
    private RecyclerView recyclerView;
    private BaseListAdapter<SingleSelectorItem> adapter;
    private TextView headerView;
    private LinearLayout mainLayout;
    private OnItemSelectedListener itemSelectedListener;
    private OnDismissListener dismissListener;

    private List<SingleSelectorItem> items;
    /**
     * Optional, unlike the two listeners the constructor requires; while it is null a header click
     * only dismisses the popup.
     */
    private OnHeaderClickListener headerClickListener;

    public OnHeaderClickListener getHeaderClickListener() {
        return headerClickListener;
    }

    public void setHeaderClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public SingleSelectorPopWindow(Context context, List<SingleSelectorItem> items,
                                   OnItemSelectedListener itemSelectedListener, OnDismissListener onDismissListener) {
        // The final true makes the popup focusable, so it receives key input while it is shown.
        super(LayoutInflater.from(context).inflate(R.layout.popwin_single_selector, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The check can only run after super(...) has inflated the content view, because a
        // constructor must call super first. A null list or either null listener throws
        // NullPointerException before setUp runs.
        if (items == null || itemSelectedListener == null || onDismissListener == null) {
            throw new NullPointerException("SingleSelectorItem List or OnPopItemClickListener 、" +
                    "OnPopDismissListeneris null");
        }
        this.itemSelectedListener = itemSelectedListener;
        this.dismissListener = onDismissListener;
        this.items = items;
        setUp(context);

    }

    private void setUp(Context context) {
        // All three views come from the layout inflated in the constructor, so showHeader works as
        // soon as the object exists, even before the popup is shown.
        recyclerView = (RecyclerView) getContentView().findViewById(R.id.pop_win_recycler);
        headerView= (TextView) getContentView().findViewById(R.id.single_selector_pop_header);
        mainLayout = (LinearLayout) getContentView().findViewById(R.id.llMain);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adapter = new BaseListAdapter<SingleSelectorItem>(context, items) {
            @Override
            protected void bindItem(BaseViewHolder viewHolder, int position, SingleSelectorItem popItem) {
                viewHolder.setText(R.id.popwin_single_item, popItem.getName());
            }

            @Override
            protected int getItemLayoutRes(int position) {
                return R.layout.popwin_single_selector_item;
            }
        };
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // position indexes items, the same list object handed to the adapter, so the
                // reported item matches the tapped row only while that list and the adapter stay
                // in step.
                itemSelectedListener.onItemSelected(items.get(position));
                dismiss();
            }
        });
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerClickListener != null)
                    headerClickListener.onHeaderClick();
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Every close, from an item, the header, llMain or the PopupWindow itself, passes through
        // here, so the caller's listener fires once per dismissal.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null)
                    dismissListener.onDismiss();
            }
        });
    }


    public void showHeader() {
        headerView.setVisibility(View.VISIBLE);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SingleSelectorItem item);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick();
    }
}
