/*
 * Holds typed references for the water_water_update_item layout: an edit field, an image, three
 * RelativeLayout containers and four text views under a LinearLayout root. inflate inflates the
 * layout and calls bind. bind finds all nine children in a fixed order and throws a
 * NullPointerException naming the first one missing. Unlike most of the other bindings, it exposes
 * no separate root field; getRoot is the only way to reach the root.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterWaterUpdateItemBinding implements ViewBinding {
  /**
   * The root is a LinearLayout, so getRoot returns that type and bind casts to it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Editable text field found under edt_water_data. It is distinct from the read-only tvWaterData
   * text view below.
   */
  @NonNull
  public final EditText edtWaterData;

  @NonNull
  public final ImageView ivWaterImage;

  /**
   * Container found under ray_water_chose_icon. This spelling is the id to search for in the
   * layout.
   */
  @NonNull
  public final RelativeLayout rayWaterChoseIcon;

  @NonNull
  public final RelativeLayout rayWaterImg;

  @NonNull
  public final RelativeLayout rayWaterText;

  @NonNull
  public final TextView tvWaterChoseImage;

  @NonNull
  public final TextView tvWaterClearIcon;

  /**
   * Text view under tv_water_data, kept alongside edtWaterData; both are non-null after bind.
   */
  @NonNull
  public final TextView tvWaterData;

  @NonNull
  public final TextView tvWaterTypeIcon;

  /**
   * The constructor is private; the arguments arrive in the same order as bind's lookups.
   */
  private WaterWaterUpdateItemBinding(@NonNull LinearLayout rootView,
      @NonNull EditText edtWaterData, @NonNull ImageView ivWaterImage,
      @NonNull RelativeLayout rayWaterChoseIcon, @NonNull RelativeLayout rayWaterImg,
      @NonNull RelativeLayout rayWaterText, @NonNull TextView tvWaterChoseImage,
      @NonNull TextView tvWaterClearIcon, @NonNull TextView tvWaterData,
      @NonNull TextView tvWaterTypeIcon) {
    this.rootView = rootView;
    this.edtWaterData = edtWaterData;
    this.ivWaterImage = ivWaterImage;
    this.rayWaterChoseIcon = rayWaterChoseIcon;
    this.rayWaterImg = rayWaterImg;
    this.rayWaterText = rayWaterText;
    this.tvWaterChoseImage = tvWaterChoseImage;
    this.tvWaterClearIcon = tvWaterClearIcon;
    this.tvWaterData = tvWaterData;
    this.tvWaterTypeIcon = tvWaterTypeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterWaterUpdateItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives an unattached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterWaterUpdateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. When attachToParent is true, the manual addView below
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.water_water_update_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attaching, bind runs after the add, so a missing view throws while the root is already
    // in parent.
    return bind(root);
  }

  @NonNull
  public static WaterWaterUpdateItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every null result breaks to the throw below. Getting past all nine checks is the only way to
    // reach the return.
    missingId: {
      // The first lookup. Its position means a missing edt_water_data is reported ahead of any
      // other missing id.
      id = R.id.edt_water_data;
      EditText edtWaterData = ViewBindings.findChildViewById(rootView, id);
      if (edtWaterData == null) {
        break missingId;
      }

      id = R.id.iv_water_image;
      ImageView ivWaterImage = ViewBindings.findChildViewById(rootView, id);
      if (ivWaterImage == null) {
        break missingId;
      }

      id = R.id.ray_water_chose_icon;
      RelativeLayout rayWaterChoseIcon = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterChoseIcon == null) {
        break missingId;
      }

      id = R.id.ray_water_img;
      RelativeLayout rayWaterImg = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterImg == null) {
        break missingId;
      }

      id = R.id.ray_water_text;
      RelativeLayout rayWaterText = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterText == null) {
        break missingId;
      }

      id = R.id.tv_water_chose_image;
      TextView tvWaterChoseImage = ViewBindings.findChildViewById(rootView, id);
      if (tvWaterChoseImage == null) {
        break missingId;
      }

      id = R.id.tv_water_clear_icon;
      TextView tvWaterClearIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvWaterClearIcon == null) {
        break missingId;
      }

      id = R.id.tv_water_data;
      TextView tvWaterData = ViewBindings.findChildViewById(rootView, id);
      if (tvWaterData == null) {
        break missingId;
      }

      id = R.id.tv_water_type_icon;
      TextView tvWaterTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvWaterTypeIcon == null) {
        break missingId;
      }

      // The root cast happens only here, after every child was found. A non-LinearLayout root
      // fails with ClassCastException.
      return new WaterWaterUpdateItemBinding((LinearLayout) rootView, edtWaterData, ivWaterImage,
          rayWaterChoseIcon, rayWaterImg, rayWaterText, tvWaterChoseImage, tvWaterClearIcon,
          tvWaterData, tvWaterTypeIcon);
    }
    // getResourceName turns the failed id into its package:id/name form. For example, a missing
    // tv_water_type_icon gives a message ending in id/tv_water_type_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
