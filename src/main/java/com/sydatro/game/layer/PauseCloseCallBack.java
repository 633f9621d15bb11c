/*
 * Close handler for the pause dialog that calls onLoaded, sets touch from expansions[0], and then
 * drops the layer's pauseDialog reference.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class PauseCloseCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    PauseCloseCallBack(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void handleWith(Object params, Object... expansions) {
        this.gameLayer.onLoaded();
        // Only the value 1 enables touch, and 0 or any other integer disables it.
        this.gameLayer.setIsTouchEnabled(((Integer) expansions[0]).intValue() == 1);
        this.gameLayer.pauseDialog = null;
    }
}
