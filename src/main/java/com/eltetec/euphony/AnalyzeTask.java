package com.eltetec.euphony;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Arrays;

/** 分析事件 */
final class AnalyzeTask implements Runnable {
  final ActivityHolder holder;
  final ProgressDialog dialog;

  AnalyzeTask(ActivityHolder holder, ProgressDialog dialog) {
    this.holder = holder;
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    // Waits until ConvertRecordingTask has finished the wav file of this recording.
    while (!holder.activity.wavReady) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        return;
      }
    }
    // 把wav文件分析出音符
    holder.activity.tones = NativeJNI.getTones(MainActivity.getStorageDirectory() + "/igoogle.wav");
    // Only a non-null, non-empty note array counts as success; both null and empty go to the error
    // task.
    if (holder.activity.tones != null && holder.activity.tones.length > 0) {
      // 保存分析结果
      holder.activity.getSharedPreferences("euphony", Context.MODE_PRIVATE).edit().putString("tones", Arrays.toString(holder.activity.tones)).commit();
      // Results are stored only after a successful analysis, so a failed run leaves earlier saved
      // tones and title untouched.
      holder.activity.getSharedPreferences("euphony", Context.MODE_PRIVATE).edit().putString("timeTitle", holder.activity.timeTitle).commit();
      // 写MIDI
      MainActivity.createMidi(holder.activity, MainActivity.getStorageDirectory() + "/igoogle.mid");
      // The dialog and toast are handled through the activity handler, not directly in this task.
      holder.activity.handler.post(new AnalyzeSuccessTask(this));
    } else {
      holder.activity.handler.post(new AnalyzeErrorTask(this));
    }
  }
}
