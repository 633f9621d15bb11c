// Stand-in for the cocos2d-android engine's Base64 helper.
// Deliberately NOT a working decoder: the project's real server address is not to be read.
// decode() hands back the bytes of its input unchanged; a setting points the code at this machine.
package org.cocos2d.utils;

public class Base64 {
	public static byte[] decode(String s) {
		return s.getBytes();
	}
}
