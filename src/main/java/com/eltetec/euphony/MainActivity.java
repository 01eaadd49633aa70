/*
 * Records microphone audio into a raw PCM file while tracking the loudest sample for a VU meter,
 * wraps raw PCM in a WAV header, and writes stored tones to a MIDI file through native code.
 * onCreate builds the recorder and player, restores the instrument, title and tones from the
 * "euphony" preferences, and attaches separate listener classes that work on this activity's
 * package-private fields. The recording flag, maxVolume and the ticker runnables are shared
 * between those listeners, the writer loop and onDestroy.
 */
package com.eltetec.euphony;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.eltetec.euphony.view.VUMeter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

@SuppressWarnings("all")
public class MainActivity extends Activity implements AudioSource{

	
	MediaPlayer player;
	AudioRecord recorder;
	String timeTitle;
	/**
	 * copyWaveFile hard-codes 2 channels and 16 bits, so channelConfig and audioFormat must stay
	 * stereo and 16-bit PCM for the header to match the data.
	 */
	static int sampleRate = 22050;
	static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private final static String storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Indexed by the spinner position in createMidi, so its 15 entries must line up with the
	 * R.array.instrument items.
	 */
	static final int[] instrumentPrograms = new int[]{0,13,19,24,26,32,40,41,42,43,56,57,68,71,73};
	/**
	 * Zero until onCreate sets it to the recorder's minimum buffer size; it is the chunk size for
	 * every read and copy, so those methods must run after onCreate.
	 */
	int bufferSize = 0;
	
	private ImageButton menuButton;
	ImageButton recordButton;
	ImageButton playButton;
	private ImageButton saveButton;
	private ImageButton shareButton;
	private ImageButton listButton;
	
	Spinner instrumentSpinner;
	TextView recordTimeText;
	SeekBar progressBar;
	boolean recording = false;
	boolean idle = true;
	/**
	 * True once the wav file of the last recording is finished; cleared when a recording starts.
	 */
	volatile boolean wavReady = false;
	private VUMeter volumeMeter;
	
	/**
	 * Highest sample seen since the last consumeMaxVolume call while recording.
	 */
	int maxVolume = 0;
	
	@Override
	public final int consumeMaxVolume(){
		// While not recording, 0 is returned and maxVolume is left as it is.
		if(!recording){
			return 0;
		}else{
			// Read and reset together so each peak is reported once: after a peak of 1200 the call
			// returns 1200, and the next returns 0 unless new samples arrived.
			int current = maxVolume;
			maxVolume = 0;
			return current;
		}
	}
	
	/**
	 * Both ticker runnables are posted here, and onDestroy removes them here.
	 */
	Handler handler = new Handler();
	int recordSeconds = 0;
	
	Runnable recordTicker;
	/**
	 * Null until restored in onCreate or set elsewhere; createMidi needs it non-empty.
	 */
	int[] tones;
	Runnable playbackTicker;
	
	static String getStorageDirectory(){
		return storageDirectory;
	}
	
	// Formats seconds as mm:ss.
	static String formatTime(int seconds){
		int minutes = seconds / 60;
		int rest = seconds % 60;
		// For example, 125 seconds gives minutes 2 and rest 5, so "02:05".
		return String.format("%02d:%02d", minutes, rest);
	}
	
