/*
 * Callback interface with six weapon selector hooks, each given a sender. It also has six
 * bullet-event hooks (hit, miss, collect, release, accept, reject), each given the bullet sprite
 * plus any extra arguments.
 */
package com.sydatro.game.object;

import org.cocos2d.nodes.CCSprite;

public interface AcceptDelegate {	
	
	public void callBack_selector_Weapon_JGP(Object sender);
	public void callBack_selector_Weapon_CGP(Object sender);
	public void callBack_selector_Weapon_DMG(Object sender);
	public void callBack_selector_Weapon_WDP(Object sender);
	public void callBack_selector_Weapon_XRZC(Object sender);
	public void callBack_selector_Weapon_XGTS(Object sender);
					
	public void onHit(CCSprite pBullet, Object... objects);	
	public void onMiss(CCSprite pBullet, Object... objects);
	public void onCollect(CCSprite pBullet, Object... objects);
	public void onRelease(CCSprite pBullet, Object... objects);		

	public void onAccept(CCSprite pBullet, Object... objects);	
	public void onReject(CCSprite pBullet, Object... objects);	
}
