/*
 * A dialog with a title, one captioned text input, and cancel and OK buttons, inflated from
 * dialog_single_input in each constructor so setters can be chained right after creation. Clicks
 * go to DialogInterface listeners stored by setCancelButton and setOkButton. Cancel dismisses only
 * when no listener is set, while OK dismisses after its listener unless dismissOnOk was set to
 * false through createWithDismissFlag. Each dismissal also hides the soft keyboard when a text
 * view holds focus.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralravo.outerhelper.outerhelper.R;

public class SingleInputDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private TextView cancelButton;
    private TextView okButton;
    private AppCompatEditText editText;
    private AppCompatTextView editTitleView;
    private OnClickListener cancelListener;
    private OnClickListener okListener;
    /**
     * A boxed Boolean, unboxed at each OK click, so a null passed to the flag constructor makes
     * that click throw NullPointerException.
     */
    private Boolean dismissOnOk = true;

    public SingleInputDialog(Context context) {
        super(context);
        this.context = context;
        initWindow(context);
    }

    public SingleInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    public static SingleInputDialog create(Context context){
        return new SingleInputDialog(context);
    }

    /**
     * With false, OK leaves the dialog open, and the OK listener has to call dismiss to close it.
     */
    public static SingleInputDialog createWithDismissFlag(Context context,Boolean dismiss){
        return new SingleInputDialog(context,dismiss);
    }

    private void initWindow(Context context){
        setContentView(R.layout.dialog_single_input);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews(){
        titleView = findViewById(R.id.tvTitle);
        cancelButton = findViewById(com.ralravo.project.tx_login.R.id.tvCancel);
        okButton = findViewById(com.ralravo.project.txcompass.R.id.tvOK);
        editText = findViewById(R.id.dialog_edittext_edit);
        editTitleView = findViewById(R.id.dialog_edit_title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null) {
                    cancelListener.onClick(SingleInputDialog.this,BUTTON_NEGATIVE);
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
                    okListener.onClick(SingleInputDialog.this, BUTTON_POSITIVE);
                }
                // Read at click time, after the listener has run, so the listener sees the dialog
                // still open in both modes.
                if (dismissOnOk) {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The flag is stored before initWindow; the OK handler reads it only when clicked.
     */
    public SingleInputDialog(Context context, Boolean dismiss) {
        super(context);
        this.context = context;
        dismissOnOk = dismiss;
        initWindow(context);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through the focused view's window token before super.dismiss
        // removes the window; if nothing, or a non-text view, holds focus, the keyboard is left as
        // it is.
        View v = getCurrentFocus();
        if ( v instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.dismiss();
    }

    public String getInputText(){
        return editText.getText().toString();
    }

    public AppCompatEditText getEditText() {
        return editText;
    }

    public SingleInputDialog setMaxLength(int length){
        // Replaces all existing input filters on the field with a single length limit, which also
        // cuts text passed to setText beyond length characters.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        return this;
    }

    public SingleInputDialog setEditTitle(String text){
        editTitleView.setText(text == null ? "" : text);
        return this;
    }

    public SingleInputDialog hideEditTitle(){
        editTitleView.setVisibility(View.GONE);
        return this;
    }

    public SingleInputDialog setCancelButton(CharSequence text, OnClickListener listener){
        setCancelText(text);
        cancelListener = listener;
        return this;
    }

    public SingleInputDialog setTitleText(String text){
        titleView.setText(text == null ? "" : text);
        return this;
    }

    /**
     * Replaces the built-in handler, so the setCancelButton listener is no longer called; null is
     * ignored.
     */
    public SingleInputDialog setCancelClickListener(View.OnClickListener listener){
        if(listener != null){
            cancelButton.setOnClickListener(listener);
        }
        return this;
    }

    public SingleInputDialog setCancelText(CharSequence text){
        cancelButton.setText(text == null ? "" : text);
        return this;
    }

    public SingleInputDialog setEditHint(String text){
        editText.setHint(text == null ? "" : text);
        return this;
    }

    public SingleInputDialog setOkButton(CharSequence text, OnClickListener listener){
        setOkText(text);
        okListener = listener;
        return this;
    }

    /**
     * Replaces the built-in handler, so the setOkButton listener and the dismissOnOk dismissal
     * stop running; null is ignored.
     */
    public SingleInputDialog setOkClickListener(View.OnClickListener listener){
        if(listener != null){
            okButton.setOnClickListener(listener);
        }
        return this;
    }

    public SingleInputDialog setOkText(CharSequence text){
        okButton.setText(text == null ? "" : text);
        return this;
    }
}
