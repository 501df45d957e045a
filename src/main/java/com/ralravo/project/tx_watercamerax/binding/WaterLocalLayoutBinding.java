/*
 * Holds typed references to the water_local_layout views: a RelativeLayout root, an image and a
 * text view. bind finds the two children by ID and fails on the first absent one. The root is
 * exposed twice, once through getRoot and once as the public layout field.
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

import com.ralravo.project.tx_watercamerax.R;

public final class WaterLocalLayoutBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivWaterCustomImage;

  /**
   * The same object as rootView. bind takes it from the root itself rather than looking it up as a
   * child.
   */
  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final TextView tvWaterCustomText;

  private WaterLocalLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivWaterCustomImage,
      @NonNull RelativeLayout layout, @NonNull TextView tvWaterCustomText) {
    this.rootView = rootView;
    this.ivWaterCustomImage = ivWaterCustomImage;
    this.layout = layout;
    this.tvWaterCustomText = tvWaterCustomText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterLocalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterLocalLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching supplies layout parameters from it. With
    // attachToParent true, a null parent would fail at addView.
    View root = inflater.inflate(R.layout.water_local_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterLocalLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.iv_water_custom_image;
      ImageView ivWaterCustomImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivWaterCustomImage == null) {
        break missingId;
      }

      // No lookup is needed because the root view is this layout. id is left unchanged here, so
      // this step cannot lead to the missing-view path.
      RelativeLayout layout = (RelativeLayout) rootView;

      id = R.id.tv_water_custom_text;
      TextView tvWaterCustomText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvWaterCustomText == null) {
        break missingId;
      }

      return new WaterLocalLayoutBinding((RelativeLayout) rootView, ivWaterCustomImage, layout,
          tvWaterCustomText);
    }
    // Reached only through a break, with id still set to the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
