/*
 * A dialog for entering a longitude/latitude pair in one of three formats: degrees, degrees and
 * minutes, or degrees, minutes and seconds. A small embedded map stays in step with the fields in
 * both directions. Editing any field parses the fields back into decimal degrees and moves the map
 * there. When the user pans the map, the map centre is written back into the fields. The
 * skipCameraEvent flag stops a programmatic map jump from writing back into the fields and
 * starting a loop. The OK button validates every field before calling the caller's listener and
 * dismissing.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.SolneVia.Globe.LSJMap2DControl;
import com.SolneVia.Globe.LSJPoint2d;
import com.ralravo.outerhelper.outerhelper.R;
import databases.DataBasesTools;
import com.ralravo.outerhelper.outerhelper.utils.GeoFileUtils;

import java.io.File;
import java.util.Locale;

/**
 * 名称：经纬度输入dialog
 */
public class LatLonInputDialog extends Dialog {

  private TextView titleView;

  private TextView cancelButton;

  private TextView okButton;

  private DialogInterface.OnClickListener cancelListener;
  private DialogInterface.OnClickListener okListener;
  private AppCompatSpinner formatSpinner;
  private AppCompatEditText lonDegreeEdit;
  private AppCompatEditText lonMinEdit;
  private AppCompatEditText lonSecondEdit;
  private AppCompatEditText latDegreeEdit;
  private AppCompatEditText latMinEdit;
  private AppCompatEditText latSecondEdit;
  private ConstraintLayout mapContainer;
  private AppCompatImageView centerMarker;
  private LSJMap2DControl mapView;
  private AppCompatTextView editTitle;
  private Context context;
  /**
   * Set just before each programmatic jumpTo so that the next camera-stop callback ignores the
   * move; that callback clears it again.
   */
  private boolean skipCameraEvent = false;
  private SharedPreferences prefs;
  /**
   * Last coordinate pushed in through setLonLat or setMapView, not live user edits; the
   * minute-only formats also read their seconds from here.
   */
  private double longitude = 0;
  private double latitude = 0;
  /**
   * Minimum zoom for jumps triggered by field edits; it is raised whenever the map is already
   * zoomed in further.
   */
  private double zoomLevel = 17;
  /**
   * Read only when the map surface is created, so setMapView must run before that to add this
   * layer.
   */
  private String mapLayerPath = "";
  private int formatIndex = 1;


  /**
   * Both constructors inflate the layout and bind every view immediately, so the fluent setters
   * work before show().
   */
  public LatLonInputDialog(Context context, int themeResId) {
    super(context, themeResId);
    this.context = context;
    setupDialog(context);
  }

  public LatLonInputDialog(Context context) {
    super(context);
    this.context = context;
    setupDialog(context);
  }

  /**
   * 构造经纬度输入对话框
   */
  public static LatLonInputDialog create(Context context) {
    LatLonInputDialog dialog = new LatLonInputDialog(context);
    return dialog;
  }


