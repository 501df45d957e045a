/*
 * Binds the water_adapter_house_item layout. inflate builds it, and bind fetches three required
 * children in this order, a RelativeLayout, an ImageView and an AppCompatTextView, then wraps them
 * with the RelativeLayout root. The first absent id ends the search with a NullPointerException
 * naming it, so any returned instance holds all three views.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterAdapterHouseItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This child container is found by ray_water_house and is a separate view from the root that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout rayWaterHouse;

  @NonNull
  public final ImageView waterAivWaterIcon;

  @NonNull
  public final AppCompatTextView waterAtvTypeName;

  private WaterAdapterHouseItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rayWaterHouse, @NonNull ImageView waterAivWaterIcon,
      @NonNull AppCompatTextView waterAtvTypeName) {
    this.rootView = rootView;
    this.rayWaterHouse = rayWaterHouse;
    this.waterAivWaterIcon = waterAivWaterIcon;
    this.waterAtvTypeName = waterAtvTypeName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterAdapterHouseItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterAdapterHouseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater hands back the item root instead of parent, and the
    // root is attached only if attachToParent asks for it.
    View root = inflater.inflate(R.layout.water_adapter_house_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterAdapterHouseItemBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // If ray_water_house and water_atv_type_name are both absent, only ray_water_house appears
      // in the message, because the lookups stop at the first miss.
      id = R.id.ray_water_house;
      RelativeLayout rayWaterHouse = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterHouse == null) {
        break missingId;
      }

      id = R.id.water_aiv_water_icon;
      ImageView waterAivWaterIcon = ViewBindings.findChildViewById(rootView, id);
      if (waterAivWaterIcon == null) {
        break missingId;
      }

      id = R.id.water_atv_type_name;
      AppCompatTextView waterAtvTypeName = ViewBindings.findChildViewById(rootView, id);
      if (waterAtvTypeName == null) {
        break missingId;
      }

      return new WaterAdapterHouseItemBinding((RelativeLayout) rootView, rayWaterHouse,
          waterAivWaterIcon, waterAtvTypeName);
    }
    // getResourceName turns the stored int back into a name such as
    // package:id/water_atv_type_name, and it throws instead if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
