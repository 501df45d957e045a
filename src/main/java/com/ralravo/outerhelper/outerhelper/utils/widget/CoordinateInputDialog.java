/*
 * Shows a dialog for entering a longitude and latitude in one of three notations picked from a
 * spinner: decimal degrees, degrees and minutes, or degrees, minutes and seconds. The constructor
 * inflates the layout, binds the views and sets up the spinner, so the chainable setters work
 * right after construction. Callers pass values in through applyCoordinates, which stores them and
 * writes them into the edit boxes for the current notation, and switching notation re-renders
 * those stored values. On confirm, isInputValid checks ranges before the listener runs and the
 * dialog closes, and getLongitude and getLatitude turn the boxes back into decimal degrees.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralravo.outerhelper.outerhelper.R;
import com.ralravo.outerhelper.outerhelper.utils.GeoFileUtils;

import java.util.Locale;

public class CoordinateInputDialog extends Dialog {
    private AppCompatTextView editTitleView;
    private AppCompatSpinner formatSpinner;

    private AppCompatEditText lonDegreeEdit;
    private AppCompatEditText lonMinEdit;
    private AppCompatEditText lonSecondEdit;
    private AppCompatEditText latDegreeEdit;
    private AppCompatEditText latMinEdit;
    private AppCompatEditText latSecondEdit;

    private TextView titleView;
    private TextView cancelButton;
    private TextView confirmButton;

    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener confirmListener;

    /**
     * These hold the last coordinates passed to applyCoordinates and stay 0.0 until then. The
     * spinner listener re-renders them on a format change, and the degree-minute branches of
     * getLongitude and getLatitude take their seconds from them.
     */
    private double lonValue = 0.0;
    private double latValue = 0.0;
    private int formatIndex = 1;


    private boolean flag = false;
    private SharedPreferences prefs;
    private Context context;

    public CoordinateInputDialog(Context context) {
        super(context);
        // Assigned before setupWindow because setupFormatSpinner, reached through bindViews, reads
        // SharedPreferences from this context.
        this.context = context;
        setupWindow(context);
    }


    /**
     * Same as the one-argument constructor; the returned dialog is fully bound, so setters can be
     * chained before show().
     */
    public static CoordinateInputDialog create(Context context) {
        return new CoordinateInputDialog(context);
    }

    /**
     * Parses all six boxes, hidden ones too. showCoordinates fills hidden boxes with zeros, so
     * they parse, but any box left empty or holding text makes parseDouble throw and the method
     * return false. Degrees must lie in [-180, 180] for longitude and [-90, 90] for latitude, and
     * minutes and seconds, where the notation uses them, in [0, 60). For example, in degree-minute
     * format 116 degrees 60 minutes fails because minutes must stay below 60, while 116 and 59.9
     * passes.
     */
    private boolean isInputValid() {
        try {
            String format = getFormat();
            double lonDegree = Double.parseDouble(lonDegreeEdit.getText().toString());
            double lonMin = Double.parseDouble(lonMinEdit.getText().toString());
            double lonSecond = Double.parseDouble(lonSecondEdit.getText().toString());
            double latDegree = Double.parseDouble(latDegreeEdit.getText().toString());
            double latMin = Double.parseDouble(latMinEdit.getText().toString());
            double latSecond = Double.parseDouble(latSecondEdit.getText().toString());
            switch (format) {
                case "度格式":
                    if (lonDegree > 180 || lonDegree < -180 || latDegree > 90 || latDegree < -90) {
                        return false;
                    }
                    break;
                case "度分格式":
                    if (lonDegree > 180 || lonDegree < -180 || latDegree > 90 || latDegree < -90 || lonMin < 0 || latMin < 0 || lonMin >= 60 || latMin >= 60) {
                        return false;
                    }
                    break;
                case "度分秒格式":
                    if (lonDegree > 180 || lonDegree < -180 || latDegree > 90 || latDegree < -90 || lonMin < 0 || latMin < 0 || lonSecond < 0 || latSecond < 0 || lonMin >= 60 || latMin >= 60 || lonSecond >= 60 || latSecond >= 60) {
                        return false;
                    }
                    break;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void setupWindow(Context context) {
        // The layout must be set before bindViews, since every findViewById there looks it up in
        // it.
        setContentView(R.layout.dialog_latlon_input_nomap);

        Window wm = getWindow();
        // A transparent window background means only the layout's own background is drawn.
        wm.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);
        bindViews();
    }

    /**
     * Restores the notation saved under the key lonlat_format and falls back to 度格式 when none is
     * stored. A saved label that matches none of the three leaves the spinner on its first entry,
     * degree format.
     */
    private void setupFormatSpinner() {
        final String[] formats = {"度格式", "度分格式", "度分秒格式"};
        prefs = context.getSharedPreferences("lonlat_format", Context.MODE_PRIVATE);
        String format = prefs.getString("lonlat_format", "度格式");
        ArrayAdapter<String> formatAdapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_spinner_item,
                formats
        );
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatAdapter.setNotifyOnChange(true);
        formatSpinner.setAdapter(formatAdapter);

        for (int i = 0; i < formats.length; i++) {
            if (formats[i].equals(format)) {
                formatSpinner.setSelection(i);
                break;
            }
        }

        // Visibility is applied once directly, before the listener is attached, so the boxes match
        // the restored notation from the start.
        applyFormatVisibility(formatSpinner.getSelectedItem().toString());
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing notation rewrites every box from lonValue and latValue, so anything
                // typed but never passed to applyCoordinates is replaced.
                applyFormatVisibility(formats[position]);
                showCoordinates(lonValue, latValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Splits the given values into the boxes for the current notation; boxes the notation does not
     * use get zero. Degree format rounds to eight decimals by formatting and reparsing, so
     * 116.123456789 becomes 116.12345679. Degree and minute boxes show Java's double text, for
     * example 116.0, while second boxes always show eight decimals, as in 0.00000000.
     */
    private void showCoordinates(double lonValueNew, double latValueNew) {
        final String format = getFormat();
        double lonDegree = 0, lonMin = 0, lonSecond = 0, latDegree = 0, latMin = 0, latSecond = 0;
        switch (format) {
            case "度格式":
                lonDegree = Double.parseDouble(String.format(Locale.US, "%.8f", lonValueNew));
                latDegree = Double.parseDouble(String.format(Locale.US, "%.8f", latValueNew));
                break;
            case "度分格式":
                lonDegree = GeoFileUtils.convertToUnit(lonValueNew, "degree", false);
                lonMin = GeoFileUtils.convertToUnit(lonValueNew, "min", false);
                latDegree = GeoFileUtils.convertToUnit(latValueNew, "degree", false);
                latMin = GeoFileUtils.convertToUnit(latValueNew, "min", false);
                break;
            case "度分秒格式":
                lonDegree = GeoFileUtils.convertToUnit(lonValueNew, "degree", true);
                lonMin = GeoFileUtils.convertToUnit(lonValueNew, "min", true);
                lonSecond = GeoFileUtils.convertToUnit(lonValueNew, "second", true);
                latDegree = GeoFileUtils.convertToUnit(latValueNew, "degree", true);
                latMin = GeoFileUtils.convertToUnit(latValueNew, "min", true);
                latSecond = GeoFileUtils.convertToUnit(latValueNew, "second", true);
                break;
        }
        lonDegreeEdit.setText(lonDegree + "");
        // Each setSelection after setText puts the cursor at the end of the new text.
        lonDegreeEdit.setSelection(lonDegreeEdit.length());
        lonMinEdit.setText(lonMin + "");
        lonMinEdit.setSelection(lonMinEdit.length());
        lonSecondEdit.setText(String.format(Locale.US, "%.8f", lonSecond));
        lonSecondEdit.setSelection(lonSecondEdit.length());
        latDegreeEdit.setText(latDegree + "");
        latDegreeEdit.setSelection(latDegreeEdit.length());
        latMinEdit.setText(latMin + "");
        latMinEdit.setSelection(latMinEdit.length());
        latSecondEdit.setText(String.format(Locale.US, "%.8f", latSecond));
        latSecondEdit.setSelection(latSecondEdit.length());
    }

    /**
     * Only toggles visibility; hidden boxes keep their text, which isInputValid still parses.
     */
    private void applyFormatVisibility(String format) {
        switch (format) {
            case "度格式":
                lonDegreeEdit.setVisibility(View.VISIBLE);
                lonMinEdit.setVisibility(View.GONE);
                lonSecondEdit.setVisibility(View.GONE);
                latDegreeEdit.setVisibility(View.VISIBLE);
                latMinEdit.setVisibility(View.GONE);
                latSecondEdit.setVisibility(View.GONE);
                break;
            case "度分格式":
                lonDegreeEdit.setVisibility(View.VISIBLE);
                lonMinEdit.setVisibility(View.VISIBLE);
                lonSecondEdit.setVisibility(View.GONE);
                latDegreeEdit.setVisibility(View.VISIBLE);
                latMinEdit.setVisibility(View.VISIBLE);
                latSecondEdit.setVisibility(View.GONE);
                break;
            case "度分秒格式":
                lonDegreeEdit.setVisibility(View.VISIBLE);
                lonMinEdit.setVisibility(View.VISIBLE);
                lonSecondEdit.setVisibility(View.VISIBLE);
                latDegreeEdit.setVisibility(View.VISIBLE);
                latMinEdit.setVisibility(View.VISIBLE);
                latSecondEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from the constructor after setContentView. setupFormatSpinner comes last because it
     * needs formatSpinner and all six edit boxes already bound.
     */
    private void bindViews() {
        titleView = findViewById(R.id.tvTitle);
        cancelButton = findViewById(com.ralravo.project.tx_login.R.id.tvCancel);
        confirmButton = findViewById(com.ralravo.project.txcompass.R.id.tvOK);
        editTitleView = findViewById(R.id.dialog_edit_title);
        formatSpinner = findViewById(R.id.asp_lonlat_dialog_format);

        lonDegreeEdit = findViewById(R.id.dialog_edit_lon_degree);
        lonMinEdit = findViewById(R.id.dialog_edit_lon_min);
        lonSecondEdit = findViewById(R.id.dialog_edit_lon_second);
        latDegreeEdit = findViewById(R.id.dialog_edit_lat_degree);
        latMinEdit = findViewById(R.id.dialog_edit_lat_min);
        latSecondEdit = findViewById(R.id.dialog_edit_lat_second);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cancel listener set, the dialog is not dismissed here; the listener
                // receives BUTTON_NEGATIVE and must close it itself.
                if (CoordinateInputDialog.this.cancelListener != null) {
                    cancelListener.onClick(CoordinateInputDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a valid entry reaches the listener, which can read getLongitude and
                // getLatitude before the dialog closes. On invalid input the dialog stays open and
                // a toast is shown.
                if (isInputValid()) {
                    if (confirmListener != null) {
                        confirmListener.onClick(CoordinateInputDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    CoordinateInputDialog.this.dismiss();
                } else {
                    Toast.makeText(context, "请填写正确格式的经纬度", Toast.LENGTH_LONG).show();
                }
            }
        });

        setupFormatSpinner();
    }

    /**
     * Sets the hint of the longitude degree box only.
     */
    public CoordinateInputDialog setDegreeHint(String hint) {
        lonDegreeEdit.setHint(hint == null ? "" : hint);
        return this;
    }

    public CoordinateInputDialog setCancelButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        setCancelText(text);
        this.cancelListener = onClickListener;
        return this;
    }

    public CoordinateInputDialog setConfirmButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        setConfirmText(text);
        this.confirmListener = onClickListener;
        return this;
    }

    /**
     * Replaces the built-in confirm handler, so validation, confirmListener and the automatic
     * dismiss no longer run; a null argument keeps the current handler.
     */
    public CoordinateInputDialog setConfirmClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            confirmButton.setOnClickListener(onClickListener);
        }
        return this;
    }

    public CoordinateInputDialog setConfirmText(CharSequence text) {
        confirmButton.setText(text == null ? "" : text);
        return this;
    }

    public CoordinateInputDialog setTitleText(String text) {
        titleView.setText(text == null ? "" : text);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Returns the selected spinner label. Every format switch in this class matches these exact
     * labels, so a label changed in setupFormatSpinner must be changed in each switch too.
     */
    public String getFormat() {
        return formatSpinner.getSelectedItem().toString();
    }

    /**
     * Rebuilds decimal degrees from the boxes via a degree-minute-second string for
     * GeoFileUtils.parseDegreeMinuteSecond. The int cast truncates the degree and minute boxes, so
     * 39.7 degrees becomes 39 and its fraction is dropped. In degree format a malformed box yields
     * 0.0, while in the other formats a parse failure throws NumberFormatException.
     */
    public double getLatitude() {
        final String format = getFormat();
        double result = 0.0;
        switch (format) {
            case "度格式":
                try {
                    result = Double.parseDouble(latDegreeEdit.getText().toString());
                } catch (NumberFormatException ignored) {
                }
                break;
            case "度分格式":
                // The seconds part comes from the stored latValue, not from any box, so in this
                // format only degrees and minutes follow the user's edits.
                result = GeoFileUtils.parseDegreeMinuteSecond((int) Double.parseDouble(latDegreeEdit.getText().toString()) + "°" + (int) Double.parseDouble(latMinEdit.getText().toString()) + "′" + GeoFileUtils.convertToUnit(latValue, "second", false) + "″");
                break;
            case "度分秒格式":
                // Builds text such as 39°54′26.5″ from the three boxes.
                result = GeoFileUtils.parseDegreeMinuteSecond((int) Double.parseDouble(latDegreeEdit.getText().toString()) + "°" + (int) Double.parseDouble(latMinEdit.getText().toString()) + "′" + Double.parseDouble(latSecondEdit.getText().toString()) + "″");
                break;
        }
        return result;
    }

    /**
     * Mirrors getLatitude for longitude, with the same truncation and failure behaviour.
     */
    public double getLongitude() {
        final String format = getFormat();
        double result = 0.0;
        switch (format) {
            case "度格式":
                try {
                    result = Double.parseDouble(lonDegreeEdit.getText().toString());
                } catch (NumberFormatException ignored) {
                }
                break;
            case "度分格式":
                // Seconds again come from the stored lonValue.
                result = GeoFileUtils.parseDegreeMinuteSecond((int) Double.parseDouble(lonDegreeEdit.getText().toString()) + "°" + (int) Double.parseDouble(lonMinEdit.getText().toString()) + "′" + GeoFileUtils.convertToUnit(lonValue, "second", false) + "″");
                break;
            case "度分秒格式":
                result = GeoFileUtils.parseDegreeMinuteSecond((int) Double.parseDouble(lonDegreeEdit.getText().toString()) + "°" + (int) Double.parseDouble(lonMinEdit.getText().toString()) + "′" + Double.parseDouble(lonSecondEdit.getText().toString()) + "″");
                break;
        }
        return result;
    }

    /**
     * Returns the raw text of the longitude degree box, whatever the notation.
     */
    public String getLonText() {
        return lonDegreeEdit.getText().toString();
    }

    public AppCompatEditText getLonEdit() {
        return lonDegreeEdit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 保存经纬度并按当前格式填入输入框
     *
     * @param value       经度
     * @param latValueNew 纬度
     */
    public void setCoordinates(double value, double latValueNew) {
        applyCoordinates(value,latValueNew);
    }

    public CoordinateInputDialog setEditTitle(String text) {
        editTitleView.setText(text == null ? "" : text);
        return this;
    }

    public CoordinateInputDialog hideEditTitle() {
        editTitleView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Writes eight decimals into the latitude degree box, so 39.9 appears as 39.90000000. latValue
     * stays as it was, so a format switch brings back the stored value.
     */
    public void setLatDegree(double value) {

        latDegreeEdit.setText(String.format(Locale.US, "%.8f", value));
    }

    public CoordinateInputDialog setCancelClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            cancelButton.setOnClickListener(onClickListener);
        }
        return this;
    }

    public CoordinateInputDialog setCancelText(CharSequence text) {
        cancelButton.setText(text == null ? "" : text);
        return this;
    }

    /**
     * Written with eight decimals, as the latitude. The stored lonValue is not changed.
     */
    public void setLonDegree(double value) {
        lonDegreeEdit.setText(String.format(Locale.US, "%.8f", value));
    }

    /**
     * Stores the values first so later format switches and the degree-minute getters see them,
     * then writes them to the boxes.
     */
    public void applyCoordinates(double lonValueNew, double latValueNew) {
        lonValue = lonValueNew;
        latValue = latValueNew;
        showCoordinates(lonValueNew, latValueNew);
    }

    /**
     * Like the one-argument constructor but with a theme; context is likewise set before
     * setupWindow.
     */
    public CoordinateInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setupWindow(context);
    }

}
