/*
 * Handler task that reposts itself. While the player is playing, it copies the position to the
 * progress bar every 300 ms. Once playback stops, it resets the bar and re-enables both buttons,
 * which ends the loop.
 */
package com.eltetec.euphony;

/** 播放同步进度条 */
final class PlaybackProgressTick implements Runnable {
  final PlayClickListener listener;

  PlaybackProgressTick(PlayClickListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    if (listener.activity.player.isPlaying()) {
      listener.activity.progressBar.setProgress(listener.activity.player.getCurrentPosition());
      listener.activity.handler.postDelayed(this, 300);
    } else {
      listener.activity.progressBar.setProgress(0);
      listener.activity.recordButton.setEnabled(true);
      listener.activity.playButton.setEnabled(true);
    }
  }
}
