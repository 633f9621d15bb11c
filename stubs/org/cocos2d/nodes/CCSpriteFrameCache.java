// Stand-in for the cocos2d-android engine's CCSpriteFrameCache: sprite frames by name, loaded from
// cocos2d-format Apple XML plists in the app's assets (key "frames": name -> dict with "frame"
// "{{x,y},{w,h}}", optional "rotated" and "sourceSize" "{w,h}"; key "metadata" -> dict with
// "textureFileName"). Includes the project's custom members: addSpriteFrames returning the Set of
// names, getSpriteFrames(prefix, suffix, from, to) / getSpriteFrames(names...), removeSpriteFrames,
// converToImagePath.
package org.cocos2d.nodes;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.xmlpull.v1.XmlPullParser;

public class CCSpriteFrameCache {
	private static CCSpriteFrameCache instance;

	private final Map<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();
	private final Map<String, Set<String>> loadedFiles = new HashMap<String, Set<String>>();

	public static synchronized CCSpriteFrameCache sharedSpriteFrameCache() {
		if (instance == null) {
			instance = new CCSpriteFrameCache();
		}
		return instance;
	}

	/** Loads the plist's frames (texture: metadata's textureFileName, else the plist's name with .png). */
	public Set<String> addSpriteFrames(String plist) {
		return addSpriteFrames(plist, ".png");
	}

	/** As addSpriteFrames(plist), with imageExt (e.g. ".jpg") for the texture named after the plist. */
	public synchronized Set<String> addSpriteFrames(String plist, String imageExt) {
		Set<String> names = loadedFiles.get(plist);
		if (names != null) {
			return new LinkedHashSet<String>(names);
		}
		Map<String, Object> root;
		try {
			InputStream in = CCTextureCache.openAsset(plist);
			try {
				XmlPullParser p = Xml.newPullParser();
				p.setInput(in, "UTF-8");
				while (p.next() != XmlPullParser.START_TAG || !"dict".equals(p.getName())) {
					if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
						throw new IllegalArgumentException("No dict in " + plist);
					}
				}
				root = (Map<String, Object>) readValue(p);
			} finally {
				in.close();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("Cannot read " + plist, e);
		}

		String texPath = null;
		Object meta = root.get("metadata");
		if (meta instanceof Map) {
			texPath = (String) ((Map) meta).get("textureFileName");
		}
		int slash = plist.lastIndexOf('/');
		if (texPath == null) {
			texPath = plist.substring(0, plist.lastIndexOf('.')) + imageExt;
		} else if (texPath.indexOf('/') < 0 && slash >= 0) {
			texPath = plist.substring(0, slash + 1) + texPath;
		}
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(texPath);

		names = new LinkedHashSet<String>();
		Map<String, Object> dict = (Map<String, Object>) root.get("frames");
		for (Map.Entry<String, Object> e : dict.entrySet()) {
			Map<String, Object> f = (Map<String, Object>) e.getValue();
			float[] r = numbers((String) f.get("frame"));
			boolean rotated = Boolean.TRUE.equals(f.get("rotated"));
			CGSize original;
			if (f.get("sourceSize") != null) {
				float[] s = numbers((String) f.get("sourceSize"));
				original = CGSize.make(s[0], s[1]);
			} else {
				original = CGSize.make(r[2], r[3]);
			}
			// The frame's "offset" key is never read, so a trimmed frame carries no offset here,
			// unlike the engine.
			frames.put(e.getKey(), new CCSpriteFrame(texture, CGRect.make(r[0], r[1], r[2], r[3]), rotated, original));
			names.add(e.getKey());
		}
		loadedFiles.put(plist, names);
		return new LinkedHashSet<String>(names);
	}

	/** The numbers in a string such as "{{1,2},{3,4}}". */
	private static float[] numbers(String s) {
		String[] parts = s.replaceAll("[{}\\s]", "").split(",");
		float[] out = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			out[i] = Float.parseFloat(parts[i]);
		}
		return out;
	}

	/** Reads the value whose start tag is current: dict -> Map, array -> List, true/false -> Boolean, else its text. */
	private static Object readValue(XmlPullParser p) throws Exception {
		String tag = p.getName();
		if ("dict".equals(tag)) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			String key = null;
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if ("key".equals(p.getName())) {
					key = p.nextText();
				} else {
					map.put(key, readValue(p));
				}
			}
			return map;
		}
		if ("array".equals(tag)) {
			List<Object> list = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				list.add(readValue(p));
			}
			return list;
		}
		if ("true".equals(tag) || "false".equals(tag)) {
			p.nextTag();
			return Boolean.valueOf(tag);
		}
		return p.nextText();
	}

	/** The frame, or null. */
	public synchronized CCSpriteFrame getSpriteFrame(String name) {
		return frames.get(name);
	}

	/** Frames prefix + i + suffix for i = from..to (inclusive); missing ones are left out. */
	public synchronized ArrayList<CCSpriteFrame> getSpriteFrames(String prefix, String suffix, int from, int to) {
		ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>();
		for (int i = from; i <= to; i++) {
			CCSpriteFrame f = frames.get(prefix + i + suffix);
			if (f != null) {
				list.add(f);
			}
		}
		return list;
	}

	/** The named frames in order; missing ones are left out. */
	public synchronized ArrayList<CCSpriteFrame> getSpriteFrames(String... names) {
		ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>();
		for (String n : names) {
			CCSpriteFrame f = frames.get(n);
			if (f != null) {
				list.add(f);
			}
		}
		return list;
	}

	/** The path with its extension replaced by .png, e.g. "a_shot.plist" -> "a_shot.png". */
	public String converToImagePath(String plist) {
		int dot = plist.lastIndexOf('.');
		return (dot < 0 ? plist : plist.substring(0, dot)) + ".png";
	}

	public synchronized void removeSpriteFramesFromFile(String plist) {
		Set<String> names = loadedFiles.remove(plist);
		if (names != null) {
			for (String n : names) {
				frames.remove(n);
			}
		}
	}

	public void removeSpriteFrames(String plist) {
		removeSpriteFramesFromFile(plist);
	}

	public synchronized void removeAllSpriteFrames() {
		frames.clear();
		loadedFiles.clear();
	}
}
