/*
 * Builds a themed dialog from a fixed update layout with a title, a message or custom view, and up
 * to three buttons. Callers set texts and listeners on the nested Builder, whose setters only
 * store values and return the builder for chaining; no view is touched until create(). create()
 * inflates the layout and fills or hides each part depending on which fields are non-null. It
 * binds click handlers that pass the dialog and a DialogInterface button code, and returns the
 * dialog without showing it. The int overloads resolve a string resource through the context when
 * they are called.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravo.outerhelper.outerhelper.R;

public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context) {
        super(context);
    }

    /**
     * Only delegates to Dialog and adds no behaviour of its own.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean bollen) {
        super.setCanceledOnTouchOutside(bollen);
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        /**
         * Serves both to resolve string resources in the int setters and to inflate the layout in
         * create(); the constructor sets it before any setter can run.
         */
        private Context context;
        private String  title;
        private String  message;
        private String  positiveText;
        private String  positiveText2;
        private String  negativeText;

        /**
         * Placed either below the message or in place of the whole content area, depending on
         * whether a message was set; see the end of create().
         */
        private View customView;

        private OnClickListener positiveListener;
        private OnClickListener positiveListener2;
        private OnClickListener negativeListener;


        public Builder(Context context) {
            this.context = context;
        }

        public UpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UpdateDialog dialog = new UpdateDialog(context, R.style.updatedialog);
            View layout = View.inflate(context, R.layout.dialog_update_layout, null);
            dialog.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // set the dialog title
            if (title != null) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // A button that has text but no listener is still shown; this builder then
                // attaches no click handler to it.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The listener runs before the dialog is dismissed, so it can still
                            // read the dialog's views.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // Visibility is set explicitly both ways: VISIBLE whenever text is given and GONE
            // otherwise, so create() alone decides whether this button appears.
            if (positiveText2 != null) {
                (layout.findViewById(R.id.positiveButton2)).setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.positiveButton2)).setText(positiveText2);
                if (positiveListener2 != null) {
                    ((Button) layout.findViewById(R.id.positiveButton2)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // This reports the same BUTTON_POSITIVE code as the first confirm
                            // button, so a listener shared by both cannot tell them apart by the
                            // which argument.
                            positiveListener2.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no second confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton2).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Unlike the two confirm handlers, this one does not dismiss; the
                            // dialog stays open unless the listener closes or cancels it.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                } else {
                    dialog.dismiss();
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                // With a message present, a custom view is appended below it inside content_view,
                // which is made visible only in this case.
                if (customView != null) {
                    ((LinearLayout) layout.findViewById(R.id.content_view)).setVisibility(View.VISIBLE);
                    ((LinearLayout) layout.findViewById(R.id.content_view)).addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } else {
                // Without a message, the message view is hidden, and a custom view replaces every
                // child of the content container instead.
                layout.findViewById(R.id.message).setVisibility(View.GONE);
                if (customView != null) {
                    ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                    ((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setMessage(int message) {
            // The resource is resolved now through the builder's context and stored as a String;
            // every int overload below follows the same pattern.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Cancel button
         */

        public Builder setNegativeButton(int negativeText, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            // A later call to either overload replaces both the text and the listener. A null
            // listener still shows the button, and create() then takes its no-listener branch.
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the Confirm button
         */
        public Builder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Setting text through either overload is what makes the second confirm button appear at
         * all; without it create() hides the button.
         */
        public Builder setPositiveButton2(int positiveText, OnClickListener listener) {
            this.positiveText2 = (String) context.getText(positiveText);
            this.positiveListener2 = listener;
            return this;
        }

        public Builder setPositiveButton2(String positiveText, OnClickListener listener) {
            this.positiveText2 = positiveText;
            this.positiveListener2 = listener;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

    }
}
