/*
 * Reloads weapon data, rebuilds the layer's weapon item cards, shows a gain of the count from
 * expansions[0], then gives touch back to the layer.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class WeaponItemsRefreshCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    WeaponItemsRefreshCallBack(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void handleWith(Object params, Object... expansions) {
        // expansions[0] gives the count shown over the cards.
        int count = ((Integer) expansions[0]).intValue();
        this.gameLayer.weaponLoader.refreshWeaponData();
        this.gameLayer.refreshWeaponItems();
        this.gameLayer.showItemGain(count, Integer.MAX_VALUE);
        // Touch is restored last, so it stays off if an earlier step throws, because nothing here
        // catches.
        this.gameLayer.setIsTouchEnabled(true);
    }
}
