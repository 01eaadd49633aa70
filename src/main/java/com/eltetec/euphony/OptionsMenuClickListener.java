/*
 * Click handler that opens the options menu of the MainActivity it is given.
 */
package com.eltetec.euphony;

import android.view.View;

final class OptionsMenuClickListener implements View.OnClickListener {
	final MainActivity activity;

	OptionsMenuClickListener(MainActivity mainactivity) {
		this.activity = mainactivity;
	}

	@Override
	public final void onClick(View view) {
		activity.openOptionsMenu();
	}
}
