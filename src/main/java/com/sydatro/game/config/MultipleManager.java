/*
 * Keeps the active bet multiple and, for each multiple, a "max,current" weapon-skill pair in the
 * "Game_Scene_SP" preferences, behind one lazily built instance. Reads go straight to preferences,
 * but updateMultiple, advanceSkill and the skill setters only post a "prefix,value" string to the
 * activity. processMessage parses strings of that form from a Message bundle, persists them and
 * then calls a callback by reflection on the current CCNewGameLayer. The first getInstance call
 * needs CCDirector.theApp to already be a GameActivity, because the constructor opens preferences
 * from it.
 */
package com.sydatro.game.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;
import java.util.Map;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;

public class MultipleManager {

	/**
	 * Ordered list of multiples. computeNextMultiple walks it by index, so the order here is the
	 * unlock order.
	 */
	private static ArrayList multiples;

	private static SharedPreferences prefs;

	private MultipleMode mode = MultipleMode.MULTIPLE_SIGNLE;

	private static MultipleManager instance;

	private int multiplier = 1;

	/**
	 * Preferences must open before initMultiples, which reads and may seed them.
	 */
	private MultipleManager() {
		initPrefs();
		initMultiples();
	}

	/**
	 * Commits synchronously and then reads the value back, so the caller gets what is stored, or
	 * -1 if the write or read throws.
	 */
	private int saveInt(String name, int value) {
		int now = -1;
		try {
			Editor editor = prefs.edit();
			editor.putInt(name, value);
			editor.commit();
			now = prefs.getInt(name, -1);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return now;
	}

	public static MultipleManager getInstance() {
		if (instance == null) {
			instance = new MultipleManager();
		}
		return instance;
	}

	private String saveString(String name, String value) {
		String now = null;
		try {
			Editor editor = prefs.edit();
			editor.putString(name, value);
			editor.commit();
			now = prefs.getString(name, null);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return now;
	}

	/**
	 * Logs and carries on, so one failing key does not stop the seeding batch in initMultiples.
	 */
	private void putStringSafe(Editor editor, String name, String value) {
		try {
			editor.putString(name, value);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	private void addMultiples(Integer... values) {
		for (Integer value : values) {
			multiples.add(value);
		}
	}

	private static void initPrefs() {
		prefs = openPrefs();
	}

	private static SharedPreferences openPrefs() {
		GameActivity activity = (GameActivity) CCDirector.theApp;
		return activity.getSharedPreferences("Game_Scene_SP",
				Context.MODE_PRIVATE);
	}

	/**
	 * Seeding runs only when the preferences hold no keys at all. Once any key exists, such as
	 * "multiple", per-multiple entries that are missing are not filled in.
	 */
	private void initMultiples() {
		multiples = new ArrayList();
		addMultiples(1, 2, 5, 10, 20, 30, 40, 50);
		Map all = prefs.getAll();
		if (all.isEmpty()) {
			// first run: store "max,current" skill values for every multiple
			Editor edit = prefs.edit();
			for (Object object : multiples) {
				String skillMax = "5000" + "," + "0";
				putStringSafe(edit, String.valueOf(object), skillMax);
			}
			edit.commit();
		}
	}

	/** Next multiple in the list, wrapping around at the limit unlocked by the player's level. */
	private int computeNextMultiple() {
		int level = UserStateManager.getInstance().getLevel();
		if (level >= 8) {
			level = 8;
		}
		int next = getMultiple();
		int nextIndex = multiples.indexOf(next) + 1;
		if (nextIndex > level - 1) {
			nextIndex = 0;
		}
		return (Integer) multiples.get(nextIndex);
	}

	public void saveWeaponSkill(int weaponSkill) {
		String key = "weaponSkill_" + String.valueOf(getMultiple());
		sendMessage(key, weaponSkill);
	}

	/**
	 * "multiple,<n>" stores n. "weaponSkill_<m>,<cur>" keeps the stored max for key m and replaces
	 * the current value, then reports whether the bar is full. Example: with "5000,300" stored,
	 * "weaponSkill_5,1200" saves "5000,1200" and passes false. A missing bundle entry, bad numbers
	 * or no stored entry for m is logged, and nothing is saved.
	 */
	public void processMessage(Message msg) {
		try {
			Bundle data = msg.getData();
			String key = String.valueOf(msg.what);
			String param = data.getString(key);
			String[] split = param.split(",");
			String prefix = split[0];
			if ("multiple".equals(prefix)) {
				Integer multiple = Integer.valueOf(split[1]);
				saveInt("multiple", multiple);
				callLayer(CCNewGameLayer.getCurrentInstance(),
						"muleNumAnim_CallBack");
			} else {
				String[] p = prefix.split("_");
				if ("weaponSkill".equals(p[0])) {
					String multipleKey = p[1];
					String exist = prefs.getString(multipleKey, null);
					int cur = Integer.valueOf(split[1]).intValue();
					int target = Integer.valueOf(exist.split(",")[0])
							.intValue();
					saveString(multipleKey, target + "," + cur);
					callLayer(CCNewGameLayer.getCurrentInstance(),
							"updateSkillBarByWeapon_CallBack",
							cur == target);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void setMode(MultipleMode mode) {
		this.mode = mode;
	}

	/**
	 * Message code 6 carries the payload. Failures are only logged.
	 */
	public void sendMessage(String prefix, Object what) {
		try {
			GameActivity activity = (GameActivity) CCDirector.theApp;
			activity.sendObject(6, prefix + "," + String.valueOf(what));
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * A null layer is skipped silently. Reflection errors are logged, not thrown.
	 */
	public void callLayer(CCLayer layer, String func, Object... params) {
		if (layer != null) {
			try {
				SpriteHelper.invokeMethod(layer, func, params);
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	}

	public MultipleMode getMode() {
		return mode;
	}

	/**
	 * Sends the current value plus step with no clamp. advanceSkill is the caller that caps it at
	 * max.
	 */
	public void upgradeWeaponSkill(int step) {
		String key = "weaponSkill_" + String.valueOf(getMultiple());
		int cur = getCurrentSkill();
		int target = cur + step;
		sendMessage(key, target);
	}

	public void updateMultiple() {
		if (mode == MultipleMode.MULTIPLE_MORE) {
			int multiple = computeNextMultiple();
			sendMessage("multiple", multiple);
		}
	}

	/**
	 * Example with max 5000: current 4900 and step 200 sends 5000, while current 1000 sends 1200.
	 * A current value at or above max sends nothing.
	 */
	public void advanceSkill(int step) {
		int cur = getCurrentSkill();
		int max = getSkillMax();
		if (cur < max) {
			if (cur + step >= max) {
				saveWeaponSkill(max);
			} else {
				upgradeWeaponSkill(step);
			}
		}
	}

	/**
	 * The first read persists 1 as the default. It returns -1 if that save fails.
	 */
	public int getMultiple() {
		int multiple = prefs.getInt("multiple", -1);
		if (multiple == -1) {
			return saveInt("multiple", 1);
		}
		return multiple;
	}

	/**
	 * Returns 0 when the entry for the current multiple is missing or malformed.
	 */
	public int getCurrentSkill() {
		int skill = 0;
		try {
			String key = String.valueOf(getMultiple());
			String value = prefs.getString(key, null);
			skill = Integer.valueOf(value.split(",")[1]);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return skill;
	}

	public int getSkillMax() {
		int skillMax = 0;
		try {
			String key = String.valueOf(getMultiple());
			String value = prefs.getString(key, null);
			skillMax = Integer.valueOf(value.split(",")[0]);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return skillMax;
	}

	/**
	 * A missing entry makes both sides 0, which counts as full.
	 */
	public boolean isSkillFull() {
		return getCurrentSkill() == getSkillMax();
	}

}
