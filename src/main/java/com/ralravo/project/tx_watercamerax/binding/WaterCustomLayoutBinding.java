/*
 * Binds water_custom_layout. bind finds the ImageView iv_water_custom_image and the TextView
 * tv_water_custom_text, and stores the RelativeLayout root twice, once as the root and once as
 * customLayout. A missing child throws naming its id; otherwise all three fields are set.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterCustomLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivWaterCustomImage;

  /**
   * This is the same object that getRoot() returns, not a separate child, so changes through
   * either reference affect one view.
   */
  @NonNull
  public final RelativeLayout customLayout;

  @NonNull
  public final TextView tvWaterCustomText;

  private WaterCustomLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivWaterCustomImage, @NonNull RelativeLayout customLayout,
      @NonNull TextView tvWaterCustomText) {
    this.rootView = rootView;
    this.ivWaterCustomImage = ivWaterCustomImage;
    this.customLayout = customLayout;
    this.tvWaterCustomText = tvWaterCustomText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.water_custom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterCustomLayoutBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.iv_water_custom_image;
      ImageView ivWaterCustomImage = ViewBindings.findChildViewById(rootView, id);
      if (ivWaterCustomImage == null) {
        break missingId;
      }

      // No lookup is needed because the root itself is this view. The cast happens here, before
      // the text lookup, so a root that is not a RelativeLayout fails with ClassCastException even
      // when tv_water_custom_text is missing.
      RelativeLayout customLayout = (RelativeLayout) rootView;

      id = R.id.tv_water_custom_text;
      TextView tvWaterCustomText = ViewBindings.findChildViewById(rootView, id);
      if (tvWaterCustomText == null) {
        break missingId;
      }

      return new WaterCustomLayoutBinding((RelativeLayout) rootView, ivWaterCustomImage,
          customLayout, tvWaterCustomText);
    }
    // Only the two looked-up children can be reported missing, since customLayout is never
    // searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
