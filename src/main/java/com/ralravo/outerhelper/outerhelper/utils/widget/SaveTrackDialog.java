/*
 * A dialog that asks for a name and a target directory for a track. The constructor inflates
 * dialog_save_track, fills the name field from the given track, and fills a spinner with the names
 * of the directory entries the database helper returns for FeatureType.GeoGui. Cancel and OK call
 * the listeners set by setCancelButton and setOkButton, and the dialog dismisses itself only when
 * no listener is set, so a listener has to call dismiss itself. Callers read the chosen values
 * through getTrackName and getSelectedDir.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.ralravo.outerhelper.outerhelper.R;
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean;
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean;
import com.ralravo.outerhelper.outerhelper.enums.FeatureType;

import java.util.ArrayList;
import java.util.List;

import databases.DataBasesTools;

public class SaveTrackDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private TextView cancelButton;
    private TextView okButton;
    private AppCompatEditText nameEditText;
    private AppCompatSpinner dirSpinner;
    private OnClickListener cancelListener;
    private OnClickListener okListener;
    /**
     * May be null; the spinner is then left empty.
     */
    private DataBasesTools dirProvider;
    /**
     * May be null; the name field then starts empty.
     */
    private PolylineBean track;

    /**
     * dirProvider and track are stored before initWindow, because initViews reads both.
     */
    public SaveTrackDialog(Context context,DataBasesTools dirProvider,PolylineBean track) {
        super(context);
        this.dirProvider = dirProvider;
        this.track = track;
        this.context = context;
        initWindow(context);
    }

    /**
     * This constructor sets neither dirProvider nor track, so the spinner starts empty and the
     * name field blank.
     */
    public SaveTrackDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initWindow(context);
    }

    public static SaveTrackDialog create(Context context, DataBasesTools dirProvider,PolylineBean track){
        return new SaveTrackDialog(context,dirProvider,track);
    }

    private void initWindow(Context context){
        setContentView(R.layout.dialog_save_track);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews(){
        titleView = findViewById(R.id.tvTitle);
        cancelButton = findViewById(com.ralravo.project.tx_login.R.id.tvCancel);
        okButton = findViewById(com.ralravo.project.txcompass.R.id.tvOK);
        nameEditText = findViewById(R.id.dialog_edittext_edit);
        dirSpinner = findViewById(R.id.dialog_edittext_dir);
        if (this.track != null) {
            nameEditText.setText(this.track.getName());
        }
        // Only the names are kept, in query order, so spinner position i matches entry i of the
        // query result.
        ArrayList<DirIndexBean> list = dirProvider == null ? new ArrayList<DirIndexBean>()
                : dirProvider.queryDirIndexByType(FeatureType.GeoGui);
        List<String> dirs = new ArrayList<>();
        for (DirIndexBean bean : list){
            dirs.add(bean.getName());
        }
        // simple_spinner_item lays out the closed spinner and simple_spinner_dropdown_item lays
        // out the open list.
        ArrayAdapter mDataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, dirs);
        mDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dirSpinner.setAdapter(mDataAdapter);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike NewProjectDialog, both buttons here leave closing to their listener
                // whenever one is set.
                if(cancelListener != null) {
                    cancelListener.onClick(SaveTrackDialog.this,BUTTON_NEGATIVE);
                }
                else{
                    dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(okListener != null) {
                    okListener.onClick(SaveTrackDialog.this, BUTTON_POSITIVE);
                }
                else{
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public String getSelectedDir(){
        // Needs at least one directory in the spinner: with none, getSelectedItem returns null and
        // this call throws NullPointerException.
        return dirSpinner.getSelectedItem().toString();
    }

    public String getTrackName() {
        // Returns the current text, which starts as the track's name when a track was given.
        return nameEditText.getText().toString();
    }

    public SaveTrackDialog setCancelButton(CharSequence text, OnClickListener listener){
        setCancelText(text);
        cancelListener = listener;
        return this;
    }

    public SaveTrackDialog setOkButton(CharSequence text, OnClickListener listener){
        setOkText(text);
        okListener = listener;
        return this;
    }

    public SaveTrackDialog setTitleText(String text){
        titleView.setText(text == null ? "" : text);
        return this;
    }

    /**
     * Replaces the built-in handler, so the setCancelButton listener is no longer called; null is
     * ignored.
     */
    public SaveTrackDialog setCancelClickListener(View.OnClickListener listener){
        if(listener != null){
            cancelButton.setOnClickListener(listener);
        }
        return this;
    }

    public SaveTrackDialog setCancelText(CharSequence text){
        cancelButton.setText(text == null ? "" : text);
        return this;
    }

    /**
     * Replaces the built-in handler, so the setOkButton listener is no longer called; null is
     * ignored.
     */
    public SaveTrackDialog setOkClickListener(View.OnClickListener listener){
        if(listener != null){
            okButton.setOnClickListener(listener);
        }
        return this;
    }

    public SaveTrackDialog setOkText(CharSequence text){
        okButton.setText(text == null ? "" : text);
        return this;
    }
}
