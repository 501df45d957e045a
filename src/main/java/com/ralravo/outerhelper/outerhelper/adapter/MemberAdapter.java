/*
 * Shows a list of MineMoreBean entries in a RecyclerView, each row an image loaded with Glide and
 * a text label. The memberType given at construction picks the row layout for every row:
 * "adv_member" gets the advanced layout and any other value the ordinary one. setItems must be
 * called before the RecyclerView asks for the item count, because getItemCount reads the list
 * directly. setItems only stores the list and does not notify the RecyclerView, so the caller
 * triggers any redraw. Rows have no click handling.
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

public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private String memberType;
    private List<MineMoreBean> items;

    class MemberViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        MemberViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.my_image);
            textView = (TextView) itemView.findViewById(R.id.my_text);
        }
    }

    /**
     * memberType must not be null, since onCreateViewHolder calls equals on it.
     */
    public MemberAdapter(Context context, String memberType) {
        this.context = context;
        this.memberType = memberType;
    }

    public void setItems(List<MineMoreBean> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // getImageId is passed to Glide as the load source, and the request is tied to the context
        // given at construction.
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(items.get(position).getImageId());
        MemberViewHolder viewHolder = (MemberViewHolder) holder;
        builder.into(viewHolder.imageView);
        viewHolder.textView.setText(items.get(position).getMyTest());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The comparison is exact and case-sensitive, so only the string "adv_member" selects the
        // advanced layout.
        if (memberType.equals("adv_member")) {
            view = LinearLayout.inflate(context, R.layout.item_adv_member_layout, null);
        } else {
            view = LinearLayout.inflate(context, R.layout.item_ord_member_layout, null);
        }
        return new MemberViewHolder(view);
    }
}
