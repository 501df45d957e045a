/*
 * Binds water_adapter_water_template_item, whose RelativeLayout root holds one required
 * RelativeLayout looked up by ray_water_tempalte_bg. bind returns both views or throws naming that
 * id.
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

public final class WaterAdapterWaterTemplateItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The lookup uses the id spelled ray_water_tempalte_bg, so the layout must keep that exact
   * spelling or bind throws.
   */
  @NonNull
  public final RelativeLayout rayWaterTemplateBg;

  private WaterAdapterWaterTemplateItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rayWaterTemplateBg) {
    this.rootView = rootView;
    this.rayWaterTemplateBg = rayWaterTemplateBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterAdapterWaterTemplateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterAdapterWaterTemplateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout root because attachToRoot is false, and parent then
    // contributes only layout params. An attachToParent of true needs a non-null parent.
    View root = inflater.inflate(R.layout.water_adapter_water_template_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterAdapterWaterTemplateItemBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ray_water_tempalte_bg;
      RelativeLayout rayWaterTemplateBg = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterTemplateBg == null) {
        break missingId;
      }

      // This is reached only after the child is found, and the root itself must also be a
      // RelativeLayout for this cast.
      return new WaterAdapterWaterTemplateItemBinding((RelativeLayout) rootView, rayWaterTemplateBg);
    }
    // Only one id is looked up, so the message always names ray_water_tempalte_bg in its
    // package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