  /* 更新坐标字段*/
  private void updateCoordinateFields(double lon, double lat) {
    double lonDegree = 0, lonMin = 0, lonSecond = 0;
    double latDegree = 0, latMin = 0, latSecond = 0;

    switch (getSelectedFormat()) {
      case "度格式":
        // Rounds to six decimals by formatting and re-parsing, e.g. 116.3974751 becomes
        // 116.397475.
        lonDegree = Double.parseDouble(String.format(Locale.US, "%.6f", lon));
        latDegree = Double.parseDouble(String.format(Locale.US, "%.6f", lat));
        break;

      case "度分格式":
        lonDegree = GeoFileUtils.convertToUnit(lon, "degree", false);
        lonMin = GeoFileUtils.convertToUnit(lon, "min", false);
        latDegree = GeoFileUtils.convertToUnit(lat, "degree", false);
        latMin = GeoFileUtils.convertToUnit(lat, "min", false);
        break;

      case "度分秒格式":
        lonDegree = GeoFileUtils.convertToUnit(lon, "degree", true);
        lonMin = GeoFileUtils.convertToUnit(lon, "min", true);
        lonSecond = GeoFileUtils.convertToUnit(lon, "second", true);
        latDegree = GeoFileUtils.convertToUnit(lat, "degree", true);
        latMin = GeoFileUtils.convertToUnit(lat, "min", true);
        latSecond = GeoFileUtils.convertToUnit(lat, "second", true);
        break;
    }

    // 更新EditText
    lonDegreeEdit.setText("" + lonDegree);
    // Moves the cursor to the end so the caret is not left at the start after replacing the text.
    lonDegreeEdit.setSelection(lonDegreeEdit.length());
    lonMinEdit.setText("" + lonMin);
    lonMinEdit.setSelection(lonMinEdit.length());
    // Seconds are shown with fixed six decimals, while degree and minute fields use Java's default
    // double-to-string form, such as "116.397475" or "0.0".
    lonSecondEdit.setText(String.format(Locale.US, "%.6f", lonSecond));
    lonSecondEdit.setSelection(lonSecondEdit.length());
    latDegreeEdit.setText("" + latDegree);
    latDegreeEdit.setSelection(latDegreeEdit.length());
    latMinEdit.setText("" + latMin);
    latMinEdit.setSelection(latMinEdit.length());
    latSecondEdit.setText(String.format(Locale.US, "%.6f", latSecond));
    latSecondEdit.setSelection(latSecondEdit.length());
  }

