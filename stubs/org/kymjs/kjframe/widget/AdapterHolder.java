// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.widget;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of one KJAdapter row. Views are found in the row's convertView once and then
 * cached, so repeated getView calls for the same id return the same instance.
 */
public class AdapterHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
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
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			if (view != null) {
				mViews.put(viewId, view);
			}
		}
		return (T) view;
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
