/*
 * Runs on the handler after analysis yields no tones: it closes the analysis progress dialog and
 * shows a long error toast.
 */
package com.eltetec.euphony;

import android.widget.Toast;

/** 分析失败事件 */
final class AnalyzeErrorTask implements Runnable {
  final AnalyzeTask task;

  AnalyzeErrorTask(AnalyzeTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    task.dialog.cancel();
    Toast.makeText(task.listener.activity, task.listener.activity.getString(R.string.analyze_error), Toast.LENGTH_LONG).show();
  }
}
