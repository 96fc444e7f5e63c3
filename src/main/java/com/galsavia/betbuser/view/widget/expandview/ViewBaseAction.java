/*
 * Contract for views that can be shown and hidden on request.
 */
package com.galsavia.betbuser.view.widget.expandview;

public interface ViewBaseAction {

	public void show();

	public void hide();
}
