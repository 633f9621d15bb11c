// Stand-in for the cocos2d-android engine's CCTextureCache: textures keyed by file name (or a given
// key). An image file is read from the app's assets only as far as its header, for its size
// (PNG IHDR / JPEG SOF); nothing is decoded. A missing file throws.
package org.cocos2d.nodes;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static CCTextureCache instance;

	private final Map<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static synchronized CCTextureCache sharedTextureCache() {
		if (instance == null) {
			instance = new CCTextureCache();
		}
		return instance;
	}

	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D tex = textures.get(path);
		if (tex == null) {
			int[] size = readImageSize(path);
			tex = new CCTexture2D(size[0], size[1]);
			textures.put(path, tex);
		}
		return tex;
	}

	public synchronized CCTexture2D addImage(Bitmap bitmap, String key) {
		CCTexture2D tex = new CCTexture2D(bitmap.getWidth(), bitmap.getHeight());
		textures.put(key, tex);
		return tex;
	}

	/** The cached texture, or null. */
	public synchronized CCTexture2D getTexture(String key) {
		return textures.get(key);
	}

	/** Drops the texture of that file; for a .plist, the texture of its image (.png or .jpg) too. */
	public synchronized void releaseTexture(String name) {
		textures.remove(name);
		if (name != null && name.endsWith(".plist")) {
			String base = name.substring(0, name.length() - ".plist".length());
			textures.remove(base + ".png");
			textures.remove(base + ".jpg");
		}
	}

	public synchronized void removeAllTextures() {
		textures.clear();
	}

	static InputStream openAsset(String path) throws IOException {
		Context ctx = CCDirector.sharedDirector().getActivity();
		if (ctx == null) {
			throw new IllegalStateException("CCDirector.theApp is not set: cannot open asset " + path);
		}
		return ctx.getAssets().open(path);
	}

	/** Width and height from a PNG or JPEG header. */
	private static int[] readImageSize(String path) {
		try {
			DataInputStream in = new DataInputStream(openAsset(path));
			try {
				int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
				if (b0 == 0x89 && b1 == 'P') {
					// signature (8) + IHDR length (4) + "IHDR" (4), then width, height
					in.skipBytes(14);
					return new int[] { in.readInt(), in.readInt() };
				}
				if (b0 == 0xFF && b1 == 0xD8) {
					while (true) {
						int m = in.readUnsignedByte();
						if (m != 0xFF) {
							continue;
						}
						int marker = in.readUnsignedByte();
						while (marker == 0xFF) {
							marker = in.readUnsignedByte();
						}
						if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
							continue;
						}
						int len = in.readUnsignedShort();
						if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
							in.readUnsignedByte(); // precision
							int h = in.readUnsignedShort();
							int w = in.readUnsignedShort();
							return new int[] { w, h };
						}
						in.skipBytes(len - 2);
					}
				}
				throw new IllegalArgumentException("Not a PNG or JPEG image: " + path);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot read image " + path, e);
		}
	}
}
