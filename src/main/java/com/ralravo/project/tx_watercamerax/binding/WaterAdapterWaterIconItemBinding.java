/*
 * Binds water_adapter_water_icon_item, a RelativeLayout root around one required ImageView,
 * water_icon. bind stores both views or throws with the missing id's name.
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

public final class WaterAdapterWaterIconItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is non-null after bind and is found among the root's children, never the root itself.
   */
  @NonNull
  public final ImageView waterIcon;

  private WaterAdapterWaterIconItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView waterIcon) {
    this.rootView = rootView;
    this.waterIcon = waterIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterAdapterWaterIconItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterAdapterWaterIconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the return value the item root, and any attaching is
    // done afterwards by addView.
    View root = inflater.inflate(R.layout.water_adapter_water_icon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterAdapterWaterIconItemBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.water_icon;
      ImageView waterIcon = ViewBindings.findChildViewById(rootView, id);
      if (waterIcon == null) {
        break missingId;
      }

      // If the root is not a RelativeLayout, this cast fails with ClassCastException even though
      // water_icon was found.
      return new WaterAdapterWaterIconItemBinding((RelativeLayout) rootView, waterIcon);
    }
    // Only water_icon is looked up, so the message always ends in id/water_icon, following the
    // package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
