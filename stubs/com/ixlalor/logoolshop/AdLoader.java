// Stand-in for the ad network, which is not rebuilt here: it serves no ad and leaves the ad layout empty.
package com.ixlalor.logoolshop;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdLoader
{
	public static void load(Activity activity, LinearLayout adLayout) {
	}
}
