/*
 * Callback that sets a CCLayer target's touch flag from args[0], which must be a Boolean.
 */
package com.sydatro.game.ui;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.layers.CCLayer;

class LayerTouchArgCallback extends LogicalHandleCallBack {
    @Override
    public void handleWith(Object object, Object... args) {
        ((CCLayer) object).setIsTouchEnabled((Boolean) args[0]);
    }
}
