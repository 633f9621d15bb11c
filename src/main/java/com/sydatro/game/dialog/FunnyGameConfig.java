package com.sydatro.game.dialog;

/**
 * Plain holder for one dialog entry's values; fields are public and mutable.
 */
class FunnyGameConfig
{
	public int gold, quoteId, kind, count;
	public String imageName, title, captionName, iconName;

	FunnyGameConfig(CCFunnyGameDialog parentDialog) {
	    dialog = parentDialog;
		// -1 marks quoteId, kind and count as not set. gold stays at 0.
		quoteId = kind = count = -1;
	}
	
	final CCFunnyGameDialog dialog;
}
