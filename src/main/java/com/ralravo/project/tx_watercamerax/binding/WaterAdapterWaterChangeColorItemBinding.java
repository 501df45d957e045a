/*
 * Binds water_adapter_water_change_color_item. inflate builds the tree, and bind finds the
 * RelativeLayout ray_water_icon and then the TextView tv_water_text_color under a RelativeLayout
 * root. A missing child throws a NullPointerException naming the first absent id; otherwise both
 * views are stored in public final fields.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterAdapterWaterChangeColorItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rayWaterIcon;

  @NonNull
  public final TextView tvWaterTextColor;

  private WaterAdapterWaterChangeColorItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rayWaterIcon, @NonNull TextView tvWaterTextColor) {
    this.rootView = rootView;
    this.rayWaterIcon = rayWaterIcon;
    this.tvWaterTextColor = tvWaterTextColor;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterAdapterWaterChangeColorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterAdapterWaterChangeColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the item root. parent must be non-null when
    // attachToParent is true, since the root is then added with addView.
    View root = inflater.inflate(R.layout.water_adapter_water_change_color_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterAdapterWaterChangeColorItemBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ray_water_icon;
      // This is checked before the text view, so a layout missing both reports ray_water_icon.
      RelativeLayout rayWaterIcon = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterIcon == null) {
        break missingId;
      }

      id = R.id.tv_water_text_color;
      TextView tvWaterTextColor = ViewBindings.findChildViewById(rootView, id);
      if (tvWaterTextColor == null) {
        break missingId;
      }

      return new WaterAdapterWaterChangeColorItemBinding((RelativeLayout) rootView, rayWaterIcon,
          tvWaterTextColor);
    }
    // If the second lookup fails, id still holds tv_water_text_color, which is why each step
    // assigns id before it searches.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
