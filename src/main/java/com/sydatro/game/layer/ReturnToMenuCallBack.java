/*
 * Switches from the game layer to the main menu. Touch is turned off first so the layer takes no
 * input during the switch, then a new menu layer gets the game layer's banner name and page type
 * and is shown through showLayer.
 */
package com.sydatro.game.layer;

import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.util.LogicalHandleCallBack;

class ReturnToMenuCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    ReturnToMenuCallBack(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void onHandle() {
        this.gameLayer.setIsTouchEnabled(false);
        BaseLayer layer = CCNewMenuMainLayer.initNodes();
        layer.setPath(this.gameLayer.getBannerName());
        layer.setPageType(this.gameLayer.getPageType());
        this.gameLayer.showLayer(layer);
    }
}
