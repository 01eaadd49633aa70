package com.eltetec.euphony;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/** MID列表的长按事件 */
final class MidItemLongClickListener implements AdapterView.OnItemLongClickListener {
  final MidListActivity activity;

  MidItemLongClickListener(MidListActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onItemLongClick(AdapterView<?> parent, final View view,
      int position, long id) {
    // The position is captured now; deletion happens only when Yes is tapped.
    new AlertDialog.Builder(activity).setMessage(R.string.confirm_to_delete).setPositiveButton("Yes", new DeleteConfirmListener(this, position)).setNegativeButton("No", null).create()
        .show();
    // Consumes the long press, so letting go does not also open the file.
    return true;
  }
}
