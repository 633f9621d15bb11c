package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

/**
 * Same as GoldChangeCallBack but reads gold and flag from arguments captured at creation, not
 * from the call.
 */
class PresetGoldChangeCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;
    private final Object[] args;

    PresetGoldChangeCallBack(CCNewGameLayer gameLayer, Object[] args) {
        this.gameLayer = gameLayer;
        // The array is stored, not copied; edits to it before firing change what is applied.
        this.args = args;
    }

    @Override
    public void onHandle() {
        // Bad or short arguments are logged, not thrown.
        try {
            // Both casts happen before applyGoldChange, so a failure adds no gold.
            this.gameLayer.applyGoldChange(((Integer) this.args[0]).intValue(), ((Boolean) this.args[1]).booleanValue());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
