package com.eltetec.euphony;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/** MID列表的点击事件 */
final class MidItemClickListener implements AdapterView.OnItemClickListener {
  final MidListActivity activity;

  MidItemClickListener(MidListActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    Log.e("play", " title:" + activity.files.get(position));
    // Files are names in recordingsDirectory, so position must index the same files list the
    // adapter shows.
    Uri uri = Uri.fromFile(new File(MidListActivity.recordingsDirectory + activity.files.get(position)));
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, "audio/*");
    // Opens the file in whichever app handles audio content.
    activity.startActivity(intent);
  }
}
