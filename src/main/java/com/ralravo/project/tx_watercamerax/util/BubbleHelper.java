/*
 * Inflates the bubble layout with no parent, puts the given text into its text view, and either
 * returns that view alone or wraps it in a BubbleDialog that is anchored to another view and shown
 * at once. Both methods look up the same text view id, so any layout used here must contain it.
 */
package com.ralravo.project.tx_watercamerax.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralravo.project.tx_watercamerax.R;
import com.ralravo.project.tx_watercamerax.water_view.bubble.BubbleDialog;

public class BubbleHelper {
    public static BubbleDialog showBubble(Context context, View parent, int direction, boolean isAddExtraWidth, String content) {
        View theBubView = LayoutInflater.from(context).inflate(R.layout.dialog_bubble_layer, null);
        //内容
        TextView contentTv = theBubView.findViewById(R.id.tv_water_bubble_text);

        contentTv.setText(content);

        // Content, anchor, layout and direction are all set before applySettings and show are
        // called. The dialog is returned so the caller keeps a handle to it once it is shown.
        BubbleDialog mBubbleDialog = new BubbleDialog(context);
        mBubbleDialog.setBubbleContentView(theBubView);  //气泡内容
        mBubbleDialog.setAnchorView(parent);
        mBubbleDialog.configureLayout(false, isAddExtraWidth);
        mBubbleDialog.setDirection(direction);
        mBubbleDialog.applySettings();
        mBubbleDialog.show();

        return mBubbleDialog;
    }

    public static View createBubbleView(Context context, String content) {
        View theBubView = LayoutInflater.from(context).inflate(R.layout.dialog_bubble_layer, null);
        //内容
        TextView contentTv = theBubView.findViewById(R.id.tv_water_bubble_text);

        contentTv.setText(content);

        return theBubView;
    }
}
