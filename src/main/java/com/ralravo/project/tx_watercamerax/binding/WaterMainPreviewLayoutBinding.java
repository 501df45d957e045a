/*
 * Holds typed references for water_main_preview_layout: two image views and two RelativeLayout
 * containers under a RelativeLayout root. ActivityWaterMainBinding.bind calls bind on the included
 * root, so a missing child here is reported with this layout's id, not the include id. inflate
 * inflates the layout standalone and then calls the same bind.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterMainPreviewLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivWater;

  @NonNull
  public final RelativeLayout rayPhoto;

  @NonNull
  public final RelativeLayout rayWaterWater;

  /**
   * The same object as rootView. It is set by a cast because child lookups never return the root.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  private WaterMainPreviewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivPhoto, @NonNull ImageView ivWater, @NonNull RelativeLayout rayPhoto,
      @NonNull RelativeLayout rayWaterWater, @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.ivWater = ivWater;
    this.rayPhoto = rayPhoto;
    this.rayWaterWater = rayWaterWater;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterMainPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterMainPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent for layout params only. The manual add below requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.water_main_preview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterMainPreviewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups break to the throw on the first missing id, in this order: iv_photo, iv_water,
    // ray_photo, ray_water_water.
    missingId: {
      id = R.id.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_water;
      ImageView ivWater = ViewBindings.findChildViewById(rootView, id);
      if (ivWater == null) {
        break missingId;
      }

      id = R.id.ray_photo;
      RelativeLayout rayPhoto = ViewBindings.findChildViewById(rootView, id);
      if (rayPhoto == null) {
        break missingId;
      }

      id = R.id.ray_water_water;
      RelativeLayout rayWaterWater = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterWater == null) {
        break missingId;
      }

      // Done only after all four children are found. A root that is not a RelativeLayout fails
      // here with ClassCastException instead of the missing-view exception.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      return new WaterMainPreviewLayoutBinding((RelativeLayout) rootView, ivPhoto, ivWater,
          rayPhoto, rayWaterWater, rootLayout);
    }
    // id still holds the failed lookup's id. For example, a missing ray_photo gives a message
    // ending in id/ray_photo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
