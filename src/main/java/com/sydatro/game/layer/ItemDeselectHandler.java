/*
 * Menu-item handler that refuses every selection: it badges the card with the selected-box sprite
 * built by the layer, unselects it, and returns false on its only path.
 */
package com.sydatro.game.layer;

import org.cocos2d.menus.CCMenuItemSprite;

import com.sydatro.game.item.CardMenuItem;

/**
 * 槽位不能再选择
 */
class ItemDeselectHandler extends CCMenuItemSprite.OnSelectedLogicalHandle {
	final CCSHNewLayer layer;

	ItemDeselectHandler(CCSHNewLayer layer, CCMenuItemSprite target) {
		super(target);
		this.layer = layer;
	}

	@Override
	public boolean handleLogical(CCMenuItemSprite item) {
		// The cast requires the item to be a CardMenuItem; any other item throws
		// ClassCastException.
		CardMenuItem cardItem = (CardMenuItem) item;
		cardItem.attachBadge(layer
				.createSprite("Game_UI_Box_Weapon_Selected.png"));
		cardItem.unselected();
		return false;
	}
}
