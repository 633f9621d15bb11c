package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.layers.CCLayer;

/**
 * Activates the guide, then triggers the captured stage for the captured layer.
 */
class NewManStageCallBack extends LogicalHandleCallBack {
    private final CCLayer val$layer;
    final NewManSystem manSystem;
    private final int val$stage;

    NewManStageCallBack(NewManSystem this$0, int i, CCLayer cCLayer) {
        this.manSystem = this$0;
        this.val$stage = i;
        this.val$layer = cCLayer;
    }

    @Override
    public void onHandle() {
        this.manSystem.setActive(true);
        // Only stages 1 to 5 are triggered; others leave the system active with no trigger.
        if (this.val$stage >= 1 && this.val$stage <= 5) {
            this.manSystem.trigger(this.val$stage, this.val$layer);
        }
    }
}
