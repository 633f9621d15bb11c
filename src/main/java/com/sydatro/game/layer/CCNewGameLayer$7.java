package com.sydatro.game.layer;

import com.sydatro.game.config.SlotInfo;
import com.sydatro.game.util.LogicalHandleCallBack;

/**
 * Forwards the event params and the slot index, boxed as Integer, to the layer's button.
 */
class CCNewGameLayer$7 extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    CCNewGameLayer$7(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void handleWith(Object params, Object... expansions) {
        this.gameLayer.getCjmsButton().onEvent(params, Integer.valueOf(((SlotInfo) expansions[0]).getIndex()));
    }
}
