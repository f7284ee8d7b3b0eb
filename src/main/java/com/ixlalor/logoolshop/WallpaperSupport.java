package com.ixlalor.logoolshop;

import android.app.Activity;
import android.content.Intent;

public class WallpaperSupport
{
	/** Read only below Android 2.3, where the wallpaper is then set straight from the asset. */
	public static boolean shouldUseChooser() {
		return false;
	}

	/** No fallback screen ships: when no app takes the image, the wallpaper is set from the asset. */
	public static boolean hasFallbackScreen() {
		return false;
	}

	public static void openFallbackScreen(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
