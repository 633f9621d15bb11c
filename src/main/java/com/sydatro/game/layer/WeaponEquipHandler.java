package com.sydatro.game.layer;

import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.item.CardMenuItem;
import com.sydatro.game.util.SpriteHelper;

import org.cocos2d.menus.CCMenuItemSprite;

/**
 * 武器槽位选择处理
 */
class WeaponEquipHandler extends CCMenuItemSprite.OnSelectedLogicalHandle {
	/**
	 * Same checks as the slot select handler, but an out-of-stock card also asks to buy its weapon,
	 * and an accepted card loses its new-weapon arrow.
	 */
	final CCNewGameLayer layer;

	WeaponEquipHandler(CCNewGameLayer layer, CCMenuItemSprite target) {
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

			// The purchase is asked for by the slot's weapon id, as the loader does for an empty
			// weapon.
			LevelConfig config = cardItem.getSlot();
			int id = config.getId();
			layer.weaponLoader.requestPay(id);
			return false;
		} else if (!layer.weaponLoader.isWeaponEmpty()) {
			cardItem.attachBadge(layer
					.createSprite("Game_UI_Box_Weapon_Selected.png"));
			return false;
		}
		LevelConfig config = cardItem.getSlot();
		if (config.isBelowUseLevel(UserStateManager.getInstance().getLevel())) {
			cardItem.attachBadge(layer
					.createSprite("Game_UI_Box_Weapon_Selected.png"));
			SpriteHelper.showGameToast("亲,武器【" + config.getName()
					+ "】\n需要等级" + config.getUseLevel()
					+ "才能使用哟!!!");
			return false;
		}

		// The overlay is set before the arrow is removed.
		cardItem.setOverlay(layer.getSelectedSprite());
		layer.hideWeaponArrow(cardItem);
		return true;
	}
}
