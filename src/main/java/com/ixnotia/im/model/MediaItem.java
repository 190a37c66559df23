/*
 * Mutable holder pairing a bitmap, its uri and a text string; the fields are public, so the
 * getters and setters are not the only access path.
 */
package com.ixnotia.im.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class MediaItem {

	public Bitmap bitmap;
	public Uri uri;
	public String text;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
