package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

/**
 * Adds the gold captured at creation, always with the save flag set to true.
 */
class GoldRewardCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;
    private final int val$index;

    GoldRewardCallBack(CCNewGameLayer gameLayer, int i) {
        this.gameLayer = gameLayer;
        this.val$index = i;
    }

    @Override
    public void onHandle() {
        this.gameLayer.applyGoldChange(this.val$index, true);
    }
}
