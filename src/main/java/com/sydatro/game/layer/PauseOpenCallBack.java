/*
 * Open handler for the pause dialog that calls the layer's onReady and then resumes schedulers and
 * actions on the CCNode passed in params.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.nodes.CCNode;

class PauseOpenCallBack extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    PauseOpenCallBack(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void handleWith(Object params, Object... expansions) {
        this.gameLayer.onReady();
        ((CCNode) params).resumeSchedulerAndActions();
    }
}
