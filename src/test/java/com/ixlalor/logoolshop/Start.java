/*
 * Test entry and shared helpers. start launches the app's launcher activity, prints its toolbar
 * title and shown-thumbnail count, and renders the window's decor view to target/screen.png.
 * launch finds the launcher from the manifest through the package manager and runs it through
 * Robolectric's setup lifecycle. It then keeps idling the main looper until every laid-out grid
 * child shows a drawable, or until its round limit passes. GalleryTest uses launch and
 * shownThumbnails to reach the same settled screen.
 */
package com.ixlalor.logoolshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as the phone does, with Robolectric as its host: mvn -q test -Dtest=Start
 * It prints the screen's title and how many thumbnails it shows, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		System.out.println("Thumbnails shown: " + shownThumbnails(activity));

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A zero width or height would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality value of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/screen.png");
	}

	/** Starts the manifest's launcher activity and lets it lay out and load its thumbnails. */
	static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the manifest's launcher class is not an
		// Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		RecyclerView recycler = activity.findViewById(R.id.recycler);
		// Allows up to 500 rounds of 10 ms sleeps, about 5 seconds, then returns with whatever is
		// shown.
		for (int wait = 0; wait < 500; wait++) {
			// Results posted to the main looper run only when it is idled, so each round delivers
			// any thumbnails decoded since the last one.
			shadowOf(Looper.getMainLooper()).idle();
			// Requiring at least one child stops an empty, not yet laid-out grid from ending the
			// wait early, since 0 shown would equal 0 children.
			if (recycler.getChildCount() > 0 && shownThumbnails(activity) == recycler.getChildCount()) break;
			Thread.sleep(10);
		}
		return activity;
	}

	static int shownThumbnails(Activity activity) {
		RecyclerView recycler = activity.findViewById(R.id.recycler);
		int shown = 0;
		for (int i = 0; i < recycler.getChildCount(); i++) {
			ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
			// A child whose thumbnail has no drawable yet is not counted.
			if (thumbnail.getDrawable() != null) shown++;
		}
		return shown;
	}
}