  /* 控制输入框的可见性*/
  private void updateFieldVisibility(String format) {
    // Labels not matched by any case leave visibility unchanged.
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
        break;
    }
  }

  /**
   * 检查当前输入是否有效
   */
  private boolean isInputValid() {

    // Any parse failure, including an empty field, ends up in the catch and counts as invalid.
    try {
      String format = getSelectedFormat();
      // 所有输入框都必须是数字
      double lonDegree = Double.parseDouble(lonDegreeEdit.getText().toString());
      double lonMin = Double.parseDouble(lonMinEdit.getText().toString());
      double lonSecond = Double.parseDouble(lonSecondEdit.getText().toString());
      double latDegree = Double.parseDouble(latDegreeEdit.getText().toString());
      double latMin = Double.parseDouble(latMinEdit.getText().toString());
      double latSecond = Double.parseDouble(latSecondEdit.getText().toString());
      switch (format) {

        case "度格式":
          if (lonDegree > 180 || lonDegree < -180 || latDegree > 90 || latDegree < -90)
            return false;
          break;

        case "度分格式":
          // Minutes must fall in [0, 60): 59.9 passes and 60 fails. Degrees may be negative but
          // minutes may not.
          if (lonDegree > 180 || lonDegree < -180 || latDegree > 90 || latDegree < -90 || lonMin < 0 || latMin < 0 || lonMin >= 60 || latMin >= 60)
            return false;
          break;

        case "度分秒格式":
          if (lonDegree > 180 || lonDegree < -180 || latDegree > 90 || latDegree < -90 || lonMin < 0 || latMin < 0 || lonSecond < 0 || latSecond < 0 || lonMin >= 60 || latMin >= 60 || lonSecond >= 60 || latSecond >= 60)
            return false;
          break;
      }

    } catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * 释放Map
   */
  private void releaseMap() {
    // The watcher checks mapView for null, so clearing it here stops later field edits from
    // driving the map.
    if (mapView == null) {
      return;
    }
    mapView.setVisibility(View.GONE);
    mapView = null;
  }

  private void setupDialog(Context context) {
    setContentView(R.layout.dialog_latlon_input);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setCanceledOnTouchOutside(false);
    bindViews();
  }

  /**
   * 设置下拉框
   */
  private void setupFormatSpinner() {
    // These labels are the keys every switch in the class matches on; changing one here breaks
    // those switches silently.
    String[] formats = {"度格式", "度分格式", "度分秒格式"};
    prefs = context.getSharedPreferences("lonlat_format", Context.MODE_PRIVATE);
    String savedFormat = prefs.getString("lonlat_format", "度格式");
    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, formats);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    adapter.setNotifyOnChange(true);
    formatSpinner.setAdapter(adapter);

    // 设置默认选中项
    for (int i = 0; i < formats.length; i++) {
      if (formats[i].equals(savedFormat)) {
        formatSpinner.setSelection(i);
        break;
      }
    }

    // 设置输入框
    updateFieldVisibility(formatSpinner.getSelectedItem().toString());

    // 格式选择监听
    formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateFieldVisibility(formats[position]);
        // Re-renders the last stored coordinate in the new format rather than converting what is
        // currently typed.
        updateCoordinateFields(longitude, latitude);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  private void bindViews() {
    titleView = findViewById(R.id.tvTitle);
    cancelButton = findViewById(com.ralravo.project.tx_login.R.id.tvCancel);
    okButton = findViewById(com.ralravo.project.txcompass.R.id.tvOK);
    editTitle = findViewById(R.id.dialog_edit_title);

    // 找到界面上的控件
    formatSpinner = findViewById(R.id.asp_lonlat_dialog_format);
    lonDegreeEdit = findViewById(R.id.dialog_edit_lon_degree);
    lonMinEdit = findViewById(R.id.dialog_edit_lon_min);
    lonSecondEdit = findViewById(R.id.dialog_edit_lon_second);
    latDegreeEdit = findViewById(R.id.dialog_edit_lat_degree);
    latMinEdit = findViewById(R.id.dialog_edit_lat_min);
    latSecondEdit = findViewById(R.id.dialog_edit_lat_second);

    TextWatcher watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(final CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
        // Edits are ignored until the map and its 2D engine exist, and after dismiss.
        if (mapView == null) return;
        if (mapView.getMap2D() == null) return;
        // A just-cleared field does nothing; a half-typed value that fails to parse is caught
        // below, so the map only moves on parseable input.
        if (s == null || s.length() <= 0) return;
        final double lon;
        final double lat;
        try {
          lon = getLongitude();
          lat = getLatitude();
        } catch (NumberFormatException e) {
          return;
        }
        skipCameraEvent = true;
        double cameraLevel = mapView.getMap2D().getMapLevel();
        // With zoomLevel 17 and the camera at 15, the jump uses 17; at 19 it uses 19 and stores
        // it, so edits never zoom out.
        zoomLevel = Math.max(zoomLevel, cameraLevel);
        // jumpTo ends in a camera stop; skipCameraEvent, set just above, makes that callback leave
        // the fields alone.
        mapView.getMap2D().jumpTo(lon, lat, zoomLevel);
      }
    };
    lonDegreeEdit.addTextChangedListener(watcher);
    lonMinEdit.addTextChangedListener(watcher);
    lonSecondEdit.addTextChangedListener(watcher);
    latDegreeEdit.addTextChangedListener(watcher);
    latMinEdit.addTextChangedListener(watcher);
    latSecondEdit.addTextChangedListener(watcher);
    centerMarker = findViewById(R.id.dialog_edit_lonlat_map_center);
    mapContainer = findViewById(R.id.dialog_edit_lonlat_map_layout);
    mapView = findViewById(R.id.dialog_edit_lonlat_map);
    // 设置地图的surface创建监听
    mapView.setOnSurfaceCreated(new LSJMap2DControl.ISurfaceCreatedEvent() {
      @Override
      public void onSurfaceCreated() {
        // 添加卫星影像、指定路径的mapLayerPath、设置地图经纬度、缩放比例，然后进行刷新
        mapView.getMap2D().getLayers().AddLayer(DataBasesTools.getBaseDirPath() + File.separator + "天地图/天地图影像.lrc");
        mapView.getMap2D().getLayers().AddLayer(mapLayerPath);
        mapView.getMap2D().jumpTo(longitude, latitude, zoomLevel);
        mapView.getMap2D().refresh();
      }
    });
    // 设置地图停止时的监听
    mapView.setOnCameraBeginStop(new LSJMap2DControl.ICameraBeginStopEvent() {
      @Override
      public void onCameraBeginStop() {
        // Only user-driven moves reach setLonLat, which rewrites the fields. Those writes fire the
        // watcher, which jumps with the flag set, so the cycle ends after one round.
        if (!skipCameraEvent) {
          LSJPoint2d centerPoint = mapView.getMap2D().getMapBounds().getCenter();
          setLonLat(centerPoint.getX(), centerPoint.getY());
        }
        skipCameraEvent = false;
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With a listener set, the dialog is not dismissed automatically; the listener must do it.
        if (cancelListener != null) {
          cancelListener.onClick(LatLonInputDialog.this, BUTTON_NEGATIVE);
        } else {
          dismiss();
        }
      }
    });

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener runs before dismiss, so it can still read the fields through getLongitude
        // and getLatitude.
        if (isInputValid()) {
          if (okListener != null) {
            okListener.onClick(LatLonInputDialog.this, BUTTON_POSITIVE);
          }
          // Dismisses even when no OK listener was supplied.
          dismiss();
        } else {
          Toast.makeText(context, "请填写正确格式的经纬度", Toast.LENGTH_LONG).show();
        }
      }
    });

    // 设置下拉框
    setupFormatSpinner();
  }

  /**
   * 设置输入框标题
   */
  public LatLonInputDialog setEditTitle(String title) {
    editTitle.setText(title != null ? title : "");
    return this;
  }

  /**
   * 隐藏输入框标题
   */
  public LatLonInputDialog hideEditTitle() {
    editTitle.setVisibility(View.GONE);
    return this;
  }


  /**
   * Writes only the visible text; the stored latitude is not changed, but the map still follows
   * through the watcher.
   */
  public void setLatDegree(double lat) {
    this.latDegreeEdit.setText(String.format(Locale.US, "%.6f", lat));
  }

  /**
   * Replaces the built-in handler, so any listener given to setCancelButton is no longer invoked;
   * null keeps the current handler.
   */
  public LatLonInputDialog setCancelClickListener(View.OnClickListener listener) {
    if (listener != null) {
      cancelButton.setOnClickListener(listener);
    }

    return this;
  }

  public LatLonInputDialog setCancelText(CharSequence text) {

    cancelButton.setText(text != null ? text : "");

    return this;
  }

  public void setLonDegree(double lon) {
    this.lonDegreeEdit.setText(String.format(Locale.US, "%.6f", lon));
  }

  /**
   * Stores the value first, because the minute-only formats take their seconds from it while the
   * fields are being rewritten.
   */
  public void setLonLat(double lon, double lat) {
    longitude = lon;
    latitude = lat;
    updateCoordinateFields(lon, lat);
  }

  public LatLonInputDialog setLonHint(String hint) {

    lonDegreeEdit.setHint(hint != null ? hint : "");

    return this;
  }

  public LatLonInputDialog setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
    setCancelText(text);
    cancelListener = listener;

    return this;
  }

  public LatLonInputDialog setOkButton(CharSequence text, DialogInterface.OnClickListener listener) {
    setOkText(text);
    okListener = listener;

    return this;
  }

  /**
   * Replaces the validating handler entirely, so OK no longer checks input or dismisses unless
   * this listener does.
   */
  public LatLonInputDialog setOkClickListener(View.OnClickListener listener) {
    if (listener != null) {
      okButton.setOnClickListener(listener);
    }

    return this;
  }

  public LatLonInputDialog setOkText(CharSequence text) {

    okButton.setText(text != null ? text : "");

    return this;
  }


  public LatLonInputDialog setTitleText(String text) {

    titleView.setText(text != null ? text : "");

    return this;
  }

  @Override
  public void dismiss() {
    // The map is hidden and released before the window goes away.
    releaseMap();
    super.dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Returns the spinner's label text, which is the value every format switch compares against.
   */
  public String getSelectedFormat() {
    return formatSpinner.getSelectedItem().toString();
  }

  /**
   * Only the degree format swallows parse errors and falls back to 0; the other formats let
   * NumberFormatException reach the caller, which the watcher catches.
   */
  public double getLatitude() {

    double latitude = 0;

    switch (getSelectedFormat()) {

      case "度格式":
        try {
          latitude = Double.parseDouble(latDegreeEdit.getText().toString());
        } catch (NumberFormatException ignored) {

        }
        break;

      case "度分格式":
        // 获取输入值，秒取自当前纬度
        double latDegreeFull = Double.parseDouble(latDegreeEdit.getText().toString());
        // The degree is truncated toward zero, so 30.9 with minute field 15.7 gives degree 30 and
        // minute 15 before the seconds are added.
        int fullDegrees = (int) latDegreeFull;
        int fullMinutes = (int) Double.parseDouble(latMinEdit.getText().toString());
        // Seconds come from the stored latitude, not from a field, because this format hides the
        // seconds input.
        double fullSeconds = GeoFileUtils.convertToUnit(this.latitude, "second", false);

        String fullCoords = fullDegrees + "°" + fullMinutes + "′" + fullSeconds + "″";
        latitude = GeoFileUtils.parseDegreeMinuteSecond(fullCoords);
        break;

      case "度分秒格式":
        // 获取输入框值
        double degrees = Double.parseDouble(latDegreeEdit.getText().toString());
        int minutes = (int) Double.parseDouble(latMinEdit.getText().toString());
        double seconds = Double.parseDouble(latSecondEdit.getText().toString());
        // Builds a text of the form "30°15′12.5″" and hands it to the utility parser instead of
        // computing the decimal value here.
        String fullString = (int) degrees + "°" + minutes + "′" + seconds + "″";
        latitude = GeoFileUtils.parseDegreeMinuteSecond(fullString);
        break;
      default:
        break;
    }
    return latitude;
  }

  /**
   * Mirrors getLatitude: only the degree format falls back to 0 on bad text, while the other
   * formats throw.
   */
  public double getLongitude() {
    // 获取格式选项

    double longitude = 0.0;

    switch (getSelectedFormat()) {

      case "度格式":
        try {
          longitude = Double.parseDouble(lonDegreeEdit.getText().toString());
        } catch (NumberFormatException ignored) {

        }
        break;

      case "度分格式":
        // 获取输入值，秒取自当前经度
        double lonDegreeFull = Double.parseDouble(lonDegreeEdit.getText().toString());
        int fullDegrees = (int) lonDegreeFull;
        int fullMinutes = (int) Double.parseDouble(lonMinEdit.getText().toString());
        double fullSeconds = GeoFileUtils.convertToUnit(this.longitude, "second", false);
        String fullCoords = fullDegrees + "°" + fullMinutes + "′" + fullSeconds + "″";
        longitude = GeoFileUtils.parseDegreeMinuteSecond(fullCoords);
        break;

      case "度分秒格式":
        // 获取输入值
        double degrees = Double.parseDouble(lonDegreeEdit.getText().toString());
        int minutes = (int) Double.parseDouble(lonMinEdit.getText().toString());
        double seconds = Double.parseDouble(lonSecondEdit.getText().toString());
        String fullString = (int) degrees + "°" + minutes + "′" + seconds + "″";
        longitude = GeoFileUtils.parseDegreeMinuteSecond(fullString);
        break;
      default:
        break;
    }
    return longitude;
  }

  public String getLonDegreeText() {
    return lonDegreeEdit.getText().toString();
  }

  public AppCompatEditText getLonDegreeEdit() {
    return lonDegreeEdit;
  }

  /**
   * Zoom and layer path are stored before setLonLat fills the fields; all three values are read
   * when the map surface is created.
   */
  public void setMapView(String mapLayerPath, double longitude, double latitude, double zoomLevel) {
    this.zoomLevel = zoomLevel;
    this.mapLayerPath = mapLayerPath;
    setLonLat(longitude, latitude);
  }

}
