package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the map SDK's marker image: keeps the drawable resource id or the Bitmap it was
 * made from (nothing is drawn).
 */
public class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The resource id it was made from; 0 if made from a Bitmap. */
	public int getResourceId() {
		return resourceId;
	}

	/** The Bitmap it was made from; null if made from a resource. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
