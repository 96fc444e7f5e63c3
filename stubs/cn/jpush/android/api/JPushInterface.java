package cn.jpush.android.api;

import java.util.Collections;

import android.content.Context;

/**
 * Stand-in for the push SDK's entry point: no push service here. It keeps the switches the app
 * sets (initialised, stopped, alias) in static fields; setAlias answers success (0) to the
 * callback at once. No messages ever arrive.
 */
public class JPushInterface {

	private static boolean initialized;
	private static boolean pushStopped;
	private static String alias;

	private JPushInterface() {
	}

	/**
	 * The flag is ignored here; the real SDK turns on its debug logging with it.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	/** Read by tests only (the app keeps its own push switch). */
	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	/** Keeps the alias and answers 0 (success) to the callback. */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		callback.gotResult(0, newAlias, Collections.<String>emptySet());
	}

	/** For tests only: the alias last set; null if none. */
	public static String getAlias() {
		return alias;
	}

	/** For tests only: whether init was called. */
	public static boolean isInitialized() {
		return initialized;
	}

	/** For tests only: back to the state before init. */
	public static void reset() {
		initialized = false;
		pushStopped = false;
		alias = null;
	}
}
