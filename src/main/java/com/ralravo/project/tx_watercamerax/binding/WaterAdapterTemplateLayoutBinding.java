/*
 * Binds water_adapter_template_layout, a RelativeLayout root with one required RelativeLayout
 * child, water_ray_template. bind throws naming that id if the child is missing, and otherwise
 * wraps both views.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterAdapterTemplateLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the inner container, not the root. It is looked up by water_ray_template, so search by
   * that id when editing the layout.
   */
  @NonNull
  public final RelativeLayout rayWaterTemplate;

  private WaterAdapterTemplateLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rayWaterTemplate) {
    this.rootView = rootView;
    this.rayWaterTemplate = rayWaterTemplate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterAdapterTemplateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout params from, so
    // those attributes take effect only once the root is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterAdapterTemplateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.water_adapter_template_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterAdapterTemplateLayoutBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.water_ray_template;
      RelativeLayout rayWaterTemplate = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterTemplate == null) {
        break missingId;
      }

      // This is reached only when the child exists, and the cast then requires the root itself to
      // be a RelativeLayout.
      return new WaterAdapterTemplateLayoutBinding((RelativeLayout) rootView, rayWaterTemplate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
