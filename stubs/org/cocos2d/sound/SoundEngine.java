// Stand-in for the cocos2d-android engine's SoundEngine: no audio device; it only records
// which music is current (playing, looping, paused) and which effects were played,
// with getters a test can read.
package org.cocos2d.sound;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SoundEngine {
	private static SoundEngine instance;

	private int currentMusic = -1;
	private boolean looping;
	private boolean paused;
	private final List<Integer> playedEffects = new ArrayList<Integer>();

	public static synchronized SoundEngine sharedEngine() {
		if (instance == null) {
			instance = new SoundEngine();
		}
		return instance;
	}

	public static synchronized void purgeSharedEngine() {
		instance = null;
	}

	public void preloadSound(Context ctx, int resId) {
	}

	public void playSound(Context ctx, int resId, boolean loop) {
		currentMusic = resId;
		looping = loop;
		paused = false;
	}

	public void pauseSound() {
		if (currentMusic != -1) {
			paused = true;
		}
	}

	public void resumeSound() {
		paused = false;
	}

	public void realesAllSounds() {
		currentMusic = -1;
		looping = false;
		paused = false;
	}

	public void preloadEffect(Context ctx, int resId) {
	}

	public void playEffect(Context ctx, int resId) {
		playedEffects.add(resId);
	}

	public void realesAllEffects() {
	}

	/** The current music's id, or -1 when none. */
	public int getCurrentMusic() {
		return currentMusic;
	}

	/** True when id is the current music and it is not paused. */
	public boolean isPlaying(int id) {
		return currentMusic == id && !paused;
	}

	public boolean isLooping() {
		return looping;
	}

	public boolean isPaused() {
		return paused;
	}

	/** Every effect played, in order. */
	public List<Integer> getPlayedEffects() {
		return playedEffects;
	}
}
