/*
 * Shows a two-tab dialog that switches either automatic GPS tracking or path planning on or off,
 * and after the built-in confirm handler runs at most one of the two is enabled. The constructor
 * binds the views and loads the current interval, distance and their checkboxes from
 * LocationOptionsManager. It then opens the tab picked by the initial flags through showPanel,
 * which also decides whether the path planning tab is shown at all. The confirm button toggles the
 * feature of the visible tab: the GPS side first validates and saves the time and distance
 * settings, and the path planning side sets the PathPlan_Api mode when enabling. Both then call
 * the confirm listener and the ConfigListener with the new flags and close the dialog.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import com.ralravo.outerhelper.outerhelper.R;
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager;
import com.ralravo.project.tx_location.LocationOptionsManager;

import web_api.PathPlan_Api;

public class LocationConfigDialog extends Dialog {


    private LinearLayout pathPlanLayout, autoGpsLayout, pathPlanContentLayout, autoGpsContentLayout;

    private View splitTopLeft, splitTopRight, splitMiddle, splitBottomLeft, splitBottomRight;

    private AppCompatCheckBox minTimeCheck, minDistanceCheck;

    private EditText minTimeEdit, minDistanceEdit;

    private ArrayAdapter sourceAdapter, modeAdapter;

    private AppCompatSpinner sourceSpinner, modeSpinner;

    /**
     * These hold the current on/off state as the caller passed it. The confirm handler flips the
     * one for the visible tab and clears the other before reporting both.
     */
    private boolean autoGpsEnabled;
    private boolean pathPlanEnabled;


    private TextView confirmButton, cancelButton, titleView;

    private Context context;

    private DialogInterface.OnClickListener confirmListener, cancelListener;

    private LocationConfigDialog.ConfigListener callback;

    /**
     * True while the auto GPS content is visible. Only showPanel sets it, and the confirm handler
     * and updateButtonText read it to decide which feature a confirm affects.
     */
    private boolean autoGpsPanelShown = false;


    public LocationConfigDialog(Context context, boolean autoGpsEnabled, boolean pathPlanEnabled) {
        super(context);
        this.autoGpsEnabled = autoGpsEnabled;
        this.pathPlanEnabled = pathPlanEnabled;
        initWindow(context);
    }

    /**
     * Reads whole seconds and metres from the two boxes, checks them, then writes them to
     * LocationOptionsManager and persists them. For example, 5 and 10 set an interval of 5000 and
     * a distance of 10. Empty or non-numeric text fails the parse, 0 or -3 fails the minimum
     * check, and having both boxes unchecked is rejected; each failure shows a toast and returns
     * false, so the dialog stays open. Both numbers are checked even when their checkbox is
     * unchecked.
     */
    private boolean saveLocationSettings() {
        int minTime;
        int minDistance;

        try {
            minTime = Integer.parseInt(minTimeEdit.getText().toString().trim());
            minDistance = Integer.parseInt(minDistanceEdit.getText().toString().trim());
        } catch (Exception e) {
            Toast.makeText(context, "时间和距离必须为正整数！", Toast.LENGTH_LONG).show();
            return false;
        }

        if (minTime < 1 || minDistance < 1) {
            Toast.makeText(context, "时间最小1秒，距离最短1米！", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!minTimeCheck.isChecked() && !minDistanceCheck.isChecked()) {
            Toast.makeText(context, "时间和距离不可同时无效！", Toast.LENGTH_LONG).show();
            return false;
        }

        LocationOptionsManager.getOptions().setIntervalEnabled(minTimeCheck.isChecked());
        LocationOptionsManager.getOptions().setDistanceEnabled(minDistanceCheck.isChecked());
        // 1000L makes the multiplication long, so a large second count cannot overflow int.
        LocationOptionsManager.getOptions().setInterval(minTime * 1000L);
        LocationOptionsManager.getOptions().setDistance(minDistance);
        LocationOptionsManager.saveOptions(LocationOptionsManager.getOptions());
        return true;
    }


    public static LocationConfigDialog create(Context context, boolean autoGpsEnabled, boolean pathPlanEnabled) {
        return new LocationConfigDialog(context, autoGpsEnabled, pathPlanEnabled);
    }

    /**
     * Both constructors call this; it assigns context itself because the toasts in
     * saveLocationSettings use it.
     */
    private void initWindow(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_mycustom_locationconfig);

        Window wm = getWindow();
        wm.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);

        bindViews();
    }

    /**
     * Opens the auto GPS tab when that feature is on and the path planning tab otherwise, subject
     * to showPanel's handling of the path plan switch.
     */
    private void applyInitialState() {
        MapConfigManager.getConfig().isPath_plan();
        if (autoGpsEnabled) {
            showPanel(true);
        } else {
            showPanel(false);
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.tvTitle);
        cancelButton = findViewById(com.ralravo.project.tx_login.R.id.tvCancel);
        confirmButton = findViewById(com.ralravo.project.txcompass.R.id.tvOK);

        minTimeEdit = findViewById(R.id.et_minTime);
        minDistanceEdit = findViewById(R.id.et_minDistance);

        // The int cast applies to the interval before the division, and integer division drops any
        // fraction, so an interval of 5500 shows as 5.
        minTimeEdit.setText(String.valueOf((int) LocationOptionsManager.getOptions().getInterval() / 1000));
        minDistanceEdit.setText(String.valueOf((int) LocationOptionsManager.getOptions().getDistance()));


        minTimeCheck = findViewById(R.id.tb_minTime);
        minDistanceCheck = findViewById(R.id.tb_minDistance);
        pathPlanLayout = findViewById(R.id.ll_path_plan_w);
        pathPlanContentLayout = findViewById(R.id.ll_path_plan_content_w);
        autoGpsLayout = findViewById(R.id.ll_auto_gps_w);
        autoGpsContentLayout = findViewById(R.id.ll_auto_gps_content_w);
        splitTopLeft = findViewById(R.id.split_top_l);
        splitTopRight = findViewById(R.id.split_top_r);
        splitMiddle = findViewById(R.id.split_middle);
        splitBottomLeft = findViewById(R.id.split_bottom_l);
        splitBottomRight = findViewById(R.id.split_bottom_r);
        sourceSpinner=findViewById(R.id.pathplan_source_spinner);
        modeSpinner=findViewById(R.id.pathplan_mode_spinner);

        minTimeCheck.setChecked(LocationOptionsManager.getOptions().isIntervalEnabled());
        minDistanceCheck.setChecked(LocationOptionsManager.getOptions().isDistanceEnabled());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cancel listener set, the dialog is left open for the listener to dismiss.
                if (LocationConfigDialog.this.cancelListener != null) {
                    cancelListener.onClick(LocationConfigDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible tab decides which feature the confirm toggles.
                if (autoGpsPanelShown) {
                    if (saveLocationSettings()) {
                        // The flip happens only after a successful save: for example, true becomes
                        // false and the callback receives false, false. Enabling GPS also clears
                        // path planning.
                        autoGpsEnabled = !autoGpsEnabled;
                        pathPlanEnabled = false;
                        if (confirmListener != null) {
                            confirmListener.onClick(LocationConfigDialog.this, DialogInterface.BUTTON_POSITIVE);
                        }
                        if (callback != null) callback.onConfigChanged(autoGpsEnabled, pathPlanEnabled);
                        dismiss();
                    }
                } else {
                    // Path planning is toggled without any validation, and enabling it clears auto
                    // GPS.
                    pathPlanEnabled = !pathPlanEnabled;
                    autoGpsEnabled = false;
                    if(pathPlanEnabled){
                        // The mode is only set when enabling. A label matching none of the three
                        // leaves the current plan mode unchanged.
                        String mode=modeSpinner.getSelectedItem().toString();
                        if(mode.equals("步行模式")){
                            PathPlan_Api.INSTANCE.setCurrentPlanMode(PathPlan_Api.PathPlanMode.Walking);
                        }
                        if(mode.equals("骑行模式")){
                            PathPlan_Api.INSTANCE.setCurrentPlanMode(PathPlan_Api.PathPlanMode.Riding);
                        }
                        if(mode.equals("驾车模式")){
                            PathPlan_Api.INSTANCE.setCurrentPlanMode(PathPlan_Api.PathPlanMode.Driving);
                        }
                    }
                    if (confirmListener != null) {
                        confirmListener.onClick(LocationConfigDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (callback != null) callback.onConfigChanged(autoGpsEnabled, pathPlanEnabled);
                    dismiss();
                }
            }
        });

        // Tab clicks only switch panels; nothing is saved or toggled until confirm.
        pathPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(false);
            }
        });

        autoGpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(true);
            }
        });

        applyInitialState();
    }

    /**
     * With the laboratory switch "path plan" on, both tabs show and the argument picks the panel.
     * With it off, only the auto GPS panel is shown and the path planning tab and all separators
     * are hidden.
     */
    private void showPanel(boolean showAutoGps) {
        // Read fresh on each call, so every tab click follows the current path plan switch.
        boolean pathPlanOn = MapConfigManager.getConfig().isPath_plan();
        autoGpsPanelShown = showAutoGps || !pathPlanOn;
        autoGpsLayout.setSelected(autoGpsPanelShown);
        pathPlanLayout.setSelected(!autoGpsPanelShown);
        pathPlanContentLayout.setVisibility(autoGpsPanelShown ? View.GONE : View.VISIBLE);
        autoGpsContentLayout.setVisibility(autoGpsPanelShown ? View.VISIBLE : View.GONE);
        int tabs = pathPlanOn ? View.VISIBLE : View.GONE;
        pathPlanLayout.setVisibility(tabs);
        splitTopLeft.setVisibility(tabs);
        splitTopRight.setVisibility(tabs);
        splitMiddle.setVisibility(tabs);
        splitBottomLeft.setVisibility(tabs);
        splitBottomRight.setVisibility(tabs);
        // Called last because the label depends on the autoGpsPanelShown value set above.
        updateButtonText();
    }

    /**
     * The label names the action a confirm would take: 停用 while the visible tab's feature is on,
     * 启用 while it is off.
     */
    private void updateButtonText() {
        if (autoGpsPanelShown) {
            confirmButton.setText(autoGpsEnabled ? "停用" : "启用");
        } else {
            confirmButton.setText(pathPlanEnabled ? "停用" : "启用");
        }
    }

    public LocationConfigDialog.ConfigListener getCallback() {
        return callback;
    }

    /**
     * Replaces the built-in cancel handler; a null argument keeps it.
     */
    public LocationConfigDialog setCancelClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            cancelButton.setOnClickListener(onClickListener);
        }
        return this;
    }

    public LocationConfigDialog setCancelText(CharSequence cancelText) {
        cancelButton.setText(cancelText == null ? "" : cancelText);
        return this;
    }

    public LocationConfigDialog setCancelButton(CharSequence cancelText, final OnClickListener onClickListener) {
        setCancelText(cancelText);
        cancelListener = onClickListener;
        return this;
    }

    public LocationConfigDialog setConfirmButton(CharSequence confirmText, final OnClickListener onClickListener) {
        confirmListener = onClickListener;
        return this;
    }

    /**
     * Replaces the built-in confirm handler, so no saving, toggling, callbacks or dismiss happen
     * unless the new listener does them; null keeps the current handler.
     */
    public LocationConfigDialog setConfirmClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            confirmButton.setOnClickListener(onClickListener);
        }
        return this;
    }

    public LocationConfigDialog setConfirmText(CharSequence confirmText) {
        confirmButton.setText(confirmText == null ? "" : confirmText);
        return this;
    }

    public LocationConfigDialog setTitleText(String titleText) {
        titleView.setText(titleText == null ? "" : titleText);
        return this;
    }

    /**
     * The callback fires only from the built-in confirm handler, right after confirmListener.
     */
    public void setCallback(LocationConfigDialog.ConfigListener callback) {
        this.callback = callback;
    }


    /**
     * This constructor leaves both feature flags false. The dialog therefore opens on the path
     * planning tab when the path plan switch is on and on the GPS tab otherwise.
     */
    public LocationConfigDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    /**
     * Receives both flags after a built-in confirm, with at most one of them true.
     */
    public interface ConfigListener {
        void onConfigChanged(boolean autoGpsEnabled, boolean pathPlanEnabled);
    }
}
