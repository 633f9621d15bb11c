package com.sydatro.game.layer;

import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.item.CardMenuItem;

import org.cocos2d.menus.CCMenuItemSprite;

/**
 * 武器槽位选择处理
 */
class WeaponEquipHandler extends CCMenuItemSprite.OnSelectedLogicalHandle {
	/**
	 * Same checks as the slot select handler, but an out-of-stock card also unloads its weapon,
	 * and an accepted card is passed to selectWeapon.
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
					.getFrameSprite("Game_UI_Box_Weapon_Selected.png"));
			cardItem.unselected();

			// Unloading uses the slot's config id, so the id must match the one the loader was
			// given.
			LevelConfig config = cardItem.getSlot();
			int id = config.getId();
			layer.weaponLoader.unloadWeapon(id);
			return false;
		} else if (!layer.weaponLoader.isReady()) {
			cardItem.attachBadge(layer
					.getFrameSprite("Game_UI_Box_Weapon_Selected.png"));
			return false;
		}
		LevelConfig config = cardItem.getSlot();
		if (config.isBelowMaxCount(UserStateManager.getInstance().getLevel())) {
			cardItem.attachBadge(layer
					.getFrameSprite("Game_UI_Box_Weapon_Selected.png"));
			layer.showTip("亲,武器【" + config.getName()
					+ "】\n需要等级" + config.getMaxCount()
					+ "才能使用哟!!!");
			return false;
		}

		// The overlay must be set before selectWeapon so the layer sees the card already marked.
		cardItem.setOverlay(layer.getSelectedSprite());
		layer.selectWeapon(cardItem);
		return true;
	}
}
