/*
 * Presents a lab-features screen. Each switch, zoom button and spinner reads its starting state
 * from MapConfigManager's config and writes any change back at once through saveConfig. Several
 * switches also post a MenuSettingEvent on the default EventBus, and switching a feature on
 * usually records a log event. The coordinate-format spinner differs: it keeps its choice in its
 * own SharedPreferences file and pushes it into WaterUtils. onCreate must set the layout before
 * initSwitches, since every lookup there depends on it.
 */
package com.ralravo.outerhelper.outerhelper.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralravo.outerhelper.outerhelper.R;
import com.ralravo.outerhelper.outerhelper.event.MenuSettingEvent;
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager;
import com.ralravo.outerhelper.outerhelper.utils.widget.LogHelper;
import com.ralravo.project.tx_common_util.system.BaseActivity;
import com.ralravo.project.tx_watercamerax.util.WaterUtils;
import com.ralravo.project.txlogger.LogEvent;

import org.greenrobot.eventbus.EventBus;

public class SettingLaboratoryActivity extends BaseActivity {
    private Switch pathPlanSwitch;
    private Switch adsorbSwitch;
    private Switch compassSwitch;
    private Switch waterCameraSwitch;
    private Switch distanceCameraSwitch;
    private Switch featureCodeSwitch;
    private Switch flashMarkerSwitch;
    private Switch assetsPhoneSwitch;
    private Switch coverCameraSwitch;
    private Switch guiLocationSwitch;
    private Switch updateDateSwitch;
    private AppCompatSpinner areaSpinner;
    /**
     * Kept as fields so the click listeners and updateScaleText can reach each other's buttons and
     * the label.
     */
    private ImageView mapSubtractButton;
    private ImageView mapAddButton;
    private TextView mapScaleText;

