/*
 * Builds an alert-style dialog from a fixed layout, with an optional title, a message or custom
 * body, and up to three buttons. DialogBuilder only gathers values through chained setters.
 * create() inflates the layout and hides each part that was not set. It wires each shown button
 * that has a listener to that listener with the new dialog, then returns the dialog without
 * showing it. Each create() call makes a fresh dialog from the same stored values.
 */
package com.ixnotia.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * The builder always uses this constructor with the Custom_Dialog style.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the builder so calls can chain, and a later call to the same setter
     * replaces the earlier value.
     */
    public static class DialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        /**
         * These are DialogInterface.OnClickListener, inherited through Dialog, so handlers receive
         * the dialog and a BUTTON_ constant rather than the tapped View.
         */
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;
        private View customView;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource id is resolved at once with the builder's Context, so the text is fixed
         * when the setter runs.
         */
        public DialogBuilder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public DialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public DialogBuilder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNeutralButton(int neutralText, OnClickListener listener) {
            this.neutralText = (String) context.getText(neutralText);
            this.neutralListener = listener;
            return this;
        }

        public DialogBuilder setNeutralButton(String neutralText, OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int negativeText, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Custom_Dialog);
            // Inflated with no parent, so the layout params given to addContentView below are the
            // ones the root gets.
            View layout = inflater.inflate(R.layout.custom_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (title == null || title.equals("")) {
                // A null or empty title hides both the title text and the view with id view.
                layout.findViewById(R.id.title).setVisibility(View.GONE);
                layout.findViewById(R.id.view).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // A button with text but no listener is shown yet does nothing when tapped. No
                // button dismisses the dialog by itself, so listeners must call dismiss when the
                // dialog should close.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the dialog built above, so the handler can dismiss or
                                    // inspect it directly.
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the neutral button
            if (neutralText != null) {
                ((Button) layout.findViewById(R.id.neutralButton)).setText(neutralText);
                if (neutralListener != null) {
                    ((Button) layout.findViewById(R.id.neutralButton))
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Uses BUTTON_NEUTRAL so one listener shared by several
                                    // buttons can tell which was pressed.
                                    neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                }
            } else {
                // if no neutral button just set the visibility to GONE
                layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);
            }
            // The rule is the same as for the other two buttons: the text decides visibility, and
            // the listener decides whether a tap does anything.
            if (negativeText != null) {
                // set the cancel button
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (customView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }
            // A message takes priority over a custom view, which replaces the content area only
            // when no message was set; with neither, the content area stays as inflated. The
            // layout was already added by addContentView, and this call makes it the window's only
            // content.
            dialog.setContentView(layout);
            // Returned unshown; the caller must call show().
            return dialog;
        }
    }
}
