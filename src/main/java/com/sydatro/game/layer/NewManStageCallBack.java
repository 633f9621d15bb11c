/*
 * Marks the NewManSystem active and triggers the stage stored at creation on the stored layer.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.layers.CCLayer;

class NewManStageCallBack extends LogicalHandleCallBack {
    private final CCLayer layer;
    final NewManSystem manSystem;
    private final int stage;

    NewManStageCallBack(NewManSystem manSystem, int stage, CCLayer layer) {
        this.manSystem = manSystem;
        this.stage = stage;
        this.layer = layer;
    }

    @Override
    public void onHandle() {
        this.manSystem.setActive(true);
        // A stage outside 1 to 5, such as 0 or 6, still leaves the system active but triggers
        // nothing.
        if (this.stage >= 1 && this.stage <= 5) {
            this.manSystem.trigger(this.stage, this.layer);
        }
    }
}
