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
    Log.e("play", " title:" + activity.titles.get(position));
    // Titles are file names relative to midDir, so position must index the same titles list the
    // adapter shows.
    Uri uri = Uri.fromFile(new File(MidListActivity.midDir + activity.titles.get(position)));
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, "audio/*");
    // Opens the file in whichever app handles audio content.
    activity.startActivity(intent);
  }
}
