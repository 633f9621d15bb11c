/*
 * Identifies the screens and dialogs that LayerFactory can build or give a title.
 */
package com.sydatro.game.util;

public enum LayerType
{
	
	CCNewMenuMainLayer,
	 GameHelpLayer, 
	 CCCJNewLayer, 
	 CCSHNewLayer, 
	 SwitchGameSceneLayer, 
	 CCNewGameLayer,
	 CCGameStoreDialog
	
}
