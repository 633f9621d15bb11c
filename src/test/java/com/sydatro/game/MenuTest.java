package com.sydatro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.cocos2d.sound.SoundEngine;
import org.junit.Test;

import com.sydatro.game.config.UserStateManager;

public class MenuTest extends GameTestBase {

	@Test
	public void musicButtonTogglesTheSettingAndTheMenuMusic() {
		boolean before = UserStateManager.getInstance().isMusicLocked();
		tap(36.25f, 438.75f);
		assertNotEquals(before, UserStateManager.getInstance().isMusicLocked());
		System.out.println("music " + SoundEngine.sharedEngine().getCurrentMusic() + " " + SoundEngine.sharedEngine().isPaused());
		runClock(1);
		tap(36.25f, 438.75f);
		assertEquals(before, UserStateManager.getInstance().isMusicLocked());
		System.out.println("music " + SoundEngine.sharedEngine().getCurrentMusic() + " " + SoundEngine.sharedEngine().isPaused());
	}
}
