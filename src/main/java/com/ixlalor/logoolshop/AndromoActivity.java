/*
 * Base for the app's screens: onCreate first runs the subclass's setContentView hook, then
 * installs the layout's toolbar as the action bar when the subclass enables it, and shows the Up
 * arrow only when isParentReachable says a parent screen exists. Subclasses answer the abstract
 * questions. NavigationHelper picks the parent as the first entry of getParentClassNamesArray that
 * is not the subclass's own class name. Pressing Up starts that class with FLAG_ACTIVITY_CLEAR_TOP
 * and finishes this screen.
 */
package com.ixlalor.logoolshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class AndromoActivity extends AppCompatActivity
{
	private static NavigationHelper navigationHelper = new NavigationHelper();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before findViewById(R.id.toolbar), or the toolbar lookup finds no view.
		setContentView();

		if (isToolbarEnabled()) {
			// When the toolbar is disabled, getSupportActionBar below may return null, hence the
			// null check.
			setSupportActionBar(findViewById(R.id.toolbar));
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && isParentReachable()) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up starts the parent screen on top of its task and closes this one.
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			try {
				// A name that loads no class lands in the catch and falls through to the default
				// handling below.
				Intent intent = new Intent(this, Class.forName(navigationHelper.getParentClassName(this)));
				// If the parent is already in the task, the screens above it are removed instead
				// of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			} catch (ClassNotFoundException e) {
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
