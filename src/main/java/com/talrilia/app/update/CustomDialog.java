/*
 * Builds a dialog from a fixed layout. Builder collects a title, a message and up to two button
 * labels with their listeners. create inflates the layout, fills the text views and wires each
 * button through bind. A button whose label was never set is hidden. A button that was set passes
 * the dialog and its BUTTON_POSITIVE or BUTTON_NEGATIVE code to its listener. A click does not
 * dismiss the dialog by itself, so the listener has to.
 */
package com.talrilia.app.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrilia.app.R;

/**
 * The update dialog: a title, a message and one or two buttons.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * When text is non-null, listener must be non-null too, because bind calls it on click
         * without a check.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * A null text hides this button, and it also leaves the dialog uncancellable.
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * A dialog without a negative button can't be cancelled: its one button must be chosen.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(R.layout.dialog_custom);
            // Sets the window title as well as the layout's own title view.
            dialog.setTitle(title);
            ((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(title);
            ((TextView) dialog.findViewById(R.id.tvDialogMessage)).setText(message);
            bind(dialog, R.id.btnPositive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, R.id.btnNegative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // Keyed on the label, not the listener, so a negative listener given with a null label
            // still leaves the dialog uncancellable.
            dialog.setCancelable(negativeText != null);
            return dialog;
        }

        /**
         * which is the code handed to the listener, so one listener can serve both buttons and
         * tell them apart.
         */
        private void bind(final CustomDialog dialog, int id, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            if (text == null) {
                // GONE takes the button out of the layout entirely instead of leaving a blank
                // slot.
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
