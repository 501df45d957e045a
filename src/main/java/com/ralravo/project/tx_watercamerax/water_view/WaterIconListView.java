/*
 * Shows a six-column grid of icon drawables read from an array resource, using a base list adapter
 * from the file-picker library. Each constructor inflates the layout, finds the RecyclerView, and
 * then calls initAdapter. initAdapter collects the resource ids into icons and binds each one to
 * the item layout's image. setOnItemClick forwards clicks to the adapter's listener. getIconList
 * returns the same list the adapter shows, so a clicked position indexes directly into it.
 */
package com.ralravo.project.tx_watercamerax.water_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravo.project.tx_watercamerax.R;
import com.ralravo.tools.tuxinfilepicker.adapter.BaseListAdapter;
import com.ralravo.tools.tuxinfilepicker.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WaterIconListView extends RelativeLayout {

    private Context context;
    /**
     * Holds drawable resource ids in the order of the array resource.
     */
    private List<Integer> icons = new ArrayList<>();
    private BaseListAdapter adapter;
    private RecyclerView recyclerView;

    public WaterIconListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public WaterIconListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public WaterIconListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initAdapter() {
        // A TypedArray is needed to read resource ids from the array. It is recycled once all the
        // ids have been read.
        final TypedArray ar = context.getResources().obtainTypedArray(R.array.water_icon);
        for (int i = 0; i<ar.length(); i++){
            // An entry that is not a resource reference yields 0.
            final int resourceId = ar.getResourceId(i, 0);
            icons.add(resourceId);
        }
        ar.recycle();

        adapter = new BaseListAdapter<Integer>(context, icons) {
            @Override
            protected int getItemLayoutRes(int position) {
                return R.layout.water_adapter_water_icon_item;
            }

            @Override
            protected void bindItem(BaseViewHolder viewHolder, int position, Integer item) {
                // item is a resource id, which is turned into a Drawable here.
                if (viewHolder!=null) viewHolder.setImageDrawable(R.id.water_icon, WaterIconListView.this.context.getResources().getDrawable(item));
            }
        };

        // With 6 columns, 14 icons fill three rows of 6, 6 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 6));
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        // Inflating into this attaches the layout. recyclerView must be found before initAdapter
        // runs, because that method sets the layout manager and adapter on it.
        final View view = LayoutInflater.from(context).inflate(R.layout.water_icon_list_item, this);
        recyclerView = view.findViewById(R.id.water_recycle_icon);
        initAdapter();
    }

    // 对外接口
    /** ---------------------------------------------------------- getter ---------------------------------------------------------- */

    public List<Integer> getIconList() {
        // Returns the live list, not a copy, so changes to it alter what the adapter holds.
        return icons;
    }

    /** ---------------------------------------------------------- setter ---------------------------------------------------------- */

    public void setOnItemClick(BaseListAdapter.OnItemClickListener onItemClick) {
        // Depends on the adapter that the constructors create.
        adapter.setOnItemClickListener(onItemClick);
    }
}
