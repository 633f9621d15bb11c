package com.sydatro.game.layer;

import com.sydatro.game.dialog.CCFunnyGameDialog;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

/**
 * Close callback of the lucky draw: the layer's star box starts again from none (collectStar left
 * it full at -1), then the dialog passed in params flies the prize in the expansions ({icon, layer})
 * to its target. The dialog has already given the layer its touch back.
 */
class LuckyDrawCloseCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    LuckyDrawCloseCallBack(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void handleWith(Object params, Object... expansions) {
        // A params that is not a CCFunnyGameDialog only gets logged.
        try {
            // Stars are reset before the cast, so a wrong params still clears the star box before
            // the error is logged.
            this.gameLayer.resetStars();
            ((CCFunnyGameDialog) params).onItemSelected(expansions);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
