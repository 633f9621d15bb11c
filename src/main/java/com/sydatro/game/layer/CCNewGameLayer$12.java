package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class CCNewGameLayer$12 extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    CCNewGameLayer$12(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void onHandle() {
        // Runs the layer's own restart when this callback fires.
        this.gameLayer.restartGame();
    }
}
