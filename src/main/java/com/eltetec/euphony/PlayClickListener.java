/*
 * Plays the working MIDI file. It checks that the file exists, then resets, prepares and starts
 * the shared player. It then disables the record and play buttons and posts a
 * PlaybackProgressTick, which tracks progress and re-enables them. Each play also logs a
 * select-content analytics event naming the chosen instrument.
 */
package com.eltetec.euphony;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;

/** 播放 */
final class PlayClickListener implements View.OnClickListener {
  final MainActivity activity;

  PlayClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    String midPath = MainActivity.getStorageDirectory() + "/igoogle.mid";
    // If the file is missing, a long toast asks the user to record first.
    if (!new File(midPath).exists()) {
      Toast.makeText(activity, activity.getString(R.string.recordFirst),
          Toast.LENGTH_LONG).show();
      return;
    }
    // reset returns the player to its idle state, so a new data source can be set after an earlier
    // playback.
    activity.player.reset();
    // A player that can't be prepared is not started.
    try {
      activity.player.setDataSource(midPath);
      activity.player.prepare();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      // Any failure while setting the source or preparing leaves the buttons enabled and posts no
      // tick.
      return;
    } catch (SecurityException e) {
      e.printStackTrace();
      return;
    } catch (IllegalStateException e) {
      e.printStackTrace();
      return;
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }
    activity.player.start();
    // The bar's maximum is the duration in milliseconds, the same unit the tick reads from
    // getCurrentPosition.
    activity.progressBar.setMax(activity.player.getDuration());
    activity.recordButton.setEnabled(false);
    activity.playButton.setEnabled(false);
    activity.handler.post(activity.playbackTicker = new PlaybackProgressTick(this));
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btn");
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "play");
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, activity.getResources().getStringArray(R.array.instrument)[activity.instrumentSpinner.getSelectedItemPosition()]);
    activity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
  }
}
