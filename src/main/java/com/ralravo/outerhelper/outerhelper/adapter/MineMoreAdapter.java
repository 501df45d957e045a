/*
 * Shows a list of MineMoreBean entries in a RecyclerView as rows with a Glide-loaded image and a
 * text label, all inflated from one layout. Tapping a row reports its position and its label text
 * to the OnItemClickListener. Both setItems and setOnItemClickListener must be called before the
 * list binds or is tapped: getItemCount reads the list directly, and the click handler calls the
 * listener without a null check. setItems only replaces the stored list and does not tell the
 * RecyclerView to redraw.
 */
package com.ralravo.outerhelper.outerhelper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ralravo.outerhelper.outerhelper.R;
import com.ralravo.outerhelper.outerhelper.beans.MineMoreBean;

import java.util.List;

public class MineMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MineMoreBean> items;
    /**
     * Remains null until setOnItemClickListener is called; a row tapped before then has no
     * listener to call.
     */
    private OnItemClickListener itemClickListener;

    class MineMoreViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        MineMoreViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.my_image);
            textView = (TextView) itemView.findViewById(R.id.my_text);
        }
    }

    public MineMoreAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(items.get(position).getImageId());
        MineMoreViewHolder viewHolder = (MineMoreViewHolder) holder;
        builder.into(viewHolder.imageView);
        viewHolder.textView.setText(items.get(position).getMyTest());
        // A new listener is set on every bind, capturing the position as of this bind; if the list
        // changes without a rebind, the captured position can point at a different entry or past
        // the end.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position, items.get(position).getMyTest());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the RecyclerView sets its layout params when it
        // adds the row.
        View view = LinearLayout.inflate(context, R.layout.item_more_layout, null);
        return new MineMoreViewHolder(view);
    }

    /**
     * Keeps the caller's list itself, so later changes to it show the next time rows are bound.
     */
    public void setItems(List<MineMoreBean> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped position and that entry's getMyTest text.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String myTest);
    }
}
