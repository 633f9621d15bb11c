package com.sydatro.game;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.sydatro.game.activity.GameActivity;

import rankserver.RankServer;

/** Starts GameActivity on Robolectric with the stand-in rank server, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	protected RankServer server;
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	@Before
	public void startGame() throws Exception {
		server = new RankServer();
		server.start();
		System.setProperty("game.server", server.baseUrl());
		System.setProperty("game.time.url", server.baseUrl());
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		runClock(0.5f);
	}

	@After
	public void stopGame() {
		ccMacros.CC_DIRECTOR_END();
		server.stop();
	}

	/** Runs the game's clock (the main looper) for the given seconds. */
	protected void runClock(float seconds) {
		ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
	}

	protected CCNode runningLayer() {
		List<CCNode> children = CCDirector.sharedDirector().getRunningScene().getChildren();
		return children.get(children.size() - 1);
	}
}
