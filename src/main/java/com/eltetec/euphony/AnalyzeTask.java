/*
 * Analyzes a finished recording in the background. It waits for the wav file and asks native code
 * for its tones. On a non-empty result it stores them, writes the working MIDI file and posts the
 * success task to the handler. Otherwise it posts the error task.
 */
package com.eltetec.euphony;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Arrays;

/** 分析事件 */
final class AnalyzeTask implements Runnable {
  final RecordClickListener listener;
  final ProgressDialog dialog;

  AnalyzeTask(RecordClickListener listener, ProgressDialog dialog) {
    this.listener = listener;
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    // Waits until ConvertRecordingTask has finished the wav file of this recording.
    while (!listener.activity.wavReady) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        return;
      }
    }
    // 把wav文件分析出音符
    listener.activity.tones = NativeJNI.getTones(MainActivity.getStorageDirectory() + "/igoogle.wav");
    // A null array and an empty array both count as failure.
    if (listener.activity.tones != null && listener.activity.tones.length > 0) {
      // 保存分析结果
      listener.activity.getSharedPreferences("euphony", Context.MODE_PRIVATE).edit().putString("tones", Arrays.toString(listener.activity.tones)).commit();
      listener.activity.getSharedPreferences("euphony", Context.MODE_PRIVATE).edit().putString("timeTitle", listener.activity.timeTitle).commit();
      // 写MIDI
      MainActivity.createMidi(listener.activity, MainActivity.getStorageDirectory() + "/igoogle.mid");
      listener.activity.handler.post(new AnalyzeSuccessTask(this));
    } else {
      listener.activity.handler.post(new AnalyzeErrorTask(this));
    }
  }
}
