/*
 * Holds settings for a CCFunnyGameDialog; reward, start and count begin at -1, and cost at 0.
 */
package com.sydatro.game.dialog;

class FunnyGameConfig
{
	public int cost, reward, start, count;
	public String imageName, title, captionName, iconName;

	FunnyGameConfig(CCFunnyGameDialog parentDialog) {
	    dialog = parentDialog;
		reward = start = count = -1;
	}
	
	final CCFunnyGameDialog dialog;
}
