/*
 * Declares two setters that each take the view to use as an empty view.
 */
package com.galsavia.betbuser.view.widget.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
