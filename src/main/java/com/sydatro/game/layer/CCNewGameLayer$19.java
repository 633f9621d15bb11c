package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

/**
 * Adds the gold captured at creation, always with the save flag set to true.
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
        this.gameLayer.applyGoldChange(this.val$index, true);
    }
}
