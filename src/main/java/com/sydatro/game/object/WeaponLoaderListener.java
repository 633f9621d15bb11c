/*
 * Billing callback for one weapon purchase. On success it upgrades the weapon and, in the new-game
 * screen, activates that weapon's card and shows a floating number on it; every outcome re-enables
 * the button that started the purchase.
 */
package com.sydatro.game.object;

import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.item.CardMenuItem;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.sdk.third.BillingCallback;
import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.util.LayerType;

// purchased
class WeaponLoaderListener implements BillingCallback
{
	final GameWeaponLoader loader;
	private final int weaponIndex;
	private final BaseLayer	button;

	WeaponLoaderListener( GameWeaponLoader loader, int weaponIndex, BaseLayer button )
	{
		this.loader = loader;
		this.weaponIndex = weaponIndex;
		this.button = button;
	}

	@Override
	public void onSuccess()
	{
		// After a purchase, upgrades the weapon and, in the new-game layer, selects the item
		// matching the weapon's quote id.
		LevelProgress lp			= loader.upgradeWeapon( weaponIndex );
		
		if( loader.gameType == LayerType.CCNewGameLayer )
		{
			CCNewGameLayer p = CCNewGameLayer.getInstance();
			p.refreshWeaponItems(  );
			int currentType = lp.getQuoteId();
			// The upgraded progress's wave count is the number shown floating on the activated
			// card.
			int index = lp.getConfig().getWaveCount();
			CardMenuItem item = p.findWeaponItemByType( currentType );
			item.activate();
			p.showWeaponFloatingNumber( item, index, 101 );
		}
		// Success also ends through onCancel, so the button is re-enabled on every path.
		onCancel();
	}

	@Override
	public void onFailure()
	{
		onCancel();
	}

	@Override
	public void onCancel()
	{
		// The button may be null, in which case nothing is re-enabled.
		if( button != null )
		{
			button.setIsTouchEnabled( true );
		}
	}
}
