/*
 * Close handler for the gift bag that re-enables its stored menu item, gives touch back to the
 * game layer and restarts the gift bag bounce.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

import org.cocos2d.menus.CCMenuItemSprite;

class GiftBagCloseCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;
    private final CCMenuItemSprite menuItem;

    GiftBagCloseCallBack(CCNewGameLayer gameLayer, CCMenuItemSprite menuItem) {
        this.gameLayer = gameLayer;
        this.menuItem = menuItem;
    }

    @Override
    public void onHandle() {
        // All three steps share one try block, so a failure skips the later steps and is only
        // logged.
        try {
            this.menuItem.setIsEnabled(true);
            this.gameLayer.setIsTouchEnabled(true);
            this.gameLayer.playGiftBagBounce();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
