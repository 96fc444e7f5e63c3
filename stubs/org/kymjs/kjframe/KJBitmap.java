// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads images from URLs into ImageViews (the app passes no other view) through
 * universal-image-loader (ImageLoader.getInstance(), set up by the app's Application). Call on the
 * main thread; loading is asynchronous and safe for recycled list rows (a newer request for the
 * same view replaces the older one).
 */
public class KJBitmap {

	/**
	 * Shows the image at url in view, with the display options the ImageLoader was configured with.
	 */
	public void display(View view, String url) {
		// The cast throws for any view that is not an ImageView. The library's KJBitmap shows the
		// image as such a view's background instead.
		ImageLoader.getInstance().displayImage(url, (ImageView) view);
	}

	/**
	 * Shows the image at url in view. The errorResId drawable is shown when url is null or empty,
	 * when loading fails, and while the image is loading.
	 */
	public void displayWithErrorBitmap(View view, String url, int errorResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(errorResId)
				.showImageForEmptyUri(errorResId)
				.showImageOnFail(errorResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, (ImageView) view, options);
	}
}
