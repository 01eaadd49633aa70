package com.eltetec.euphony;

import android.widget.Toast;

/** 分析成功事件 */
final class AnalyzeSuccessTask implements Runnable {
  final AnalyzeTask task;

  AnalyzeSuccessTask(AnalyzeTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    task.dialog.cancel();
    Toast.makeText(task.listener.activity, task.listener.activity.getString(R.string.analyze_success), Toast.LENGTH_SHORT).show();
    // Fires the record button's click handler again now that tones are set.
    task.listener.activity.recordButton.performClick();
  }
}
