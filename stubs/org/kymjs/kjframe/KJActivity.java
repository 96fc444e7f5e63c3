// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.kymjs.kjframe.ui.BindViewInjector;

/**
 * Base activity. onCreate runs setRootView (which sets the content view), binds the @BindView
 * fields of the whole class hierarchy, then runs initData and initWidget. Clicks on views that
 * use this activity as listener are passed to widgetClick.
 */
public abstract class KJActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootView();
		BindViewInjector.inject(this, KJActivity.class, getWindow().getDecorView());
		initData();
		initWidget();
	}

	/**
	 * Sets the content view; called first in onCreate.
	 */
	public abstract void setRootView();

	/**
	 * Prepares data; called in onCreate after the views are bound and before initWidget.
	 */
	public void initData() {
	}

	/**
	 * Sets up the views; called last in onCreate.
	 */
	public void initWidget() {
	}

	/**
	 * Receives every click delivered to this activity as OnClickListener.
	 */
	public void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}
}
