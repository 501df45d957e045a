/*
 * Holds typed references to the water_icon_list_item layout: a RelativeLayout root with one image
 * and one RecyclerView. inflate delegates to bind, which looks up both children in order. If one
 * is absent, bind throws and names the first missing ID rather than building a partial binding.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterIconListItemBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivIconListImg;

  @NonNull
  public final RecyclerView recycleIcon;

  private WaterIconListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivIconListImg,
      @NonNull RecyclerView recycleIcon) {
    this.rootView = rootView;
    this.ivIconListImg = ivIconListImg;
    this.recycleIcon = recycleIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterIconListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the returned root has no container layout parameters
    // until something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterIconListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it after
    // inflation.
    View root = inflater.inflate(R.layout.water_icon_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterIconListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // id is overwritten before each lookup, so a break leaves it holding the ID of the view that
    // was not found.
    missingId: {
      id = R.id.water_iv_icon_list_img;
      ImageView ivIconListImg = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivIconListImg == null) {
        break missingId;
      }

      id = R.id.water_recycle_icon;
      RecyclerView recycleIcon = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recycleIcon == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RelativeLayout.
      return new WaterIconListItemBinding((RelativeLayout) rootView, ivIconListImg, recycleIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
