package com.sydatro.game.layer;

import com.sydatro.game.config.SlotInfo;
import com.sydatro.game.util.LogicalHandleCallBack;

/**
 * expansions[0] must be a SlotInfo; its reward gold is added and its index
 * (the level reached) picks the arrow.
 */
class UpgradeCloseCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    UpgradeCloseCallBack(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void handleWith(Object params, Object... expansions) {
        // A missing or non-SlotInfo expansions[0] throws, and nothing here catches it.
        SlotInfo info = (SlotInfo) expansions[0];
        // The save flag is false here, unlike GoldRewardCallBack, which always passes true.
        this.gameLayer.applyGoldChange(info.getRewardGold(), false);
        // Items are refreshed before the arrow so the arrow points at a current item.
        this.gameLayer.refreshWeaponItems();
        this.gameLayer.showWeaponArrow(info.getIndex());
    }
}
