/*
 * Builds a generic two-button dialog from a layout the caller supplies. A builder collects the
 * layout resource, the ids of its title, message and button views, their texts, a cancelable flag
 * and a click listener. create then inflates the layout, fills it and wires the buttons.
 * Subclasses swap the dialog class or theme by overriding getDialog, which create calls before
 * wiring so the click handlers pass that same instance to the listener. The buttons only report
 * clicks; closing the dialog is left to the listener.
 */
package com.symelin.gym.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BaseCustomDialog extends Dialog {

    private static BaseCustomDialogBuilder customDialogBuilder;
    private Context context;

    public BaseCustomDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BaseCustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static BaseCustomDialogBuilder getDialogBuilder(Context context, DialogButtonClickListener listener) {
        return new BaseCustomDialogBuilder(context, listener);
    }

    /**
     * Both callbacks receive the clicked dialog so they can dismiss it or read from it; neither
     * click closes the dialog by itself.
     */
    public interface DialogButtonClickListener {
        void onNegativeClick(BaseCustomDialog customDialog);

        void onPositiveClick(BaseCustomDialog customDialog);
    }

    public static class BaseCustomDialogBuilder {
        private Context context;
        private String message;
        /**
         * These are ids of views inside the inflated layout, not string resources; any id that is
         * never set stays 0.
         */
        private int messageID, negativeButton, positiveButton, titleID;
        private String title, negativeBtnText, positiveBtnText;
        private int contentViewID;
        private View contentView;
        private DialogButtonClickListener listener;
        /**
         * Stays false unless setCancelable(true) is called, so by default the back key does not
         * cancel the built dialog.
         */
        private boolean cancelable;

        public BaseCustomDialogBuilder(Context context) {
            this.context = context;
        }

        protected BaseCustomDialogBuilder(Context context, DialogButtonClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        protected void setListener(DialogButtonClickListener listener) {
            this.listener = listener;
        }

        public BaseCustomDialogBuilder setContentView(int viewID) {
            this.contentViewID = viewID;
            return this;
        }

        /**
         * The title text is applied only when it is non-null; with a null title, titleID is never
         * looked up and the layout's own title text stays.
         */
        public BaseCustomDialogBuilder setTitle(String title, int titleID) {
            this.title = title;
            this.titleID = titleID;
            return this;
        }

        public BaseCustomDialogBuilder setMessage(String msg, int messageID) {
            this.message = msg;
            this.messageID = messageID;
            return this;
        }

        public BaseCustomDialogBuilder setNegativeButton(int negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public BaseCustomDialogBuilder setPositiveButton(int positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public BaseCustomDialogBuilder setNegativeBtnText(String text) {
            this.negativeBtnText = text;
            return this;
        }

        public BaseCustomDialogBuilder setPositiveBtnText(String text) {
            this.positiveBtnText = text;
            return this;
        }

        public BaseCustomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The message and both button views are looked up with no null check, so contentViewID
         * must name a layout that contains all three ids. Inflating with a null parent drops the
         * root's own layout_ attributes.
         */
        public BaseCustomDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(contentViewID, null);
            // The dialog is created before any view is wired so both click closures capture this
            // exact instance, which is the one a subclass's getDialog returns.
            final BaseCustomDialog dialog = getDialog();

            if (title != null) {
                TextView titleView = (TextView) layout.findViewById(titleID);
                titleView.setText(title);
            }

            // Unlike the title, the message is always written and replaces any text the layout
            // defines.
            TextView messageView = (TextView) layout.findViewById(messageID);
            messageView.setText(message);
            Button btn_negative = (Button) layout.findViewById(negativeButton);
            btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A builder made without a listener yields buttons that do nothing when
                    // clicked.
                    if (listener != null)
                        listener.onNegativeClick(dialog);
                }
            });
            // Without custom text, the button keeps the label defined in the layout.
            if (negativeBtnText != null)
                btn_negative.setText(negativeBtnText);

            Button btn_positive = (Button) layout.findViewById(positiveButton);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPositiveClick(dialog);
                }
            });
            if (positiveBtnText != null)
                btn_positive.setText(positiveBtnText);

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);

            return dialog;
        }

        /**
         * Factory hook that subclasses override to return their own dialog type or theme; this
         * version uses the default dialog theme.
         */
        protected BaseCustomDialog getDialog() {
            return new BaseCustomDialog(context);
        }
    }
}
