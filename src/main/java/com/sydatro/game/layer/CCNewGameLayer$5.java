package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class CCNewGameLayer$5 extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    CCNewGameLayer$5(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void onHandle() {
        // Rebuilds the layer when this callback fires.
        this.gameLayer.reloadLayer();
    }
}
