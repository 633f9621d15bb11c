/*
 * Gift bag reward that adds 10000 gold with the flag set to true, refreshes the user weapon rows
 * with -1, 50 and the default weapon ids, reloads weapon data and item cards, then shows a gain of
 * 50.
 */
package com.sydatro.game.layer;

import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

class GiftBagRewardCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    GiftBagRewardCallBack(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void onHandle() {
        try {
            // 10000 gold is added and saved before the weapon table is rewritten.
            this.gameLayer.applyGoldChange(10000, true);
            // The refreshWeapons result is only logged, and a throw here skips the reload and
            // display steps below.
            SqlExecutor.logMessage("Insert data to [userweapons] is " + UserWeaponDao.getInstance().refreshWeapons(-1, 50, UserWeaponDao.defaultWeaponIds));
            this.gameLayer.weaponLoader.refreshWeaponData();
            this.gameLayer.refreshWeaponItems();
            this.gameLayer.showItemGain(50, Integer.MAX_VALUE);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
