/*
 * Finish handler for the NewManSystem that deactivates it and calls completeAll when built with
 * refresh true. When the stored layer is a CCNewGameLayer, it resets zombies if the zombie loader
 * has a layer and starts random tasks if the weapon loader is not empty.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.layers.CCLayer;

class NewManFinishCallBack extends LogicalHandleCallBack {
    private final CCLayer layer;
    final NewManSystem manSystem;
    private final boolean refresh;

    NewManFinishCallBack(NewManSystem manSystem, boolean refresh, CCLayer layer) {
        this.manSystem = manSystem;
        this.refresh = refresh;
        this.layer = layer;
    }

    @Override
    public void onHandle() {
        this.manSystem.setActive(false);
        if (this.refresh) {
            this.manSystem.completeAll();
        }
        // Any other layer type skips the game-specific steps, and so does null, because instanceof
        // is false for null.
        if (this.layer instanceof CCNewGameLayer) {
            CCNewGameLayer gameLayer = (CCNewGameLayer) this.layer;
            // Both flags are read before resetZombies runs, so the reset cannot change the weapon
            // check.
            boolean loadedResources = gameLayer.getZombieLoader().getLayer() != null;
            boolean weaponEmpty = gameLayer.weaponLoader.isWeaponEmpty();
            if (loadedResources) {
                gameLayer.resetZombies();
            }
            // Random tasks start only while a bullet is in flight (the weapon loader is not empty).
            if (!weaponEmpty) {
                gameLayer.startRandomTasks();
            }
        }
    }
}
