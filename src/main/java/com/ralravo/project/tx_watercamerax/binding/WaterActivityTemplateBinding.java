/*
 * Holds typed references to the views of the water_activity_template layout under a LinearLayout
 * root. These are the action-bar controls, with the same IDs the action-bar bindings look up, plus
 * a text view, a NestedScrollView, three RelativeLayout containers and a RecyclerView. Both
 * inflate methods end in bind, which looks up all eleven children in field order and builds an
 * instance only if every one is found. A missing child ends binding with a NullPointerException
 * naming its resource ID, so a returned instance never holds a null field.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class WaterActivityTemplateBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it typed as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView atvLocalTempText;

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

  @NonNull
  public final NestedScrollView waterNsvTemp;

  /**
   * Looked up by ID as a child, unlike the action-bar bindings, where the RelativeLayout is the
   * root itself.
   */
  @NonNull
  public final RelativeLayout waterRayBarView;

  @NonNull
  public final RelativeLayout waterRayNoWater;

  @NonNull
  public final RelativeLayout waterRayTemp;

  @NonNull
  public final RecyclerView waterRecycleTemplate;

  private WaterActivityTemplateBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView atvLocalTempText,
      @NonNull AppCompatImageView waterAibActionAttachTitle,
      @NonNull AppCompatImageButton waterAibBack, @NonNull AppCompatImageView waterAibFlash,
      @NonNull AppCompatTextView waterAtvActionAttachTitle,
      @NonNull AppCompatTextView waterAtvActionTitle, @NonNull NestedScrollView waterNsvTemp,
      @NonNull RelativeLayout waterRayBarView, @NonNull RelativeLayout waterRayNoWater,
      @NonNull RelativeLayout waterRayTemp, @NonNull RecyclerView waterRecycleTemplate) {
    this.rootView = rootView;
    this.atvLocalTempText = atvLocalTempText;
    this.waterAibActionAttachTitle = waterAibActionAttachTitle;
    this.waterAibBack = waterAibBack;
    this.waterAibFlash = waterAibFlash;
    this.waterAtvActionAttachTitle = waterAtvActionAttachTitle;
    this.waterAtvActionTitle = waterAtvActionTitle;
    this.waterNsvTemp = waterNsvTemp;
    this.waterRayBarView = waterRayBarView;
    this.waterRayNoWater = waterRayNoWater;
    this.waterRayTemp = waterRayTemp;
    this.waterRecycleTemplate = waterRecycleTemplate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaterActivityTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaterActivityTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching is done on the next step instead
    // of by the inflater.
    View root = inflater.inflate(R.layout.water_activity_template, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException, so callers
    // passing true must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaterActivityTemplateBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its ID.
    int id;
    // atv_local_temp_text is checked first, then the five action-bar IDs, then the scroll view,
    // the three RelativeLayouts and the RecyclerView. If, for example, water_ray_no_water is
    // absent, the first eight lookups succeed and the ninth breaks. water_ray_temp and
    // water_recycle_template are then never looked up, and the exception names water_ray_no_water.
    missingId: {
      id = R.id.atv_local_temp_text;
      AppCompatTextView atvLocalTempText = ViewBindings.findChildViewById(rootView, id);
      if (atvLocalTempText == null) {
        break missingId;
      }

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

      id = R.id.water_nsv_temp;
      NestedScrollView waterNsvTemp = ViewBindings.findChildViewById(rootView, id);
      if (waterNsvTemp == null) {
        break missingId;
      }

      id = R.id.water_ray_bar_view;
      RelativeLayout waterRayBarView = ViewBindings.findChildViewById(rootView, id);
      if (waterRayBarView == null) {
        break missingId;
      }

      id = R.id.water_ray_no_water;
      RelativeLayout waterRayNoWater = ViewBindings.findChildViewById(rootView, id);
      if (waterRayNoWater == null) {
        break missingId;
      }

      id = R.id.water_ray_temp;
      RelativeLayout waterRayTemp = ViewBindings.findChildViewById(rootView, id);
      if (waterRayTemp == null) {
        break missingId;
      }

      id = R.id.water_recycle_template;
      RecyclerView waterRecycleTemplate = ViewBindings.findChildViewById(rootView, id);
      if (waterRecycleTemplate == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned non-null; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new WaterActivityTemplateBinding((LinearLayout) rootView, atvLocalTempText,
          waterAibActionAttachTitle, waterAibBack, waterAibFlash, waterAtvActionAttachTitle,
          waterAtvActionTitle, waterNsvTemp, waterRayBarView, waterRayNoWater, waterRayTemp,
          waterRecycleTemplate);
    }
    // Converts the numeric ID left in id into its package:type/entry resource name, so the message
    // shows which child of the layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
