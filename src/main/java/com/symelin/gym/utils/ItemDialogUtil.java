/*
 * Builds and immediately shows a list dialog whose rows are the given strings.
 */
package com.symelin.gym.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ItemDialogUtil {

    public static void showItemDialog(Context context,final String[] itemString,DialogInterface.OnClickListener onClickListener){
        // The listener is told which row was tapped; this method keeps no reference to the dialog.
        new AlertDialog.Builder(context)
                .setItems(itemString, onClickListener)
                .create().show();
    }
}
