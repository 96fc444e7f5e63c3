package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's shared message: no WeChat app here; it keeps the media object,
 * title and description the app sets, so a run can read what was shared.
 */
public class WXMediaMessage {

	/** What is shared (ShareUtil: a WXWebpageObject). */
	public IMediaObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(IMediaObject object) {
		this.mediaObject = object;
	}

	/** The thumbnail is not kept (nothing reads it). */
	public void setThumbImage(Bitmap bitmap) {
	}

	/** The kind of content a message carries. */
	public interface IMediaObject {
	}
}
