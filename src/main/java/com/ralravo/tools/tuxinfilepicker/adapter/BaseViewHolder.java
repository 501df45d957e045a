/*
 * Row holder that caches child views by id in a SparseArray, so findViewById runs once per id for
 * each holder. It also offers typed getters and setters that return the holder, which allows
 * chained calls. Every getter and setter goes through findView. The typed getters cast the result
 * and throw ClassCastException when the id names a view of another type.
 */
package com.ralravo.tools.tuxinfilepicker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    /**
     * Id-to-view cache; a recycled holder keeps the same item view and children, so its entries
     * stay valid across rebinds.
     */
    private SparseArray<View> views;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.views = new SparseArray<>();
    }

    /**
     * The cast to T is unchecked, so a wrong type shows up as ClassCastException at the caller's
     * assignment. An id that is not found caches null, and SparseArray.get then returns null
     * again, so that id is looked up anew on every call.
     */
    public <T extends View> T findView(int id) {
        View view = this.views.get(id);
        if (view == null) {
            view = this.itemView.findViewById(id);
            this.views.put(id, view);
        }
        return (T) view;
    }

    public Button getButton(int id) {
        return (Button) getView(id);
    }

    public EditText getEditText(int id) {
        return (EditText) getView(id);
    }

    public ImageButton getImageButton(int id) {
        return (ImageButton) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public View getItemView() {
        return this.itemView;
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public View getView(int id) {
        return findView(id);
    }

    /**
     * Each setter returns this, so calls chain, as in holder.setText(a, x).setVisibility(b,
     * View.GONE).
     */
    public BaseViewHolder setBackgroundRes(int viewId, int resId) {
        View view = findView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * The id must name an ImageView, unlike setViewClickListener, which accepts any View.
     */
    public BaseViewHolder setImageClickListener(int viewId, View.OnClickListener listener) {
        ImageView view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setViewClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setImageRes(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setTouchListener(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public BaseViewHolder setText(int viewId, String value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public BaseViewHolder setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }
}
