/*
 * Callback that takes a level number from expansions[0], stops the game layer's zombie spawning,
 * and asks the GameActivity to show its dialog for that level when the game is not activated and
 * the level is 3 or more.
 */
package com.sydatro.game.layer;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.LogUtil;

import org.cocos2d.nodes.CCDirector;

class CCNewGameLayer$8 extends LogicalHandleCallBack {
    final CCNewGameLayer gameLayer;

    CCNewGameLayer$8(CCNewGameLayer gameLayer) {
        this.gameLayer = gameLayer;
    }

    @Override
    public void handleWith(Object params, Object... expansions) {
        // expansions[0] must be a non-null Integer, or the cast or unboxing throws, because
        // nothing here catches it.
        int level = ((Integer) expansions[0]).intValue();
        // The zombie loader may be null, so its spawning is stopped only when present.
        if (this.gameLayer.zombieLoader != null) {
            this.gameLayer.zombieLoader.stopSpawn();
        }
        // For example, level 2 never opens the dialog, while level 3 opens it unless activation is
        // already recorded.
        if (!UserStateManager.getInstance().isGameActivated() && level >= 3) {
            LogUtil.logInfo("Test", "通知激活游戏");
            ((GameActivity) CCDirector.theApp).showDialog(level, this.gameLayer.createSelfCallBack(true), this.gameLayer.createSelfCallBack(true));
        }
    }
}
