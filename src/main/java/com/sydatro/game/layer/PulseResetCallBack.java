/*
 * Puts the sprite captured at creation back to scale 1.0 and opacity 255, the top of the 0 to 255
 * range, so it shows at natural size and fully opaque.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.nodes.CCSprite;

class PulseResetCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;
    private final CCSprite sprite;

    PulseResetCallBack(CCNewGameLayer gameLayer, CCSprite sprite) {
        this.gameLayer = gameLayer;
        this.sprite = sprite;
    }

    @Override
    public void onHandle() {
        this.sprite.setScale(1.0f);
        this.sprite.setOpacity(255);
    }
}
