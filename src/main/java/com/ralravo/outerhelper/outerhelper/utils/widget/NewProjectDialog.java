/*
 * A dialog with a title, two text inputs, a caption for the first input, and cancel, OK and
 * template buttons. It is built from dialog_new_project inside the constructor, so setters can be
 * chained straight after create(). initViews wires each button to a click handler that reads the
 * listener fields only when clicked, and the setters fill those fields later. OK runs its listener
 * before dismissing, so that listener can read getInputText and getSecondInputText while the
 * dialog is still open.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralravo.outerhelper.outerhelper.R;

public class NewProjectDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private TextView cancelButton;
    private TextView okButton;
    private TextView templateButton;
    private AppCompatEditText editText;
    private AppCompatEditText editText2;
    private AppCompatTextView editTitleView;
    /**
     * Set by setCancelButton; when it stays null, a cancel click simply dismisses the dialog.
     */
    private OnClickListener cancelListener;
    private OnClickListener okListener;
    private OnClickListener templateListener;

    /**
     * All views are found here, before show(), so every setter can be used on a dialog that has
     * not been shown yet.
     */
    public NewProjectDialog(Context context) {
        super(context);
        this.context = context;
        initWindow(context);
    }

    public NewProjectDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    public static NewProjectDialog create(Context context){
        return new NewProjectDialog(context);
    }

    private void initWindow(Context context){
        setContentView(R.layout.dialog_new_project);
        // A transparent window background keeps the default dialog frame from being drawn, so only
        // the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the window do not close it; only the buttons' handlers, or code calling
        // dismiss, do.
        setCanceledOnTouchOutside(false);
        // Must come after setContentView, because findViewById finds nothing until the layout has
        // been set.
        initViews();
    }

    private void initViews(){
        titleView = findViewById(R.id.tvTitle);
        // The cancel and OK ids come from other modules' R classes, so the inflated layout must
        // contain views with those ids, or the setOnClickListener calls below throw
        // NullPointerException.
        cancelButton = findViewById(com.ralravo.project.tx_login.R.id.tvCancel);
        templateButton = findViewById(R.id.tvTemplate);
        okButton = findViewById(com.ralravo.project.txcompass.R.id.tvOK);
        editText = findViewById(R.id.dialog_edittext_edit);
        editText2 = findViewById(R.id.dialog_edittext_edit2);
        editTitleView = findViewById(R.id.dialog_edit_title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a cancel listener is set, closing the dialog is left to that listener.
                if(cancelListener != null) {
                    cancelListener.onClick(NewProjectDialog.this,BUTTON_NEGATIVE);
                }
                else{
                    dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK dismisses on every click, after its listener has returned.
                if(okListener != null) {
                    okListener.onClick(NewProjectDialog.this, BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        templateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The template button never dismisses the dialog; it only notifies
                // templateListener, passing BUTTON_POSITIVE as the which value.
                if(templateListener != null) {
                    templateListener.onClick(NewProjectDialog.this, BUTTON_POSITIVE);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public String getSecondInputText(){
        return editText2.getText().toString();
    }

    public String getInputText(){
        return editText.getText().toString();
    }

    public AppCompatEditText getEditText() {
        return editText;
    }

    /**
     * A null text is shown as an empty string, as in the other text setters below.
     */
    public NewProjectDialog setEditTitle(String text){
        editTitleView.setText(text == null ? "" : text);
        return this;
    }

    public NewProjectDialog hideEditTitle(){
        editTitleView.setVisibility(View.GONE);
        return this;
    }

    public NewProjectDialog setCancelButton(CharSequence text, OnClickListener listener){
        setCancelText(text);
        cancelListener = listener;
        return this;
    }

    public NewProjectDialog setTitleText(String text){
        titleView.setText(text == null ? "" : text);
        return this;
    }

    /**
     * Replaces the built-in handler, so a listener given to setCancelButton is no longer called
     * and the click no longer dismisses by itself; null keeps the current handler.
     */
    public NewProjectDialog setCancelClickListener(View.OnClickListener listener){
        if(listener != null){
            cancelButton.setOnClickListener(listener);
        }
        return this;
    }

    public NewProjectDialog setCancelText(CharSequence text){
        cancelButton.setText(text == null ? "" : text);
        return this;
    }

    public NewProjectDialog setEditHint(String text){
        editText.setHint(text == null ? "" : text);
        return this;
    }

    public NewProjectDialog setOkButton(CharSequence text, OnClickListener listener){
        setOkText(text);
        okListener = listener;
        return this;
    }

    /**
     * Replaces the built-in handler, so the setOkButton listener and the automatic dismiss stop
     * running; null is ignored.
     */
    public NewProjectDialog setOkClickListener(View.OnClickListener listener){
        if(listener != null){
            okButton.setOnClickListener(listener);
        }
        return this;
    }

    public NewProjectDialog setOkText(CharSequence text){
        okButton.setText(text == null ? "" : text);
        return this;
    }

    /**
     * Stored only; the listener stays active until it is replaced, and null makes the template
     * button do nothing.
     */
    public NewProjectDialog setTemplateListener(OnClickListener listener) {
        templateListener = listener;
        return this;
    }
}
