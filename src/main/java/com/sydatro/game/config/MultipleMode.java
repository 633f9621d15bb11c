/*
 * Picks the background plist, frame image and display label for single-multiple or multi-multiple
 * play.
 */
package com.sydatro.game.config;

public enum MultipleMode {

	MULTIPLE_SIGNLE, MULTIPLE_MORE;

	/**
	 * Only the plist name gets this folder prefix. The frame image name is returned bare.
	 */
	private String bgPrefix = "background/";

	public String getPlistName() {
		String name = null;
		switch (this) {
		case MULTIPLE_SIGNLE:
			name = bgPrefix + "Bg_GameScene_Single.plist";
			break;
		case MULTIPLE_MORE:
			name = bgPrefix + "Bg_GameScene_Double.plist";
			break;
		// Both constants have cases, so null comes back only for a constant added without one.
		default:
			break;
		}
		return name;
	}

	public String getFrameImageName() {
		String name = null;
		switch (this) {
		case MULTIPLE_SIGNLE:
			name = "Bg_GameScene_Single_Frame.jpg";
			break;
		case MULTIPLE_MORE:
			name = "Bg_GameScene_Double_Frame.jpg";
			break;
		default:
			break;
		}
		return name;
	}

	public String getDisplayName() {
		String name = null;
		switch (this) {
		case MULTIPLE_SIGNLE:
			name = "主游戏_单倍场_正常模式";
			break;
		case MULTIPLE_MORE:
			name = "主游戏_多倍场_正常模式";
			break;
		default:
			break;
		}
		return name;
	}

}
