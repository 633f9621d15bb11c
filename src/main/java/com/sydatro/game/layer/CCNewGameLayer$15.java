package com.sydatro.game.layer;

import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

class CCNewGameLayer$15 extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    CCNewGameLayer$15(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void onHandle() {
        try {
            // Layer type 10000 is shown before the weapon table is rewritten.
            this.gameLayer.showLayerByType(10000, true);
            // Only the boolean result of the refresh is logged.
            SqlExecutor.d("Insert data to [userweapons] is " + UserWeaponDao.getInstance().refreshWeapons(-1, 50, UserWeaponDao.defaultWeaponIds));
            // Loader reset comes before the items are rebuilt, so they read fresh weapon data.
            this.gameLayer.weaponLoader.reset();
            this.gameLayer.refreshWeaponItems();
            // Passes 50, the same value handed to refreshWeapons, and Integer.MAX_VALUE.
            this.gameLayer.updateWeaponState(50, Integer.MAX_VALUE);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
