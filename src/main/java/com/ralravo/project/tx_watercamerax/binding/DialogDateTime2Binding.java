/*
 * Holds typed references to the views of the dialog_date_time_2 layout. The root is a
 * NestedScrollView holding two LinearLayout sections, two DatePicker and two TimePicker widgets,
 * OK and Cancel text views and three title text views. Both inflate methods end in bind, and
 * callers holding an existing root can call bind directly. bind finds every child by resource ID
 * before building the object, so an instance never holds a null field, and a missing child raises
 * a NullPointerException naming its ID.
 */
package com.ralravo.project.tx_watercamerax.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravo.project.tx_watercamerax.R;

public final class DialogDateTime2Binding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as a NestedScrollView rather
   * than a plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout dataLinear1;

  @NonNull
  public final LinearLayout dataLinear2;

  @NonNull
  public final DatePicker datePicker1;

  @NonNull
  public final DatePicker datePicker2;

  @NonNull
  public final TimePicker timePicker1;

  @NonNull
  public final TimePicker timePicker2;

  @NonNull
  public final TextView tvCancel1;

  @NonNull
  public final TextView tvOk1;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitle1;

  @NonNull
  public final TextView tvTitle2;

  private DialogDateTime2Binding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout dataLinear1, @NonNull LinearLayout dataLinear2,
      @NonNull DatePicker datePicker1, @NonNull DatePicker datePicker2,
      @NonNull TimePicker timePicker1, @NonNull TimePicker timePicker2, @NonNull TextView tvCancel1,
      @NonNull TextView tvOk1, @NonNull TextView tvTitle, @NonNull TextView tvTitle1,
      @NonNull TextView tvTitle2) {
    this.rootView = rootView;
    this.dataLinear1 = dataLinear1;
    this.dataLinear2 = dataLinear2;
    this.datePicker1 = datePicker1;
    this.datePicker2 = datePicker2;
    this.timePicker1 = timePicker1;
    this.timePicker2 = timePicker2;
    this.tvCancel1 = tvCancel1;
    this.tvOk1 = tvOk1;
    this.tvTitle = tvTitle;
    this.tvTitle1 = tvTitle1;
    this.tvTitle2 = tvTitle2;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDateTime2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDateTime2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lets the inflater build layout params for the root; false keeps the inflater
    // from attaching it, because attaching is done on the next step.
    View root = inflater.inflate(R.layout.dialog_date_time_2, parent, false);
    // When attachToParent is true the parent must be non-null, otherwise addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDateTime2Binding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its ID.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id at the ID that failed.
    // For example, if data_linear1 and data_linear2 are found but date_picker1 is not, the block
    // exits at the third check, the other eight lookups never run, and the exception names
    // date_picker1.
    missingId: {
      id = R.id.data_linear1;
      LinearLayout dataLinear1 = ViewBindings.findChildViewById(rootView, id);
      if (dataLinear1 == null) {
        break missingId;
      }

      id = R.id.data_linear2;
      LinearLayout dataLinear2 = ViewBindings.findChildViewById(rootView, id);
      if (dataLinear2 == null) {
        break missingId;
      }

      id = R.id.date_picker1;
      DatePicker datePicker1 = ViewBindings.findChildViewById(rootView, id);
      if (datePicker1 == null) {
        break missingId;
      }

      id = R.id.date_picker2;
      DatePicker datePicker2 = ViewBindings.findChildViewById(rootView, id);
      if (datePicker2 == null) {
        break missingId;
      }

      id = R.id.time_picker1;
      TimePicker timePicker1 = ViewBindings.findChildViewById(rootView, id);
      if (timePicker1 == null) {
        break missingId;
      }

      id = R.id.time_picker2;
      TimePicker timePicker2 = ViewBindings.findChildViewById(rootView, id);
      if (timePicker2 == null) {
        break missingId;
      }

      id = R.id.tvCancel1;
      TextView tvCancel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel1 == null) {
        break missingId;
      }

      // The field is tvOk1 while the resource ID is tvOK1; they differ only in letter case.
      id = R.id.tvOK1;
      TextView tvOk1 = ViewBindings.findChildViewById(rootView, id);
      if (tvOk1 == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle1;
      TextView tvTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle1 == null) {
        break missingId;
      }

      id = R.id.tvTitle2;
      TextView tvTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle2 == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast throws ClassCastException if the
      // given root is not a NestedScrollView.
      return new DialogDateTime2Binding((NestedScrollView) rootView, dataLinear1, dataLinear2,
          datePicker1, datePicker2, timePicker1, timePicker2, tvCancel1, tvOk1, tvTitle, tvTitle1,
          tvTitle2);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
