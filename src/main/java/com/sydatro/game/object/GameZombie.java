/*
 * Drives one enemy sprite from spawn to removal. initialize picks lane, facing, config and frames,
 * and createSprites builds the body, which update brings on by climbing out of the ground
 * (drillOut, ending in onSpawn) or by walking in (onSpawn). While alive, a per-frame callback
 * hands this zombie to the current weapon's hit test; each weapon reaction tints the body red,
 * waits, restores it and calls onEvent, which rolls a kill chance. A kill runs onRecycle: rewards
 * fly out, a death animation plays and recycle frees the sprites. Timed steps call back by method
 * name with an Object[] whose first element picks the branch.
 */
package com.sydatro.game.object;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.action.RemoveNodesAction;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.config.PlayerInfo;
import com.sydatro.game.config.PlayerStats;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config.ZombieConfig;
import com.sydatro.game.item.CardMenuItem;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.layer.NewManSystem;
import com.sydatro.game.layer.RandomTaskSystem;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SoundManager;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCFlipX;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCJumpBy;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.custom.CCTextureRectClip;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class GameZombie extends GameBaseZombie {

	/**
	 * Set true at the start of onRecycle; the attack-check callback and onMiss, onRelease and
	 * onCollect do nothing once it is set. Nothing in this class sets it back to false, recycle
	 * included.
	 */
	public boolean dead = false;

	/**
	 * Config chosen by loadData or setData. createSprites writes the chosen entry mode back into
	 * this object, and update later reads it from here.
	 */
	private ZombieConfig data;
	private GameZombieLoader loader;
	/**
	 * body is built in createSprites and carries every walk, move, hit and death action; the
	 * shadow, gift icon, speech bubbles and flicker overlays are its children. recycle sets both
	 * to null.
	 */
	private CCSprite body, shadow;
	/**
	 * The first frame of each list, kept as the size reference for offsets, bounds, overlays and
	 * the drill-out copy.
	 */
	private CCSpriteFrame frame, deadFrame;
	private ArrayList frames, deadFrames;
	
	/**
	 * Scale for the next gold-trail copy. It drops by 0.1 per copy and nothing here resets it, so
	 * a later drop from this zombie continues where the last one stopped; once it is below zero
	 * each copy uses 0.1.
	 */
	float dropScale = 1.0f;
	/**
	 * Lane index from loader.randomYIndex; it picks both the spawn point and the layer the body
	 * joins.
	 */
	private int lane;
	/**
	 * Mirrors the body's flipX. When true, createSprites places the body past the left edge and
	 * onSpawn walks it to the right edge; recycle resets it to false.
	 */
	private boolean facingRight;
	/**
	 * Set by the gift roll in createSprites; showStarDrop then sends a star instead of rolling for
	 * a weapon card.
	 */
	private boolean hasStarDrop;
	/**
	 * The shared frame cache. recycle nulls this reference, so the lookups that use it must run
	 * before recycle.
	 */
	private CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
	
	/**
	 * Stores only the loader. Either initialize or the setter chain in cloneZombie must run before
	 * any other method, since the others read data, frames or body.
	 */
	public GameZombie(GameZombieLoader loader) {
		this.loader = loader;
	}

	/**
	 * Walk frames come from "zombie/" plus the config's texture path, so data must be set first;
	 * an empty list makes selectFrame throw from get(0).
	 */
	private void loadWalkFrames() {
		frames = SpriteHelper.getInstance().loadFrames("zombie/" + data.getTexturePath());
		selectFrame();
	}

	/**
	 * Same as the walk frames but from the config's dead resource; an empty list throws in
	 * selectDeadFrame.
	 */
	private void loadDeadFrames() {
		deadFrames = SpriteHelper.getInstance().loadFrames("zombie/" + data.getDeadRes());
		selectDeadFrame();
	}

	private void selectFrame() {
		frame = (CCSpriteFrame) frames.get(0);
	}

	private void selectDeadFrame() {
		deadFrame = (CCSpriteFrame) deadFrames.get(0);
	}

	/**
	 * Returns null when loading or sprite creation throws. The copy takes its config from the
	 * loader by this zombie's variation id, so it may differ from this zombie's data.
	 */
	private GameZombie cloneZombie() {
		GameZombie zombie;
		try {
			zombie = new GameZombie(loader);
			zombie.setLane(lane);
			zombie.setFacingRight(facingRight);
			zombie.setData(loader.getConfigById(data.getVariationId()));
			// Order matters: data must be set before loadFrames, which builds paths from it, and
			// the frames, lane and facing must be set before createSprites, which sizes and places
			// the body from them.
			zombie.loadFrames();
			zombie.createSprites();
			// createSprites placed the copy at a spawn point and rolled its entry mode; this moves
			// it onto this zombie's current position, and the entry mode decides what update does
			// with it after the swap.
			zombie.getBody().setPosition(body.getPosition());
		} catch (Exception e) {
			LogUtil.logException(e);
			zombie = null;
		}
		return zombie;
	}
	
	/**
	 * Drop chance is data.getWeaponCardDrop() times the current coefficient, for example 0.2 × 1.5 =
	 * 0.3. A hit bumps the item count before the card flies in, and the weapon record is updated
	 * on arrival.
	 */
	private void tryDropReward() {
	    // Both factors are read at the moment of death, so the coefficient current when the zombie
	    // dies decides the odds.
	    float baseChance = data.getWeaponCardDrop();
	    float multiplier = LevelCache.getInstance().getCurrentCoefficient();
	    
	    if (MathUtils.random() <= baseChance * multiplier) {
	        CCNewGameLayer layer = CCNewGameLayer.getCurrentInstance();
	        // With no current game layer, or below with no item to pick, the drop ends before
	        // anything is counted or drawn.
	        if (layer == null) return;
	        
	        CardMenuItem card = layer.pickRandomWeaponItem();
	        if (card == null) return;
	        
	        UserDataManager.userData.addCardsCollected(1);
	        
	        CCSprite container = CCSprite.sprite(
	            CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("FunnyGame_Dialog_Box_Item.png")
	        );
	        container.setAnchorPoint(0.5f, 0.5f);
	        // The card box starts at the body's anchor, which createSprites sets to the bottom
	        // centre.
	        container.setPosition(body.getPosition());
	        
	        String itemTag = card.getData().getTag();
	        // The card data's tag doubles as the sprite frame name for its icon.
	        CCSprite iconSprite = CCSprite.sprite(frameCache.getSpriteFrame(itemTag));
	        iconSprite.setScale(0.6f);
	        iconSprite.setAnchorPoint(0.5f, 0.5f);
	        iconSprite.setPosition(SpriteHelper.scalePoint(container.getContentSize(), 0.5f));
	        container.addChild(iconSprite);
	        
	        ArrayList effectFrames = SpriteHelper.getInstance().loadFrames("effect/effect_1.plist");
	        CCSprite effectSprite = CCSprite.sprite("point.png");
	        effectSprite.setAnchorPoint(0.5f, 0.5f);
	        effectSprite.setPosition(SpriteHelper.scalePoint(container.getContentSize(), 0.5f));
	        // The animated glow sits behind the icon at z -1 inside the box.
	        container.addChild(effectSprite, -1);
	        
	        CGPoint startPos = container.getPosition();
	        CGPoint endPos = card.getPosition();
	        // Fixed pause point (400, 240) in layer coordinates.
	        CGPoint centerPos = CGPoint.make(400.0f, 240.0f);
	        
	        // travelDuration is measured only from the start to the pause point, and the second
	        // leg to the card reuses it whatever that distance is.
	        float travelDuration = SpriteHelper.scaleDistance(startPos, centerPos, 440.0f, 0.75f);
	        
	        SoundManager.playKeyEffect(290);
	        
	        // Top z-order on the loader's layer, so the box draws above the zombies there.
	        loader.getLayer().addChild(container, Integer.MAX_VALUE);
	        
	        CCAnimate effectAnim = CCAnimate.action(
	            CCAnimation.animation("", 0.1f, effectFrames), 
	            true
	        );
	        effectSprite.runAction(CCRepeatForever.action(effectAnim));
	        
	        // fly to the screen centre, pause, then fly into the card and shrink away
	        CCFiniteTimeAction sequence = CCSequence.actions(
	            CCEaseExponentialOut.action(CCMoveTo.action(travelDuration, centerPos)),
	            CCDelayTime.action(0.9f),
	            CCEaseExponentialOut.action(CCMoveTo.action(travelDuration, endPos)),
	            CCScaleTo.action(0.42f, 0.0f),
	            CCCallFuncND.action(this, "callBack_selector_dropOut", new Object[]{3, container, card})
	        );
	        container.runAction(sequence);
	    }
	}
	
	/**
	 * Bubble that swells to 1.2 while fading out over 0.3 s, then is taken off the body. The tag
	 * check works only while a bubble under tag 592137 is still attached, which addPaoSprite
	 * ensures.
	 */
	private void showPao1() {
	    // only one speech bubble at a time
	    if (getBody().getChildByTag(592137) == null) {
	        CCSprite paoSprite = addPaoSprite("Zombie_Pao_1.png");
	        CCScaleTo scaleAction = CCScaleTo.action(0.3f, 1.2f);
	        CCFadeOut fadeAction = CCFadeOut.action(0.3f);
	        CCFiniteTimeAction spawnAction = CCSpawn.actions(scaleAction, fadeAction);
	        CCFiniteTimeAction sequence = CCSequence.actions(spawnAction, RemoveNodesAction.create());
	        paoSprite.runAction(sequence);
	    }
	}
	
	/**
	 * Bubble that bobs up 2, down 3, up 2 in 0.1 s steps, twice, so it ends 2 points above where
	 * it started after 0.6 s, then is removed; skipped while another bubble is attached.
	 */
	private void showPao2() {
	    if (getBody().getChildByTag(592137) == null) {
	        CCSprite paoSprite = addPaoSprite("Zombie_Pao_2.png");
	        CGPoint upPoint = CGPoint.ccp(0, 2);
	        CGPoint middlePoint = CGPoint.ccp(0, -3);
	        CGPoint downPoint = CGPoint.ccp(0, 2);
	        
	        CCFiniteTimeAction move1 = CCMoveBy.action(0.1f, upPoint);
	        CCFiniteTimeAction move2 = CCMoveBy.action(0.1f, middlePoint);
	        CCFiniteTimeAction move3 = CCMoveBy.action(0.1f, downPoint);
	        CCFiniteTimeAction sequence = CCSequence.actions(move1, move2, move3);
	        CCFiniteTimeAction repeat = CCRepeat.action(sequence, 2);
	        CCFiniteTimeAction finalAction = CCSequence.actions(repeat, RemoveNodesAction.create());
	        paoSprite.runAction(finalAction);
	    }
	}
	
	/**
	 * Bubble that pulses between scale 1.0 and 1.1 three times (0.6 s), then is removed; skipped
	 * while another bubble is attached.
	 */
	private void showPao3() {
	    if (getBody().getChildByTag(592137) == null) {
	        CCSprite paoSprite = addPaoSprite("Zombie_Pao_3.png");
	        
	        CCScaleTo scaleDown = CCScaleTo.action(0.1f, 1.0f);
	        CCScaleTo scaleUp = CCScaleTo.action(0.1f, 1.1f);
	        CCFiniteTimeAction sequence = CCSequence.actions(scaleDown, scaleUp);
	        CCFiniteTimeAction repeat = CCRepeat.action(sequence, 3);
	        CCFiniteTimeAction finalAction = CCSequence.actions(repeat, RemoveNodesAction.create());
	        
	        paoSprite.runAction(finalAction);
	    }
	}
	
	/**
	 * Bubble that shakes left 1, right 1, left 1, twice, ending 2 points left of its start after
	 * 0.6 s, then is removed; skipped while another bubble is attached.
	 */
	private void showPao4() {
	    if (getBody().getChildByTag(592137) == null) {
	        CCSprite paoSprite = addPaoSprite("Zombie_Pao_4.png");
	        CGPoint node1 = CGPoint.ccp(-1, 0);
	        CGPoint node2 = CGPoint.ccp(1, 0);
	        CGPoint node3 = CGPoint.ccp(-1, 0);
	        
	        CCFiniteTimeAction move1 = CCMoveBy.action(0.1f, node1);
	        CCFiniteTimeAction move2 = CCMoveBy.action(0.1f, node2);
	        CCFiniteTimeAction move3 = CCMoveBy.action(0.1f, node3);
	        CCFiniteTimeAction sequence = CCSequence.actions(move1, move2, move3);
	        CCFiniteTimeAction repeat = CCRepeat.action(sequence, 2);
	        
	        CCFiniteTimeAction finalAction = CCSequence.actions(repeat, RemoveNodesAction.create());
	        paoSprite.runAction(finalAction);
	    }
	}
	
	/**
	 * Bubble that shrinks through 1.0, 0.7 and 0.5 over 0.3 s and is removed; skipped while
	 * another bubble is attached.
	 */
	private void showPao5() {
	    if (getBody().getChildByTag(592137) == null) {
	        CCSprite paoSprite = addPaoSprite("Zombie_Pao_5.png");
	        
	        CCScaleTo scaleTo1 = CCScaleTo.action(0.1f, 1.0f);
	        CCScaleTo scaleTo2 = CCScaleTo.action(0.1f, 0.7f);
	        CCScaleTo scaleTo3 = CCScaleTo.action(0.1f, 0.5f);
	        
	        CCFiniteTimeAction sequence = CCSequence.actions(scaleTo1, scaleTo2, scaleTo3);
	        CCFiniteTimeAction finalAction = CCSequence.actions(sequence, RemoveNodesAction.create());
	        paoSprite.runAction(finalAction);
	    }
	}
	
	/**
	 * Time scales with the fraction of the design width covered. For example 400 px on an 800 px
	 * width gives 0.5 × speedTimePercent × duration.
	 */
	private float computeMoveTime(CGPoint target, float duration) {
	    float distance = CGPoint.ccpDistance(body.getPosition(), target);
	    float normalized = distance / ScreenConfig.designSize.width;
	    return normalized * data.getSpeedTimePercent() * duration;
	}

	/**
	 * The loader decides which layer a lane maps to; both the real body and the drill-out copy
	 * join their layer this way.
	 */
	private CCNode addToLane(CCNode bodyNode, int lane) {
	    return loader.addToLayer(bodyNode, lane);
	}
	
	/**
	 * Builds once, then reuses by tag Integer.MIN_VALUE, a hidden overlay showing the given
	 * zombie's dead frame, centred on the body by this zombie's walk-frame size, flipped like the
	 * body, at z 10. Returns null if building it throws.
	 */
	private CCSprite getOrCreateAttackSprite(GameZombie zombieCopy) {
	    CCSprite sprite = null;
	    CGSize contentSize = frame.getOriginalSize_();
	    try {
	        sprite = (CCSprite) body.getChildByTag(Integer.MIN_VALUE);
	        if (sprite == null) {
	            sprite = CCSprite.sprite(zombieCopy.getDeadFrame());
	            sprite.setVisible(false);
	            sprite.setTag(Integer.MIN_VALUE);
	            sprite.setFlipX(body.getFlipX());
	            sprite.setAnchorPoint(0.5f, 0.5f);
	            sprite.setPosition(contentSize.width * 0.5f, contentSize.height * 0.5f);
	            body.addChild(sprite, 10);
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	        sprite = null;
	    }
	    return sprite;
	}
	
	/**
	 * The bubble's centre sits on the top centre of the walk frame, at top z. Tag 592137 is what
	 * the showPao methods test for, so each bubble must carry it until it is removed.
	 */
	private CCSprite addPaoSprite(String frameName) {
	    CGSize contentSize = getFrame().getOriginalSize_();
	    CCSpriteFrame frame = frameCache.getSpriteFrame(frameName);
	    CCSprite spriteNode = CCSprite.sprite(frame);
	    spriteNode.setTag(592137);
	    spriteNode.setAnchorPoint(0.5f, 0.5f);
	    spriteNode.setPosition(contentSize.width * 0.5f, contentSize.height);
	    getBody().addChild(spriteNode, Integer.MAX_VALUE);
	    return spriteNode;
	}

	/**
	 * startPoint is unused here. The return leg is timed as speedTimePercent × duration regardless
	 * of distance, and carries tag 22.
	 */
	private void runMoveSequence(float duration, CGPoint startPoint, CGPoint targetPoint) {
	    // Flips to the opposite facing first; the callback keeps facingRight and the shadow in
	    // step with the flip before the walk starts.
	    boolean newFacingRight = !facingRight;
	    CCFlipX flipX = CCFlipX.action(newFacingRight);
	    CCCallFuncND flipCallback = CCCallFuncND.action(this, "callBack_selector_moveTo", 
	        new Object[]{1, newFacingRight});
	    CCSequence firstSequence = CCSequence.actions(flipX, flipCallback);

	    CCMoveTo moveAction = CCMoveTo.action(data.getSpeedTimePercent() * duration, targetPoint);
	    // Case 2 of callBack_selector_moveTo recycles the zombie once it reaches the point.
	    CCCallFuncND removeCallback = CCCallFuncND.action(this, "callBack_selector_moveTo", 
	        new Object[]{2});
	    CCSequence finalSequence = CCSequence.actions(firstSequence, moveAction, removeCallback);
	    finalSequence.setTag(22);
	    body.runAction(finalSequence);
	}

	// flickers between this zombie and its replacement before swapping them
	private void dispatchLifeStep(int selector, Object[] params) {
	    switch (selector) {
	        // Step 0 runs when the death fade of playDeadAnimation ends: it builds the replacement
	        // and starts the flicker at step 1 with a count of 0.
	        case 0:
	            GameZombie clone = cloneZombie();
	            callBack_selector_endOwnLife(new Object[]{1, 1, 0, clone});
	            break;
	        case 1:
	            // Step 1 shows this zombie's dead-frame overlay for 0.25 s, hides it, then hands
	            // off to step 2 with the count raised by one.
	            int hitCount = (Integer) params[2];
	            GameZombie clone1 = (GameZombie) params[3];
	            CCSprite phase1 = getOrCreateAttackSprite(this);
	            phase1.setVisible(true);
	            CCFiniteTimeAction seq1 = CCSequence.actions(
	                CCDelayTime.action(0.25f),
	                CCCallFuncND.action(this, "callBack_selector_endOwnLife", new Object[]{0, phase1, false}),
	                CCCallFuncND.action(this, "callBack_selector_endOwnLife", new Object[]{1, 2, hitCount + 1, clone1})
	            );
	            phase1.runAction(seq1);
	            break;
	        case 2:
	            // Step 2 swaps once the count passes 6, otherwise shows the clone's walk-frame
	            // overlay for 0.25 s and returns to step 1. Trace: steps run at counts 0 through
	            // 7, alternating, so the overlays flash seven times (about 1.75 s) and the swap
	            // happens at count 7.
	            int hitCount2 = (Integer) params[2];
	            GameZombie clone2 = (GameZombie) params[3];
	            // At the swap this zombie is recycled before the clone is registered and updated.
	            // The clone keeps its own lane, facing, position and freshly loaded variation config.
	            if (hitCount2 > 6) {
	                recycle();
	                loader.getZombieList().add(clone2);
	                // update makes the clone enter by the entry mode that its own createSprites
	                // rolled.
	                clone2.update();
	            } else {
	                CCSprite phase2 = getOrCreateDeadSprite(clone2);
	                phase2.setVisible(true);
	                CCFiniteTimeAction seq2 = CCSequence.actions(
	                    CCDelayTime.action(0.25f),
	                    CCCallFuncND.action(this, "callBack_selector_endOwnLife", new Object[]{0, phase2, false}),
	                    CCCallFuncND.action(this, "callBack_selector_endOwnLife", new Object[]{1, 1, hitCount2 + 1, clone2})
	                );
	                phase2.runAction(seq2);
	            }
	            break;
	    }
	}

	/**
	 * A new weapon row stores addCount directly. An existing row gains addCount × waveCount. The
	 * equipped weapon's copy is synced only when both quote ids match.
	 */
	private void updateWeaponRecord(CardMenuItem item, int addCount) {
	    UserWeaponDao dao = UserWeaponDao.getInstance();
	    PlayerInfo itemData = item.getData();
	    
	    // The item's getGold value is the key used as the quote id for the weapon row.
	    if (!dao.existsByQuoteId(itemData.getGold())) {
	        SqlExecutor.logMessage("Insert data to [userweapons] is "
	            + dao.insertWeapon(dao.createWeapon(itemData.getGold(), addCount)));
	    } else {
	        LevelProgress weaponConfig = dao.getByQuoteId(itemData.getGold());
	        int waveCount = weaponConfig.getConfig().getWaveCount();
	        // For example an addCount of 1 with a wave count of 5 adds 5 items.
	        weaponConfig.addItemCount(addCount * waveCount);
	        
	        SqlExecutor.logMessage("Update [userweapons] data is " + dao.updateWeapon(weaponConfig));
	        
	        LevelProgress currentWeapon = GameWeaponLoader.getCurrentInstance()
	            .getWeapon().getWeaponConfig();
	        if (currentWeapon.getQuoteId() == weaponConfig.getQuoteId()) {
	            // The hold count is recomputed from the updated row, so it reflects the new item
	            // count.
	            currentWeapon.setHoldCount(weaponConfig.computeHoldCount());
	            currentWeapon.setItemCount(weaponConfig.getItemCount());
	        }
	    }
	}

	/**
	 * Null-tolerant. Stopping actions first ends the node's own repeating actions before it leaves
	 * the scene.
	 */
	private void stopAndRemove(CCNode target) {
		if (target != null) {
			target.stopAllActions();
			target.removeSelf();
		}
	}
	
	/**
	 * MathUtils.random() returns a value in [0, 1), so a probability of 1 or more always passes
	 * and 0 passes only on an exact 0 roll.
	 */
	private boolean rollChance(float probability) {
	    return MathUtils.random() <= probability;
	}
	
	/**
	 * Like getOrCreateAttackSprite, but under tag Integer.MAX_VALUE and showing the given zombie's
	 * first walk frame; step 2 of the flicker passes the clone here.
	 */
	private CCSprite getOrCreateDeadSprite(GameZombie zombieCopy) {
	    CCSprite sprite = null;
	    CGSize contentSize = frame.getOriginalSize_();
	    try {
	        sprite = (CCSprite) body.getChildByTag(Integer.MAX_VALUE);
	        if (sprite == null) {
	            sprite = CCSprite.sprite(zombieCopy.getFrame());
	            sprite.setVisible(false);
	            sprite.setTag(Integer.MAX_VALUE);
	            sprite.setFlipX(body.getFlipX());
	            sprite.setAnchorPoint(0.5f, 0.5f);
	            sprite.setPosition(contentSize.width * 0.5f, contentSize.height * 0.5f);
	            body.addChild(sprite, 10);
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	        sprite = null;
	    }
	    return sprite;
	}
	
	/**
	 * Null-tolerant removal without stopping actions; used for the drill-out copy and its soil
	 * effect.
	 */
	private void removeNode(CCNode node) {
	    if (node != null) {
	        node.removeSelf();
	    }
	}
	
	/**
	 * Runs only while the inherited collidable flag is set. The coin and the amount label both
	 * rise 50 points while fading in and wait 0.75 s, then part: the coin flies to a fixed point
	 * and credits gold on arrival, while the label fades and is removed.
	 */
	private void showGoldDrop(Object... args) {
	    if (collidable) {
	        final float duration = 0.5f;
	        final float jumpHeight = 50.0f;
	        final float dropDuration = 0.75f;
	        
	        CGSize contentSize = frame.getOriginalSize_();
	        CGPoint bodyPosition = body.getPosition();
	        CGPoint targetPoint = CGPoint.make(29.5f, 42.0f);

	        ArrayList dropGoldFrames = SpriteHelper.getInstance().loadFrames("zombie/drop_gold.plist");
	        
	        // The amount is the config count times current health, for example 4 × 3 = 12, shown
	        // with a ':' prefix.
	        int goldCount = data.getCount();
	        int health = getHealth();
	        int totalGold = goldCount * health;
	        
	        CCLabelAtlas goldLabel = CCLabelAtlas.label("", "UI/New_Num_x_27x33.png", 27, 33, '0');
	        goldLabel.setString(":" + String.valueOf(totalGold));
	        goldLabel.setOpacity(0);
	        goldLabel.setAnchorPoint(0.5f, 0.5f);
	        // With the label's centre anchor, adding half its width puts its left edge at the
	        // body's x; the y is half the walk frame's height above the feet.
	        goldLabel.setPosition(CGPoint.ccp(
	            bodyPosition.x + goldLabel.getContentSizeWidth() * 0.5f,
	            bodyPosition.y + contentSize.height * 0.5f
	        ));
	        
	        CCSprite pointSprite = CCSprite.sprite("point.png");
	        pointSprite.setOpacity(0);
	        pointSprite.setScale(0.75f);
	        pointSprite.setAnchorPoint(0.5f, 0.5f);
	        // The coin sits left of the label, offset by the label's width plus 16.
	        pointSprite.setPosition(
	            goldLabel.getPositionRefX() - goldLabel.getContentSizeWidth() - 16.0f,
	            contentSize.height * 0.5f + bodyPosition.y
	        );
	        loader.getLayer().addChild(pointSprite, Integer.MAX_VALUE);
	        
	        loader.getLayer().addChild(goldLabel, Integer.MAX_VALUE);
	        
	        SoundManager.playCoinThrottled(0.75f, 1.0f);
	        
	        CCAnimation animation = CCAnimation.animation("dropGold_animate", 0.075f, dropGoldFrames);
	        CCAnimate animate = CCAnimate.action(animation, true);
	        pointSprite.runAction(CCRepeatForever.action(animate));
	        
	        CCFiniteTimeAction fadeIn1 = CCFadeIn.action(duration * 0.5f);
	        CCFiniteTimeAction easeOut1 = CCEaseExponentialOut.action(
	            CCJumpBy.action(duration, CGPoint.ccp(0.0f, jumpHeight), -jumpHeight, 1)
	        );
	        // CCJumpBy by (0, 50) with one jump of height -50 ends 50 points higher; the fade-in
	        // covers the first 0.25 s of that 0.5 s.
	        CCFiniteTimeAction spawn1 = CCSpawn.actions(fadeIn1, easeOut1);
	        
	        CCFiniteTimeAction delay1 = CCDelayTime.action(dropDuration);
	        
	        // starts the trail of coin copies while the coin flies off
	        CCCallFuncND dropCallback = CCCallFuncND.action(this, "callBack_selector_dropOut", 
	            new Object[]{1, -1, pointSprite, dropGoldFrames});
	        
	        float moveTime = SpriteHelper.scaleDistance(bodyPosition, targetPoint, 440.0f, 0.75f);
	        CCFiniteTimeAction easeOut2 = CCEaseExponentialOut.action(
	            CCMoveTo.action(moveTime, targetPoint)
	        );
	        
	        // Case 1 with key 1 removes the coin and adds gold to the layer. The amount is
	        // recomputed then, so it uses health at arrival, not necessarily the number the label
	        // shows.
	        CCCallFuncND removeCallback = CCCallFuncND.action(this, "callBack_selector_dropOut", 
	            new Object[]{1, 1, pointSprite});
	        
	        CCFiniteTimeAction seq1 = CCSequence.actions(spawn1, delay1, dropCallback, easeOut2, removeCallback);
	        
	        pointSprite.runAction(seq1);
	        
	        CCFiniteTimeAction fadeIn2 = CCFadeIn.action(duration * 0.5f);
	        CCFiniteTimeAction easeOut3 = CCEaseExponentialOut.action(
	            CCJumpBy.action(duration, CGPoint.ccp(0.0f, jumpHeight), -jumpHeight, 1)
	        );
	        CCFiniteTimeAction spawn2 = CCSpawn.actions(fadeIn2, easeOut3);
	        
	        CCFiniteTimeAction delay2 = CCDelayTime.action(dropDuration);
	        CCFiniteTimeAction fadeOut = CCFadeOut.action(duration * 0.5f);
	        
	        // Case 1 with key 2 only removes the label.
	        CCCallFuncND labelRemoveCallback = CCCallFuncND.action(this, "callBack_selector_dropOut", 
	            new Object[]{1, 2, goldLabel});
	        
	        CCFiniteTimeAction seq2 = CCSequence.actions(spawn2, delay2, fadeOut, labelRemoveCallback);
	        
	        goldLabel.runAction(seq2);
	    }
	}
	
	private void setHasStarDrop(boolean value) {
		hasStarDrop = value;
	}
	
	/**
	 * Chooses between two rewards: with the gift flag set, a star flies to the layer's free star
	 * slot and is collected on arrival; otherwise tryDropReward rolls for a weapon card.
	 */
	private void showStarDrop(Object... args) {
	    if (hasStarDrop) {
	        CCNewGameLayer layer = CCNewGameLayer.getCurrentInstance();
	        // With no current game layer the star is skipped and no card roll happens either.
	        if (layer == null) return;
	        
	        final float fadeInDuration = 0.25f;
	        final float moveEffectDuration = 0.5f;
	        final float jumpHeight = 50.0f;
	        final float waitDuration = 0.75f;
	        
	        CGPoint startPoint = body.getPosition();
	        // The target slot is read once, at drop time.
	        CGPoint endPoint = layer.getFreeStarPosition();
	        
	        CCSprite starSprite = CCSprite.sprite(
	            frameCache.getSpriteFrame("Game_UI_Img_Drop_Star.png")
	        );
	        starSprite.setAnchorPoint(0.5f, 0.5f);
	        starSprite.setPosition(body.getPosition());
	        
	        ArrayList starEffectFrames = SpriteHelper.getInstance().loadFrames("effect/effect_1.plist");
	        CCSprite effectSprite = CCSprite.sprite("point.png");
	        effectSprite.setAnchorPoint(0.5f, 0.5f);
	        effectSprite.setPosition(
	            starSprite.getContentSizeWidth() * 0.5f,
	            starSprite.getContentSizeHeight() * 0.5f
	        );
	        // The glow sits behind the star and only starts animating at the case 2, key 0
	        // callback after the rise.
	        starSprite.addChild(effectSprite, -1);
	        
	        loader.getLayer().addChild(starSprite, Integer.MAX_VALUE);
	        
	        SoundManager.playKeyEffect(290);
	        
	        CCFiniteTimeAction fadeIn = CCFadeIn.action(fadeInDuration);
	        CCFiniteTimeAction moveUp = CCEaseExponentialOut.action(
	            CCJumpBy.action(moveEffectDuration, CGPoint.ccp(0.0f, jumpHeight), -jumpHeight, 1)
	        );
	        CCFiniteTimeAction spawn1 = CCSpawn.actions(fadeIn, moveUp);
	        
	        CCCallFuncND climaxEffect = CCCallFuncND.action(this, "callBack_selector_dropOut", 
	            new Object[]{2, 0, effectSprite, starEffectFrames});
	        
	        CCFiniteTimeAction wait = CCDelayTime.action(waitDuration);
	        
	        float moveTime = SpriteHelper.scaleDistance(startPoint, endPoint, 440.0f, 0.75f);
	        CCFiniteTimeAction shrink = CCScaleTo.action(waitDuration, 0.1f);
	        CCFiniteTimeAction moveToPoint = CCEaseExponentialOut.action(
	            CCMoveTo.action(moveTime, endPoint)
	        );
	        // Shrinking to 0.1 takes 0.75 s while the move takes the scaled time; the spawn lasts
	        // as long as the longer of the two.
	        CCFiniteTimeAction spawn2 = CCSpawn.actions(shrink, moveToPoint);
	        
	        CCCallFuncND removeCallback = CCCallFuncND.action(this, "callBack_selector_dropOut", 
	            new Object[]{2, 1, starSprite});
	        
	        // Before the flight the star rises for 0.5 s and then waits 0.75 s; collection happens
	        // only after the spawn ends.
	        CCFiniteTimeAction finalSequence = CCSequence.actions(
	            spawn1, climaxEffect, wait, spawn2, removeCallback
	        );
	        
	        starSprite.runAction(finalSequence);
	    } else {
	        tryDropReward();
	    }
	}

	/**
	 * Returns a point just past the right edge (design width plus half the walk-frame width) when
	 * true, or past the left edge (origin x minus that half) when false, at the body's current
	 * height. With a 100-wide frame and width 800: 850 or origin.x − 50.
	 */
	private CGPoint getOffscreenPoint(boolean facingRight) {
	    final float originX = ScreenConfig.origin.x;
	    final float screenWidth = ScreenConfig.designSize.width;
	    CGSize contentSize = frame.getOriginalSize_();
	    float halfWidth = contentSize.width * 0.5f;
	    
	    float pointX = facingRight ? screenWidth + halfWidth : originX - halfWidth;
	    float bodyY = body.getPosition().y;
	    
	    return CGPoint.ccp(pointX, bodyY);
	}

	/**
	 * Cancels the walk-in (tag 21) and the return leg (tag 22), turns around and walks off the
	 * edge in the new direction, then recycles through moveTo case 2. The looping walk animation
	 * and the attack check keep running. Exceptions are only logged.
	 */
	private void moveAway() {
	    try {
	        body.stopAction(body.getAction(21));
	        body.stopAction(body.getAction(22));
	        
	        boolean newFacing = !facingRight;
	        setFacingRight(newFacing);
	        
	        // A random base time, scaled by distance in computeMoveTime, as in onSpawn.
	        float duration = MathUtils.random(1.25f, 1.75f);
	        CGPoint targetPoint = getOffscreenPoint(newFacing);
	        
	        CCFlipX flipX = CCFlipX.action(newFacing);
	        CCCallFuncND flipCallback = CCCallFuncND.action(this, "callBack_selector_moveTo", 
	            new Object[]{1, newFacing});
	        CCSequence firstSequence = CCSequence.actions(flipX, flipCallback);
	        
	        float moveTime = computeMoveTime(targetPoint, duration);
	        CCMoveTo moveAction = CCMoveTo.action(moveTime, targetPoint);
	        
	        CCCallFuncND removeCallback = CCCallFuncND.action(this, "callBack_selector_moveTo", 
	            new Object[]{2});
	        
	        CCFiniteTimeAction finalSequence = CCSequence.actions(firstSequence, moveAction, removeCallback);
	        // Tagged 21 again, so a later moveAway can stop this run too.
	        finalSequence.setTag(21);
	        
	        body.runAction(finalSequence);
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}

	/**
	 * Used for zombie 10012: shows the first dead frame for 0.01 s, fades the body over 0.75 s,
	 * then starts the flicker-and-replace chain at step 0 instead of recycling.
	 */
	private void playDeadAnimation() {
	    final float animDuration = 0.01f;
	    final float fadeDuration = 0.75f;
	    
	    CCAnimation animation = CCAnimation.animation("dead_bljs_animate", animDuration, deadFrame);
	    CCAnimate animate = CCAnimate.action(animation, false);
	    CCFadeOut fadeOut = CCFadeOut.action(fadeDuration);
	    
	    CCCallFuncND callback = CCCallFuncND.action(this, "callBack_selector_endOwnLife", 
	        new Object[]{1, 0});
	    
	    CCFiniteTimeAction sequence = CCSequence.actions(animate, fadeOut, callback);
	    body.runAction(sequence);
	}

	/**
	 * Used for zombie 10014: the same show-and-fade as playDeadAnimation, but it ends in recycle
	 * with no replacement.
	 */
	private void playDeadRecycleAnimation() {
	    final float animDuration = 0.01f;
	    final float fadeDuration = 0.75f;
	    
	    CCAnimation animation = CCAnimation.animation("dead_lwjs_animate", animDuration, deadFrame);
	    CCAnimate animate = CCAnimate.action(animation, false);
	    CCFadeOut fadeOut = CCFadeOut.action(fadeDuration);
	    
	    CCFiniteTimeAction sequence = CCSequence.actions(
	        animate, 
	        fadeOut, 
	        CCCallFunc.action(this, "callBack_selector_recycleSelf")
	    );
	    body.runAction(sequence);
	}

	/**
	 * Default death: restore the flip to the stored facing, hold the first dead frame for 0.25 s,
	 * play every dead frame at 0.05 s each (eight frames take 0.4 s), then recycle. There is no
	 * fade.
	 */
	private void playDeadDefaultAnimation() {
	    final float flipDelay = 0.25f;
	    final float defaultDuration = 0.05f;
	    
	    CCFiniteTimeAction flipAction = CCFlipX.action(facingRight);
	    
	    CCAnimation defaultEmptyAnim = CCAnimation.animation("", flipDelay, deadFrame);
	    CCAnimate defaultEmptyAnimate = CCAnimate.action(defaultEmptyAnim);
	    
	    CCAnimation deadDefaultAnim = CCAnimation.animation("dead_default_animate", 
	        defaultDuration, deadFrames);
	    CCAnimate deadDefaultAnimate = CCAnimate.action(deadDefaultAnim);
	    
	    CCFiniteTimeAction recycleAction = CCCallFunc.action(this, "callBack_selector_recycleSelf");
	    
	    CCFiniteTimeAction sequence = CCSequence.actions(
	        flipAction, 
	        defaultEmptyAnimate, 
	        deadDefaultAnimate, 
	        recycleAction
	    );
	    body.runAction(sequence);
	}

	private void randomizeFacing() {
	    facingRight = MathUtils.randomBoolean();
	}

	private void loadLane() {
	    lane = loader.randomYIndex();
	}

	public void setFacingRight(boolean right) {
		facingRight = right;
	}

	public void setLane(int lane) {
		this.lane = lane;
	}

	public void setData(ZombieConfig data) {
		this.data = data;
	}
	
	/**
	 * Lets the loader choose the config; initialize calls this before loadFrames, which depends on
	 * it.
	 */
	public void loadData() {
		data = loader.pickZombieConfig();
	}
	
	public ZombieConfig getData() {
		return data;
	}
	
	public CCSprite getBody() {
		return body;
	}
	
	/**
	 * Climb-out entry: a temporary copy of the walk frame starts 50 points below the body and
	 * jumps up by 50 over 0.5 s (jumpHeight / 100), landing exactly at the body's position, while
	 * a soil effect plays at its feet. The copy is then removed, and onSpawn puts the real body in
	 * the lane at that same spot.
	 */
	@Override
	public void drillOut() {
		CCSprite bodySprite = CCSprite.sprite(frame);
		bodySprite.setPosition(CGPoint.ccpAdd(body.getPosition(), CGPoint.ccp(0.0f, -50.0f)));
		// Anchor and flip are copied so the copy lines up with where the real body will appear.
		bodySprite.setAnchorPoint(body.getAnchorPointRef());
		bodySprite.setFlipX(body.getFlipX());

		addToLane(bodySprite, lane);
		
		CCSprite pointSprite = CCSprite.sprite("point.png");
		pointSprite.setAnchorPoint(0.5f, 0.5f);
		pointSprite.setPosition(bodySprite.getContentSizeWidth() * 0.5f, 0.0f);
		pointSprite.setFlipX(bodySprite.getFlipX());
		bodySprite.addChild(pointSprite);
		
		ArrayList soilFrames = SpriteHelper.getInstance().loadFrames(data.getSoilPlistPath());
		final float fadeDuration = 0.25f;
		final float jumpHeight = 50.0f;
		final float soilDuration = 0.75f;
		
		// the zombie climbs out of the ground while a soil effect plays beneath it
		CGSize bodySize = bodySprite.getTextureRect().size;
		CCFiniteTimeAction clipAction = CCTextureRectClip.action(fadeDuration, 
		    CGSize.make(bodySize), 1);
		CCFiniteTimeAction jumpAction = CCEaseExponentialOut.action(
		    CCJumpBy.action(jumpHeight / 100.0f, CGPoint.ccp(0.0f, jumpHeight), -jumpHeight, 1)
		);
		CCSpawn spawnAction1 = CCSpawn.actions(clipAction, jumpAction);
		CCCallFuncND callback1 = CCCallFuncND.action(this, "callBack_selector_drillOut", 
		    new Object[]{2, bodySprite});
		CCFiniteTimeAction sequence1 = CCSequence.actions(spawnAction1, callback1);
		bodySprite.runAction(sequence1);
		
		CCFiniteTimeAction fadeOutAction = CCFadeOut.action(soilDuration);
		// Soil frames advance every 0.075 s while the effect fades over 0.75 s; callback kind 1
		// then removes only the effect.
		CCAnimation soilAnimation = CCAnimation.animation("soil_animate", soilDuration * 0.1f, 
		    soilFrames);
		CCAnimate animateAction = CCAnimate.action(soilAnimation);
		CCSpawn spawnAction2 = CCSpawn.actions(fadeOutAction, animateAction);
		CCCallFuncND callback2 = CCCallFuncND.action(this, "callBack_selector_drillOut", 
		    new Object[]{1, pointSprite});
		CCFiniteTimeAction sequence2 = CCSequence.actions(spawnAction2, callback2);
		pointSprite.runAction(sequence2);
	}
	
	/**
	 * MathUtils.random(1, 5) includes both ends, so each bubble is equally likely; if a bubble is
	 * still showing, the pick does nothing.
	 */
	@Override
	protected void showSpeechBubble() {
	    int randomChoice = MathUtils.random(1, 5);
	    
	    switch (randomChoice) {
	        case 1:
	            showPao1();
	            break;
	        case 2:
	            showPao2();
	            break;
	        case 3:
	            showPao3();
	            break;
	        case 4:
	            showPao4();
	            break;
	        case 5:
	            showPao5();
	            break;
	    }
	}
	
	/**
	 * Order matters: lane and facing feed the spawn point in createSprites, the config names the
	 * frame files, and the walk frame sizes the body. The body is built but not yet added to any
	 * layer; update does that.
	 */
	public void initialize() {
		loadLane();
		randomizeFacing();
		loadData();
		loadFrames();
		createSprites();
	}

	/**
	 * Adds the body to its lane layer, loops the walk frames and walks to the far edge in the
	 * facing direction; case 0 of callBack_selector_moveTo then turns it round and walks it back
	 * to the starting edge, where it is recycled. The attack check starts at once. Does nothing
	 * after recycle, when body is null.
	 */
	@Override
	public void onSpawn() {
		if (body != null) {
	        // puts the body into its lane's layer
	        addToLane(body, lane);

	        // One random base time, 1.25 to 1.75 s, sets both the walk frame rate and the move
	        // times.
	        float duration = MathUtils.random(1.25f, 1.75f);
	        
	        CGPoint startPoint = getOffscreenPoint(facingRight);
	        CGPoint endPoint = getOffscreenPoint(!facingRight);

	        // Walk frame delay is speedTime × duration, for example 0.1 × 1.5 = 0.15 s per frame.
	        float frameDuration = data.getSpeedTime();
	        CCAnimation animation = CCAnimation.animation("moveTo_animate", 
	            frameDuration * duration, frames);
	        CCRepeatForever walkAnimation = CCRepeatForever.action(CCAnimate.action(animation, true));
	        body.runAction(walkAnimation);
	        
	        CCFlipX flipX = CCFlipX.action(facingRight);
	        CCCallFuncND flipCallback = CCCallFuncND.action(this, "callBack_selector_moveTo", 
	            new Object[]{1, facingRight});
	        CCSequence firstSequence = CCSequence.actions(flipX, flipCallback);
	        
	        // Measured from the current position, so a zombie that drilled out mid-screen covers a
	        // shorter first leg than one entering from the edge.
	        float moveTime = computeMoveTime(startPoint, duration);
	        CCMoveTo moveAction = CCMoveTo.action(moveTime, startPoint);
	        CCCallFuncND moveCallback = CCCallFuncND.action(this, "callBack_selector_moveTo", 
	            new Object[]{0, duration, startPoint, endPoint});
	        CCSequence moveSequence = CCSequence.actions(firstSequence, moveAction, moveCallback);
	        // Tag 21 lets moveAway cancel this leg.
	        moveSequence.setTag(21);
	        body.runAction(moveSequence);

	        startAttackCheck();
	    }
	}
	
	/**
	 * Dispatches on the entry mode that createSprites stored: 1 climbs out, 2 walks in; any other
	 * value leaves the zombie idle. Failures are logged, not thrown.
	 */
	@Override
	public void update() {
	    try {
	        int entryMode = data.getEntryMode();
	        
	        switch (entryMode) {
	            case 1:
	                drillOut();
	                break;
	            case 2:
	                onSpawn();
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}

	// checks for weapon hits on every frame
	@Override
	public void startAttackCheck() {
	    // A one-step sequence repeated forever calls callBack_selector_acceptedAttack every frame
	    // with the body as payload, until onRecycle or removeBody stops all body actions.
	    CCSequence loopAction = CCSequence.actions(
	        CCCallFuncND.action(this, "callBack_selector_acceptedAttack", body)
	    );
	    body.runAction(CCRepeatForever.action(loopAction));
	}

	/**
	 * Hit reaction through callBack_selector_Weapon_XRZC: step 1 tints red and plays effects, and
	 * 0.09 s later step 2 restores white and may call onEvent, guarded by per-projectile flags.
	 */
	@Override
	public void onHit(CCSprite sprite, Object... args) {
		final float animDelay = 0.09f;
		
		CCFiniteTimeAction startAction = CCCallFuncND.action(this, "callBack_selector_Weapon_XRZC",
		    new Object[]{1, sprite});
		CCDelayTime delay = CCDelayTime.action(animDelay);
		CCCallFuncND endAction = CCCallFuncND.action(this, "callBack_selector_Weapon_XRZC",
		    new Object[]{2, sprite});
		
		CCFiniteTimeAction sequence = CCSequence.actions(startAction, delay, endAction);
		body.runAction(sequence);
	}

	/**
	 * Deflect reaction through callBack_selector_Weapon_JGP: tint and bubble now, then after 0.09
	 * s the projectile is sent away and onEvent runs with no arguments.
	 */
	@Override
	public void onReject(CCSprite sprite, Object... args) {
		final float animDelay = 0.09f;
		
		CCFiniteTimeAction startAction = CCCallFuncND.action(this, "callBack_selector_Weapon_JGP",
		    new Object[]{1});
		CCDelayTime delay = CCDelayTime.action(animDelay);
		CCCallFuncND endAction = CCCallFuncND.action(this, "callBack_selector_Weapon_JGP",
		    new Object[]{2, sprite});
		
		CCFiniteTimeAction sequence = CCSequence.actions(startAction, delay, endAction);
		body.runAction(sequence);
	}

	/**
	 * Through callBack_selector_Weapon_DMG: tint red with the weapon's sound and blast, then after
	 * 0.15 s onEvent receives the two floats.
	 */
	@Override
	public void onMiss(CCSprite sprite, Object... args) {
	    if (!dead) {
	        final float animDelay = 0.15f;
	        // args must hold two Floats (total rate, then total weight); otherwise the cast throws.
	        float totalRate = (Float) args[0];
	        float totalWeight = (Float) args[1];
	        
	        CCFiniteTimeAction startAction = CCCallFuncND.action(this, "callBack_selector_Weapon_DMG",
	            new Object[]{1, sprite});
	        CCDelayTime delay = CCDelayTime.action(animDelay);
	        CCCallFuncND endAction = CCCallFuncND.action(this, "callBack_selector_Weapon_DMG",
	            new Object[]{2, totalRate, totalWeight});
	        
	        CCFiniteTimeAction sequence = CCSequence.actions(startAction, delay, endAction);
	        body.runAction(sequence);
	    }
	}

	/**
	 * Same shape as onMiss but through callBack_selector_Weapon_CGP, with a speech bubble and a
	 * 0.5 s wait; args must likewise start with two Floats.
	 */
	@Override
	public void onRelease(CCSprite sprite, Object... args) {
	    if (!dead) {
	        final float waitDuration = 0.5f;
	        float totalRate = (Float) args[0];
	        float totalWeight = (Float) args[1];
	        
	        CCFiniteTimeAction startAction = CCCallFuncND.action(this, "callBack_selector_Weapon_CGP",
	            new Object[]{1});
	        CCDelayTime delay = CCDelayTime.action(waitDuration);
	        CCCallFuncND endAction = CCCallFuncND.action(this, "callBack_selector_Weapon_CGP",
	            new Object[]{2, totalRate, totalWeight});
	        
	        CCFiniteTimeAction sequence = CCSequence.actions(startAction, delay, endAction);
	        body.runAction(sequence);
	    }
	}

	/**
	 * Through callBack_selector_Weapon_WDP: the projectile is hidden and removed at once, and
	 * after 0.09 s onEvent runs with no arguments. Unlike the float-carrying handlers, it does not
	 * check dead.
	 */
	@Override
	public void onAccept(CCSprite sprite, Object... args) {
	    final float animDelay = 0.09f;
	    
	    CCFiniteTimeAction startAction = CCCallFuncND.action(this, "callBack_selector_Weapon_WDP",
	        new Object[]{1, sprite});
	    CCDelayTime delay = CCDelayTime.action(animDelay);
	    CCCallFuncND endAction = CCCallFuncND.action(this, "callBack_selector_Weapon_WDP",
	        new Object[]{2});
	    
	    CCFiniteTimeAction sequence = CCSequence.actions(startAction, delay, endAction);
	    body.runAction(sequence);
	}

	/**
	 * Like onMiss, but through callBack_selector_Weapon_XGTS, with a bubble and a 0.175 s wait;
	 * args must start with two Floats.
	 */
	@Override
	public void onCollect(CCSprite sprite, Object... args) {
	    if (!dead) {
	        final float animDelay = 0.175f;
	        float totalRate = (Float) args[0];
	        float totalWeight = (Float) args[1];
	        
	        CCFiniteTimeAction startAction = CCCallFuncND.action(this, "callBack_selector_Weapon_XGTS",
	            new Object[]{1, sprite});
	        CCDelayTime delay = CCDelayTime.action(animDelay);
	        CCCallFuncND endAction = CCCallFuncND.action(this, "callBack_selector_Weapon_XGTS",
	            new Object[]{2, totalRate, totalWeight});
	        
	        CCFiniteTimeAction sequence = CCSequence.actions(startAction, delay, endAction);
	        body.runAction(sequence);
	    }
	}

	/**
	 * Decides the kill. The weapon's attack type picks the mode: mode 1 acts only on calls with no
	 * arguments and mode 2 only on calls carrying the two floats, so any other pairing is ignored,
	 * as is any other attack type.
	 */
	@Override
	public void onEvent(Object... args) {
	    final float DEFAULT_CHANCE_CONSTANT = 0.75f;
	    
	    // This local loader is the weapon loader and hides the zombie loader field within this
	    // method.
	    GameWeaponLoader loader = GameWeaponLoader.getInstance();
	    GameWeapon weapon = loader.getWeapon();
	    LevelConfig levelConfig = weapon.getWeaponConfig().getConfig();
	    // Per-pair stats for this weapon's config id and this zombie's id supply the expect rate
	    // used in mode 1.
	    PlayerStats weaponConfig = loader.getWeaponConfig(weapon.getWeaponConfig().getConfig().getId(), data.getId());
	    
	    switch (levelConfig.getAttackType()) {
	        case 1:
	            if (args.length == 0) {
	                // Kill chance is the weapon's expect rate divided by this zombie's scale, times the
	                // level coefficient. For example a base of 0.4 and a coefficient of 1.5 give
	                // 0.6, so a roll of 0.55 kills.
	                float baseChance = loader.divide(weaponConfig.getExpectRate(), data.getScale());
	                int currentLevel = UserStateManager.getInstance().getLevel();
	                float levelCoefficient = LevelCache.getInstance().getCoefficient(currentLevel);
	                float finalChance = baseChance * levelCoefficient;
	                
	                boolean isActivate = UserStateManager.getInstance().isGameActivated();
	                boolean isZombieType = (data.getId() == 10012);
	                float dynamicChance = finalChance;
	                
	                // zombie 10012 has a fixed kill chance until the game is activated
	                if (!isActivate && isZombieType) {
	                    dynamicChance = DEFAULT_CHANCE_CONSTANT;
	                }
	                
	                float randomValue = MathUtils.random();
	                if (randomValue <= dynamicChance) {
	                    onRecycle();
	                } else {
	                    // A surviving zombie with a count of 25 or more flees when a second roll
	                    // is at or below its appear chance.
	                    if (data.getCount() >= 25) {
	                        double randomThreshold = Math.random();
	                        if (randomThreshold <= data.getAppearChance()) {
	                            moveAway();
	                        }
	                    }
	                }
	            }
	            break;
	            
	        case 2:
	            if (args.length != 0) {
	                float totalRate = (Float) args[0];
	                float totalWeight = (Float) args[1];
	                
	                float scaledRate = loader.calculateValue(totalRate, levelConfig);
	                // The total rate is first converted through the level config, then turned into a
	                // rate with totalWeight. It is scaled exactly as in mode 1.
	                float baseChance = loader.calculateRate(scaledRate, totalWeight, levelConfig, data);
	                float finalChance = loader.divide(baseChance, data.getScale());
	                
	                int currentLevel = UserStateManager.getInstance().getLevel();
	                float levelCoefficient = LevelCache.getInstance().getCoefficient(currentLevel);
	                finalChance = finalChance * levelCoefficient;
	                
	                boolean isActivate = UserStateManager.getInstance().isGameActivated();
	                boolean isZombieType = (data.getId() == 10012);
	                
	                float dynamicChance = finalChance;
	                // The empty branch keeps the computed chance; the else mirrors the mode 1
	                // override.
	                if (isActivate || !isZombieType) {
	                } else {
	                    dynamicChance = DEFAULT_CHANCE_CONSTANT;
	                }
	                
	                float randomValue = MathUtils.random();
	                if (randomValue <= dynamicChance) {
	                    onRecycle();
	                } else {
	                    if (data.getCount() >= 25) {
	                        double randomThreshold = Math.random();
	                        if (randomThreshold <= data.getAppearChance()) {
	                            moveAway();
	                        }
	                    }
	                }
	            }
	            break;
	    }
	}

	/**
	 * Gold first, then star or card; both read the body's position, so this must run before the
	 * body moves or is removed.
	 */
	@Override
	public void dropRewards() {
		showGoldDrop();
		showStarDrop();
	}

	/**
	 * Marks the zombie dead first, so the per-frame check and event handlers stop reacting. It
	 * then resets the red tint, cancels every body action, drops rewards at the frozen position
	 * and picks the death animation by zombie id. Finally it reports the id to the random-task
	 * system and counts a kill.
	 */
	@Override
	protected void onRecycle() {
	    try {
	        dead = true;
	        body.setColor(ccColor3B.ccWHITE);
	        body.stopAllActions();
	        dropRewards();
	        
	        if (data.getId() == 10012) {
	            playDeadAnimation();
	        } else if (data.getId() == 10014) {
	            playDeadRecycleAnimation();
	        } else {
	            playDeadDefaultAnimation();
	        }
	        
	        RandomTaskSystem.getInstance().onTaskTriggered(getType());
	        UserDataManager.userData.addZombieKills(1);
	        LogUtil.logInfo("Test", "kill zombile count = " + UserDataManager.userData.getZombieKills());
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
	
	/**
	 * Rewrites and returns the inherited bounds rect on each call, so a held reference changes on
	 * the next call.
	 */
	@Override
	protected CGRect getBounds() {
		SpriteHelper.fillRectFromFrame(body, frame, bounds);
		return bounds;
	}

	/**
	 * The config id doubles as the zombie type, which onRecycle reports to the task system.
	 */
	@Override
	public int getType() {
		return data.getId();
	}

	/**
	 * Walk frames first, then dead frames; both need data set.
	 */
	public void loadFrames() {
		loadWalkFrames();
		loadDeadFrames();
	}

	public CCSpriteFrame getFrame() {
		return frame;
	}

	public CCSpriteFrame getDeadFrame() {
		return deadFrame;
	}
	
	/**
	 * Null checks let it run on a partly built or already recycled zombie. The shadow and other
	 * children leave the scene with the body; dead and data keep their values.
	 */
	public void recycle() {
		if (loader != null) {
			loader.removeZombie(this);
		}
		if (body != null) {
			removeBody();
		}
		if (deadFrames != null) {
			deadFrames.clear();
		}
		if (frames != null) {
			frames.clear();
		}
		if (shadow != null) {
			shadow.removeSelf();
		}
		body = null;
		frameCache = null;
		deadFrames = null;
		deadFrame = null;
		frame = null;
		shadow = null;
		frames = null;
		facingRight = false;
		hasStarDrop = false; 
		lane = 0;
	}
	
	/**
	 * Assumes body is non-null; recycle checks before calling.
	 */
	public void removeBody() {
		body.stopAllActions();
		body.removeSelf();
	}

	/**
	 * Needs frame, data, lane and facing. The body starts just past the edge behind its facing
	 * (left when facing right): x = −50 or 850 for a 100-wide frame on an 800 width with origin 0.
	 */
	public void createSprites() {
	    // Walk-ins use only the y of the loader's lane point; climb-outs use the full point.
	    CGPoint screenPoint = loader.randomSpawnPoint(frame, lane);
	    
	    float originX = ScreenConfig.origin.x;
	    float screenWidth = ScreenConfig.designSize.width;
	    float frameHalfWidth = frame.getOriginalSize_().width * 0.5f;
	    float offscreenX = facingRight ? originX - frameHalfWidth : screenWidth + frameHalfWidth;
	    CGPoint spawnPoint = CGPoint.make(offscreenX, screenPoint.y);
	    
	    // The body starts from point.png; the walk animation that onSpawn runs supplies its
	    // frames.
	    body = CCSprite.sprite("point.png");
	    body.setFlipX(facingRight);
	    body.setAnchorPoint(0.5f, 0.0f);
	    
	    // Level 2 and above draw at three-quarters size.
	    if (data.getLevel() >= 2) {
	        body.setScale(0.75f);
	    }
	    
	    // Move type 2 always walks in (entry mode 2). Other move types randomly either walk in from off screen
	    // (2) or climb out of the ground at the lane point (1). update dispatches on this value.
	    if (data.getMoveType() == 2) {
	        body.setPositionToUI(spawnPoint);
	        data.setEntryMode(2);
	    } else {
	        // MathUtils.random(1, 2) includes both ends, so either entry is equally likely.
	        int entryMode = MathUtils.random(1, 2);
	        data.setEntryMode(entryMode);
	        
	        switch (data.getEntryMode()) {
	            case 1:
	                body.setPositionToUI(screenPoint);
	                break;
	            case 2:
	                body.setPositionToUI(spawnPoint);
	                break;
	        }
	    }
	    
	    NewManSystem newManSystem = NewManSystem.getInstance();
	    UserStateManager userStateManager = UserStateManager.getInstance();
	    
	    // Gift markers appear only after the tutorial is completed and the game activate tag is 1.
	    // They appear with probability data.getGiftAppear().
	    boolean shouldDropStar = newManSystem.isCompleted() 
	        && userStateManager.getActivateGameTag() == 1;
	    
	    if (shouldDropStar) {
	        boolean rollResult = rollChance(data.getGiftAppear());
	        if (rollResult) {
	            setHasStarDrop(true);
	            CCSprite giftIcon = CCSprite.sprite(data.getGiftIconImage());
	            giftIcon.setAnchorPoint(0.5f, 0.5f);
	            giftIcon.setPosition(
	                frame.getOriginalSize_().width * 0.5f - 6.25f,
	                frame.getOriginalSize_().height + 12.5f
	            );
	            body.addChild(giftIcon);
	        }
	    }
	    
	    shadow = CCSprite.sprite(data.getShadowImage());
	    shadow.setAnchorPoint(0.5f, 0.5f);
	    // The shadow offset depends on facing; moveTo case 1 moves it when the zombie turns.
	    shadow.setPosition(data.getPoint(facingRight));
	    body.addChild(shadow, -1);
	    
	    int zombieLevel = data.getLevel();
	    // Level 1 shadows scale to 0.25 and level 2 to 0.5; other levels keep full scale.
	    switch (zombieLevel) {
	        case 1:
	            shadow.setScale(0.25f);
	            break;
	        case 2:
	            shadow.setScale(0.5f);
	            break;
	    }
	}
	
	/**
	 * Step 1 tints red and shows a bubble; step 2 restores white and passes the two floats to
	 * onEvent. A bad payload is logged and the step is skipped.
	 */
	@Override
	public void callBack_selector_Weapon_CGP(Object dataObj) {
	    try {
	        Object[] args = (Object[]) dataObj;
	        switch ((Integer) args[0]) {
	            case 1:
	                body.setColor(ccColor3B.ccRED);
	                showSpeechBubble();
	                break;
	            case 2:
	                float totalRate = ((Float) args[1]).floatValue();
	                float totalWeight = ((Float) args[2]).floatValue();
	                body.setColor(ccColor3B.ccWHITE);
	                onEvent(totalRate, totalWeight);
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
	
	/**
	 * Step 1 tints red and plays the weapon's sound and blast at the projectile; step 2 restores
	 * white and passes the two floats to onEvent.
	 */
	@Override
	public void callBack_selector_Weapon_DMG(Object dataObj) {
	    GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();
	    
	    try {
	        Object[] args = (Object[]) dataObj;
	        switch ((Integer) args[0]) {
	            case 1:
	                body.setColor(ccColor3B.ccRED);
	                CCSprite bullet = (CCSprite) args[1];
	                weapon.playSpecialSound();
	                weapon.playBombEffect(weapon.createPointSprite(bullet));
	                break;
	            case 2:
	                float totalRate = ((Float) args[1]).floatValue();
	                float totalWeight = ((Float) args[2]).floatValue();
	                body.setColor(ccColor3B.ccWHITE);
	                onEvent(totalRate, totalWeight);
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
	
	/**
	 * Step 1 tints red with a bubble; step 2 restores white, redirects the projectile through the
	 * weapon and reports an argument-free event.
	 */
	@Override
	public void callBack_selector_Weapon_JGP(Object dataObj) {
	    GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();
	    
	    try {
	        Object[] args = (Object[]) dataObj;
	        switch ((Integer) args[0]) {
	            case 1:
	                body.setColor(ccColor3B.ccRED);
	                showSpeechBubble();
	                break;
	            case 2:
	                body.setColor(ccColor3B.ccWHITE);
	                CCSprite bullet = (CCSprite) args[1];
	                // mirror the projectile and send it off the opposite screen edge
	                float rotation = -bullet.getRotation();
	                bullet.setRotation(rotation);
	                CGPoint startPoint = CGPoint.ccp(bullet.getPosition().x, 
	                    bullet.getPosition().y);
	                float offsetX = rotation > 0.0f 
	                    ? ScreenConfig.designSize.width + bullet.getContentSizeWidth() 
	                    : -bullet.getContentSizeWidth();
	                // The rise equals the horizontal run, giving a 45° path. From (300, 100) with
	                // a positive new rotation, width 800 and a 20-wide projectile, the end is
	                // (820, 620).
	                float endY = startPoint.y + CGPoint.ccpDistance(startPoint, 
	                    CGPoint.ccp(offsetX, startPoint.y));
	                CGPoint endPoint = CGPoint.ccp(offsetX, endY);
	                weapon.playSpecialSound();
	                weapon.playBombEffect(weapon.createPointSprite(bullet));
	                weapon.handleShot(bullet, endPoint);
	                // A deflect counts as a hit without the total rate and weight arguments, so only
	                // mode 1 of onEvent reacts to it.
	                onEvent(new Object[0]);
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
	
	/**
	 * Step 1 tints red, shows a bubble and removes the projectile with its blast; step 2 restores
	 * white and reports an argument-free event.
	 */
	@Override
	public void callBack_selector_Weapon_WDP(Object dataObj) {
	    GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();
	    
	    try {
	        Object[] args = (Object[]) dataObj;
	        switch ((Integer) args[0]) {
	            case 1:
	                body.setColor(ccColor3B.ccRED);
	                showSpeechBubble();
	                CCSprite bullet = (CCSprite) args[1];
	                weapon.hideAndRemove(bullet);
	                weapon.playSpecialSound();
	                weapon.playBombEffect(weapon.createPointSprite(bullet));
	                break;
	            case 2:
	                body.setColor(ccColor3B.ccWHITE);
	                onEvent(new Object[0]);
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}

	/**
	 * Same steps as Weapon_DMG, plus a speech bubble in step 1.
	 */
	@Override
	public void callBack_selector_Weapon_XGTS(Object dataObj) {
	    GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();
	    
	    try {
	        Object[] args = (Object[]) dataObj;
	        switch ((Integer) args[0]) {
	            case 1:
	                body.setColor(ccColor3B.ccRED);
	                showSpeechBubble();
	                CCSprite bullet = (CCSprite) args[1];
	                weapon.playSpecialSound();
	                weapon.playBombEffect(weapon.createPointSprite(bullet));
	                break;
	            case 2:
	                float totalRate = ((Float) args[1]).floatValue();
	                float totalWeight = ((Float) args[2]).floatValue();
	                body.setColor(ccColor3B.ccWHITE);
	                onEvent(totalRate, totalWeight);
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}

	/**
	 * The projectile's user data is a HashMap keyed by this zombie's hashCode; with no entry for
	 * this zombie, both steps only change the tint, and step 1 also shows the bubble.
	 */
	@Override
	public void callBack_selector_Weapon_XRZC(Object dataObj) {
	    GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();
	    
	    try {
	        Object[] args = (Object[]) dataObj;
	        switch ((Integer) args[0]) {
	            case 1:
	                body.setColor(ccColor3B.ccRED);
	                showSpeechBubble();
	                CCSprite sprite = (CCSprite) args[1];
	                // per-zombie flags on the projectile: [0] sound pending, [1] hit pending
	                HashMap userData = (HashMap) sprite.getUserData();
	                if (userData.get(hashCode()) != null) {
	                    Object[] flags = (Object[]) userData.get(hashCode());
	                    // The sound plays once per projectile per zombie, but the blast plays on
	                    // every call.
	                    if (((Boolean) flags[0]).booleanValue()) {
	                        flags[0] = false;
	                        weapon.playSpecialSound();
	                    }
	                    weapon.playBombEffect(weapon.createPointSprite(sprite));
	                }
	                break;
	            case 2:
	                body.setColor(ccColor3B.ccWHITE);
	                CCSprite sprite2 = (CCSprite) args[1];
	                HashMap userData2 = (HashMap) sprite2.getUserData();
	                if (userData2.get(hashCode()) != null) {
	                    Object[] flags2 = (Object[]) userData2.get(hashCode());
	                    // Clearing the flag makes onEvent fire at most once per projectile per
	                    // zombie, however many hits land.
	                    if (((Boolean) flags2[1]).booleanValue()) {
	                        flags2[1] = false;
	                        onEvent(new Object[0]);
	                    }
	                }
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
	
	/**
	 * Runs every frame from startAttackCheck. It locks on the current weapon object and hands this
	 * zombie to the hit test matching the weapon's config id; ids outside 10015 to 10019 do
	 * nothing. On any exception, including the NullPointerException a null weapon causes in the
	 * lock, the error is logged and layer touch is switched back on if it was off.
	 */
	@Override
	public void callBack_selector_acceptedAttack(Object dataObj) {
	    try {
	        if (!dead) {
	            synchronized (GameWeaponLoader.getInstance().getWeapon()) {
	                GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();
	                if (weapon != null 
	                    && weapon.getWeaponConfig() != null 
	                    && weapon.getWeaponConfig().getConfig() != null) {
	                    int weaponId = weapon.getWeaponConfig().getConfig().getId();
	                    switch (weaponId) {
	                        case 10015:
	                            weapon.attackZombie(this);
	                            break;
	                        case 10016:
	                            weapon.hitZombieOnce(this);
	                            break;
	                        case 10017:
	                            weapon.hitZombieWithMap(this);
	                            break;
	                        case 10018:
	                            weapon.hitZombieWithBlast(this);
	                            break;
	                        case 10019:
	                            weapon.hitZombieWithArea(this);
	                            break;
	                    }
	                }
	            }
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	        CCNewGameLayer layer = CCNewGameLayer.getCurrentInstance();
	        if (layer != null && !layer.isTouchEnabled()) {
	            layer.setIsTouchEnabled(true);
	        }
	    }
	}
	
	/**
	 * Removes the node in args[1] for both kinds; kind 2, the drill-out copy, also starts onSpawn,
	 * so the real body appears only after the copy's jump.
	 */
	@Override
	public void callBack_selector_drillOut(Object dataObj) {
	    try {
	        Object[] args = (Object[]) dataObj;
	        CCSprite sprite = (CCSprite) args[1];
	        removeNode(sprite);
	        
	        if (((Integer) args[0]).intValue() == 2) {
	            onSpawn();
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
	
	/**
	 * Reward steps: case 0 removes a trail copy, case 1 drives the gold coin, case 2 the star, and
	 * case 3 the arriving weapon card.
	 */
	@Override
	public void callBack_selector_dropOut(Object dataObj) {
	    try {
	        Object[] args = (Object[]) dataObj;
	        int selectorType = (Integer) args[0];

	        switch (selectorType) {
	            case 0:
	                stopAndRemove((CCNode) args[1]);
	                break;

	            case 1:
	                int stateKey = (Integer) args[1];
	                // Key -1 arrives after the coin's 1.25 s rise and wait. It starts a per-frame
	                // loop on the coin that calls back with key 0, and the loop ends when arrival
	                // removes the coin.
	                if (stateKey == -1) {
	                    CCSprite spriteCopy = (CCSprite) args[2];
	                    CCRepeatForever repeatForever = CCRepeatForever.action(CCSequence.actions(
	                        CCCallFuncND.action(this, "callBack_selector_dropOut", 
	                            new Object[]{1, 0, spriteCopy, args[3]})
	                    ));
	                    spriteCopy.runAction(repeatForever);
	                }
	                if (stateKey == 0) {
	                    // leaves a shrinking coin copy behind each frame as a trail
	                    dropScale -= 0.1f;
	                    CCSprite sprite = (CCSprite) args[2];
	                    ArrayList frames = (ArrayList) args[3];
	                    CCSprite spriteCopy = CCSprite.sprite("point.png");
	                    spriteCopy.setAnchorPoint(sprite.getAnchorPoint());
	                    spriteCopy.setPosition(sprite.getPosition());
	                    // Scales go 0.9, 0.8, 0.7 and so on, then 0.1 once dropScale is negative.
	                    spriteCopy.setScale(dropScale >= 0.0f ? dropScale : 0.1f);
	                    // One z below the coin, so copies draw behind it; each plays the drop-gold
	                    // frames once and removes itself through case 0.
	                    sprite.getParent().addChild(spriteCopy, sprite.getZOrder() - 1);
	                    CCAnimation animation = CCAnimation.animation("dropGold_animate", 0.075f, frames);
	                    spriteCopy.runAction(CCSequence.actions(
	                        CCAnimate.action(animation, true),
	                        CCCallFuncND.action(this, "callBack_selector_dropOut", 
	                            new Object[]{0, spriteCopy})
	                    ));
	                }
	                if (stateKey == 1) {
	                    CCSprite sprite = (CCSprite) args[2];
	                    stopAndRemove(sprite);
	                    // Gold is count × current health, for example 4 × 3 = 12, credited only if
	                    // a game layer is current.
	                    int goldCount = data.getCount();
	                    int health = getHealth();
	                    CCNewGameLayer layer = CCNewGameLayer.getCurrentInstance();
	                    if (layer != null) {
	                        layer.applyGoldChange(goldCount * health, false);
	                    }
	                }
	                if (stateKey == 2) {
	                    CCLabelAtlas label = (CCLabelAtlas) args[2];
	                    stopAndRemove(label);
	                }
	                break;

	            case 2:
	                int subState = (Integer) args[1];
	                // Key 0 starts the glow loop behind the star; key 1 removes the star and calls
	                // the layer's collectStar.
	                if (subState == 0) {
	                    CCSprite sprite = (CCSprite) args[2];
	                    ArrayList frames = (ArrayList) args[3];
	                    sprite.runAction(CCRepeatForever.action(CCAnimate.action(
	                        CCAnimation.animation("starEffect_animate", 0.075f, frames), true)));
	                }
	                if (subState == 1) {
	                    CCSprite sprite = (CCSprite) args[2];
	                    stopAndRemove(sprite);
	                    CCNewGameLayer layer = CCNewGameLayer.getCurrentInstance();
	                    if (layer != null) {
	                        layer.collectStar();
	                    }
	                }
	                break;

	            // Card arrival: removes the box, adds one item to the weapon record, then
	            // refreshes the layer's weapon items and shows a floating number for the item.
	            case 3:
	                CCNode node = (CCNode) args[1];
	                CardMenuItem item = (CardMenuItem) args[2];
	                stopAndRemove(node);
	                updateWeaponRecord(item, 1);
	                CCNewGameLayer layer = CCNewGameLayer.getCurrentInstance();
	                if (layer != null) {
	                    layer.refreshWeaponItems();
	                    layer.showWeaponFloatingNumber(item, 20, 101);
	                }
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
	
	/**
	 * Case 0 sets a node's visibility, as the flicker overlays need; case 1 forwards the whole
	 * array to dispatchLifeStep, whose steps read the count and clone from args[2] and args[3].
	 */
	@Override
	public void callBack_selector_endOwnLife(Object dataObj) {
	    try {
	        Object[] args = (Object[]) dataObj;
	        int selectorType = (Integer) args[0];

	        switch (selectorType) {
	            case 0:
	                CCNode node = (CCNode) args[1];
	                boolean visible = ((Boolean) args[2]).booleanValue();
	                node.setVisible(visible);
	                break;

	            case 1:
	                int subType = (Integer) args[1];	  
	                dispatchLifeStep(subType, args);
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
	
	/**
	 * Case 0 starts the return leg from the stored duration and points; case 1 records a new
	 * facing and moves the shadow to match; case 2 recycles at the end of a walk.
	 */
	@Override
	public void callBack_selector_moveTo(Object dataObj) {
	    try {
	        Object[] args = (Object[]) dataObj;
	        int selectorType = (Integer) args[0];

	        switch (selectorType) {
	            case 0:
	                float duration = ((Float) args[1]).floatValue();
	                CGPoint targetPoint = (CGPoint) args[2];
	                CGPoint nextPoint = (CGPoint) args[3];
	                runMoveSequence(duration, targetPoint, nextPoint);
	                break;

	            case 1:
	                // This local hides the field; setFacingRight writes the field.
	                boolean facingRight = ((Boolean) args[1]).booleanValue();
	                setFacingRight(facingRight);
	                shadow.setPosition(data.getPoint(facingRight));
	                break;

	            case 2:
	                recycle();
	                break;
	        }
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
	
	/**
	 * Action-end target for the 10014 and default death animations; failures in recycle are only
	 * logged.
	 */
	@Override
	public void callBack_selector_recycleSelf() {
	    try {
	        recycle();
	    } catch (Exception e) {
	        LogUtil.logException(e);
	    }
	}
}
