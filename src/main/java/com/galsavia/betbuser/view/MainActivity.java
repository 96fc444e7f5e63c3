/*
 * Main screen with three bottom tabs that switch fragments inside one container. initData creates
 * the three fragments once and installs the process-wide foreground watcher, and initWidget then
 * opens the first tab. showTab adds or shows the chosen fragment, hides the others and colours the
 * tab labels. The first time a tab is shown, it has sendLoadWhenReady poll until that fragment's
 * view exists and then send it message 103. The nested watcher counts started activities and calls
 * MyApplication's enterForeground and enterBackground.
 */
package com.galsavia.betbuser.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.view.fragement.LifeFragement;
import com.galsavia.betbuser.view.fragement.MineFragement;
import com.galsavia.betbuser.view.fragement.TimeFragement;

import java.util.HashSet;
import java.util.Set;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 主界面：底部三个标签（生活 / 时刻 / 我的）切换三个碎片
 * 
 */

public class MainActivity extends KJActivity {
	/**
	 * Message the tab fragments' handlers take as "load your data".
	 */
	private static final int MSG_LOAD = 103;
	/**
	 * The tab indices double as positions in TAB_TAGS and tabLoaded, and showTab loops over them
	 * in order, so they must stay 0, 1, 2.
	 */
	private static final int TAB_LIFE = 0;
	private static final int TAB_TIME = 1;
	private static final int TAB_MINE = 2;
	private static final String[] TAB_TAGS = { "tab_life", "tab_time", "tab_mine" };
	/**
	 * ARGB ints with full alpha, applied directly rather than through colour resources.
	 */
	private static final int COLOR_TAB_SELECTED = 0xFF7B3FA0;
	private static final int COLOR_TAB_NORMAL = 0xFF666666;

	@BindView(click = true, id = R.id.mainTabLifeTv)
	private TextView mainTabLifeTv;
	@BindView(click = true, id = R.id.mainTabTimeTv)
	private TextView mainTabTimeTv;
	@BindView(click = true, id = R.id.mainTabMineTv)
	private TextView mainTabMineTv;

