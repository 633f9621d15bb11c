/*
 * AlertDialog builder whose dialogs cannot be canceled by back or outside touch, and which ignore
 * the search key through MenuKeyListener.
 */
package com.sydatro.game.dialog.system;

import android.app.AlertDialog;
import android.content.Context;

public class NoCancelDialogBuilder extends AlertDialog.Builder {

    private NoCancelDialogBuilder(Context context) {
        super(context);
        setCancelable(false);
        setOnKeyListener(new MenuKeyListener(this));
    }

    public static NoCancelDialogBuilder create(Context context) {
        return new NoCancelDialogBuilder(context);
    }
}
