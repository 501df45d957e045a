/*
 * Holds typed references to the views of the activity_water_main layout, so callers avoid repeated
 * id lookups. Either inflate overload inflates the layout and passes the root to bind. bind finds
 * each required child in a fixed order, wraps the two included sub-layouts in their own binding
 * objects, and builds one instance with final fields. The first missing view stops the process
 * with a NullPointerException that names its id resource. The root must be a RelativeLayout,
 * because bind casts it to that type.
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

public final class ActivityWaterMainBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot. bind stores this same object in rootLayout as well.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FocusImageView focusImageView;

  /**
   * Binding for the included preview sub-layout. WaterMainPreviewLayoutBinding.bind builds it from
   * the view found under include_water_preview.
   */
  @NonNull
  public final WaterMainPreviewLayoutBinding includeWaterPreview;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final RelativeLayout rayAddWater;

  @NonNull
  public final RelativeLayout rayPreview;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView sizeText;

  /**
   * Binding for the included action bar, built from the view with id water_ic_action_bar. The
   * field name does not match that id, so search for the id when you trace it in the layout.
   */
  @NonNull
  public final WaterActionBarBinding includeWaterActionBar;

  /**
   * The constructor is private, so the only way to get an instance is bind, which has already
   * checked every argument for null.
   */
  private ActivityWaterMainBinding(@NonNull RelativeLayout rootView,
      @NonNull FocusImageView focusImageView,
      @NonNull WaterMainPreviewLayoutBinding includeWaterPreview,
      @NonNull PreviewView previewView, @NonNull RelativeLayout rayAddWater,
      @NonNull RelativeLayout rayPreview, @NonNull RelativeLayout rootLayout,
      @NonNull TextView sizeText, @NonNull WaterActionBarBinding includeWaterActionBar) {
    this.rootView = rootView;
    this.focusImageView = focusImageView;
    this.includeWaterPreview = includeWaterPreview;
    this.previewView = previewView;
    this.rayAddWater = rayAddWater;
    this.rayPreview = rayPreview;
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
  public static ActivityWaterMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWaterMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build the root's layout params
    // from parent without adding the root to it. The add happens below only if requested, and in
    // that case parent must be non-null.
    View root = inflater.inflate(R.layout.activity_water_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown after the root
    // is already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityWaterMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, so reaching the
    // return means every view was found. Lookups run in this order, which means that when several
    // views are missing only the first one is reported.
    missingId: {
      id = R.id.focus_view;
      FocusImageView focusImageView = ViewBindings.findChildViewById(rootView, id);
      if (focusImageView == null) {
        break missingId;
      }

      id = R.id.include_water_preview;
      View includeWaterPreview = ViewBindings.findChildViewById(rootView, id);
      if (includeWaterPreview == null) {
        break missingId;
      }
      // The included root goes to the nested binding. If one of its own children is missing, that
      // bind throws and names the inner id, not include_water_preview.
      WaterMainPreviewLayoutBinding binding_includeWaterPreview = WaterMainPreviewLayoutBinding.bind(includeWaterPreview);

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

      // findChildViewById searches only the root's children, never the root itself. So rootLayout
      // comes from casting the root and is the same object as rootView.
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
      WaterActionBarBinding binding_waterIcActionBar = WaterActionBarBinding.bind(waterIcActionBar);

      return new ActivityWaterMainBinding((RelativeLayout) rootView, focusImageView,
          binding_includeWaterPreview, previewView, rayAddWater, rayPreview, rootLayout, sizeText,
          binding_waterIcActionBar);
    }
    // id still holds the last id tried. For example, if only size_text is missing, the message is
    // "Missing required view with ID: " followed by the package-qualified name ending in
    // id/size_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
