/*
 * Places flower sprites on a fixed 4 by 12 grid inside one sprite sheet and hands them out at
 * random for movement. init must run first: it rebuilds the grid, loads the flower texture,
 * creates the sheet and records the first cell as startPoint. spawnFlowers fills 25 distinct
 * random cells, and attachTo puts the sheet into a layer. getRandomFlower and removeFlower share
 * usedIndices, so a flower is not handed out again until it is freed. moveFlower slides a flower
 * to a target and then hides it, which isAllHidden and countActiveFlowers observe.
 */
package com.sydatro.game.object;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;

public class FlowerCreater {
	private static FlowerCreater instance;

	private CCSpriteSheet spriteSheet;
	private CCNode parentNode;
	private CGPoint startPoint;

	private CCTexture2D texture;
	private CCSpriteFrameCache frameCache;

	private Set usedIndices = new HashSet();
	private ArrayList positions = new ArrayList();

	private int flowerCount = 25; // 花的数量

	private FlowerCreater() {
		frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
	}

	/**
	 * Draws until the set accepts a new value, which also marks the result as used. The range
	 * [low, hi] must still hold a free value, or the loop never ends.
	 */
	private int randomUniqueIndex(Set usedSet, int low, int hi) {
		int result;
		do {
			result = MathUtils.random(low, hi);
		} while (!usedSet.add(result));
		return result;
	}

	public static FlowerCreater getInstance() {
		if (instance == null) {
			instance = new FlowerCreater();
		}

		return instance;
	}

	/**
	 * Before init the sheet is null, and the failure is only printed.
	 */
	public void addFlower(float x, float y, int zOrder) {
		try {
			CCSprite sprite = CCSprite.sprite(texture);
			sprite.setPosition(x, y);
			spriteSheet.addChild(sprite, zOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setParentNode(CCNode parent) {
		this.parentNode = parent;
	}

	public void attachTo(CCNode layer, int zOrder) {
		if (layer != null) {
			layer.addChild(spriteSheet, zOrder);
		}
	}

	/**
	 * Frees the sprite's current child position so getRandomFlower can return it again. A sprite
	 * that is not in the sheet gives -1, which changes nothing.
	 */
	public void removeFlower(CCSprite sprite) {
		int index = getSpriteSheet().getChildren().indexOf(sprite);
		usedIndices.remove(index);
	}

	public void moveFlower(CCSprite zombieSprite, CCSprite flowerSprite,
			float time, CGPoint targetPoint) {
		float totalDistance = CGPoint.ccpDistance(zombieSprite.getPositionRef(),
				targetPoint);
		float flowerDistance = CGPoint.ccpDistance(flowerSprite.getPositionRef(),
				targetPoint);
		// The flower's travel time is scaled by how far it is from the target compared with the
		// zombie. For example, at half the zombie's distance and time 2 it takes 1 second.
		float flowerTime = flowerDistance / totalDistance * time;
		// The flower is flagged before it moves, and callBack_selector_startFlowerAction hides it
		// when the move ends.
		flowerSprite.setUserData(true);
		flowerSprite
				.runAction(CCSequence.actions(CCMoveTo.action(flowerTime, targetPoint),
						CCCallFuncND.action(this,
								"callBack_selector_startFlowerAction", flowerSprite)));
	}

	public void init() {
		usedIndices.clear();
		positions.clear();
		initPositions();

		texture = CCTextureCache.sharedTextureCache().addImage(
				"zombie/flower.png");

		spriteSheet = CCSpriteSheet.spriteSheet(texture);

		startPoint = CGPoint.make(((float[]) positions.get(0))[0],
				((float[]) positions.get(0))[1]);
	}

	// Grid of 4 rows with 12 columns each
	public void initPositions() {
		int column = 0;
		int row = 0;
		for (int i = 0; i < 48; i++) {
			float[] cell = new float[2];
			// This branch gives the same (48, 347) the general formula would. Cells are 64 apart:
			// i = 13 is column 1, row 1 at (112, 283), and the last cell is (752, 155).
			if (i == 0) {
				cell[0] = 48;
				cell[1] = 347;
			} else {
				cell[0] = column * 64f + 48;
				cell[1] = 347 - row * 64f;
			}
			positions.add(cell);
			if (++column == 12) {
				row++;
				column = 0;
			}
		}
	}

	public void callBack_selector_startFlowerAction(Object object) {
		try {
			((CCSprite) object).setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The local set keeps the 25 picks distinct among the 48 cells. Each flower's z-order is its
	 * cell's grid index, found by indexOf on the same array.
	 */
	public void spawnFlowers() {
		int high = positions.size() - 1;
		Set usedSet = new HashSet();
		for (int i = 0; i < flowerCount; i++) {
			float[] cell = (float[]) positions.get(randomUniqueIndex(usedSet,
					0, high));
			addFlower(cell[0], cell[1], positions.indexOf(cell));
		}
		usedSet.clear();
	}

	public boolean isAllHidden() {
		List children = getSpriteSheet().getChildren();
		if (children.isEmpty()) {
			return true;
		} else {
			for (Iterator it = children.iterator(); it.hasNext();) {
				CCNode node = (CCNode) it.next();
				if (((CCSprite) node).getVisible()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The chosen position stays marked until removeFlower frees it.
	 */
	public CCSprite getRandomFlower() {
		int high = getSpriteSheet().getChildren().size() - 1;
		int index = randomUniqueIndex(usedIndices, 0, high);
		return (CCSprite) getSpriteSheet().getChildren().get(index);
	}

	public CGPoint getStartPoint() {
		return startPoint;
	}

	public CCSpriteSheet getSpriteSheet() {
		return spriteSheet;
	}

	/**
	 * Flowers that are still moving have a running action, so they are left out of the count.
	 */
	public int countActiveFlowers() {
		int result = 0;
		for (Iterator it = spriteSheet.getChildren().iterator(); it.hasNext();) {
			CCSprite sprite = (CCSprite) it.next();
			if (sprite.getVisible() && sprite.numberOfRunningActions() == 0) {
				result++;
			}
		}
		return result;
	}
}
