package com.ixlalor.logoolshop;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** A view waiting for the thumbnail of one asset path. */
public class ThumbnailRequest
{
	private final ImageView imageView;
	private final String path;

	public ThumbnailRequest(ImageView imageView, String path) {
		this.imageView = imageView;
		this.path = path;
	}

	/** Shows the thumbnail unless the view has been recycled for another path meanwhile. */
	public void onLoaded(BitmapDrawable thumbnail) {
		if (path.equals(imageView.getTag())) {
			imageView.setImageDrawable(thumbnail);
			imageView.setTag(null);
		}
	}
}
