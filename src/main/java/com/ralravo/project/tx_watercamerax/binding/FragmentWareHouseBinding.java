/*
 * Holds typed references to the views of the water_fast_fragment_ware_house layout, whose root
 * must be a NestedScrollView. Both inflate overloads end in bind. bind resolves six children by ID
 * in a fixed order and passes them, with the root, to the private constructor, so every instance
 * has all of its public fields set and non-null. A layout that lacks one of the IDs makes bind
 * throw instead of returning a partial binding.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravo.project.tx_watercamerax.R;

public final class FragmentWareHouseBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its concrete
   * NestedScrollView type rather than as a plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView ivWaterLocalHelp;

  @NonNull
  public final LinearLayout layWareHouse;

  @NonNull
  public final RecyclerView recycleCustomWare;

  @NonNull
  public final RecyclerView recycleWareHouse;

  @NonNull
  public final TextView tvWaterCustomText;

  @NonNull
  public final TextView tvWaterLocalText;

  private FragmentWareHouseBinding(@NonNull NestedScrollView rootView, @NonNull ImageView ivWaterLocalHelp,
      @NonNull LinearLayout layWareHouse, @NonNull RecyclerView recycleCustomWare,
      @NonNull RecyclerView recycleWareHouse, @NonNull TextView tvWaterCustomText,
      @NonNull TextView tvWaterLocalText) {
    this.rootView = rootView;
    this.ivWaterLocalHelp = ivWaterLocalHelp;
    this.layWareHouse = layWareHouse;
    this.recycleCustomWare = recycleCustomWare;
    this.recycleWareHouse = recycleWareHouse;
    this.tvWaterCustomText = tvWaterCustomText;
    this.tvWaterLocalText = tvWaterLocalText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWareHouseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout parameters from a
    // container and is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWareHouseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater build layout parameters from that
    // parent. With attachToParent true, parent must be non-null because addView is then called on
    // it.
    View root = inflater.inflate(R.layout.water_fragment_ware_house, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWareHouseBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // id always holds the ID tried last, so breaking out of this block leaves it pointing at the
    // missing view for the message below.
    missingId: {
      id = R.id.iv_water_local_help;
      ImageView ivWaterLocalHelp = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivWaterLocalHelp == null) {
        break missingId;
      }

      id = R.id.lay_ware_house;
      LinearLayout layWareHouse = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (layWareHouse == null) {
        break missingId;
      }

      id = R.id.recycle_custom_ware;
      RecyclerView recycleCustomWare = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recycleCustomWare == null) {
        break missingId;
      }

      id = R.id.recycle_ware_house;
      RecyclerView recycleWareHouse = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recycleWareHouse == null) {
        break missingId;
      }

      id = R.id.tv_water_custom_text;
      TextView tvWaterCustomText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvWaterCustomText == null) {
        break missingId;
      }

      id = R.id.tv_water_local_text;
      TextView tvWaterLocalText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvWaterLocalText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a NestedScrollView.
      return new FragmentWareHouseBinding((NestedScrollView) rootView, ivWaterLocalHelp, layWareHouse,
          recycleCustomWare, recycleWareHouse, tvWaterCustomText, tvWaterLocalText);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
