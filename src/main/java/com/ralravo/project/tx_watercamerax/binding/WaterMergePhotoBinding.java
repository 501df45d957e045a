/*
 * Holds typed references for water_merge_photo: a ConstraintLayout root with one required
 * RelativeLayout inside it. inflate inflates the layout and calls bind. bind looks up that single
 * container and throws a NullPointerException naming its id if it is absent.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterMergePhotoBinding implements ViewBinding {
  /**
   * The root type is ConstraintLayout, so getRoot returns that type and bind casts to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only child looked up, found under water_ray_photo.
   */
  @NonNull
  public final RelativeLayout waterRayPhoto;

  private WaterMergePhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout waterRayPhoto) {
    this.rootView = rootView;
    this.waterRayPhoto = waterRayPhoto;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterMergePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterMergePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent affects only the layout params. Attaching is manual, and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.water_merge_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterMergePhotoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.water_ray_photo;
      RelativeLayout waterRayPhoto = ViewBindings.findChildViewById(rootView, id);
      if (waterRayPhoto == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new WaterMergePhotoBinding((ConstraintLayout) rootView, waterRayPhoto);
    }
    // Reached only when water_ray_photo is missing, so that is always the id the message names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
