/*
 * Holds typed references to the views of the landscape layout activity_water_main_land. It mirrors
 * the portrait binding, and adds a help container and a third included sub-layout. inflate
 * inflates the layout and calls bind. bind finds the children in a fixed order, wraps the three
 * included layouts in their own binding classes, and throws a NullPointerException naming the
 * first id it cannot find. The root is cast to RelativeLayout, so the layout must have one at the
 * top.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;
import com.ralravo.project.tx_watercamerax.water_view.FocusImageView;

public final class ActivityWaterMainLandBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot. rootLayout points to this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FocusImageView focusImageView;

  /**
   * Binding for the sub-layout included under include_water_house, which is of type
   * WaterButtonUpdateDialogBinding. Only this layout has that include; the portrait binding does
   * not.
   */
  @NonNull
  public final WaterButtonUpdateDialogBinding includeWaterHouse;

  /**
   * This preview include uses the land variant of the preview binding, so its field type differs
   * from the portrait class.
   */
  @NonNull
  public final WaterMainPreviewLandLayoutBinding includeWaterPreview;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final RelativeLayout rayAddWater;

  @NonNull
  public final RelativeLayout rayPreview;

  /**
   * Container found under ray_water_help. It is present only in this layout.
   */
  @NonNull
  public final RelativeLayout rayWaterHelp;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView sizeText;

  /**
   * Bound from the view with id water_ic_action_bar, which differs from the field name.
   */
  @NonNull
  public final WaterActionBarLandBinding includeWaterActionBar;

  /**
   * The constructor is private; bind is its only caller, and it passes only views it has already
   * found.
   */
  private ActivityWaterMainLandBinding(@NonNull RelativeLayout rootView,
      @NonNull FocusImageView focusImageView,
      @NonNull WaterButtonUpdateDialogBinding includeWaterHouse,
      @NonNull WaterMainPreviewLandLayoutBinding includeWaterPreview,
      @NonNull PreviewView previewView, @NonNull RelativeLayout rayAddWater,
      @NonNull RelativeLayout rayPreview, @NonNull RelativeLayout rayWaterHelp,
      @NonNull RelativeLayout rootLayout, @NonNull TextView sizeText,
      @NonNull WaterActionBarLandBinding includeWaterActionBar) {
    this.rootView = rootView;
    this.focusImageView = focusImageView;
    this.includeWaterHouse = includeWaterHouse;
    this.includeWaterPreview = includeWaterPreview;
    this.previewView = previewView;
    this.rayAddWater = rayAddWater;
    this.rayPreview = rayPreview;
    this.rayWaterHelp = rayWaterHelp;
    this.rootLayout = rootLayout;
    this.sizeText = sizeText;
    this.includeWaterActionBar = includeWaterActionBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWaterMainLandBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWaterMainLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params here; attaching is done by hand next, and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_water_main_land, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWaterMainLandBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks to the throw after this block, leaving id set to the view that was
    // not found. The order here decides which id is reported when several are missing: focus_view
    // first, water_ic_action_bar last.
    missingId: {
      id = R.id.focus_view;
      FocusImageView focusImageView = ViewBindings.findChildViewById(rootView, id);
      if (focusImageView == null) {
        break missingId;
      }

      id = R.id.include_water_house;
      View includeWaterHouse = ViewBindings.findChildViewById(rootView, id);
      if (includeWaterHouse == null) {
        break missingId;
      }
      // The nested bind gets the included root right after the lookup. Any failure inside it
      // throws before the lookups that follow run.
      WaterButtonUpdateDialogBinding binding_includeWaterHouse = WaterButtonUpdateDialogBinding.bind(includeWaterHouse);

      id = R.id.include_water_preview;
      View includeWaterPreview = ViewBindings.findChildViewById(rootView, id);
      if (includeWaterPreview == null) {
        break missingId;
      }
      // Like the house include, a missing inner child throws from the nested bind with that
      // child's id.
      WaterMainPreviewLandLayoutBinding binding_includeWaterPreview = WaterMainPreviewLandLayoutBinding.bind(includeWaterPreview);

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.ray_add_water;
      RelativeLayout rayAddWater = ViewBindings.findChildViewById(rootView, id);
      if (rayAddWater == null) {
        break missingId;
      }

      id = R.id.ray_preview;
      RelativeLayout rayPreview = ViewBindings.findChildViewById(rootView, id);
      if (rayPreview == null) {
        break missingId;
      }

      id = R.id.ray_water_help;
      RelativeLayout rayWaterHelp = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterHelp == null) {
        break missingId;
      }

      // The root cannot be found through findChildViewById, which searches only descendants. The
      // cast gives rootLayout, the same object as rootView.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.size_text;
      TextView sizeText = ViewBindings.findChildViewById(rootView, id);
      if (sizeText == null) {
        break missingId;
      }

      id = R.id.water_ic_action_bar;
      View waterIcActionBar = ViewBindings.findChildViewById(rootView, id);
      if (waterIcActionBar == null) {
        break missingId;
      }
      // This is the last step that can fail. After it, construction always succeeds.
      WaterActionBarLandBinding binding_waterIcActionBar = WaterActionBarLandBinding.bind(waterIcActionBar);

      return new ActivityWaterMainLandBinding((RelativeLayout) rootView, focusImageView,
          binding_includeWaterHouse, binding_includeWaterPreview, previewView, rayAddWater,
          rayPreview, rayWaterHelp, rootLayout, sizeText, binding_waterIcActionBar);
    }
    // getResourceName turns the numeric id into a readable package:id/name string for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
