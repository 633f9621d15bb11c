package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class CCNewGameLayer$13 extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    CCNewGameLayer$13(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void onHandle() {
        // Runs the layer's own resume when this callback fires.
        this.gameLayer.onLoaded();
    }
}
