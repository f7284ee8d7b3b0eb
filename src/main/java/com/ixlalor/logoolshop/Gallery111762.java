/*
 * Shows the app's bundled photos as a grid of thumbnails and lets a long press set a photo as the
 * wallpaper or share it. Tapping a thumbnail opens a detail activity with the tapped position.
 * Setting a wallpaper runs from the context menu through a storage permission check (request code
 * 2) into setAsWallpaper. On older platforms that method streams the asset straight to
 * WallpaperManager. Otherwise it copies the asset to the public Pictures folder, finds or creates
 * a MediaStore entry for it and opens a "set as" chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast when wallpaperPending is set.
 */
package com.ixlalor.logoolshop;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery111762 extends AndromoActivity
{
	private static NavigationHelper navigationHelper = new NavigationHelper();

	/**
	 * Prefix inside the APK assets; names from both the full-size array (photo_files) and the
	 * thumbnail array (photo_index_files) are appended to it.
	 */
	final static String FILE_DIR = "Gallery111762/gallery_695203_548695_111762/";

	int themeId = -1;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	private int lastPosition = -1;
	GalleryAdapter gridAdapter;

	/**
	 * Fixed when the activity is constructed; gates the context menu entry, the holder's context
	 * menu listener and setAsWallpaper itself.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled     = true;

	/**
	 * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
	 * broadcast, so the success toast appears only for wallpapers this activity wrote.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	/**
	 * Side length in pixels of each square thumbnail, computed in onCreate before the adapter
	 * exists and read by every PhotoViewHolder.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * 1 selects the grid layout with GridItemDecoration; 0 or any other value gives a plain
	 * vertical list.
	 */
	private int layoutType = 1;

	// Permissions
	int storageRequestCode;
	/**
	 * Adapter position chosen in the context menu, kept here so it is still available when the
	 * asynchronous permission result arrives.
	 */
	private int selectedItemId;

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	protected boolean isParentReachable() {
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
		return "Photo Index";
	}

	@Override
	protected boolean isDetailActivity() { return false; }

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	private Uri saveImageToGallery(int position, boolean isWallpaper) {
		String name;
		String filePath = getAssetPath(position);

		// A blank array entry yields an empty path, meaning there is no asset to copy.
		if (filePath == "") { return null; }

		// Copy file to external storage directory.
		File file = null;
		Uri assetUri = Uri.parse(filePath);
		if (assetUri != null) {
			String assetFilename = assetUri.getLastPathSegment();
			String extension = assetFilename.substring(assetFilename.lastIndexOf("."));
			name = assetFilename;

			if (isWallpaper) {
				if ((assetFilename != null) && !assetFilename.equals("")) {
					extension = assetFilename.substring(assetFilename.lastIndexOf("."));
					name = "wallpaper";
				} else {
					name = "wallpaper";
					extension = ".jpg";
				}
			} else if (assetFilename == null || assetFilename.equals("")) {
				name = "image";
				extension = ".jpg";
			}

			File storageDir;
			// Before API 8 there is no getExternalStoragePublicDirectory, so the Pictures path is
			// built by hand from the storage root.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				storageDir = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ide Logo Olshop");
			} else {
				storageDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ide Logo Olshop");
			}

			// If the folder cannot be created, opening the output stream in copyAssetToFile
			// throws, and the method returns null.
			if (! storageDir.exists()) {
				storageDir.mkdirs();
			}

			String destinationPath = storageDir.getAbsolutePath();
			if (destinationPath != null) {
				destinationPath = uniqueFileName(destinationPath, name, extension);
			}

			Uri savedUri = null;
			if (destinationPath != null) {
				savedUri = Uri.parse(destinationPath);
				if (savedUri != null) {
					file = new File(savedUri.getPath());
				}
			}

			if (file != null) {
				try {
					// openFd works only on assets stored uncompressed in the APK; a compressed
					// asset throws an IOException here, and the method returns null.
					copyAssetToFile(getAssets().openFd(filePath), file);
					// The scan is asynchronous, so setAsWallpaper cannot rely on the MediaStore
					// row existing yet and falls back to inserting one.
					Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri);
					sendBroadcast(mediaScannerIntent);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			return savedUri;
		}
		return null;
	}

	/**
	 * Maps an adapter position to a full-size asset path through the photo_files array. It returns
	 * an empty string for a blank entry. The position must lie inside that array, whose order is
	 * expected to match the thumbnail array used by the adapter.
	 */
	private String getAssetPath(int position) {
		String filePath = "";
		final String[] imageFiles = getResources().getStringArray(R.array.Gallery111762_photo_files);
		if (! imageFiles[position].equals("")) {
			filePath = FILE_DIR + imageFiles[position];
		}
		return filePath;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks, closes both streams in the finally block,
	 * and logs then rethrows any IOException so the caller can report failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor in, File outFile) throws IOException {
		OutputStream out = null;
		InputStream inStream = null;
		final int bufferSize = 8192;
		try {
			byte[] buffer = new byte[bufferSize];
			inStream = new BufferedInputStream(in.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outFile));
			int read;
			while((read = inStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException ioException) {
			ioException.printStackTrace();
			throw ioException;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registered before anything else so a wallpaper change caused by this activity is always
		// seen; it is balanced by unregisterReceiver in onDestroy.
		registerReceiver(wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

		// -1 marks the theme as not yet loaded, so the lookup runs only once.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		// Toolbar
		setToolbarTitle(R.string.Gallery111762_activity_title);

		// Initialize RecyclerView
		this.recyclerView = findViewById(R.id.recycler);
		if (this.recyclerView != null) {

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Each thumbnail starts at a third of the smaller screen side. On a 1080x1920 screen:
			// min(360, 640) = 360, and 1080 / 360 = 3 columns with nothing left over.
			this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
		    this.spanCount = display.getWidth() / thumbnailSize;
		    // round the column count up
		    if (this.spanCount < (double) display.getWidth() / thumbnailSize) {
                this.spanCount += 1;
            }

			// Shrinks the side so the columns fill the width exactly; in the 1920-wide case it
			// becomes 1920 / 6 = 320.
			this.thumbnailSize = display.getWidth() / this.spanCount;
			this.recyclerView.setHasFixedSize(true);

			switch (this.layoutType) {
				case 0:
					this.layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					this.layoutManager = new GridLayoutManager(this, this.spanCount);
					break;
				default:
					this.layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			this.gridAdapter = new GalleryAdapter(this);

			// Item spacing is applied only in the grid layout.
			if (this.layoutType == 1) {
				this.recyclerView.addItemDecoration(new GridItemDecoration(this));
			}

			this.recyclerView.setAdapter(this.gridAdapter);
		}

		// Load Ad
		AdLoader.load(this, findViewById(R.id.contentAdLayout));
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_index_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the photo at the position as the wallpaper. Before Gingerbread, unless a chooser is
	 * required, it streams the asset straight to WallpaperManager. Otherwise it saves a copy,
	 * resolves a MediaStore content Uri for it and lets the user pick a "set as" handler. Failures
	 * are reported with a toast.
	 */
	private void setAsWallpaper(int position) {
		Uri photoUri = null;

		if (! this.wallpaperEnabled)
			return;

		// older devices set the wallpaper directly from the asset
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.shouldUseChooser()) {
			String assetPath = getAssetPath(position);
			if (assetPath == "") return;
			try {
				// Set before setStream so the wallpaper-changed broadcast, whenever it arrives, is
				// recognised as caused by this activity; it is cleared again on failure.
				this.wallpaperPending = true;
				InputStream stream = getResources().getAssets().open(assetPath);
				try {
					WallpaperManager.getInstance(this).setStream(stream);
				} finally {
					stream.close();
				}
				getActivityTitleForAnalytics();
			} catch (IOException e) {
				this.wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
		else if (this.wallpaperEnabled) {
			String filePath = getAssetPath(position);
			if (filePath != "") {
				// wallpaperEnabled is always true at this point, so the copy is saved under the
				// "wallpaper" base name.
				Uri savedUri = saveImageToGallery(position, wallpaperEnabled);
				if (savedUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}

				File image_file = new File(savedUri.getPath());
				String absolutePath = image_file.getAbsolutePath();
				// Looks for a MediaStore row whose DATA column equals the saved file's absolute
				// path.
				Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? "
				,
					new String[] { absolutePath }, null);

				if ((cur != null ) && (cur.moveToFirst())) {
					int uri_id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
					photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(uri_id));
				}
				else if (image_file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, absolutePath);
					photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (cur != null) {
					cur.close();
				}

				if (photoUri != null) {
					// ACTION_ATTACH_DATA with an image type lists apps that can use the picture,
					// such as wallpaper or contact photo setters; the "mimeType" extra repeats the
					// type for handlers that read it.
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(photoUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException ex) {
						// When no app handles the chooser, a dedicated fallback screen is
						// preferred; otherwise the asset is streamed directly, as on older
						// devices.
						if (WallpaperSupport.hasFallbackScreen()) {
							WallpaperSupport.openFallbackScreen(this);
						} else {
							// fallback: set the wallpaper directly from the asset
							try {
								if (filePath != "") {
									try {
										this.wallpaperPending = true;
										InputStream stream = getResources().getAssets().open(filePath);
										try {
											WallpaperManager.getInstance(this).setStream(stream);
										} finally {
											stream.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException e) {
										this.wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) { }
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the success toast only while a direct wallpaper write is pending, then clears the flag
	 * so later wallpaper changes from other apps stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}

	/* CONTEXT MENU */

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items come from onCreateContextMenu: group 1 is set as wallpaper, group 3 is share, and
		// the item id is the adapter position. Group 2 is consumed without action, and an item id
		// of -1 or any other group goes to the superclass.
		boolean isConsumed = true;
		int itemId = item.getItemId();

		if (itemId != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (this.wallpaperEnabled) {

						// permissions test
						this.storageRequestCode = 2;
						// Request code 2 matches the case handled in onRequestPermissionsResult.
						this.selectedItemId = itemId;

						// Write access is needed because saveImageToGallery writes to the public
						// Pictures directory.
						if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

							// If the user was already refused once, a dialog explains the need
							// first. OK sends the request, and Cancel leaves the wallpaper
							// unchanged.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery111762.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
												break;
											default:
												break;
										}
									}
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage(message)
								.setPositiveButton(android.R.string.ok, dialogListener)
								.setNegativeButton(android.R.string.cancel, dialogListener)
								.show();
							} else {
								// The literal 2 is the same code as storageRequestCode, so both
								// request paths end in the same result case.
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}

						} else {
							// permission has been granted
							setAsWallpaper(this.selectedItemId);
						}
					}
					break;
				case 2:
					break;
				case 3:
					// Sharing passes a content Uri under the app's asset provider authority
					// instead of copying the file, so no storage permission is asked for. The type
					// is always image/jpeg whatever the asset's extension.
					if (this.shareEnabled) {
						Intent shareIntent = null;
						String assetPath = getAssetPath(itemId);
						if (assetPath != "") {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("image/jpeg");
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ixlalor.logoolshop.provider.FileAssetProvider/" + assetPath));
							shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					isConsumed = super.onContextItemSelected(item);
					break;
			}
		} else {
			isConsumed = super.onContextItemSelected(item);
		}

		return isConsumed;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		// Code 2 comes from both permission requests. Only the first result is checked because
		// exactly one permission is requested, and a cancelled request gives an empty array, so
		// nothing happens.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(this.selectedItemId);
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	private static String uniqueFileName(String directory, String fileName, String extension) {
		int curr = 0;
		File file = new File(directory, fileName + extension);

		while (file.exists()) {
			curr++;
			file = new File(directory, fileName + curr + extension);
		}
		return "file://" + directory + File.separator + file.getName();
	}

	// GalleryAdapter -- used to support RecyclerView
	public final class GalleryAdapter extends RecyclerView.Adapter {
		/**
		 * Shared cache instance obtained from ImageCache.getInstance in the constructor.
		 */
		ImageCache imageCache = null;
		private final LayoutInflater inflater;
		private Context context;

		Resources resources = Gallery111762.this.getResources();

		int fileArrayId = R.array.Gallery111762_photo_index_files;
		/**
		 * Thumbnail asset names; their count is the item count, and each position also indexes the
		 * full-size array in getAssetPath.
		 */
		String[] fileNames = resources.getStringArray(fileArrayId);

		// Constructor
		public GalleryAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			public PhotoViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);

				// The long-press menu is attached only when at least one of its actions is
				// enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Makes every thumbnail a square of the size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			// Note: Index entries have a context menu for Set as Wallpaper and Share
			@Override
			public final void onClick(View view) {
				// getAdapterPosition can be -1 while a layout is pending; that value is passed on
				// unchanged as the "index_position" extra.
				int position = getAdapterPosition();

				try {
					// The detail activity is resolved by name at run time; if the class is not
					// found, the click does nothing.
					Class<?> contentClass = Class.forName("com.ixlalor.logoolshop.Gallery111762_Content");

					Intent intent = new Intent(Gallery111762.this, contentClass);

					// CLEAR_TOP reuses a detail activity already in the back stack instead of
					// stacking a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);

					IntentLauncher.launch(Gallery111762.this, intent);
				}
				catch (ClassNotFoundException e) {
				}
			} // onClick

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				// The position becomes the menu item id, which onContextItemSelected reads back as
				// itemId.
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		@Override
		public final int getItemCount() {
			return this.fileNames.length;
		}

		@Override // derived from RecyclerView.Adapter
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

			if ((holder != null) && (holder.thumbnail != null)) {
				// The tag records which asset the view is waiting for. When the cache returns a
				// drawable at once, the image is set and the tag is cleared. On a null result the
				// view keeps the tag, and the image is left to the request.
				String filePath = FILE_DIR + fileNames[position];
				ThumbnailRequest request = new ThumbnailRequest(holder.thumbnail, filePath);
				holder.thumbnail.setTag(filePath);

				BitmapDrawable thumbnail = imageCache.getBitmapDrawable(filePath, request);
				if (thumbnail != null) {
					holder.thumbnail.setImageDrawable(thumbnail);
					holder.thumbnail.setTag(null);
				}
			}
		}

	}
}
