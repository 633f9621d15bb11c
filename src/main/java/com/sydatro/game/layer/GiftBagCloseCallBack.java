package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

import org.cocos2d.menus.CCMenuItemSprite;

/**
 * Re-enables the captured menu item and layer touch once an animation or dialog ends.
 */
class GiftBagCloseCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;
    private final CCMenuItemSprite val$menuItem;

    GiftBagCloseCallBack(CCNewGameLayer gameLayer, CCMenuItemSprite cCMenuItemSprite) {
        this.gameLayer = gameLayer;
        this.val$menuItem = cCMenuItemSprite;
    }

    @Override
    public void onHandle() {
        try {
            // Item first, then layer touch, then the gift bag bounce replays.
            this.val$menuItem.setIsEnabled(true);
            this.gameLayer.setIsTouchEnabled(true);
            this.gameLayer.playGiftBagBounce();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
