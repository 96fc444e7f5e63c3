// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of one KJAdapter row: finds views in the row's convertView by id.
 */
public class AdapterHolder {
	private final View mConvertView;

	AdapterHolder(View convertView) {
		mConvertView = convertView;
	}

	View getRootView() {
		return mConvertView;
	}

	/**
	 * The row's view with the given id (null if the row has none), typed as the caller needs.
	 */
	public <T extends View> T getView(int viewId) {
		// The view is looked up again on every call, whereas the library's holder keeps found
		// views in a SparseArray.
		return mConvertView.findViewById(viewId);
	}

	/**
	 * Sets the text of the TextView with the given id.
	 */
	public void setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
	}

	/**
	 * Sets a drawable resource on the ImageView with the given id.
	 */
	public void setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
	}

	/**
	 * Sets a bitmap on the ImageView with the given id.
	 */
	public void setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
	}
}
