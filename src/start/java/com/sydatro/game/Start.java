package com.sydatro.game;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.sydatro.game.activity.GameActivity;

import rankserver.RankServer;

/**
 * The game's start on this machine: Robolectric is the Android host. It starts the stand-in rank
 * server, launches GameActivity as a device would (onCreate, onStart, onResume), runs the game's
 * clock for the given number of seconds (default 5), then prints the running layer. The log
 * (android.util.Log) goes to standard output as it is written.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// Passed as a system property because JUnitCore creates the test instance; run reads it
		// back.
		System.setProperty("game.seconds", args.length > 0 ? args[0] : "5");
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit status is 0 only when the run passed, so a calling script can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Set before the activity starts, so its earliest log lines are printed too.
		ShadowLog.stream = System.out;
		RankServer server = new RankServer();
		server.start();
		// Both URLs point at the local rank server and are set before the activity starts.
		System.setProperty("game.server", server.baseUrl());
		System.setProperty("game.time.url", server.baseUrl());
		Robolectric.buildActivity(GameActivity.class).setup();
		// Advances the main looper's clock by that many seconds, running everything due in that
		// time.
		ShadowLooper.idleMainLooper(Long.parseLong(System.getProperty("game.seconds")), TimeUnit.SECONDS);
		List<CCNode> layers = CCDirector.sharedDirector().getRunningScene().getChildren();
		// The last child of the running scene is the layer added last.
		System.out.println("Running layer: " + layers.get(layers.size() - 1).getClass().getName());
	}
}
