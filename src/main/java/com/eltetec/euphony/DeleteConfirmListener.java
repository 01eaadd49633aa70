package com.eltetec.euphony;

import android.content.DialogInterface;
import android.util.Log;

import java.io.File;

/** 确认删除后删除文件并刷新列表 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
  final MidItemLongClickListener parent;
  final int position;

  DeleteConfirmListener(MidItemLongClickListener parent, int position) {
    this.parent = parent;
    // Position refers to the files list as it was at long-press time.
    this.position = position;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Log.e("delete", " title:" + parent.activity.files.get(position));
    new File(MidListActivity.recordingsDirectory + parent.activity.files.get(position)).delete();
    // Files are refreshed before the adapter is notified, so the view reads the updated list.
    parent.activity.loadFileList();
    parent.activity.adapter.notifyDataSetChanged();
  }
}
