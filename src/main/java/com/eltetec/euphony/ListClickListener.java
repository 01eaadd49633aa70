/*
 * Opens the saved-recordings list screen, then logs a btn_list analytics event that has no
 * parameters.
 */
package com.eltetec.euphony;

import android.content.Intent;
import android.view.View;

/** 列表 */
final class ListClickListener implements View.OnClickListener {
  final MainActivity activity;

  ListClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.startActivity(new Intent(activity, MidListActivity.class));
    activity.analytics.logEvent("btn_list",null);
  }
}
