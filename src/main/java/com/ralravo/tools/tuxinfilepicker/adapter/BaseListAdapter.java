/*
 * Generic RecyclerView adapter over a list from the caller: subclasses pick the row layout for
 * each view type and bind each item, while this class inflates rows, attaches the optional click
 * and long-click listeners, and keeps the list and RecyclerView's change notifications in step. A
 * non-null list is kept by reference, not copied, so changes made outside the adapter need their
 * own notify call.
 */
package com.ralravo.tools.tuxinfilepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected final Context context;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    protected final List<T> items;
    protected LayoutInflater inflater;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    protected abstract void bindItem(BaseViewHolder viewHolder, int position, T item);

    protected abstract int getItemLayoutRes(int viewType);

    public BaseListAdapter(Context context, List<T> items) {
        // A null list becomes an empty ArrayList, so getItemCount and add work without null
        // checks.
        this.items = items == null ? new ArrayList<>() : items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Notifies only the inserted position so RecyclerView can animate it; position must lie
     * between 0 and the current size, or List.add throws IndexOutOfBoundsException.
     */
    public void add(int position, T item) {
        this.items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void removeAt(int position) {
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position, this.items.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached only if they were set before this holder was created; setting one
        // later affects only holders created after that.
        final BaseViewHolder viewHolder = new BaseViewHolder(this.context, this.inflater.inflate(getItemLayoutRes(viewType), parent, false));
        if (this.itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not at bind time, so it stays
                    // correct after inserts, removals or moves.
                    BaseListAdapter.this.itemClickListener.onItemClick(viewHolder.itemView, viewHolder.getLayoutPosition());
                }
            });
        }
        if (this.itemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    BaseListAdapter.this.itemLongClickListener.onItemLongClick(viewHolder.itemView, viewHolder.getLayoutPosition());
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public final void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Removes and then reinserts, so the target index counts in the shortened list: moving 0 to 2
     * in [A,B,C,D] gives [B,C,A,D].
     */
    public void moveItem(int fromPosition, int tPosition) {
        this.items.add(tPosition, this.items.remove(fromPosition));
        notifyItemMoved(fromPosition, tPosition);
    }
}
