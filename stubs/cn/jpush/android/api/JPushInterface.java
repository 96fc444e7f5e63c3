package cn.jpush.android.api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the push SDK's entry point: no push service here. It keeps the switches the app
 * sets (debug mode, initialised, stopped, alias) in static fields; setAlias answers success (0)
 * to the callback on the main thread. No messages ever arrive.
 */
public class JPushInterface {

	private static volatile boolean debugMode;
	private static volatile boolean initialized;
	private static volatile boolean pushStopped;
	private static volatile String alias;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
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

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	/** Keeps the alias and answers 0 (success) to the callback, if any, on the main thread. */
	public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
		alias = newAlias;
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Set<String> tags = Collections.unmodifiableSet(new HashSet<String>());
				callback.gotResult(0, newAlias, tags);
			}
		});
	}

	/** For tests only: the alias last set; null if none. */
	public static String getAlias() {
		return alias;
	}

	/** For tests only: whether init was called. */
	public static boolean isInitialized() {
		return initialized;
	}

	/** For tests only: the debug switch last set. */
	public static boolean isDebugMode() {
		return debugMode;
	}

	/** For tests only: back to the state before init. */
	public static void reset() {
		debugMode = false;
		initialized = false;
		pushStopped = false;
		alias = null;
	}
}
