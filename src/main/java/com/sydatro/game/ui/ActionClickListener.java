/*
 * Starts the billing request when the dialog's action button is clicked, disabling the dialog
 * first so repeated clicks send nothing until it is re-enabled.
 */
package com.sydatro.game.ui;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final FeeTipDialog dialog;

    ActionClickListener(FeeTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isEnabled() && dialog.canClick()) {
            dialog.setEnabled(false);
            dialog.registerSdkListener();
        }
    }

}
