/*
 * Wallpaper feature flag: isWallpaperDisabled always returns false.
 */
package com.ixlalor.logoolshop;

public class FeatureFlags
{
	public static boolean isWallpaperDisabled() {
		return false;
	}
}
