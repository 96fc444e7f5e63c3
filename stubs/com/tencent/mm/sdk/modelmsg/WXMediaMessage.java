package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's shared message: no WeChat app here; it keeps the media object,
 * title, description and thumbnail the app sets, so a run can read what was shared.
 */
public class WXMediaMessage {

	/** What is shared (ShareUtil: a WXWebpageObject). */
	public IMediaObject mediaObject;
	public String title;
	public String description;
	private Bitmap thumb;

	public WXMediaMessage(IMediaObject object) {
		this.mediaObject = object;
	}

	public void setThumbImage(Bitmap bitmap) {
		this.thumb = bitmap;
	}

	/** The thumbnail last set; null if none. */
	public Bitmap getThumbImage() {
		return thumb;
	}

	/** The kind of content a message carries. */
	public interface IMediaObject {
	}
}