	// Copies raw PCM data into a WAV file with a 44 byte header (stereo, 16 bit).
	static void copyWaveFile(MainActivity activity, String inFileName, String outFileName){
		long longSampleRate = sampleRate;
		// 22050 samples × 16 bits × 2 channels / 8 = 88200 bytes per second; block align 4 below
		// is likewise 2 channels × 2 bytes.
		long byteRate = sampleRate * 16 * 2 / 8;
		byte[] data = new byte[activity.bufferSize];
		try{
			FileInputStream in = new FileInputStream(inFileName);
			FileOutputStream out = new FileOutputStream(outFileName);
			// The raw size is taken before copying, and both length fields of the header come from
			// it.
			long totalAudioLen = in.getChannel().size();
			// The RIFF size counts everything after its first 8 header bytes, so 36 more header
			// bytes are added: 88200 raw bytes give 88236.
			long totalDataLen = totalAudioLen + 36;
			// Every multi-byte field is written low byte first, as WAV is little-endian.
			byte[] header = new byte[]{
					'R', 'I', 'F', 'F',
					(byte) (totalDataLen & 0xff), (byte) ((totalDataLen >> 8) & 0xff),
					(byte) ((totalDataLen >> 16) & 0xff), (byte) ((totalDataLen >> 24) & 0xff),
					'W', 'A', 'V', 'E',
					'f', 'm', 't', ' ',
					16, 0, 0, 0,	// size of the fmt chunk
					1, 0,			// PCM
					2, 0,			// channels
					(byte) (longSampleRate & 0xff), (byte) ((longSampleRate >> 8) & 0xff),
					(byte) ((longSampleRate >> 16) & 0xff), (byte) ((longSampleRate >> 24) & 0xff),
					(byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
					(byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff),
					4, 0,			// block align
					16, 0,			// bits per sample
					'd', 'a', 't', 'a',
					(byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff),
					(byte) ((totalAudioLen >> 16) & 0xff), (byte) ((totalAudioLen >> 24) & 0xff)};
			out.write(header, 0, 44);
			int read;
			while((read = in.read(data)) != -1){
				out.write(data, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	static void createMidi(MainActivity activity, String fileName){
		if(activity.tones != null && activity.tones.length > 0){
			// Channel 0 and the program chosen by spinner position go to native code; the position
			// must lie within 0 to 14.
			NativeJNI.createMIDI(activity.tones, activity.tones.length, 0, instrumentPrograms[activity.instrumentSpinner.getSelectedItemPosition()], fileName);
		}else{
			// Without tones nothing is written and the user is asked to record first.
			Toast.makeText(activity, activity.getString(R.string.recordFirst), Toast.LENGTH_LONG).show();
		}
	}
	
	// Writes the recorded data to the file while recording and keeps the peak level for the meter.
	static void writeAudioDataToFile(MainActivity activity, String fileName){
		byte[] data = new byte[activity.bufferSize];
		FileOutputStream out;
		try{
			File file = new File(fileName);
			// An older file of the same name is removed so the new recording replaces it.
			if(file.exists()){
				file.delete();
			}
			out = new FileOutputStream(file);
		}catch(Exception e){
			e.printStackTrace();
			// Without the file nothing is recorded.
			return;
		}
		// Runs until RecordClickListener or onDestroy clears recording.
		while(activity.recording){
			// Only the bytes a read gives are kept; a read that reports an error is dropped.
			int read = activity.recorder.read(data, 0, activity.bufferSize);
			if(read > 0){
				try{
					out.write(data, 0, read);
					if(audioFormat == AudioFormat.ENCODING_PCM_16BIT){
						// little-endian 16 bit samples
						for(int i = 0 ; i < read / 2 ; i++){
							// The low byte is masked so its sign bit does not spill into the high
							// byte; bytes 0x34 then 0x12 give 0x1234, that is 4660.
							short sample = (short) (data[i * 2 + 1] << 8 | (data[i * 2] & 0xff));
							// Only positive values raise the peak, so negative samples never count
							// toward the meter.
							if(sample > activity.maxVolume){
								activity.maxVolume = sample;
							}
						}
					}else{
						// Any other format is treated as one signed byte per sample.
						for(int i = 0 ; i < read ; i++){
							if(data[i] > activity.maxVolume){
								activity.maxVolume = data[i];
							}
						}
					}
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		// Reached once the recording flag is cleared.
		try{
			out.flush();
			out.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar only from API level 19.
		if(Build.VERSION.SDK_INT>=19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		volumeMeter = (VUMeter) findViewById(R.id.uvMeter);
		recordTimeText = (TextView)findViewById(R.id.tv_recordTime);
		menuButton = (ImageButton)findViewById(R.id.btn_menu);
		recordButton = (ImageButton)findViewById(R.id.btn_startRecord);
		playButton = (ImageButton)findViewById(R.id.btn_play);
		saveButton = (ImageButton)findViewById(R.id.btn_save);
		shareButton = (ImageButton)findViewById(R.id.btn_share);
		listButton = (ImageButton)findViewById(R.id.btn_list);
		instrumentSpinner = (Spinner) findViewById(R.id.sp_instrument);
		progressBar = (SeekBar) findViewById(R.id.sb_process);
		
		// The meter pulls its levels through consumeMaxVolume.
		volumeMeter.setSource(this);
		ArrayAdapter<CharSequence> instrumentAdapter = ArrayAdapter.createFromResource(this, R.array.instrument, R.layout.spinner);
		instrumentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		instrumentSpinner.setAdapter(instrumentAdapter);
		// The buffer size must be known before the recorder, which is built with it.
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize) ;
		player = new MediaPlayer();
		// Preferences file "euphony" is opened in mode 0, private; the instrument is restored
		// before its listener is attached.
		instrumentSpinner.setSelection(getSharedPreferences("euphony", 0).getInt("position", 0));
		timeTitle = getSharedPreferences("euphony", 0).getString("timeTitle", "");
		String s = getSharedPreferences("euphony", 0).getString("tones", null);
		
		// Tones are stored as text like "[60, 62, 64]": splitting on commas gives "[60", " 62" and
		// " 64]", the brackets become spaces and trim leaves 60, 62 and 64. With one element, as
		// in "[60]", both replacements hit index 0; any other format makes parseInt throw.
		if(s!=null){
			String[] ss = s.split(",");
			tones = new int[ss.length];
			for(int i = 0 ; i < ss.length ; i++){
				if(i==0){
					ss[i] = ss[i].replace('[', ' ');
				}
				if((i+1)==ss.length){
					ss[i] = ss[i].replace(']', ' ');
				}
				tones[i] = Integer.parseInt(ss[i].trim());
			}
		}
		// Each listener gets this activity and works on its fields directly.
		menuButton.setOnClickListener(new OptionsMenuClickListener(this));		
		recordButton.setOnClickListener(new RecordClickListener(this));
		playButton.setOnClickListener(new PlayClickListener(this));
		saveButton.setOnClickListener(new SaveClickListener(this));
		shareButton.setOnClickListener(new ShareClickListener(this));
		listButton.setOnClickListener(new ListClickListener(this));
		instrumentSpinner.setOnItemSelectedListener(new InstrumentSelectedListener(this));
		
		analytics = FirebaseAnalytics.getInstance(this);
		analytics.logEvent("home", null);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, getString(R.string.suggestion));
		menu.add(0, 1, 1, getString(R.string.score));
		menu.add(0, 2, 2, getString(R.string.exit));
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is checked before the recorder is stopped.
		if(recording){
			// Cleared first, so writeAudioDataToFile leaves its loop and closes its file.
			recording = false;
			handler.removeCallbacks(recordTicker);
			recorder.stop();
		}
		// The recorder and player are released whether or not they were active.
		recorder.release();
		if(player.isPlaying()){
			handler.removeCallbacks(playbackTicker);
			player.stop();
		}
		player.release();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Opens a chooser to send an email with the suggestion subject and text.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("plain/text");
			String[] addr = new String[1];
			addr[0] = "feedback@mail.example";
			i.putExtra(android.content.Intent.EXTRA_EMAIL, addr);
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.suggestion_title));
			i.putExtra(android.content.Intent.EXTRA_TEXT,  getString(R.string.suggestion_text));
			startActivity(Intent.createChooser(i, getString(R.string.sendEmail)));
			return true;
		case 1:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens this package's store page.
			intent.setData(Uri.parse("market://details?id="+getPackageName()));
			startActivity(intent);
			Toast.makeText(this, getString(R.string.goodScore), Toast.LENGTH_LONG).show();
			return true;
		case 2 :
			// The activity is finished first, and ExitTimerTask runs 1000 ms later.
			finish();
			new Timer().schedule(new ExitTimerTask(this), 1000);
			return true;
		}
		return false;
	}

	FirebaseAnalytics analytics;
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}	
}
