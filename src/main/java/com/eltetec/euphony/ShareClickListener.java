/*
 * Shares the working MIDI file through the system chooser as an audio stream, with the share
 * message as subject and text. It checks first that the file exists and logs a btn_share event
 * afterwards.
 */
package com.eltetec.euphony;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/** 分享 */
final class ShareClickListener implements View.OnClickListener {
  final MainActivity activity;

  ShareClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    String midPath = MainActivity.getStorageDirectory() + "/igoogle.mid";
    // If the file is missing, a long toast asks for a recording first and nothing is shared.
    if (!new File(midPath).exists()) {
      Toast.makeText(activity, activity.getString(R.string.recordFirst),
          Toast.LENGTH_LONG).show();
      return;
    }
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("audio/*");
    share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_msg));
    share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_msg));
    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + midPath));

    // createChooser lets the user pick the receiving app each time, with the share_friend string
    // as title.
    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_friend)));
    activity.analytics.logEvent("btn_share",null);
  }
}
