// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Loads images from URLs into views through universal-image-loader (ImageLoader.getInstance(),
 * set up by the app's Application). An ImageView gets the image as its content; any other view
 * gets it as its background. Call on the main thread; loading is asynchronous and safe for
 * recycled list rows (a newer request for the same view replaces the older one).
 */
public class KJBitmap {

	public KJBitmap() {
	}

	/**
	 * Shows the image at url in view, with the display options the ImageLoader was configured with.
	 */
	public void display(View view, String url) {
		show(view, url, null);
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
		show(view, url, options);
	}

	private static void show(View view, String url, DisplayImageOptions options) {
		if (view == null) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// Normally done by the Application; this keeps a screen working without it.
			Context context = view.getContext().getApplicationContext();
			loader.init(ImageLoaderConfiguration.createDefault(context != null ? context : view.getContext()));
		}
		if (view instanceof ImageView) {
			loader.displayImage(url, (ImageView) view, options);
		} else {
			loader.displayImage(url, new BackgroundAware(view), options);
		}
	}

	/**
	 * Puts a loaded image into a view's background.
	 */
	private static class BackgroundAware extends ViewAware {
		BackgroundAware(View view) {
			super(view);
		}

		@Override
		protected void setImageDrawableInto(Drawable drawable, View view) {
			view.setBackgroundDrawable(drawable);
		}

		@Override
		protected void setImageBitmapInto(Bitmap bitmap, View view) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
