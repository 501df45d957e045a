/*
 * Holds typed references to the views of the water_action_bar layout under a RelativeLayout root:
 * a back image button, a flash image view, an attach-title image view and two AppCompat text
 * views. Both inflate methods end in bind. bind finds the five children in field order and builds
 * an instance only when all are found, otherwise it throws a NullPointerException naming the first
 * missing ID. The root can be reached through getRoot and through the public rootRelative field,
 * which hold the same object.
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

public final class WaterActionBarBinding implements ViewBinding {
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
   * Same object as rootView, offered as a public field in addition to getRoot.
   */
  @NonNull
  public final RelativeLayout rootRelative;

  private WaterActionBarBinding(@NonNull RelativeLayout rootView,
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
  public static WaterActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below and needs a non-null parent
    // when attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.water_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterActionBarBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its ID.
    int id;
    // id always holds the ID of the lookup in progress, so a break reports that one. For example,
    // a layout lacking water_aib_flash fails on the third check, the exception names
    // water_aib_flash, and the two text views are never looked up.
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

      // rootRelative is the root itself rather than a looked-up child, so it needs no null check
      // and cannot trigger a break.
      RelativeLayout rootRelative = (RelativeLayout) rootView;

      // Both casts of rootView throw ClassCastException if the root is not a RelativeLayout.
      return new WaterActionBarBinding((RelativeLayout) rootView, waterAibActionAttachTitle,
          waterAibBack, waterAibFlash, waterAtvActionAttachTitle, waterAtvActionTitle, rootRelative);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
