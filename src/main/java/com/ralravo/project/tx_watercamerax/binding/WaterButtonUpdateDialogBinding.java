/*
 * Binds the water_button_update_dialog layout, whose root is a CoordinatorLayout and not a
 * RelativeLayout. It can be inflated on its own, and both configer bindings also call bind on
 * their include_water_house view. That included view must therefore be this CoordinatorLayout with
 * all seven children present. bind looks the children up in a fixed order and throws with the name
 * of the first absent one; a returned instance holds all seven in public final fields.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterButtonUpdateDialogBinding implements ViewBinding {
  /**
   * The root is typed as CoordinatorLayout, so getRoot returns that type and bind's cast fails for
   * any other root.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EditText editWaterTextSize;

  @NonNull
  public final LinearLayout layWaterBottomView;

  @NonNull
  public final LinearLayout layWaterChangeTextSize;

  @NonNull
  public final RelativeLayout rayWaterUpdateDialog;

  /**
   * Two RecyclerViews are held, recycle_water_update and water_recycle_color. Binding sets no
   * adapter on either, so the caller must supply each one.
   */
  @NonNull
  public final RecyclerView recycleWaterUpdate;

  @NonNull
  public final TextView tvWaterTrue;

  @NonNull
  public final RecyclerView waterRecycleColor;

  private WaterButtonUpdateDialogBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EditText editWaterTextSize, @NonNull LinearLayout layWaterBottomView,
      @NonNull LinearLayout layWaterChangeTextSize, @NonNull RelativeLayout rayWaterUpdateDialog,
      @NonNull RecyclerView recycleWaterUpdate, @NonNull TextView tvWaterTrue,
      @NonNull RecyclerView waterRecycleColor) {
    this.rootView = rootView;
    this.editWaterTextSize = editWaterTextSize;
    this.layWaterBottomView = layWaterBottomView;
    this.layWaterChangeTextSize = layWaterChangeTextSize;
    this.rayWaterUpdateDialog = rayWaterUpdateDialog;
    this.recycleWaterUpdate = recycleWaterUpdate;
    this.tvWaterTrue = tvWaterTrue;
    this.waterRecycleColor = waterRecycleColor;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterButtonUpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterButtonUpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the dialog root itself. With attachToParent true, parent must be
    // non-null for the addView that follows.
    View root = inflater.inflate(R.layout.water_button_update_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterButtonUpdateDialogBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // The order matters for reporting: when several children are missing, the message names the
      // earliest in this sequence, starting with edit_water_text_size.
      id = R.id.edit_water_text_size;
      EditText editWaterTextSize = ViewBindings.findChildViewById(rootView, id);
      if (editWaterTextSize == null) {
        break missingId;
      }

      id = R.id.lay_water_bottom_view;
      LinearLayout layWaterBottomView = ViewBindings.findChildViewById(rootView, id);
      if (layWaterBottomView == null) {
        break missingId;
      }

      id = R.id.lay_water_change_text_size;
      LinearLayout layWaterChangeTextSize = ViewBindings.findChildViewById(rootView, id);
      if (layWaterChangeTextSize == null) {
        break missingId;
      }

      // This is a RelativeLayout inside the CoordinatorLayout root and is a separate view from it.
      id = R.id.ray_water_update_dialog;
      RelativeLayout rayWaterUpdateDialog = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterUpdateDialog == null) {
        break missingId;
      }

      id = R.id.recycle_water_update;
      RecyclerView recycleWaterUpdate = ViewBindings.findChildViewById(rootView, id);
      if (recycleWaterUpdate == null) {
        break missingId;
      }

      id = R.id.tv_water_true;
      TextView tvWaterTrue = ViewBindings.findChildViewById(rootView, id);
      if (tvWaterTrue == null) {
        break missingId;
      }

      id = R.id.water_recycle_color;
      RecyclerView waterRecycleColor = ViewBindings.findChildViewById(rootView, id);
      if (waterRecycleColor == null) {
        break missingId;
      }

      // The cast runs only after all seven lookups succeed. When this binding is reached through
      // an include, an include root that is not a CoordinatorLayout fails here with
      // ClassCastException.
      return new WaterButtonUpdateDialogBinding((CoordinatorLayout) rootView, editWaterTextSize,
          layWaterBottomView, layWaterChangeTextSize, rayWaterUpdateDialog, recycleWaterUpdate,
          tvWaterTrue, waterRecycleColor);
    }
    // id still holds the failing step's value, so a missing tv_water_true yields a message ending
    // in id/tv_water_true.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
