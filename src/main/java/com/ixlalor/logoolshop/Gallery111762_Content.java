/*
 * Detail screen for one gallery photo. The base onCreate sets photo_detail_main and the toolbar.
 * This class then titles the screen and decodes into the photo view the asset named at index
 * "index_position" of the photo file array. Up leads to the first class in activity_000_classes
 * other than this one, and the arrow appears only when such a class exists.
 */
package com.ixlalor.logoolshop;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** The detail screen: shows the gallery photo at "index_position". */
public class Gallery111762_Content extends AndromoActivity
{
	private static NavigationHelper navigationHelper = new NavigationHelper();

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	protected boolean isParentReachable() {
		// NavigationHelper does not read "material", so the result depends only on the parent
		// class list.
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery111762_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Detail";
	}

	@Override
	protected boolean isDetailActivity() { return true; }

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		// This is the framework's setContentView(int), not the no-argument hook it implements.
		this.setContentView(R.layout.photo_detail_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate has already set the layout, so the toolbar exists when the title is
		// applied.
		setToolbarTitle(R.string.Gallery111762_activity_title);

		// A missing extra shows the first photo, at index 0. The position must lie within the
		// photo file array.
		int position = getIntent().getIntExtra("index_position", 0);
		String[] imageFiles = getResources().getStringArray(R.array.Gallery111762_photo_files);
		try {
			// FILE_DIR is joined to the file name with no separator added here.
			InputStream stream = getAssets().open(Gallery111762.FILE_DIR + imageFiles[position]);
			((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(stream));
			// If opening fails, the stack trace is printed and the photo view is left without an
			// image.
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
