/*
 * Timer task that ends the process when it fires; the stored activity is not read.
 */
package com.eltetec.euphony;

import java.util.TimerTask;

/** 退出延时事件 */
final class ExitTimerTask extends TimerTask {
  final MainActivity activity;

  ExitTimerTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    System.exit(0);
  }
}
