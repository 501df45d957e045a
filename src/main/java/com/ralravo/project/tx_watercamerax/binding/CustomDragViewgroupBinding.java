/*
 * Holds typed references to the views of the custom_drag_viewgroup layout: image views, several
 * RelativeLayout containers, a name text and a RecyclerView. inflate inflates the layout and then
 * calls bind. bind casts the root to RelativeLayout before any lookup, then finds each child in a
 * fixed order and builds one instance. A missing child produces a NullPointerException naming its
 * id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class CustomDragViewgroupBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot. It is the same object as rootLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * Filled from the view with id iv_iamge. Search for that spelling when you trace this field in
   * the layout.
   */
  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivWaterChange;

  @NonNull
  public final ImageView ivWaterRemove;

  @NonNull
  public final RelativeLayout rayWaterChange;

  @NonNull
  public final RelativeLayout rayWaterMould;

  @NonNull
  public final RelativeLayout rayWaterMoveBg;

  @NonNull
  public final TextView tvName;

  /**
   * RecyclerView found under water_recycleView. bind only finds it; it sets no adapter or layout
   * manager.
   */
  @NonNull
  public final RecyclerView waterRecycleView;

  /**
   * The constructor is private; bind passes each view in the same order as the fields.
   */
  private CustomDragViewgroupBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rootLayout, @NonNull ImageView ivImage,
      @NonNull ImageView ivWaterChange, @NonNull ImageView ivWaterRemove,
      @NonNull RelativeLayout rayWaterChange, @NonNull RelativeLayout rayWaterMould,
      @NonNull RelativeLayout rayWaterMoveBg, @NonNull TextView tvName,
      @NonNull RecyclerView waterRecycleView) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.ivImage = ivImage;
    this.ivWaterChange = ivWaterChange;
    this.ivWaterRemove = ivWaterRemove;
    this.rayWaterChange = rayWaterChange;
    this.rayWaterMould = rayWaterMould;
    this.rayWaterMoveBg = rayWaterMoveBg;
    this.tvName = tvName;
    this.waterRecycleView = waterRecycleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDragViewgroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDragViewgroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params here. Adding to parent happens below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.custom_drag_viewgroup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDragViewgroupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block to the throw, so the return inside runs only when
    // all eight children were found.
    missingId: {
      // Unlike the other bindings, the root cast comes first. A root that is not a RelativeLayout
      // fails with ClassCastException before any id is checked.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      // The first lookup. If several views are missing, this order decides which id the exception
      // names.
      id = R.id.iv_iamge;
      ImageView ivIamge = ViewBindings.findChildViewById(rootView, id);
      if (ivIamge == null) {
        break missingId;
      }

      id = R.id.iv_water_change;
      ImageView ivWaterChange = ViewBindings.findChildViewById(rootView, id);
      if (ivWaterChange == null) {
        break missingId;
      }

      id = R.id.iv_water_remove;
      ImageView ivWaterRemove = ViewBindings.findChildViewById(rootView, id);
      if (ivWaterRemove == null) {
        break missingId;
      }

      id = R.id.ray_water_change;
      RelativeLayout rayWaterChange = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterChange == null) {
        break missingId;
      }

      id = R.id.ray_water_mould;
      RelativeLayout rayWaterMould = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterMould == null) {
        break missingId;
      }

      id = R.id.ray_water_move_bg;
      RelativeLayout rayWaterMoveBg = ViewBindings.findChildViewById(rootView, id);
      if (rayWaterMoveBg == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The last lookup. After it, nothing else can fail.
      id = R.id.water_recycleView;
      RecyclerView waterRecycleView = ViewBindings.findChildViewById(rootView, id);
      if (waterRecycleView == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as rootLayout, so both fields refer to one
      // object.
      return new CustomDragViewgroupBinding((RelativeLayout) rootView, rootLayout, ivIamge,
          ivWaterChange, ivWaterRemove, rayWaterChange, rayWaterMould, rayWaterMoveBg, tvName,
          waterRecycleView);
    }
    // id holds the id of the lookup that failed. getResourceName turns it into a package:id/name
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
