/*
 * Drives libeuphony through NativeJNI with real files. pcm synthesizes sine tones, wav wraps them
 * in a WAVE file, and getTones reads that file back as one MIDI note number per step, with 0 for a
 * rest. createMIDI writes such tones to a MIDI file, which javax.sound.midi parses. notes and
 * firstMessage decode that file so the tests can check pitches, timing, channel and program.
 */
package com.eltetec.euphony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** libeuphony through NativeJNI. Robolectric runs it too, so that one class loader loads it. */
@RunWith(RobolectricTestRunner.class)
public class NativeJNITest {
  /**
   * MainActivity.sampleRate. MainActivity is not touched here: it keeps the external storage of
   * the test that loads it first, and MainActivityTest sets that storage first.
   */
  static final int RATE = 22050;

  /**
   * Each test gets a fresh folder for its WAV and MIDI files, deleted after the test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /** 16-bit stereo PCM at the app's rate: each tone (Hz, 0 for silence) for the given seconds. */
  static byte[] pcm(double seconds, double... tones) {
    // For example, 0.5 seconds gives 11025 frames per tone.
    int frames = (int) (seconds * RATE);
    // Each frame is two channels of two bytes. Three tones of 0.5 s therefore take 3 * 11025 * 4 =
    // 132300 bytes, played one after another.
    ByteBuffer pcm = ByteBuffer.allocate(tones.length * frames * 4).order(ByteOrder.LITTLE_ENDIAN);
    for (double hz : tones) {
      for (int i = 0; i < frames; i++) {
        // An amplitude of 8000 stays well inside the 16-bit range. A tone of 0 Hz makes every
        // sample 0, which is the silence the tests use.
        short sample = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
        pcm.putShort(sample).putShort(sample);
      }
    }
    return pcm.array();
  }

  private String wav(byte[] pcm) throws Exception {
    File file = folder.newFile();
    // Signed and little-endian, matching the buffer order used in pcm.
    AudioFormat format = new AudioFormat(RATE, 16, 2, true, false);
    // The frame count is bytes / 4, following the four-byte stereo frame.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 4),
        AudioFileFormat.Type.WAVE, file);
    return file.getPath();
  }

  /** The note-on events of a MIDI file: {channel, note, tick, length in ticks}. */
  private static List<long[]> notes(Track track) {
    List<long[]> notes = new ArrayList<>();
    for (int i = 0; i < track.size(); i++) {
      MidiEvent event = track.get(i);
      if (event.getMessage() instanceof ShortMessage) {
        ShortMessage message = (ShortMessage) event.getMessage();
        if (message.getCommand() == ShortMessage.NOTE_ON) {
          // The length starts at 0 and is filled in when the matching note-off arrives.
          notes.add(new long[] {message.getChannel(), message.getData1(), event.getTick(), 0});
        } else if (message.getCommand() == ShortMessage.NOTE_OFF) {
          // Each note-off is paired with the latest note-on, so this reading holds only while
          // notes do not overlap.
          long[] on = notes.get(notes.size() - 1);
          on[3] = event.getTick() - on[2];
        }
      }
    }
    return notes;
  }

  /** The first channel message of a MIDI file: the program change. */
  static ShortMessage firstMessage(File midi) throws Exception {
    Track track = MidiSystem.getSequence(midi).getTracks()[0];
    for (int i = 0; i < track.size(); i++) {
      if (track.get(i).getMessage() instanceof ShortMessage) {
        return (ShortMessage) track.get(i).getMessage();
      }
    }
    return null;
  }

  /** The notes in the order sung, each once, rests left out. */
  static int[] distinct(int[] tones) {
    // distinct keeps the first occurrence of each note, so the sung order survives.
    return java.util.Arrays.stream(tones).filter(t -> t != 0).distinct().toArray();
  }

  @Test
  public void sungTonesBecomeNotesAndHeldNotesLastLonger() throws Exception {
    int[] tones = NativeJNI.getTones(wav(pcm(0.5, 262, 330, 392)));
    // 262, 330 and 392 Hz are C4, E4 and G4, which are MIDI notes 60, 64 and 67.
    assertArrayEquals(new int[] {60, 64, 67}, distinct(tones));

    // The buffer is three half-second lengths of 44100 bytes each. The first third holds 262 Hz
    // and the last 88200 bytes hold exactly pcm(1.0, 330).
    byte[] held = new byte[pcm(0.5, 262).length * 3];
    System.arraycopy(pcm(0.5, 262), 0, held, 0, held.length / 3);
    System.arraycopy(pcm(1.0, 330), 0, held, held.length / 3, held.length * 2 / 3);
    tones = NativeJNI.getTones(wav(held));
    String mid = folder.getRoot() + "/held.mid";
    // Channel 0 and program 0. A return of 0 is the success code, as the failing call at the end
    // shows.
    assertEquals(0, NativeJNI.createMIDI(tones, tones.length, 0, 0, mid));
    List<long[]> notes = notes(MidiSystem.getSequence(new File(mid)).getTracks()[0]);
    assertEquals(2, notes.size());
    // The 1.0 s note must last about twice the 0.5 s one, within a tolerance of 0.15.
    assertEquals(2.0, notes.get(1)[3] / (double) notes.get(0)[3], 0.15);
  }

  @Test
  public void silenceGivesNoNotesAndAMissingFileNull() throws Exception {
    // A WAV file of silence, or one with no frames, gives an empty array.
    assertArrayEquals(new int[0], NativeJNI.getTones(wav(pcm(1.0, 0))));
    assertArrayEquals(new int[0], NativeJNI.getTones(wav(new byte[0])));
    // A missing file, or a zero-byte file that is no WAV, gives null rather than an empty array.
    assertNull(NativeJNI.getTones(folder.getRoot() + "/missing.wav"));
    assertNull(NativeJNI.getTones(folder.newFile("empty.wav").getPath()));
  }

  @Test
  public void createMidiWritesProgramAndNotesOnTheChannel() throws Exception {
    String mid = folder.getRoot() + "/tones.mid";
    int[] tones = {60, 60, 0, 64, 67, 72};
    // A count of 5 uses only 60, 60, 0, 64, 67, so 72 never becomes a note. The note goes to
    // channel 3 with program 40.
    assertEquals(0, NativeJNI.createMIDI(tones, 5, 3, 40, mid));
    ShortMessage program = firstMessage(new File(mid));
    assertEquals(ShortMessage.PROGRAM_CHANGE, program.getCommand());
    assertEquals(3, program.getChannel());
    assertEquals(40, program.getData1());
    List<long[]> notes = notes(MidiSystem.getSequence(new File(mid)).getTracks()[0]);
    assertEquals(3, notes.size());
    // The first note spans two steps, so half its length is one step.
    long step = notes.get(0)[3] / 2;
    // The repeated 60 becomes one note two steps long. The rest at step 2 delays 64 to step 3, and
    // 67 follows at step 4.
    assertArrayEquals(new long[] {3, 60, 0, 2 * step}, notes.get(0));
    assertArrayEquals(new long[] {3, 64, 3 * step, step}, notes.get(1));
    assertArrayEquals(new long[] {3, 67, 4 * step, step}, notes.get(2));

    // A path under a folder that does not exist makes createMIDI fail with a nonzero result.
    assertNotEquals(0, NativeJNI.createMIDI(tones, 5, 3, 40, folder.getRoot() + "/no/dir.mid"));
  }
}
