package com.sydatro.game.ui;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.layers.CCLayer;

/**
 * Same contract as LayerTouchArgCallback: a CCLayer target and a Boolean flag in args[0].
 */
class CCGameLayer$3 extends LogicalHandleCallBack {
    @Override
    public void handleWith(Object object, Object... args) {
        ((CCLayer) object).setIsTouchEnabled((Boolean) args[0]);
    }
}
