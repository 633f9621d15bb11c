package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

/**
 * Adds the gold captured at creation, always with the save flag set to true.
 */
class GoldRewardCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;
    /**
     * Fixed at creation, so each firing adds the same amount again.
     */
    private final int gold;

    GoldRewardCallBack(CCNewGameLayer gameLayer, int gold) {
        this.gameLayer = gameLayer;
        this.gold = gold;
    }

    @Override
    public void onHandle() {
        this.gameLayer.applyGoldChange(this.gold, true);
    }
}
