package com.eltetec.euphony;

/** 计时器 */
final class TimerTick implements Runnable {
  final ActivityHolder holder;

  TimerTick(ActivityHolder holder) {
    this.holder = holder;
  }

  @Override
  public final void run() {
    // Reschedules itself once a second only while recording, yet still refreshes the label once
    // after recording stops.
    if (holder.activity.recording) {
      holder.activity.handler.postDelayed(this, 1000);
      holder.activity.recordSeconds++;
    }
    holder.activity.recordTimeText.setText(MainActivity.formatTime(holder.activity.recordSeconds));
  }
}
