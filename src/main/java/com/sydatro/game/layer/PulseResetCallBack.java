package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.nodes.CCSprite;

/**
 * Restores the captured sprite to its resting look after an effect.
 */
class PulseResetCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;
    private final CCSprite val$sprite;

    PulseResetCallBack(CCNewGameLayer gameLayer, CCSprite cCSprite) {
        this.gameLayer = gameLayer;
        this.val$sprite = cCSprite;
    }

    @Override
    public void onHandle() {
        // Full scale and 255, the top of the opacity range, so it is fully opaque.
        this.val$sprite.setScale(1.0f);
        this.val$sprite.setOpacity(255);
    }
}
