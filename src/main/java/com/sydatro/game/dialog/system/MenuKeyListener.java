/*
 * Key listener set by NoCancelDialogBuilder. It consumes the search key so pressing it does
 * nothing, and returns false for every other key so default handling applies.
 */
package com.sydatro.game.dialog.system;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {
    final NoCancelDialogBuilder builder;

    MenuKeyListener(NoCancelDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                handled = true;
                break;
        }
        return handled;
    }
}
