/*
 * Holds typed references for the dialog_bubble_layer layout: a FrameLayout root with one required
 * text view. inflate inflates the layout and calls bind. bind finds the text view, or throws a
 * NullPointerException naming its id if it is absent.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class DialogBubbleLayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Text view inside the bubble, found under tv_water_bubble_text.
   */
  @NonNull
  public final TextView tvWaterBubbleText;

  private DialogBubbleLayerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvWaterBubbleText) {
    this.rootView = rootView;
    this.tvWaterBubbleText = tvWaterBubbleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBubbleLayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBubbleLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. It must be non-null when attachToParent is true,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_bubble_layer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBubbleLayerBinding bind(@NonNull View rootView) {
    int id;
    // There is only one lookup, so a missing view always reports tv_water_bubble_text.
    missingId: {
      id = R.id.tv_water_bubble_text;
      TextView tvWaterBubbleText = ViewBindings.findChildViewById(rootView, id);
      if (tvWaterBubbleText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout. Any other root type fails with
      // ClassCastException here.
      return new DialogBubbleLayerBinding((FrameLayout) rootView, tvWaterBubbleText);
    }
    // Reached only through the break above. It builds the message from the resource name of
    // tv_water_bubble_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
