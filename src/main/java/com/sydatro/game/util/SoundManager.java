/*
 * Maps game events to Android raw sound resource ids and plays them through the shared cocos2d
 * SoundEngine. setupMaps fills the static tables. preloadEffects then loads the shot, hit and key
 * ids as effects. The play methods look ids up and only produce sound when the user's music
 * setting allows it. Background music goes through playSound and short clips through playEffect.
 * Because all state is static, preloadAll must run before lookups find anything, and release
 * purges the shared engine before emptying the tables.
 */
package com.sydatro.game.util;

import android.content.Context;

import com.cynos.zwfjz.R;
import com.sydatro.game.config.UserStateManager;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

/**
 * Static registry of sound resource ids keyed by layer, key code or shot type; release() empties
 * every map and preloadAll() fills them again.
 */
public final class SoundManager {

	
	/**
	 * Shot type codes 10015 to 10020 mapped to raw resource ids; preloadMap loads these as
	 * effects.
	 */
	public static HashMap shotSounds = new HashMap();

	
	/**
	 * Float values per shot type, filled with the same keys as shotSounds.
	 */
	public static HashMap shotDelays = new HashMap();

	
	/**
	 * Hit sound ids keyed by the same shot type codes as shotSounds.
	 */
	public static HashMap hitSounds = new HashMap();

	
	/**
	 * Float values per shot type, filled alongside hitSounds.
	 */
	public static HashMap hitDelays = new HashMap();

	
	/**
	 * LayerType mapped to an Integer[] of music tracks; getSoundId picks one by index.
	 */
	public static HashMap layerSounds = new HashMap();

	
	/**
	 * Integer codes 273 to 290 mapped to effect ids; several codes share one resource, such as
	 * 273, 274 and 276 all using R.raw.ui.
	 */
	public static HashMap keySounds = new HashMap();

	
	/**
	 * Millisecond timestamp of the last accepted throttled play. Starting at 0 lets the first call
	 * pass.
	 */
	private static long lastPlayTime = 0;

	
	/**
	 * Returns -1 when the layer has no entry or the index is too large, e.g. CCNewGameLayer with
	 * index 1 gives changjing2 and with index 2 gives -1. A negative index or a non-array value
	 * throws, is logged, and also yields -1.
	 */
	public static int getSoundId(LayerType layerName, int index) {
		int id = -1;
		try {
			Integer[] val = (Integer[]) SoundManager.layerSounds
					.get(layerName);
			if (val != null && val.length > index) {
				return val[index];
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return id;
	}

	
	/**
	 * Music is paused before it is released. The maps are cleared last, so lookups after release
	 * find nothing until preloadAll runs again.
	 */
	public static void release() {
		SoundEngine.sharedEngine().pauseSound();
		SoundEngine.sharedEngine().realesAllSounds();
		SoundEngine.sharedEngine().realesAllEffects();
		SoundEngine.purgeSharedEngine();
		clearMaps();
	}

	
	/**
	 * Key 288 is the coin effect. With time 0.1 and loadAvg 3, coins play at most once every 300
	 * ms.
	 */
	public static void playCoinThrottled(float time, float loadAvg) {
		if (SoundManager.isIntervalElapsed(time, loadAvg)) {
			SoundManager.playKeyEffect(288);
		}
	}

	
	/**
	 * Plays only when isMusicEnabled() is true; otherwise the call is silent.
	 */
	public static void playEffect(int soundId) {
		if (UserStateManager.getInstance().isMusicEnabled()) {
			SoundEngine.sharedEngine().playEffect(
					CCDirector.theApp, soundId);
		}
	}

	
	/**
	 * Background music is exclusive: the current track is always paused and released first, and a
	 * new one is loaded only when isMusicEnabled() is true.
	 */
	public static void playSound(int soundId, boolean loop) {
		try {
			if (UserStateManager.getInstance().isMusicEnabled()) {
				SoundEngine.sharedEngine().pauseSound();
				SoundEngine.sharedEngine().realesAllSounds();
				SoundEngine.sharedEngine().preloadSound(
						CCDirector.theApp, soundId);
				SoundEngine.sharedEngine().playSound(
						CCDirector.theApp, soundId, loop);
			} else {
				SoundEngine.sharedEngine().pauseSound();
				SoundEngine.sharedEngine().realesAllSounds();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	
	/**
	 * setupMaps must run first because preloadEffects reads the filled maps. Layer music is not
	 * preloaded here; playSound loads it when it is played.
	 */
	public static void preloadAll(Context context) {
		SoundManager.setupMaps(context);
		SoundManager.preloadEffects(context);

	}

	
	/**
	 * Entries whose value is not an Integer are skipped. The first exception ends the loop, so
	 * later entries in that map stay unloaded.
	 */
	private static void preloadMap(Context context, AbstractMap map) {
		try {
			Iterator entries = map.entrySet().iterator();
			SoundEngine engine = SoundEngine.sharedEngine();
			while (entries.hasNext()) {
				Object entry = entries.next();
				if (entry instanceof Map.Entry) {
					Map.Entry mapEntry = (Map.Entry) entry;
					if (mapEntry.getValue() instanceof Integer) {

						engine
								.preloadEffect(context,
										((Integer) mapEntry.getValue())
												.intValue());
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	
	public static void playLayerSound(LayerType layerName, boolean loop) {
		// Always uses the layer's first track.
		SoundManager.playSound(SoundManager.getSoundId(layerName, 0), loop);
	}

	
	public static void playLayerSound(LayerType layerName, boolean loop,
			int index) {
		SoundManager.playSound(SoundManager.getSoundId(layerName, index), loop);
	}

	
	private static void putLayerSounds(LayerType layerName,
			Integer... soundRaws) {
		// A second call for the same layer replaces its array rather than appending to it.
		layerSounds.put(layerName, soundRaws);
	}

	
	public static void pause() {
		SoundEngine.sharedEngine().pauseSound();

	}

	
	public static void playKeyEffect(int keyCode) {
		try {
			// An unknown key code gives null, and unboxing it throws. The exception is logged and
			// nothing plays.
			Integer soundId = (Integer) keySounds.get(keyCode);
			SoundManager.playEffect(soundId.intValue());
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	
	/**
	 * hasEffect is ignored; playback depends only on isMusicEnabled().
	 */
	public static void playEffectWithFlag(int id, boolean hasEffect) {
		if (UserStateManager.getInstance().isMusicEnabled()) {
			SoundEngine.sharedEngine().playEffect(
					CCDirector.theApp, id);
		}
	}

	
	/**
	 * Each put overwrites by key, so calling this again does not duplicate entries.
	 */
	public static void setupMaps(Context context) {
		setupLayerSounds();
		setupShotSounds();
		setupHitSounds();
		setupKeyEffects();
	}

	
	// True once at least time * loadAvg seconds have passed since the last accepted call.
	private static boolean isIntervalElapsed(float time, float loadAvg) {
		long currentTime = System.currentTimeMillis();
		long timeElapsed = currentTime - lastPlayTime;

		// The seconds value is truncated to whole milliseconds before scaling: time 0.0015 becomes
		// 1 ms, and with loadAvg 2 the threshold is 2 ms.
		long threshold = (long) ((long) (time * 1000) * loadAvg);

		if (timeElapsed >= threshold) {
			// The timestamp moves only on success, so rejected calls do not extend the wait.
			lastPlayTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	
	public static void resume() {
		SoundEngine.sharedEngine().resumeSound();
	}

	
	/**
	 * Layer music is left out; only the three effect maps are preloaded.
	 */
	public static void preloadEffects(Context context) {
		SoundManager.preloadMap(context, shotSounds);
		SoundManager.preloadMap(context, hitSounds);
		SoundManager.preloadMap(context, keySounds);
	}

	
	public static void setupLayerSounds() {
		SoundManager.putLayerSounds(
				LayerType.CCNewMenuMainLayer,
				new Integer[] { Integer.valueOf(R.raw.start) });

		SoundManager.putLayerSounds(LayerType.CCGameStoreDialog, 
		new Integer[] { Integer.valueOf(R.raw.shangdian) });

		SoundManager.putLayerSounds(LayerType.CCSHNewLayer,
				new Integer[] { Integer.valueOf(R.raw.changjing3) });

		SoundManager.putLayerSounds(LayerType.CCCJNewLayer,
		new Integer[] { Integer.valueOf(R.raw.changjing4) });
		// The game layer has two tracks, selected by index 0 or 1 through playLayerSound.
		SoundManager.putLayerSounds(LayerType.CCNewGameLayer, new Integer[] {
				Integer.valueOf(R.raw.changjing1),
				Integer.valueOf(R.raw.changjing2) });
	}

	
	public static void setupKeyEffects() {

		SoundManager.keySounds.put(273, R.raw.ui);
		
		SoundManager.keySounds.put(274, R.raw.ui);
		
		SoundManager.keySounds.put(275, R.raw.touch);

		SoundManager.keySounds.put(276, R.raw.ui);

		SoundManager.keySounds.put(277, R.raw.sgame);

		SoundManager.keySounds.put(278, R.raw.sgame);

		SoundManager.keySounds.put(279, R.raw.sgame2);

		SoundManager.keySounds.put(280, R.raw.levelup);

		SoundManager.keySounds.put(281, R.raw.boss);

		SoundManager.keySounds.put(288, R.raw.coin);

		SoundManager.keySounds.put(289, R.raw.coin1);
		
		SoundManager.keySounds.put(290, R.raw.effects_get_card);

	}

	/**
	 * The delay maps are cleared too, so every table is empty until setupMaps refills them.
	 */
	private static void clearMaps() {
		SoundManager.layerSounds.clear();
		SoundManager.shotSounds.clear();
		SoundManager.hitSounds.clear();
		SoundManager.keySounds.clear();
		SoundManager.shotDelays.clear();
		SoundManager.hitDelays.clear();
	}

	private static void setupShotSounds() {
		SoundManager.shotSounds.put(10015, R.raw.pao1);

		SoundManager.shotSounds.put(10016, R.raw.pao2);

		SoundManager.shotSounds.put(10017, R.raw.pao3);

		SoundManager.shotSounds.put(10018, R.raw.pao4);

		SoundManager.shotSounds.put(10019, R.raw.pao5);

		SoundManager.shotSounds.put(10020, R.raw.pao6);

		// The delay table uses the same shot type keys as shotSounds above.
		SoundManager.shotDelays.put(10015, 0.234f);
		SoundManager.shotDelays.put(10016, 0.547f);
		SoundManager.shotDelays.put(10017, 0.443f);
		SoundManager.shotDelays.put(10018, 0.834f);
		SoundManager.shotDelays.put(10019, 0.599f);
		SoundManager.shotDelays.put(10020, 0.938f);
	}

	private static void setupHitSounds() {
		SoundManager.hitSounds.put(10015, R.raw.zhongdan1);

		SoundManager.hitSounds.put(10016, R.raw.zhongdan2);

		SoundManager.hitSounds.put(10017, R.raw.zhongdan3);

		SoundManager.hitSounds.put(10018, R.raw.zhongdan4);

		SoundManager.hitSounds.put(10019, R.raw.zhongdan5);

		SoundManager.hitSounds.put(10020, R.raw.zhongdan6);
		// Hit delays share the shot type keys of hitSounds.
		SoundManager.hitDelays.put(10015, 0.208f);
		SoundManager.hitDelays.put(10016, 0.312f);
		SoundManager.hitDelays.put(10017, 0.703f);
		SoundManager.hitDelays.put(10018, 0.521f);
		SoundManager.hitDelays.put(10019, 0.573f);
		SoundManager.hitDelays.put(10020, 1.589f);

	}

}
