// Stand-in for SwipeRecyclerView 1.x (com.yanzhenjie.recyclerview.swipe; its AAR is built on the support
// library, not AndroidX): only the long-press drag the column lists use, through ItemTouchHelper.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

public class SwipeMenuRecyclerView extends RecyclerView {
    private boolean longPressDrag;
    private OnItemMoveListener moveListener;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, ViewHolder holder) {
                // Drag is vertical only and swipe flags are 0, so onItemDismiss never fires; the
                // library picks directions from the layout manager and swipes once item swipe is
                // enabled.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return longPressDrag;
            }

            @Override
            public boolean onMove(RecyclerView rv, ViewHolder from, ViewHolder to) {
                return moveListener != null && moveListener.onItemMove(from, to);
            }

            @Override
            public void onSwiped(ViewHolder holder, int direction) {
                if (moveListener != null) moveListener.onItemDismiss(holder);
            }
        }).attachToRecyclerView(this);
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDrag = enabled;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        moveListener = listener;
    }
}
