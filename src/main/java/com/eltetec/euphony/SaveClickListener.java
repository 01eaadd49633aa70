/*
 * Saves the current tones as a MIDI file in the recordings directory. The file is named from the
 * selected instrument and the recording's timeTitle.
 */
package com.eltetec.euphony;

import android.view.View;
import android.widget.Toast;

import java.io.File;

/** 保存 */
final class SaveClickListener implements View.OnClickListener {
  final MainActivity activity;

  SaveClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // A null tones array means there is nothing to save yet, so a long toast asks for a recording
    // first.
    if (activity.tones == null) {
      Toast.makeText(activity, activity.getString(R.string.recordFirst),
          Toast.LENGTH_LONG).show();
      return;
    }
    String instrumentName = activity.getResources()
        .getStringArray(R.array.instrument)[activity.instrumentSpinner
        .getSelectedItemPosition()];
    File externalDir = new File(MidListActivity.recordingsDirectory);
    if (!externalDir.exists()) {
      // mkdir creates only the last directory level.
      externalDir.mkdir();
    }
    // Example: instrument Piano with timeTitle T gives recordingsDirectory/Piano_T.mid.
    String path = externalDir.getPath() + "/"+instrumentName+"_" + activity.timeTitle + ".mid";
    MainActivity.createMidi(activity, path);
    Toast.makeText(activity, activity.getString(R.string.saved)+path, Toast.LENGTH_LONG).show();
    activity.analytics.logEvent("btn_save",null);
  }
}
