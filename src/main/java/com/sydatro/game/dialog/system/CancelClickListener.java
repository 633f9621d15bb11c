/*
 * Close-button handler for the nickname dialog. While dismissal is allowed and the click passes
 * the debounce, it records result 2 and cancels the dialog.
 */
package com.sydatro.game.dialog.system;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final NicknameRegisterDialog dialog;

    CancelClickListener(NicknameRegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if(this.dialog.isDismissable()) {
            if(this.dialog.passClickInterval()) {
                this.dialog.setResult(2);
                this.dialog.cancel();
            }

        }
    }
}
