/*
 * Decides whether a weapon card may be chosen for the layer's weapon loader. Three rejections each
 * badge the card with the selected-box sprite and return false: no stock (the card is also
 * unselected), a loader that already holds a weapon, or a player level below the card's use level
 * (a toast names the weapon and level). An accepted card gets the weapon-selected overlay and
 * returns true.
 */
package com.sydatro.game.layer;

import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.item.CardMenuItem;
import com.sydatro.game.util.SpriteHelper;

import org.cocos2d.menus.CCMenuItemSprite;

class WeaponSlotSelectHandler extends
		CCMenuItemSprite.OnSelectedLogicalHandle {
	final CCCJNewLayer layer;

	WeaponSlotSelectHandler(CCCJNewLayer layer, CCMenuItemSprite target) {
		super(target);
		this.layer = layer;
	}

	@Override
	public boolean handleLogical(CCMenuItemSprite item) {
		CardMenuItem cardItem = (CardMenuItem) item;
		if (!cardItem.hasStock()) {
			cardItem.attachBadge(layer
					.createSprite("Game_UI_Box_Weapon_Selected.png"));
			cardItem.unselected();
			return false;
		} else if (!layer.weaponLoader.isWeaponEmpty()) {
			cardItem.attachBadge(layer
					.createSprite("Game_UI_Box_Weapon_Selected.png"));
			return false;
		}
		LevelConfig config = cardItem.getSlot();
		// The tip shows getUseLevel() as the level needed, so this check and the message must stay
		// in step.
		if (config.isBelowUseLevel(UserStateManager.getInstance().getLevel())) {
			cardItem.attachBadge(layer
					.createSprite("Game_UI_Box_Weapon_Selected.png"));
			SpriteHelper.showGameToast("亲,武器【" + config.getName()
					+ "】\n需要等级" + config.getUseLevel()
					+ "才能使用哟!!!");
			return false;
		}

		cardItem.setOverlay(layer
				.getWeaponSelectedSprite());
		return true;
	}
}
