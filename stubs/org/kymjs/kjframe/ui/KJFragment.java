// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base support fragment. onCreateView takes the root view from inflaterView, binds the
 * @BindView fields against it, then runs initWidget(root) and initData. Clicks on views that use
 * this fragment as listener are passed to widgetClick.
 */
public abstract class KJFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflaterView(inflater, container, savedInstanceState);
		BindViewInjector.inject(this, KJFragment.class, root);
		initWidget(root);
		initData();
		return root;
	}

	/**
	 * Returns the fragment's root view.
	 */
	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

	/**
	 * Sets up the views of the root returned by inflaterView, after binding.
	 */
	protected void initWidget(View parentView) {
	}

	/**
	 * Prepares data; called in onCreateView after initWidget.
	 */
	protected void initData() {
	}

	/**
	 * Receives every click delivered to this fragment as OnClickListener.
	 */
	protected void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}
}
