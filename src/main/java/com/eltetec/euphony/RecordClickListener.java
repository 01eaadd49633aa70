/*
 * Toggles audio recording from the record button, keeping all state in fields of the MainActivity
 * that its worker threads and ticker also read. A click while stopped starts the recorder and,
 * only if it is really recording, resets the counters, starts a ConvertRecordingTask thread and
 * posts a TimerTick. A click while recording clears the flag, stops the recorder and, for a
 * recording of at least 2 seconds, starts an AnalyzeTask thread behind a progress dialog.
 */
package com.eltetec.euphony;

import android.app.ProgressDialog;
import android.media.AudioRecord;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class RecordClickListener implements View.OnClickListener {
	final MainActivity activity;

	RecordClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if(activity.recording){
			// Cleared first, so writeAudioDataToFile leaves its loop.
			activity.recording = false;
			activity.recordButton.setImageResource(R.drawable.icon_start);
			activity.playButton.setEnabled(true);
			activity.recorder.stop();
			// Recordings under 2 seconds get only a toast and are not analyzed.
			if(activity.recordSeconds<2){
				Toast.makeText(activity, activity.getString(R.string.recordtimesmall), Toast.LENGTH_LONG).show();
			}else{
				// The format has no colons or spaces.
				activity.timeTitle = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss",Locale.getDefault()).format(new Date());
				ProgressDialog dialog = ProgressDialog.show(activity, "" , activity.getString(R.string.analyze_wating));
				dialog.show();
				new Thread(new AnalyzeTask(this,dialog)).start();
			}
		}else{
			try{
				activity.recorder.startRecording();
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
			// The recording state is checked, because startRecording can leave the recorder
			// stopped without throwing.
			if(activity.recorder.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING){
				Toast.makeText(activity, activity.getString(R.string.record_permissiond), Toast.LENGTH_LONG).show();
			}else{
				activity.recording = true;
				activity.recordButton.setImageResource(R.drawable.icon_stop);
				activity.playButton.setEnabled(false);
				activity.idle = false;
				// The peak and the seconds are reset before the threads start.
				activity.maxVolume = 0;
				activity.recordSeconds = 0;
				activity.wavReady = false;
				new Thread(new ConvertRecordingTask(activity)).start();
				// Kept in recordTicker so onDestroy can remove it.
				activity.handler.post(activity.recordTicker = new TimerTick(this));
			}
		}
	}
}
