/*
 * Abstract base for zombies that holds their bounds, collidable flag and health, with no-op
 * defaults for the named callbacks and hooks. Subclasses must supply update,
 * callBack_selector_recycleSelf and getType.
 */
package com.sydatro.game.object;

import org.cocos2d.types.CGRect;

public abstract class GameBaseZombie implements AcceptDelegate {
	protected CGRect bounds = CGRect.zero();

	protected boolean collidable = true;
    
	protected int health = 1;

	protected void setCollidable(boolean collidable) {
		this.collidable = collidable;
	}
	public abstract void update();
	public void callBack_selector_acceptedAttack(Object data) {}
	public void callBack_selector_drillOut(Object node) {}
	public void callBack_selector_dropOut(Object zombieNode) {}
	public void callBack_selector_endOwnLife(Object data) {}
	public void callBack_selector_moveTo(Object zombieSprite) {}
	public abstract void callBack_selector_recycleSelf();
	public void onSpawn() {}
	public void startAttackCheck() {}
	public void onEvent(Object... params) {}
	public abstract int getType();
    
	protected int getHealth() {
	    return health;
	}
    
	/**
	 * Values of zero or below are ignored. Health starts at 1, so it stays positive through this
	 * setter.
	 */
	public void setHealth(int health) {
	    if (health > 0) {
			this.health = health;
	    }
	}
	protected CGRect getBounds() {
		return bounds;
	}

	protected void onRecycle() {}
	protected void showSpeechBubble() {}
	public void dropRewards() {}
	
	public void drillOut() {}
}
