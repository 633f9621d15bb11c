/*
 * Routes billing results back to the dialog: success activates the game and closes it, while
 * failure (with a toast) or cancellation re-enables the dialog so the action button works again.
 */
package com.sydatro.game.ui;

import com.sydatro.game.sdk.third.BillingCallback;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

class SdkCallbackAdapter implements BillingCallback {

    final FeeTipDialog dialog;

    SdkCallbackAdapter(FeeTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        dialog.onActivated();
    }

    @Override
    public void onFailure() {
        dialog.setEnabled(true);
        SpriteHelper.showCenterToast("激活游戏失败");
    }

    @Override
    public void onCancel() {
        dialog.setEnabled(true);
        LogUtil.logInfo("Test", "激活游戏取消");
    }
}
