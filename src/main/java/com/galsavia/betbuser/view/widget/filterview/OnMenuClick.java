/*
 * Callback receiving the position of the clicked popup menu item.
 */
package com.galsavia.betbuser.view.widget.filterview;

public interface OnMenuClick {

    void onPopupMenuClick(int position);
}
