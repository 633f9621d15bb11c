/*
 * Maps LayerType values to layer instances and to Chinese display titles, and logs navigation
 * between layers. createLayer builds three kinds through their initNodes factories and fetches two
 * through getInstance. getLayerTitle covers every enum constant, while createLayer does not. The
 * public static fields are shared mutable state that any caller may change.
 */
package com.sydatro.game.util;

import com.sydatro.game.layer.CCCJNewLayer;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.layer.CCNewMenuMainLayer;
import com.sydatro.game.layer.CCSHNewLayer;
import com.sydatro.game.layer.GameHelpLayer;
import com.sydatro.game.ui.BaseLayer;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGPoint;

public class LayerFactory
{

	public static final String TAG = LayerFactory.class.getSimpleName();

	/**
	 * Four corners in unit coordinates, in this order: bottom-right, bottom-left, top-right,
	 * top-left.
	 */
	public static CGPoint[] cornerPoints = {
			CGPoint.ccp(1.0f, 0.0f), CGPoint.ccp(0.0f, 0.0f), CGPoint.ccp(1.0f, 1.0f), CGPoint.ccp(0.0f, 1.0f)
			};
	public static boolean enabled = true;
	public static int count = 0;
	public static int lastId = -1;

	/**
	 * Returns null for a null type and for SwitchGameSceneLayer and CCGameStoreDialog, since the
	 * switch has no case for them, so callers must check the result before adding it to a scene.
	 */
	public static CCLayer createLayer(LayerType layerType)
	{
		BaseLayer baseLayer = null;
		if (layerType != null)
		{
			switch (layerType)
			{
				case CCNewMenuMainLayer:
				{
					baseLayer = CCNewMenuMainLayer.initNodes();
					break;
				}
				case GameHelpLayer:
				{
					baseLayer = GameHelpLayer.initNodes();
					break;
				}
				case CCCJNewLayer:
				{
					baseLayer = CCCJNewLayer.initNodes();
					break;
				}
				case CCSHNewLayer:
				{
					baseLayer = CCSHNewLayer.getInstance();
					break;
				}
				case CCNewGameLayer:
				{
					baseLayer = CCNewGameLayer.getInstance();
					break;
				}
			}
		}
		return baseLayer;
	}

	public static final void logUserPath(String oldName, String newName)
	{
		// Passes through LogUtil.logInfo, whose body is empty, so nothing is recorded.
		LogUtil.logInfo("UserAction", "UpdatePath: " + oldName + "→→→" + newName);
	}

	/**
	 * Returns null only for a null type, because every LayerType constant has a title.
	 */
	public static String getLayerTitle(LayerType layerType)
	{
		String titleStr = null;
		if (layerType != null)
		{
			switch (layerType)
			{
				case CCNewMenuMainLayer:
					titleStr = "主菜单";
					break;
				case GameHelpLayer:
					titleStr = "游戏帮助";
					break;
				case CCCJNewLayer:
					titleStr = "主游戏_彩金模式";
					break;
				case CCSHNewLayer:
					titleStr = "主游戏_守护模式";
					break;
				case SwitchGameSceneLayer:
					titleStr = "场景选择";
					break;
				case CCNewGameLayer:
					titleStr = "主游戏_正常模式";
					break;
				case CCGameStoreDialog:
					titleStr = "游戏商店";
					break;
			}
		}
		return titleStr;
	}

}
