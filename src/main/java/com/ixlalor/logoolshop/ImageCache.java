package com.ixlalor.logoolshop;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** The app's thumbnails, decoded from the assets off the main thread and kept by asset path. */
public class ImageCache
{
	private static ImageCache instance;

	private final Context context;
	private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageCache(Context context) {
		this.context = context;
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	/** Returns the thumbnail held for the path, else null, and then hands it to the request once decoded. */
	public BitmapDrawable getBitmapDrawable(final String path, final ThumbnailRequest request) {
		BitmapDrawable drawable = drawables.get(path);
		if (drawable != null) {
			return drawable;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream stream = context.getAssets().open(path);
					final BitmapDrawable decoded = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(stream));
					stream.close();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							drawables.put(path, decoded);
							request.onLoaded(decoded);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
}
