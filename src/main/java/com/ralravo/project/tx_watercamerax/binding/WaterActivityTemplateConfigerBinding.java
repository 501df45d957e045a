/*
 * Holds typed references to the views of the water_activity_template_configer layout, so callers
 * need no lookups of their own. Either inflate method builds the view tree and hands its root to
 * bind. bind looks up eight required children in a fixed order and wraps two of them in the nested
 * WaterButtonUpdateDialogBinding and WaterActionBarBinding. It then passes all of them to the
 * private constructor. Any absent child stops binding with an exception that names its id, so a
 * returned instance has every field set and never changes it.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterActivityTemplateConfigerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView atvWaterLeftMore;

  @NonNull
  public final AppCompatImageView atvWaterRightMore;

  /**
   * This is not the included view itself but a binding that WaterButtonUpdateDialogBinding.bind
   * built over it, so that layout's children are reached through this field's own fields.
   */
  @NonNull
  public final WaterButtonUpdateDialogBinding includeWaterHouse;

  @NonNull
  public final WaterActionBarBinding waterIcActionBar;

  @NonNull
  public final RelativeLayout waterRayConfiger;

  @NonNull
  public final RelativeLayout rayWaterCover;

  @NonNull
  public final RelativeLayout rayWaterWater;

  @NonNull
  public final RecyclerView waterRecycleWater;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null.
   */
  private WaterActivityTemplateConfigerBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView atvWaterLeftMore, @NonNull AppCompatImageView atvWaterRightMore,
      @NonNull WaterButtonUpdateDialogBinding includeWaterHouse,
      @NonNull WaterActionBarBinding waterIcActionBar, @NonNull RelativeLayout waterRayConfiger,
      @NonNull RelativeLayout rayWaterCover, @NonNull RelativeLayout rayWaterWater,
      @NonNull RecyclerView waterRecycleWater) {
    this.rootView = rootView;
    this.atvWaterLeftMore = atvWaterLeftMore;
    this.atvWaterRightMore = atvWaterRightMore;
    this.includeWaterHouse = includeWaterHouse;
    this.waterIcActionBar = waterIcActionBar;
    this.waterRayConfiger = waterRayConfiger;
    this.rayWaterCover = rayWaterCover;
    this.rayWaterWater = rayWaterWater;
    this.waterRecycleWater = waterRecycleWater;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view that bind was given, which is the freshly inflated layout root when an
    // inflate method was used.
    return rootView;
  }

  @NonNull
  public static WaterActivityTemplateConfigerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterActivityTemplateConfigerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns the layout root instead
    // of parent, and parent only supplies layout params.
    View root = inflater.inflate(R.layout.water_activity_template_configer, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since the root is added here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterActivityTemplateConfigerBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // The first missing id ends the search, so if both arrow images are absent the message names
      // only atv_water_left_more.
      id = R.id.atv_water_left_more;
      AppCompatImageView atvWaterLeftMore = ViewBindings.findChildViewById(rootView, id);
      if (atvWaterLeftMore == null) {
        break missingId;
      }

      id = R.id.atv_water_right_more;
      AppCompatImageView atvWaterRightMore = ViewBindings.findChildViewById(rootView, id);
      if (atvWaterRightMore == null) {
        break missingId;
      }

      id = R.id.include_water_house;
      View includeWaterHouse = ViewBindings.findChildViewById(rootView, id);
      if (includeWaterHouse == null) {
        break missingId;
      }
      // The include is bound before the action bar is looked up. A child missing inside the
      // include throws from the nested bind with that layout's id, and the ids below are then
      // never checked.
      WaterButtonUpdateDialogBinding binding_includeWaterHouse = WaterButtonUpdateDialogBinding.bind(includeWaterHouse);

      id = R.id.water_ic_action_bar;
      View waterIcActionBar = ViewBindings.findChildViewById(rootView, id);
      if (waterIcActionBar == null) {
        break missingId;
      }
      WaterActionBarBinding binding_waterIcActionBar = WaterActionBarBinding.bind(waterIcActionBar);

      id = R.id.water_ray_configer;
      RelativeLayout waterRayConfiger = ViewBindings.findChildViewById(rootView, id);
      if (waterRayConfiger == null) {
        break missingId;
      }

      id = R.id.water_ray_cover;
      RelativeLayout rayWaterCover = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterCover == null) {
        break missingId;
      }

      id = R.id.water_ray_water;
      RelativeLayout rayWaterWater = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterWater == null) {
        break missingId;
      }

      id = R.id.water_recycle_water;
      RecyclerView waterRecycleWater = ViewBindings.findChildViewById(rootView, id);
      if (waterRecycleWater == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a root that is not a RelativeLayout
      // fails with ClassCastException and not with the missing-id message.
      return new WaterActivityTemplateConfigerBinding((RelativeLayout) rootView, atvWaterLeftMore,
          atvWaterRightMore, binding_includeWaterHouse, binding_waterIcActionBar, waterRayConfiger,
          rayWaterCover, rayWaterWater, waterRecycleWater);
    }
    // getResourceName gives the package:id/name form, so a missing water_recycle_water yields a
    // message ending in id/water_recycle_water.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
