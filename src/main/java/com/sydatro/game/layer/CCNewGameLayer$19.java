package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

/**
 * Opens the layer type captured at creation, always with the flag set to true.
 */
class CCNewGameLayer$19 extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;
    private final int val$index;

    CCNewGameLayer$19(CCNewGameLayer gameLayer, int i) {
        this.gameLayer = gameLayer;
        this.val$index = i;
    }

    @Override
    public void onHandle() {
        this.gameLayer.showLayerByType(this.val$index, true);
    }
}
