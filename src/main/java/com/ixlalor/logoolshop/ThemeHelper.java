package com.ixlalor.logoolshop;

import android.content.Context;

public class ThemeHelper
{
	/** The theme the manifest gives the app. */
	public static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}
}
