package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push SDK's alias/tags callback: the stand-in JPushInterface answers through it.
 */
public interface TagAliasCallback {

	/** responseCode 0 is success. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
