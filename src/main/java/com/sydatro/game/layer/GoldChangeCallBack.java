package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

/**
 * Callback whose expansions carry a gold change as Integer at index 0 and a Boolean save flag at
 * index 1.
 */
class GoldChangeCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    GoldChangeCallBack(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    /**
     * The first argument is ignored; only expansions are read.
     */
    @Override
    public void handleWith(Object params, Object... expansions) {
        // A missing or mistyped argument is logged and swallowed.
        try {
            // Both values are read before applyGoldChange runs, so a bad flag leaves the gold
            // unchanged.
            this.gameLayer.applyGoldChange(((Integer) expansions[0]).intValue(), ((Boolean) expansions[1]).booleanValue());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
