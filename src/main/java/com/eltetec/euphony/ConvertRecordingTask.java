/*
 * Writes the captured audio to a raw file and converts it to the wav file. Only then does it set
 * wavReady, which releases AnalyzeTask's wait loop, so the flag must stay last.
 */
package com.eltetec.euphony;

/** 把录音文件转换为合适格式的wav文件 */
final class ConvertRecordingTask implements Runnable {
  final MainActivity activity;

  ConvertRecordingTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    String rawPath = MainActivity.getStorageDirectory() + "/igoogle.raw";
    MainActivity.writeAudioDataToFile(activity, rawPath);
    MainActivity.copyWaveFile(activity, rawPath, MainActivity.getStorageDirectory() + "/igoogle.wav");
    activity.wavReady = true;
  }
}