	private Context mContext;
	/**
	 * Created on the main thread when the activity is constructed, so the runnables posted to it
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private LifeFragement lifeFragement;
	private TimeFragement timeFragement;
	private MineFragement mineFragement;
	/**
	 * -1 matches no tab, so the first showTab call is never skipped.
	 */
	private int currentTab = -1;
	/**
	 * Whether a tab has already been handed its first 103. Each tab loads once; later refreshes
	 * come from the tab itself (pull to refresh, login events, onResume).
	 */
	private boolean[] tabLoaded = new boolean[3];

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_main);
		mContext = this;
	}

	@Override
	public void initData() {
		super.initData();
		// Location runs while any screen of the app is visible.
		AppForegroundWatcher.install(getApplication());
		lifeFragement = new LifeFragement();
		timeFragement = new TimeFragement();
		mineFragement = new MineFragement();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		showTab(TAB_LIFE);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.mainTabLifeTv:
			showTab(TAB_LIFE);
			break;
		case R.id.mainTabTimeTv:
			showTab(TAB_TIME);
			break;
		case R.id.mainTabMineTv:
			showTab(TAB_MINE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing every callback stops a pending load retry from running against a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Fragment getTabFragment(int tab) {
		switch (tab) {
		case TAB_TIME:
			return timeFragement;
		case TAB_MINE:
			return mineFragement;
		default:
			return lifeFragement;
		}
	}

	/**
	 * Shows one tab and hides the others. A tab's fragment is added the first time it is shown and
	 * kept afterwards, so each tab keeps its state while hidden.
	 */
	private void showTab(int tab) {
		// Tapping the tab that is already open does nothing, not even a reload.
		if (tab == currentTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = TAB_LIFE; i <= TAB_MINE; i++) {
			Fragment fragment = getTabFragment(i);
			if (i == tab) {
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					// The tag is what the fragment manager records for each tab; the fragment
					// objects themselves always come from the fields.
					ft.add(R.id.mainContainer, fragment, TAB_TAGS[i]);
				}
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		// commitAllowingStateLoss lets a switch after onSaveInstanceState go through instead of
		// throwing, at the cost of that change not being saved.
		ft.commitAllowingStateLoss();
		// Run it now, so that isAdded() is already true for the next tap.
		fm.executePendingTransactions();
		currentTab = tab;

		mainTabLifeTv.setTextColor(tab == TAB_LIFE ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
		mainTabTimeTv.setTextColor(tab == TAB_TIME ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
		mainTabMineTv.setTextColor(tab == TAB_MINE ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);

		// The flag is set before posting, so repeated switches queue at most one load per tab.
		if (!tabLoaded[tab]) {
			tabLoaded[tab] = true;
			sendLoadWhenReady(tab);
		}
	}

	/**
	 * Hands the tab its 103 once the tab's view exists: the fragments' handlers use the views and
	 * the context that only onCreateView sets, and during the activity's onCreate the fragment has
	 * no view yet. Mine only refetches the profile for a logged-in user (logged out it shows the
	 * placeholder, and a login posts LoginSuccess, which fetches it).
	 */
	private void sendLoadWhenReady(final int tab) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A finishing activity drops the pending load and ends the retry chain.
				if (isFinishing()) {
					return;
				}
				Fragment fragment = getTabFragment(tab);
				if (!fragment.isAdded() || fragment.getView() == null) {
					// Re-posts this same runnable every 50 ms until the fragment is added and has
					// a view. There is no retry limit; only the isFinishing check and the cleanup
					// in onDestroy end it.
					mHandler.postDelayed(this, 50);
					return;
				}
				switch (tab) {
				case TAB_LIFE:
					lifeFragement.getHandler().sendEmptyMessage(MSG_LOAD);
					break;
				case TAB_TIME:
					timeFragement.getHandler().sendEmptyMessage(MSG_LOAD);
					break;
				case TAB_MINE:
					// An empty user id means logged out. The id is compared by calling equals on
					// it, so it is expected to be non-null.
					if (!ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
						mineFragement.getHandler().sendEmptyMessage(MSG_LOAD);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Starts location when the first screen of the app becomes visible and stops it when the last
	 * one is no longer visible (home key, back out of the app), through MyApplication's
	 * enterForeground / enterBackground. Installed once per process, by the first MainActivity.
	 */
	private static class AppForegroundWatcher implements Application.ActivityLifecycleCallbacks {
		/**
		 * Static, so a recreated MainActivity does not register a second watcher in the same
		 * process.
		 */
		private static boolean installed;
		/**
		 * Activities that have started but not yet stopped or been destroyed; the app counts as in
		 * the foreground exactly while this set is non-empty.
		 */
		private final Set<Activity> started = new HashSet<Activity>();
		private final MyApplication application;

		private AppForegroundWatcher(MyApplication application) {
			this.application = application;
		}

		static void install(Application application) {
			if (installed) {
				return;
			}
			installed = true;
			// The cast requires the application object to be a MyApplication.
			application.registerActivityLifecycleCallbacks(new AppForegroundWatcher((MyApplication) application));
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Emptiness is checked before the add, so only the first started activity triggers
			// enterForeground. Starting an activity already in the set adds nothing and triggers
			// nothing.
			boolean wasEmpty = started.isEmpty();
			started.add(activity);
			if (wasEmpty) {
				application.enterForeground();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			leave(activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Destroy also leaves, which covers an activity destroyed without a stop callback. For
			// an activity already removed, remove returns false, so enterBackground is not called
			// twice.
			leave(activity);
		}

		private void leave(Activity activity) {
			// Example: A starts and B starts (2 in the set), then A stops (1) and B stops (0),
			// giving exactly one enterBackground.
			if (started.remove(activity) && started.isEmpty()) {
				application.enterBackground();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
