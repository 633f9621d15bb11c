/*
 * Callback with no arguments that calls the game layer's onLoaded, the same call
 * PauseCloseCallBack makes before it restores touch.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class LayerResumeCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    LayerResumeCallBack(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void onHandle() {
        this.gameLayer.onLoaded();
    }
}
