/*
 * Holds typed references to the views of the water_action_bar_land layout under a RelativeLayout
 * root. It looks up the same five child IDs, with the same types, as the water_action_bar binding.
 * Both inflate methods end in bind. bind finds the children in a fixed order and either builds an
 * instance with every field non-null or throws a NullPointerException naming the first missing ID.
 * The public rootRelative field and getRoot return the same root object.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterActionBarLandBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView waterAibActionAttachTitle;

  @NonNull
  public final AppCompatImageButton waterAibBack;

  @NonNull
  public final AppCompatImageView waterAibFlash;

  @NonNull
  public final AppCompatTextView waterAtvActionAttachTitle;

  @NonNull
  public final AppCompatTextView waterAtvActionTitle;

  /**
   * Holds the root view itself, not a child, so it is the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootRelative;

  private WaterActionBarLandBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView waterAibActionAttachTitle,
      @NonNull AppCompatImageButton waterAibBack, @NonNull AppCompatImageView waterAibFlash,
      @NonNull AppCompatTextView waterAtvActionAttachTitle,
      @NonNull AppCompatTextView waterAtvActionTitle, @NonNull RelativeLayout rootRelative) {
    this.rootView = rootView;
    this.waterAibActionAttachTitle = waterAibActionAttachTitle;
    this.waterAibBack = waterAibBack;
    this.waterAibFlash = waterAibFlash;
    this.waterAtvActionAttachTitle = waterAtvActionAttachTitle;
    this.waterAtvActionTitle = waterAtvActionTitle;
    this.rootRelative = rootRelative;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterActionBarLandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterActionBarLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only this layout resource differs from the portrait action-bar binding; the parent supplies
    // layout params, and attaching is left to the next step.
    View root = inflater.inflate(R.layout.water_action_bar_land, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterActionBarLandBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its ID.
    int id;
    // Lookups run back image, back button, flash, attach title, title. If, for example,
    // water_atv_action_attach_title is absent, the first three succeed, the fourth breaks, and id
    // names the attach title in the exception.
    missingId: {
      id = R.id.water_aib_action_attach_title;
      AppCompatImageView waterAibActionAttachTitle = ViewBindings.findChildViewById(rootView, id);
      if (waterAibActionAttachTitle == null) {
        break missingId;
      }

      id = R.id.water_aib_back;
      AppCompatImageButton waterAibBack = ViewBindings.findChildViewById(rootView, id);
      if (waterAibBack == null) {
        break missingId;
      }

      id = R.id.water_aib_flash;
      AppCompatImageView waterAibFlash = ViewBindings.findChildViewById(rootView, id);
      if (waterAibFlash == null) {
        break missingId;
      }

      id = R.id.water_atv_action_attach_title;
      AppCompatTextView waterAtvActionAttachTitle = ViewBindings.findChildViewById(rootView, id);
      if (waterAtvActionAttachTitle == null) {
        break missingId;
      }

      id = R.id.water_atv_action_title;
      AppCompatTextView waterAtvActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (waterAtvActionTitle == null) {
        break missingId;
      }

      // Taken from the root rather than searched for, so this step never breaks out of the block.
      RelativeLayout rootRelative = (RelativeLayout) rootView;

      // Reached only after all five lookups returned non-null; both casts throw ClassCastException
      // if the root is not a RelativeLayout.
      return new WaterActionBarLandBinding((RelativeLayout) rootView, waterAibActionAttachTitle,
          waterAibBack, waterAibFlash, waterAtvActionAttachTitle, waterAtvActionTitle, rootRelative);
    }
    // getResourceName converts the numeric ID left in id into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