    private void initActionBar() {
        ConstraintLayout actionBar = findViewById(R.id.action_bar);
        TextView titleTextView = actionBar.findViewById(R.id.action_bar_title_text);
        titleTextView.setText("实验室");
        actionBar.findViewById(R.id.action_bar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingLaboratoryActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Every control follows one pattern: its starting value is set before the listener is
     * attached, so that first setChecked does not trigger a save. Each change then fetches the
     * config fresh, calls the matching setter, and passes the setter's return value to saveConfig.
     * Most switches log only when turned on.
     */
    private void initSwitches() {
        pathPlanSwitch = findViewById(R.id.switch_setting_laboratory_path_plan);
        pathPlanSwitch.setChecked(MapConfigManager.getConfig().isPath_plan());
        pathPlanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.StartPathPlan);
                }
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setPath_plan(isChecked));
            }
        });

        adsorbSwitch = findViewById(R.id.switch_setting_laboratory_adsorb);
        adsorbSwitch.setChecked(MapConfigManager.getConfig().isAdsorb());
        adsorbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.StartAdsorb);
                }
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setAdsorb(isChecked));
            }
        });

        featureCodeSwitch = findViewById(R.id.switch_setting_laboratory_feature_code);
        featureCodeSwitch.setChecked(MapConfigManager.getConfig().isFeature_code());
        featureCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.StartFeatureName);
                }
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setFeature_code(isChecked));
                // Unlike the other switches, this one shows the feature_code_attention toast on
                // every change, whether on or off.
                Toast.makeText(SettingLaboratoryActivity.this, getResources().getString(R.string.feature_code_attention), Toast.LENGTH_SHORT).show();
            }
        });


        assetsPhoneSwitch = findViewById(R.id.switch_setting_laboratory_assets_num);
        assetsPhoneSwitch.setChecked(MapConfigManager.getConfig().isUse_personphone());
        assetsPhoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.AssetsPhoneName);
                }
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setUse_personphone(isChecked));
            }
        });


        // 地图缩放比例
        mapSubtractButton = findViewById(R.id.setting_laboratory_map_subtract);
        mapAddButton = findViewById(R.id.setting_laboratory_map_add);
        mapScaleText = findViewById(R.id.setting_laboratory_map_scaltext);
        // Called before the buttons get listeners, so the label shows the stored index on entry;
        // both buttons start enabled whatever that index is.
        updateScaleText();
        mapSubtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps the stored index down by one; example: index 2 becomes 1, and the label
                // then shows scalArray[1]. At index 0 the click only disables this button, while
                // the log, save and label update still run with the unchanged value. Moving off
                // the top end re-enables the add button.
                int scal_index = MapConfigManager.getConfig().getScal_index();
                if (scal_index != 0) {
                    scal_index--;
                    mapAddButton.setEnabled(true);
                } else {
                    mapSubtractButton.setEnabled(false);
                }
                LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.UpdateMapZoom);
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setScal_index(scal_index));
                updateScaleText();
            }
        });
        mapAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the subtract handler against the last valid index, scalArray.length - 1.
                // With five entries, index 3 steps to 4, and a further click at 4 only disables
                // this button.
                int scal_index = MapConfigManager.getConfig().getScal_index();
                if (scal_index != MapConfigManager.getConfig().getScalArray().length -1) {
                    scal_index++;
                    mapSubtractButton.setEnabled(true);
                } else {
                    mapAddButton.setEnabled(false);
                }
                LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.UpdateMapZoom);
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setScal_index(scal_index));
                updateScaleText();
            }
        });


        // 闪烁标注
        flashMarkerSwitch = findViewById(R.id.switch_setting_laboratory_flash_marker);
        flashMarkerSwitch.setChecked(MapConfigManager.getConfig().isFlash_marker());
        flashMarkerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.OpenFlashMould);
                }
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setFlash_marker(isChecked));
                // Posted after the save, so any subscriber that reads the config on receipt sees
                // the new flag; the event carries an empty string.
                EventBus.getDefault().post(new MenuSettingEvent(""));
            }
        });

        // 指南针
        compassSwitch = findViewById(R.id.switch_setting_laboratory_compass);
        compassSwitch.setChecked(MapConfigManager.getConfig().isCompass());
        compassSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.StartCompass);
                }
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setCompass(isChecked));
                EventBus.getDefault().post(new MenuSettingEvent(""));

            }
        });


        waterCameraSwitch = findViewById(R.id.switch_setting_laboratory_watercamera);
        waterCameraSwitch.setChecked(MapConfigManager.getConfig().isWater_camera());
        waterCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.StartWaterCamera);
                }
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setWater_camera(isChecked));
                EventBus.getDefault().post(new MenuSettingEvent(""));
            }
        });

        // This switch and the gui location switch only save, with no log event and no EventBus
        // post.
        coverCameraSwitch = findViewById(R.id.switch_setting_laboratory_cover_camera);
        coverCameraSwitch.setChecked(MapConfigManager.getConfig().isCover_camera());
        coverCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setCover_camera(isChecked));
            }
        });


        distanceCameraSwitch = findViewById(R.id.switch_setting_laboratory_distancecamera);
        distanceCameraSwitch.setChecked(MapConfigManager.getConfig().isDistance_camera());
        distanceCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.StartDisCamera);
                }
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setDistance_camera(isChecked));
                EventBus.getDefault().post(new MenuSettingEvent(""));
            }
        });


        guiLocationSwitch = findViewById(R.id.switch_setting_laboratory_gui_location);
        guiLocationSwitch.setChecked(MapConfigManager.getConfig().isGui_location());
        guiLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setGui_location(isChecked));
            }
        });


        // The entries come from the layout, and the stored area type is used directly as the item
        // position. A spinner also reports its initial selection once laid out, so this listener
        // fires on entry and saves the same position again.
        areaSpinner = findViewById(R.id.spinner_setting_laboratory_area);
        int areaType = MapConfigManager.getConfig().getAreaType();
        areaSpinner.setSelection(areaType);
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setAreaTypeFValue(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        updateDateSwitch = findViewById(R.id.switch_setting_laboratory_update_date_value);
        updateDateSwitch.setChecked(MapConfigManager.getConfig().isUpdate_date_value());
        updateDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapConfigManager.saveConfig(MapConfigManager.getConfig().setUpdate_date_value(isChecked));
            }
        });

        initLonLatFormat();
    }


    /**
     * Centres the text1 view inside a spinner row and returns the row, so it can wrap a row view
     * before it is shown.
     */
    private View centerSpinnerText(View v) {
        TextView view = v.findViewById(android.R.id.text1);
        view.setGravity(Gravity.CENTER);
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_laboratory);

        // Both init methods look up views, so they run after setContentView.
        initActionBar();
        initSwitches();
    }

    /**
     * Looks up the percentage at the current index and formats it into the map_scal_percent
     * string. The index must lie within scalArray, and the add and subtract handlers keep it
     * there.
     */
    private void updateScaleText(){
        int[] scalArray = MapConfigManager.getConfig().getScalArray();
        int scal_index = MapConfigManager.getConfig().getScal_index();
        String scaleStr = getResources().getString(R.string.map_scal_percent, scalArray[scal_index]);
        mapScaleText.setText(scaleStr);
    }

    private AppCompatSpinner lonLatFormatSpinner;

    /**
     * The three coordinate formats are built in code, and the preference stores the displayed
     * label itself, not its position. The loop therefore matches by string, and a stored value
     * that equals none of the labels leaves the spinner at position 0.
     */
    public void initLonLatFormat(){
        lonLatFormatSpinner = findViewById(R.id.asp_lonlat_format);

        final String[] lonLatFormat = new String[]{"度格式","度分格式","度分秒格式"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lonLatFormat);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.setNotifyOnChange(true);
        lonLatFormatSpinner.setAdapter(adapter);

        final SharedPreferences sp = getSharedPreferences("lonlat_format", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();

        String defaultLonLatFormat = sp.getString("lonlat_format","度格式");
        for (int i=0;i<3;i++){
            if(defaultLonLatFormat.equals(lonLatFormat[i])){
                lonLatFormatSpinner.setSelection(i);
                break;
            }
        }

        // The listener also fires when the screen opens, which pushes the current format into
        // WaterUtils each time. The early return then skips the write and the log, so only a real
        // change is committed and logged.
        lonLatFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String format = lonLatFormat[position];
                WaterUtils.INSTANCE.setLonLatFormat(format);
                if (format.equals(sp.getString("lonlat_format", "度格式"))) {
                    return;
                }
                // commit writes synchronously, so the new label is stored before the next
                // getString comparison.
                editor.putString("lonlat_format", format);
                editor.commit();
                LogHelper.INSTANCE.addLog(SettingLaboratoryActivity.this, LogEvent.UpdateLonLatFormat);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
