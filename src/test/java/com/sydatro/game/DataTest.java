/*
 * Checks the stored player record across starts of the activity. The first start holds one
 * userdata row with 500 coins and loaded caches, and a second start keeps that row and stamps a
 * new login. A query that fails while it steps through its rows returns null. The exit confirm
 * saves balances that a fresh process then reads back.
 */
package com.sydatro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.cocos2d.config.ccMacros;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;

import com.sydatro.game.config.PlayRecord;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.KeywordFilter;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config2.RandomTaskCache;
import com.sydatro.game.config2.StoreCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.WeaponDao;
import com.sydatro.game.database.DatabaseManager;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.layer.CCNewMenuMainLayer;

public class DataTest extends GameTestBase {

	/**
	 * Counts the rows with count(*) and closes the cursor through SqlExecutor before returning the
	 * number.
	 */
	private static int userdataRows() {
		Cursor c = SqlExecutor.getInstance().query("SELECT count(*) FROM userdata;");
		c.moveToNext();
		int n = c.getInt(0);
		SqlExecutor.getInstance().closeCursor(c);
		return n;
	}

	/**
	 * Each cache must answer a known key: level 1, store item 0, weapon 10015, some random task
	 * and the keyword admin.
	 */
	private static void assertCachesLoaded() {
		assertNotNull(LevelCache.getInstance().getLevel(1));
		assertNotNull(StoreCache.getInstance().getItem(0));
		assertNotNull(WeaponDao.getInstance().getWeapon(10015));
		assertNotNull(RandomTaskCache.getInstance().randomTask());
		assertTrue(KeywordFilter.getInstance().containsKeyword("admin"));
	}

	@Test
	public void firstStartMakesTheRecordAndASecondStartKeepsItAndStampsTheLogin() {
		assertEquals(1, userdataRows());
		assertEquals(500, UserDataManager.getInstance().loadUserData().getCoins());
		assertCachesLoaded();

		// The session began long ago, so this start's stamp differs from it at any clock reading.
		UserDataManager.userData.setStartTime("2000-01-01 00:00:00");
		// Ends the activity and the cocos2d director so that startActivity builds both again, as a
		// second launch would.
		controller.pause().stop().destroy();
		ccMacros.CC_DIRECTOR_END();
		startActivity();

		assertTrue(runningLayer() instanceof CCNewMenuMainLayer);
		// Still one row: the second start reuses the record instead of inserting another.
		assertEquals(1, userdataRows());
		PlayRecord row = UserDataManager.getInstance().loadUserData();
		assertEquals(500, row.getCoins());
		assertNotEquals("2000-01-01 00:00:00", row.getStartTime());
		assertTrue(row.getTotalTime() > 0);
		assertCachesLoaded();
	}

	@Test
	public void aQueryThatFailsAsItRunsGivesNoCursor() {
		// abs of the smallest integer overflows, an error only stepping through the rows raises
		assertNull(SqlExecutor.getInstance().query("SELECT abs(-9223372036854775808);"));
	}

	@Test
	public void exitConfirmSavesGoldAndTotalsForTheNextStart() throws Exception {
		PlayRecord play = UserDataManager.userData;
		// Coins start at 500, so the saved balance must read 623; gold earned also reads 623, so
		// the record's earned total starts at 500 as well.
		play.addCoins(123);
		play.addGoldEarned(123);
		play.addGoldSpent(45);
		play.addZombieKills(6);
		// Back opens the exit alert, and its positive button confirms it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runClock(0.5f);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runClock(0.5f);
		assertTrue(activity.isFinishing());
		// Robolectric only records killProcess, so the test JVM lives on.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// killProcess ends the process: no onDestroy, and the next start is a new process.
		ccMacros.CC_DIRECTOR_END();
		newProcess();
		startActivity();

		PlayRecord read = UserDataManager.userData;
		assertEquals(623, read.getCoins());
		assertEquals(623, read.getGoldEarned());
		assertEquals(45, read.getGoldSpent());
		assertEquals(6, read.getZombieKills());
		// The save updates the single row rather than adding one.
		assertEquals(1, userdataRows());
	}
}
