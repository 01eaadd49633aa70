/*
 * Click handler that finishes the list activity it was built with; the clicked view is ignored.
 */
package com.eltetec.euphony;

import android.view.View;

/** 关闭 */
final class FinishClickListener implements View.OnClickListener {
  final MidListActivity activity;

  FinishClickListener(MidListActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.finish();
  }
}
