/*
 * Pads every grid item equally on all four sides by one density-independent pixel, converted to
 * whole pixels once in the constructor.
 */
package com.ixlalor.logoolshop;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Gives each grid entry the same small spacing on every side. */
public class GridItemDecoration extends RecyclerView.ItemDecoration
{
	private final int spacing;

	public GridItemDecoration(Context context) {
		// Density is pixels per dp, so a density of 1.5 rounds to 2 px and 2.75 rounds to 3.
		// Neighbouring items end up two spacings apart.
		this.spacing = Math.round(context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(spacing, spacing, spacing, spacing);
	}
}
