/*
 * Closes the dialog on a close-button click and then runs its confirm callback, guarded by the
 * same enabled flag and click throttle as the action button.
 */
package com.sydatro.game.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final FeeTipDialog dialog;

    CloseClickListener(FeeTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isEnabled() && dialog.canClick()) {
            dialog.setEnabled(false);
            dialog.cancel();
            dialog.notifyConfirm();
        }
    }

}
