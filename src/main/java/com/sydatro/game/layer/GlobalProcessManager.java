package com.sydatro.game.layer;

/**
 * Hand-over from the tutorial's last step to a level-select screen. The game has no level-select
 * screen, so both steps do nothing.
 */
class GlobalProcessManager {
	/**
	 * Created on the first getInstance call and kept after that.
	 */
	private static GlobalProcessManager instance;

	static GlobalProcessManager getInstance() {
		if (instance == null) {
			instance = new GlobalProcessManager();
		}
		return instance;
	}

	void setNeedShowLevelSelect() {
	}

	void buildShowLevelSelectScene(PowerUIBaseLayer layer) {
	}
}
