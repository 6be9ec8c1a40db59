// Stand-in for the game's native (C++) code, which is not part of this project: the shadows beside
// this class take the place of the project's native methods, and each call that reaches the game
// is recorded here and logged. Like the native side, it keeps each object that InitJniBrige hands
// over, to call back into Java.
package com.pelleto.nativegame;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyed by exact runtime class, bridge returns the last object registered for that class, or null;
 * call records each call as name(a, b).
 */
public class NativeGame {

	public static final List<String> calls = new ArrayList<String>();
	private static final Map<Class<?>, Object> bridges = new HashMap<Class<?>, Object>();

	public static <T> T bridge(Class<T> type) {
		return type.cast(bridges.get(type));
	}

	static void initBridge(Object object, String name) {
		bridges.put(object.getClass(), object);
		call(name);
	}

	static void call(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; ++i) {
			call.append(i > 0 ? ", " : "").append(args[i]);
		}
		call.append(')');
		Log.i("NativeGame", call.toString());
		calls.add(call.toString());
	}
}
