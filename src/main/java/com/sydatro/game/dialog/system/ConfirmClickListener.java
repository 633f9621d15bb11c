/*
 * Confirm-button handler for the nickname dialog. While dismissal is allowed and the click passes
 * the debounce, it starts nickname validation and registration.
 */
package com.sydatro.game.dialog.system;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final NicknameRegisterDialog dialog;

    ConfirmClickListener(NicknameRegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if(this.dialog.isDismissable()) {
            if(this.dialog.passClickInterval()) {
                this.dialog.onConfirm();
            }

        }
    }
}
