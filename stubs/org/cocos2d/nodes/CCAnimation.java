// Stand-in for the cocos2d-android engine's CCAnimation: a name, the delay between frames and the
// frames (CCAnimate plays them).
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CCAnimation {
	private final String name;
	private final float delay;
	private final ArrayList<CCSpriteFrame> frames;

	protected CCAnimation(String name, float delay, List<CCSpriteFrame> frames) {
		this.name = name;
		this.delay = delay;
		this.frames = new ArrayList<CCSpriteFrame>(frames);
	}

	public static CCAnimation animation(String name, float delay, ArrayList<CCSpriteFrame> frames) {
		return new CCAnimation(name, delay, frames);
	}

	public static CCAnimation animation(String name, float delay, CCSpriteFrame... frames) {
		return new CCAnimation(name, delay, Arrays.asList(frames));
	}

	public String name() {
		return name;
	}

	public float getDelay() {
		return delay;
	}

	public ArrayList<CCSpriteFrame> frames() {
		return frames;
	}
}
