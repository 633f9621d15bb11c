/*
 * Checks that a freshly started game shows the main menu as the running scene's top layer.
 */
package com.sydatro.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sydatro.game.layer.CCNewMenuMainLayer;

public class GameStartTest extends GameTestBase {

	@Test
	public void startShowsTheMainMenu() {
		assertTrue(runningLayer() instanceof CCNewMenuMainLayer);
	}
}
