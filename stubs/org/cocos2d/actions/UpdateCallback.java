// Stand-in for the cocos2d-android engine's UpdateCallback: a per-frame (or per-interval) callback.
package org.cocos2d.actions;

public interface UpdateCallback {
	void update(float dt);
}
