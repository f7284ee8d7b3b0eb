/*
 * Robolectric tests that drive the launcher gallery through Start.launch. They cover its title and
 * thumbnail count, each thumbnail's long-press menu (wallpaper and share), the storage permission
 * flow, setting the wallpaper directly when no app takes the image, and opening the detail screen
 * and returning with Up. The longPress and choose helpers open a thumbnail's menu and pick an item
 * by index. asset and assetBitmap load the expected photo as raw bytes or pixels. savedCopy
 * locates the copies written under the public Pictures folder.
 */
package com.ixlalor.logoolshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Thumbnail position i corresponds to photos[i]: tapping child 1 opens index 1, and choosing
	 * on child 2 compares against photos[2].
	 */
	private final String[] photos = app.getResources().getStringArray(R.array.Gallery111762_photo_files);

	@Test
	public void opensWithOneThumbnailPerPhotoAndNoUp() throws Exception {
		// Start.launch returns only after the thumbnails have decoded, or after its wait runs out,
		// so the count is stable.
		AppCompatActivity gallery = (AppCompatActivity) Start.launch();

		assertTrue(gallery instanceof Gallery111762);
		assertEquals("Logo Gallery", ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
		assertEquals(photos.length, Start.shownThumbnails(gallery));
		// Masking with DISPLAY_HOME_AS_UP gives 0, so the launcher screen shows no Up arrow.
		assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void wallpaperSavesACopyAndOffersSetAs() throws Exception {
		// Granting the permission up front lets the menu choice write the copy at once instead of
		// asking first.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity gallery = Start.launch();

		ListView menu = longPress(gallery, 0);
		// Item 0 is the wallpaper choice and item 1 is share; choose relies on these indices.
		assertEquals("Set as wallpaper", menu.getItemAtPosition(0).toString());
		assertEquals("Share", menu.getItemAtPosition(1).toString());
		shadowOf(menu).performItemClick(0);

		// The saved copy is byte-for-byte the asset, not a re-encoded bitmap.
		assertArrayEquals(asset(photos[0]), Files.readAllBytes(savedCopy("wallpaper.jpg").toPath()));
		Intent setAs = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// The image goes to the Set-as target as a content URI, not a file path.
		assertEquals("content", setAs.getData().getScheme());

		// Choosing the wallpaper again for photo 0 finds wallpaper.jpg already present, so
		// wallpaper1.jpg is written instead of overwriting it.
		choose(gallery, 0, 0);
		assertTrue(savedCopy("wallpaper1.jpg").exists());
	}

	@Test
	public void wallpaperAsksForStorageFirst() throws Exception {
		Gallery111762 gallery = (Gallery111762) Start.launch();
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		choose(gallery, 1, 0);
		// Request code 2 marks the storage request, and the result passed below must carry the
		// same code.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		gallery.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_DENIED});
		// After a denial, no copy is written.
		assertFalse(savedCopy("wallpaper.jpg").exists());

		// With a rationale to show, a dialog asks before the request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
		// With the rationale flag now set, the same choice shows a dialog first.
		choose(gallery, 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The request is issued only after the dialog's positive button is pressed.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

		// Granting resumes the pending wallpaper action for photo 1. The Set-as intent now goes
		// out wrapped in ACTION_CHOOSER.
		gallery.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_GRANTED});
		assertArrayEquals(asset(photos[1]), Files.readAllBytes(savedCopy("wallpaper.jpg").toPath()));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
	}

	@Test
	public void wallpaperIsSetFromTheAssetWhenNoAppTakesIt() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With checkActivities on, starting an intent that no activity resolves fails, so the app
		// must set the wallpaper itself from the asset.
		shadowOf(app).checkActivities(true);
		Activity gallery = Start.launch();

		choose(gallery, 2, 0);
		// Runs the work posted to the main thread before the wallpaper and the toast are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// Reads the bitmap captured by ShadowWallpaperManager.setStream; sameAs compares pixels.
		assertTrue(ShadowWallpaperManager.wallpaper.sameAs(assetBitmap(photos[2])));
		assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensThatPhotoAndUpReturns() throws Exception {
		Activity gallery = Start.launch();
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();

		Intent open = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery111762_Content.class.getName(), open.getComponent().getClassName());
		// -1 as the default shows that the extra was actually set, to 1.
		assertEquals(1, open.getIntExtra("index_position", -1));

		// The detail screen is built from the very intent the gallery sent, so index_position
		// arrives as it would in the app.
		Gallery111762_Content detail = Robolectric.buildActivity(Gallery111762_Content.class, open).setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.photo)).getDrawable();
		assertTrue(shown.getBitmap().sameAs(assetBitmap(photos[1])));
		assertEquals("Logo Gallery", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());

		// This goes through AndromoActivity.onOptionsItemSelected.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(detail).getNextStartedActivity();
		assertEquals(Gallery111762.class.getName(), up.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP must be set so the gallery is reused rather than stacked again.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void shareServesThePhotoThroughTheProvider() throws Exception {
		Activity gallery = Start.launch();

		// Item 1 of photo 3's menu is Share.
		choose(gallery, 3, 1);

		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		// Reading the EXTRA_STREAM URI back through the ContentResolver checks that it yields
		// exactly the asset's bytes.
		InputStream shared = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(asset(photos[3]), shared.readAllBytes());
	}

	/** Long-presses the thumbnail at the position and returns its context menu's items. */
	private static ListView longPress(Activity gallery, int position) {
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
		// The context menu is a framework AlertDialog, unlike the support AlertDialog used for the
		// permission rationale.
		return ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	private static void choose(Activity gallery, int position, int item) {
		shadowOf(longPress(gallery, position)).performItemClick(item);
	}

	private Bitmap assetBitmap(String photo) throws Exception {
		// Gives the pixels for sameAs checks, while asset gives the raw bytes.
		return BitmapFactory.decodeStream(app.getAssets().open(Gallery111762.FILE_DIR + photo));
	}

	private byte[] asset(String photo) throws Exception {
		return app.getAssets().open(Gallery111762.FILE_DIR + photo).readAllBytes();
	}

	private static File savedCopy(String name) {
		// Copies are written to the "Ide Logo Olshop" folder inside public Pictures.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ide Logo Olshop/" + name);
	}
}
