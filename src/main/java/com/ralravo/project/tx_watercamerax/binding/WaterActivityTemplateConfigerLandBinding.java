/*
 * Binds the water_activity_template_configer_land layout the same way as
 * WaterActivityTemplateConfigerBinding, but with six required children. It has no arrow image
 * views, and its action bar is wrapped in WaterActionBarLandBinding instead. inflate builds the
 * tree and passes its root to bind, which checks each id in order, builds both nested bindings and
 * throws naming the first absent id. A returned instance therefore has all six fields non-null,
 * and they never change.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterActivityTemplateConfigerLandBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WaterButtonUpdateDialogBinding includeWaterHouse;

  /**
   * The field is typed as WaterActionBarLandBinding, so code shared with the other configer
   * binding cannot treat the two action bar fields as one type.
   */
  @NonNull
  public final WaterActionBarLandBinding waterIcActionBar;

  /**
   * This is looked up by water_ray_configer, the same id that the other configer binding stores as
   * waterRayConfiger.
   */
  @NonNull
  public final RelativeLayout rayWaterConfiger;

  @NonNull
  public final RelativeLayout rayWaterCover;

  @NonNull
  public final RelativeLayout rayWaterWater;

  @NonNull
  public final RecyclerView waterRecycleWater;

  private WaterActivityTemplateConfigerLandBinding(@NonNull RelativeLayout rootView,
      @NonNull WaterButtonUpdateDialogBinding includeWaterHouse,
      @NonNull WaterActionBarLandBinding waterIcActionBar, @NonNull RelativeLayout rayWaterConfiger,
      @NonNull RelativeLayout rayWaterCover, @NonNull RelativeLayout rayWaterWater,
      @NonNull RecyclerView waterRecycleWater) {
    this.rootView = rootView;
    this.includeWaterHouse = includeWaterHouse;
    this.waterIcActionBar = waterIcActionBar;
    this.rayWaterConfiger = rayWaterConfiger;
    this.rayWaterCover = rayWaterCover;
    this.rayWaterWater = rayWaterWater;
    this.waterRecycleWater = waterRecycleWater;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterActivityTemplateConfigerLandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterActivityTemplateConfigerLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root. With attachToParent true the root is
    // added to parent afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.water_activity_template_configer_land, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterActivityTemplateConfigerLandBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // The include is checked first, so a layout missing both the include and the action bar
      // reports include_water_house.
      id = R.id.include_water_house;
      View includeWaterHouse = ViewBindings.findChildViewById(rootView, id);
      if (includeWaterHouse == null) {
        break missingId;
      }
      // The nested bind may throw its own missing-id exception for a child inside the include
      // before the remaining ids below are tried.
      WaterButtonUpdateDialogBinding binding_includeWaterHouse = WaterButtonUpdateDialogBinding.bind(includeWaterHouse);

      id = R.id.water_ic_action_bar;
      View waterIcActionBar = ViewBindings.findChildViewById(rootView, id);
      if (waterIcActionBar == null) {
        break missingId;
      }
      WaterActionBarLandBinding binding_waterIcActionBar = WaterActionBarLandBinding.bind(waterIcActionBar);

      id = R.id.water_ray_configer;
      RelativeLayout rayWaterConfiger = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterConfiger == null) {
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

      // The root is cast to RelativeLayout only once all six children exist.
      return new WaterActivityTemplateConfigerLandBinding((RelativeLayout) rootView,
          binding_includeWaterHouse, binding_waterIcActionBar, rayWaterConfiger, rayWaterCover,
          rayWaterWater, waterRecycleWater);
    }
    // Turns the int id back into its package:id/name string, so the message names the first child
    // that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
