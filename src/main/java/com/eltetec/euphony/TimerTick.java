/*
 * Counts recording seconds on the handler. While recording, it reposts itself every second and
 * increments the count. On every run it redraws the elapsed-time text.
 */
package com.eltetec.euphony;

/** 计时器 */
final class TimerTick implements Runnable {
  final RecordClickListener listener;

  TimerTick(RecordClickListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    if (listener.activity.recording) {
      listener.activity.handler.postDelayed(this, 1000);
      listener.activity.recordSeconds++;
    }
    listener.activity.recordTimeText.setText(MainActivity.formatTime(listener.activity.recordSeconds));
  }
}
