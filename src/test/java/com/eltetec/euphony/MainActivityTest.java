/*
 * Drives MainActivity under Robolectric by clicking its buttons and menu, then checks toasts,
 * dialogs, saved preferences, written MIDI files and started intents. The microphone is faked
 * through ShadowAudioRecord. Virtual time on the paused main looper drives the recording ticker
 * and the player, while real sleeps wait for the recording and analysis threads, which run outside
 * the looper. Each test begins with an empty external storage directory. Every test that records
 * waits for the recording thread to end, so no thread carries over into the next test.
 */
package com.eltetec.euphony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The main screen, driven through its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /** One external storage for every test: the app keeps its path in static fields. */
  static final Path EXTERNAL = Paths.get("target", "external").toAbsolutePath();

  /**
   * Deletes the directory's earlier contents and reuses the directory, so every test starts from
   * empty storage.
   */
  static void useExternalStorage() throws Exception {
    if (Files.exists(EXTERNAL)) {
      try (Stream<Path> files = Files.walk(EXTERNAL)) {
        // Reverse path order lists children before their parents, so each directory is already
        // empty when it is deleted.
        files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
    }
    Files.createDirectories(EXTERNAL);
    ShadowEnvironment.setExternalStorageDirectory(EXTERNAL);
  }

  @Before
  public void setUp() throws Exception {
    useExternalStorage();
  }

  private static MainActivity launch() {
    // Resolving the launcher intent checks that MainActivity is what the manifest launches; setup
    // then runs the activity until it is resumed.
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.eltetec.euphony");
    assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
    return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
  }

  /** Starts the app with tones and a title saved by an earlier analysis. */
  private static MainActivity launchWithTones() {
    // commit writes synchronously, so the values are in place before the activity reads them at
    // launch.
    RuntimeEnvironment.getApplication().getSharedPreferences("euphony", 0).edit()
        .putString("tones", "[60, 60, 64, 67]").putString("timeTitle", "2026-12-16_10_00_00")
        .commit();
    return launch();
  }

  private static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  private static File workingMidi() {
    return new File(EXTERNAL.toFile(), "igoogle.mid");
  }

  private static int program(File midi) throws Exception {
    // The instrument tests expect 0 here by default and 24 after choosing spinner position 3.
    return NativeJNITest.firstMessage(midi).getData1();
  }

  private static void idle(long millis) {
    // Advances the paused main looper's clock, running every task due within that span, such as
    // the TimerTick posts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * The microphone gives these samples, then fails its reads, each after a while; the latch opens
   * once all are read.
   */
  private static CountDownLatch microphone(byte[] samples) {
    CountDownLatch used = new CountDownLatch(1);
    // A one-element array, so the anonymous source can advance its read position.
    int[] next = {0};
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        // With 10 bytes of samples and reads of 4, the reads return 4, 4 and 2; then count is 0
        // and the latch opens.
        int count = Math.min(size, samples.length - next[0]);
        if (count <= 0) {
          used.countDown();
          // A microphone's read blocks until its buffer is filled.
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
          // Every read after the data has run out fails the same way.
          return AudioRecord.ERROR_INVALID_OPERATION;
        }
        System.arraycopy(samples, next[0], data, offset, count);
        next[0] += count;
        return count;
      }
    });
    return used;
  }

  /** Waits for the recording thread to finish its WAV and end. */
  private static void awaitWav(MainActivity activity) throws InterruptedException {
    // Polls for up to about 5 seconds, in 500 rounds of 10 ms.
    for (int i = 0; i < 500 && !activity.wavReady; i++) {
      Thread.sleep(10);
    }
    assertTrue(activity.wavReady);
  }

  /** Stops the recording and waits for its WAV, so that none of its threads outlives the test. */
  private static void stop(MainActivity activity) throws InterruptedException {
    activity.recordButton.performClick();
    awaitWav(activity);
  }

  /** Waits for the analysis to close its progress dialog, and returns the latest toast. */
  private static String awaitAnalysis() throws InterruptedException {
    // Waits up to about 10 seconds; idling the main looper each round runs work that other threads
    // posted to it.
    for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog().isShowing(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return ShadowToast.getTextOfLatestToast();
  }

  /** Records the samples for two seconds, stops, and waits for the analysis to end in a toast. */
  private static String recordAndAnalyze(MainActivity activity, byte[] samples) throws Exception {
    CountDownLatch used = microphone(samples);
    activity.recordButton.performClick();
    assertTrue(activity.recording);
    assertFalse(activity.playButton.isEnabled());
    // Two seconds of virtual time run the posted ticker; the progress dialog asserted after the
    // stop shows that recordSeconds reached at least 2.
    idle(2000);
    assertEquals("00:03", ((TextView) activity.findViewById(R.id.tv_recordTime)).getText());
    // Waits until the fake microphone has been read dry, so the peak below covers every sample.
    assertTrue(used.await(10, TimeUnit.SECONDS));
    int peak = 0;
    // Samples are little-endian 16-bit: the low byte is masked, the high byte is shifted, and the
    // short cast keeps the sign, so bytes 0x10 and 0x01 give 272.
    for (int i = 0; i < samples.length; i += 2) {
      peak = Math.max(peak, (short) (samples[i] & 0xff | samples[i + 1] << 8));
    }
    assertEquals(peak, activity.consumeMaxVolume()); // the level that the meter shows
    // The second click stops the recording and, since it is past the 2-second limit, opens the
    // progress dialog.
    activity.recordButton.performClick();
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    return awaitAnalysis();
  }

  /** The start: the launcher opens the main screen, which is drawn into target/main-screen.png. */
  @Test
  public void launch_showsEveryControl() throws Exception {
    MainActivity activity = launch();
    for (int id : new int[] {R.id.uvMeter, R.id.tv_recordTime, R.id.btn_menu, R.id.btn_startRecord,
        R.id.btn_play, R.id.btn_save, R.id.btn_share, R.id.btn_list, R.id.sb_process}) {
      assertTrue(activity.findViewById(id).isShown());
    }
    Spinner instruments = activity.findViewById(R.id.sp_instrument);
    // The spinner holds one entry per program in MainActivity.instrumentPrograms.
    assertEquals(15, instruments.getCount());
    assertEquals(MainActivity.instrumentPrograms.length, instruments.getCount());

    View window = activity.getWindow().getDecorView();
    // Renders the decor view into a bitmap and saves it as a PNG for viewing.
    Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
        Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(picture));
    File png = new File("target", "main-screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(png)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("The main screen: " + png);
  }

  @Test
  public void recordAndStop_analyzesTheSungTones() throws Exception {
    MainActivity activity = launch();
    String toast = recordAndAnalyze(activity, NativeJNITest.pcm(0.5, 262, 330, 392));
    assertEquals(string(R.string.analyze_success), toast);
    // The tones preference holds Arrays.toString of the tones array.
    String saved = activity.getSharedPreferences("euphony", 0).getString("tones", null);
    assertEquals(Arrays.toString(activity.tones), saved);
    assertArrayEquals(new int[] {60, 64, 67}, NativeJNITest.distinct(activity.tones));
    assertEquals(activity.timeTitle,
        activity.getSharedPreferences("euphony", 0).getString("timeTitle", null));
    // The default instrument writes program 0.
    assertEquals(0, program(workingMidi()));
    // The success task clicks record once more: a new recording runs; stop it.
    assertTrue(activity.recording);
    stop(activity);
  }

  @Test
  public void recordAndStop_failsOnSilenceAndIsRefusedUnderTwoSeconds() throws Exception {
    MainActivity activity = launch();
    // Silence ends in the error toast, with nothing saved and no working MIDI written.
    assertEquals(string(R.string.analyze_error),
        recordAndAnalyze(activity, NativeJNITest.pcm(2.5, 0)));
    assertEquals(0, activity.tones.length);
    assertNull(activity.getSharedPreferences("euphony", 0).getString("tones", null));
    assertFalse(workingMidi().exists());

    // Clears the analysis dialog, so a null latest dialog below proves that no new dialog opened.
    ShadowDialog.reset();
    microphone(NativeJNITest.pcm(0.5, 262));
    activity.recordButton.performClick();
    // Half a second keeps the recording under the 2-second limit.
    idle(500);
    stop(activity);
    assertEquals(string(R.string.recordtimesmall), ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());
    assertTrue(activity.playButton.isEnabled());
  }

  @Test
  public void record_intoAFileThatCantBeWrittenEndsInTheErrorToast() throws Exception {
    MainActivity activity = launch();
    // Makes igoogle.raw a directory that is not empty, so it cannot be written as a file.
    assertTrue(new File(EXTERNAL.toFile(), "igoogle.raw/in-the-way").mkdirs());
    List<Throwable> crashes = new CopyOnWriteArrayList<>();
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    // Collects uncaught exceptions from the background threads so they can be asserted on; the old
    // handler is restored in finally.
    Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
    try {
      microphone(NativeJNITest.pcm(2.5, 262));
      activity.recordButton.performClick();
      idle(2000);
      stop(activity);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(handler);
    }
    // No thread may crash; the failure must surface only as the error toast.
    assertEquals(Arrays.asList(), crashes);
    assertEquals(string(R.string.analyze_error), awaitAnalysis());
  }

  @Test
  public void record_withoutTheMicrophoneAsksForThePermission() {
    MainActivity activity = launch();
    // A released recorder cannot start, so the click shows the permission toast and leaves
    // recording off.
    activity.recorder.release();
    activity.recordButton.performClick();
    assertEquals(string(R.string.record_permissiond), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.recording);
  }

  @Test
  public void play_followsThePlayerAndEnablesTheButtonsAtTheEnd() {
    MainActivity activity = launchWithTones();
    // Registers a 1000 ms duration for the working MIDI's path, so the shadow player can prepare
    // and play it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(workingMidi().getPath()),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
    activity.playButton.performClick();
    assertTrue(activity.player.isPlaying());
    assertEquals(1000, activity.progressBar.getMax());
    assertFalse(activity.recordButton.isEnabled());
    assertFalse(activity.playButton.isEnabled());
    idle(600);
    // 600 ms into the 1000 ms track, the progress bar has advanced to at least 300.
    assertTrue(activity.progressBar.getProgress() >= 300);
    // 1500 ms in all passes the end of the track, so completion re-enables the buttons and resets
    // the bar.
    idle(900);
    assertFalse(activity.player.isPlaying());
    assertTrue(activity.recordButton.isEnabled());
    assertTrue(activity.playButton.isEnabled());
    assertEquals(0, activity.progressBar.getProgress());
  }

  @Test
  public void destroy_releasesRecorderAndPlayerAndEndsTheRecording() throws Exception {
    // Built through a controller, so the lifecycle can be driven all the way to destroy.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    MainActivity activity = controller.setup().get();
    microphone(NativeJNITest.pcm(0.5, 262));
    activity.recordButton.performClick();
    // Destroyed while the recording is still running.
    controller.pause().stop().destroy();
    assertEquals(AudioRecord.STATE_UNINITIALIZED, activity.recorder.getState());
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).getState());
    // The recording thread closes its file and ends.
    awaitWav(activity);
  }

  @Test
  public void playSaveAndShare_askToRecordFirst() {
    MainActivity activity = launch();
    for (int id : new int[] {R.id.btn_play, R.id.btn_save, R.id.btn_share}) {
      // Reset, so each button's own toast is checked and not one left by the button before it.
      ShadowToast.reset();
      activity.findViewById(id).performClick();
      assertEquals(string(R.string.recordFirst), ShadowToast.getTextOfLatestToast());
    }
    // None of the three buttons started an activity.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void instrument_rewritesTheMidiAndIsRestored() throws Exception {
    MainActivity activity = launchWithTones();
    assertEquals(0, program(workingMidi()));
    activity.instrumentSpinner.setSelection(3);
    // Idling delivers the spinner's selection callback, which rewrites the MIDI.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(24, program(workingMidi()));
    assertEquals(3, activity.getSharedPreferences("euphony", 0).getInt("position", 0));

    // A new launch restores the position, the tones and the title from the preferences.
    MainActivity restarted = launch();
    assertEquals(3, restarted.instrumentSpinner.getSelectedItemPosition());
    assertArrayEquals(new int[] {60, 60, 64, 67}, restarted.tones);
    assertEquals("2026-12-16_10_00_00", restarted.timeTitle);
  }

  @Test
  public void save_writesIntoTheSavedListAndListOpensIt() throws Exception {
    MainActivity activity = launchWithTones();
    activity.findViewById(R.id.btn_save).performClick();
    // The saved name joins the instrument name and timeTitle.
    File saved = new File(MidListActivity.recordingsDirectory, "Piano_2026-12-16_10_00_00.mid");
    assertEquals(0, program(saved));
    assertEquals(string(R.string.saved) + saved.getPath(), ShadowToast.getTextOfLatestToast());

    activity.findViewById(R.id.btn_list).performClick();
    Intent list = shadowOf(activity).getNextStartedActivity();
    assertEquals(MidListActivity.class.getName(), list.getComponent().getClassName());
    // The list screen shows the saved file as its only entry.
    MidListActivity listActivity = Robolectric.buildActivity(MidListActivity.class, list).setup().get();
    assertEquals(Arrays.asList(saved.getName()), listActivity.files);
  }

  @Test
  public void share_sendsTheWorkingMidi() {
    MainActivity activity = launchWithTones();
    activity.findViewById(R.id.btn_share).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the share intent, which carries the working MIDI as its stream.
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(workingMidi(), new File(stream.getPath()).getAbsoluteFile());
  }

  @Test
  public void menu_mailsRatesAndExits() throws Exception {
    MainActivity activity = launch();
    // Items 0, 1 and 2 are mail, rate and exit.
    RoboMenu menu = new RoboMenu(activity);
    assertTrue(activity.onCreateOptionsMenu(menu));
    assertEquals(string(R.string.exit), menu.findItem(2).getTitle().toString());
    assertTrue(shadowOf(activity).clickMenuItem(0));
    Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND,
        ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

    assertTrue(shadowOf(activity).clickMenuItem(1));
    assertEquals(Uri.parse("market://details?id=com.eltetec.euphony"),
        shadowOf(activity).getNextStartedActivity().getData());
    assertEquals(string(R.string.goodScore), ShadowToast.getTextOfLatestToast());

    // Exit ends the process a second later: the exit is caught here so that the tests go on.
    CountDownLatch exited = new CountDownLatch(1);
    // Every other permission is allowed; checkExit opens the latch and throws, so System.exit ends
    // in an exception instead of stopping the JVM.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int status) {
        exited.countDown();
        throw new SecurityException("exit");
      }
    });
    try {
      assertTrue(shadowOf(activity).clickMenuItem(2));
      assertTrue(activity.isFinishing());
      assertTrue(exited.await(5, TimeUnit.SECONDS));
    } finally {
      // Removed in finally, so later tests run without it.
      System.setSecurityManager(null);
    }
  }
}
