/*
 * Preset confirm dialog. create fills the base builder with the cus_dialog layout and its view
 * ids, Chinese cancel and confirm labels, and a non-cancelable setting. MyBuilder overrides
 * getDialog to build a MyCustomDialog with the Dialog_Fullscreen theme, which is what lets create
 * cast the builder's result.
 */
package com.symelin.gym.ui.dialog;

import android.content.Context;

import com.symelin.gym.R;

public class MyCustomDialog extends BaseCustomDialog {
    private Context context;

    private MyCustomDialog(Context context) {
        super(context, 0);
    }

    private MyCustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * A null title is allowed because the builder skips it; button clicks only reach the listener,
     * which has to dismiss the dialog itself.
     */
    public static MyCustomDialog create(Context context, String title, String msg, DialogButtonClickListener listener) {
        return (MyCustomDialog) new MyBuilder(context, listener)
                .setCancelable(false)
                .setContentView(R.layout.cus_dialog)
                .setTitle(title, R.id.dia_tital)
                .setMessage(msg, R.id.dia_msg)
                .setNegativeButton(R.id.btn_nega)
                .setPositiveButton(R.id.btn_pos)
                .setNegativeBtnText("取消")
                .setPositiveBtnText("确定")
                .create();
    }

    private static class MyBuilder extends BaseCustomDialogBuilder {
        Context context;

        protected MyBuilder(Context context, DialogButtonClickListener listener) {
            super(context, listener);
            this.context = context;
        }

        @Override
        protected BaseCustomDialog getDialog() {
            return new MyCustomDialog(context, R.style.Dialog_Fullscreen);
        }
    }
}
