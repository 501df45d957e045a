/*
 * Holds typed references to the water_main_preview_land_layout views: a RelativeLayout root, five
 * image views and two nested RelativeLayouts. Both inflate overloads route through bind. bind
 * checks the seven children in declaration order and either returns a fully populated binding or
 * throws for the first ID it cannot find. All fields are final and set once in the private
 * constructor, so a binding refers to a single inflated tree; inflating again yields a new,
 * separate binding.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterMainPreviewLandLayoutBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Returned by getRoot with its concrete RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivWater;

  @NonNull
  public final ImageView ivWaterClear;

  @NonNull
  public final ImageView ivWaterFull;

  @NonNull
  public final ImageView ivWaterHelp;

  @NonNull
  public final RelativeLayout rayPhoto;

  @NonNull
  public final RelativeLayout rayWaterWater;

  private WaterMainPreviewLandLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivPhoto,
      @NonNull ImageView ivWater, @NonNull ImageView ivWaterClear, @NonNull ImageView ivWaterFull,
      @NonNull ImageView ivWaterHelp, @NonNull RelativeLayout rayPhoto, @NonNull RelativeLayout rayWaterWater) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.ivWater = ivWater;
    this.ivWaterClear = ivWaterClear;
    this.ivWaterFull = ivWaterFull;
    this.ivWaterHelp = ivWaterHelp;
    this.rayPhoto = rayPhoto;
    this.rayWaterWater = rayWaterWater;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterMainPreviewLandLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating detached with no parent; the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterMainPreviewLandLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater itself. Attaching happens afterwards through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.water_main_preview_land_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterMainPreviewLandLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // Each step writes id before searching, so when a break exits this block, id names the missing
    // view. For example, if iv_water_full is absent, iv_photo, iv_water and iv_water_clear are
    // found first and the message names iv_water_full.
    missingId: {
      id = R.id.iv_photo;
      ImageView ivPhoto = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_water;
      ImageView ivWater = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivWater == null) {
        break missingId;
      }

      id = R.id.iv_water_clear;
      ImageView ivWaterClear = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivWaterClear == null) {
        break missingId;
      }

      id = R.id.iv_water_full;
      ImageView ivWaterFull = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivWaterFull == null) {
        break missingId;
      }

      id = R.id.iv_water_help;
      ImageView ivWaterHelp = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivWaterHelp == null) {
        break missingId;
      }

      id = R.id.ray_photo;
      RelativeLayout rayPhoto = (RelativeLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (rayPhoto == null) {
        break missingId;
      }

      id = R.id.ray_water_water;
      RelativeLayout rayWaterWater = (RelativeLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (rayWaterWater == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RelativeLayout.
      return new WaterMainPreviewLandLayoutBinding((RelativeLayout) rootView, ivPhoto, ivWater,
          ivWaterClear, ivWaterFull, ivWaterHelp, rayPhoto, rayWaterWater);
    }
    // Resolves the numeric ID to its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
