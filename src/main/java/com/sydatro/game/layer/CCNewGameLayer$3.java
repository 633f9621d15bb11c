package com.sydatro.game.layer;

import com.sydatro.game.dialog.CCFunnyGameDialog;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

/**
 * The layer is prepared before the dialog passed in params runs its open callback with the
 * expansions.
 */
class CCNewGameLayer$3 extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    CCNewGameLayer$3(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void handleWith(Object params, Object... expansions) {
        // A params that is not a CCFunnyGameDialog only gets logged.
        try {
            this.gameLayer.prepareDialog();
            ((CCFunnyGameDialog) params).fireOpenCallback(expansions);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
