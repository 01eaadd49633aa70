/*
 * libeuphony: the app's native code behind NativeJNI.
 *
 * getTones finds the notes hummed into a WAV file and createMIDI writes them as a MIDI file.
 * Both read tones the same way: one entry for every STEP_MS of sound, holding a MIDI note number
 * (69 is A at 440 Hz) or 0 for a rest; equal neighbours make one held note.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STEP_MS 50
#define MIN_HZ 70              /* the range of a voice */
#define MAX_HZ 1100
#define QUIET_RMS 300.0        /* frames quieter than this are rests */
#define YIN_THRESHOLD 0.15     /* how periodic a frame must be to have a pitch */
#define TICKS_PER_QUARTER 480
#define TEMPO_US 500000        /* 120 beats per minute */
#define TICKS_PER_STEP (TICKS_PER_QUARTER * STEP_MS * 1000 / TEMPO_US)

static unsigned le16(const unsigned char *p) {
  return p[0] | p[1] << 8;
}

static unsigned long le32(const unsigned char *p) {
  return le16(p) | (unsigned long) le16(p + 2) << 16;
}

/*
 * Reads a WAV file with a 44-byte header and 16-bit PCM samples, averaging the channels.
 * Returns NULL when the file can't be read or is no such WAV.
 */
static float *read_wav(const char *path, long *count, long *rate) {
  unsigned char header[44];
  FILE *f = fopen(path, "rb");
  if (f == NULL) {
    return NULL;
  }
  if (fread(header, 1, 44, f) != 44 || memcmp(header, "RIFF", 4) != 0
      || memcmp(header + 8, "WAVE", 4) != 0 || le16(header + 20) != 1
      || le16(header + 22) == 0 || le32(header + 24) == 0 || le16(header + 34) != 16) {
    fclose(f);
    return NULL;
  }
  int channels = le16(header + 22);
  *rate = le32(header + 24);
  fseek(f, 0, SEEK_END);
  long frames = (ftell(f) - 44) / (2 * channels);
  fseek(f, 44, SEEK_SET);
  short *pcm = malloc(frames * channels * sizeof(short) + 1);
  float *mono = malloc(frames * sizeof(float) + 1);
  *count = fread(pcm, 2 * channels, frames, f);
  fclose(f);
  for (long i = 0; i < *count; i++) {
    const unsigned char *b = (const unsigned char *) (pcm + i * channels);
    float sum = 0;
    for (int c = 0; c < channels; c++) {
      sum += (short) le16(b + 2 * c);
    }
    mono[i] = sum / channels;
  }
  free(pcm);
  return mono;
}

/*
 * The pitch in Hz of the window of n samples at x, by the YIN method: the difference of the
 * signal with itself shifted by each lag, normalized by its running mean; the first lag whose
 * value dips under the threshold is the period. x must hold n + rate / MIN_HZ samples.
 * Returns 0 for a quiet or unpitched window.
 */
static double pitch(const float *x, int n, long rate, double *d) {
  int min_lag = rate / MAX_HZ, max_lag = rate / MIN_HZ;
  double energy = 0, sum = 0;
  for (int j = 0; j < n; j++) {
    energy += (double) x[j] * x[j];
  }
  if (sqrt(energy / n) < QUIET_RMS) {
    return 0;
  }
  d[0] = 1;
  for (int lag = 1; lag <= max_lag; lag++) {
    double diff = 0;
    for (int j = 0; j < n; j++) {
      double delta = x[j] - x[j + lag];
      diff += delta * delta;
    }
    sum += diff;
    d[lag] = sum > 0 ? diff * lag / sum : 1;
  }
  for (int lag = min_lag > 2 ? min_lag : 2; lag < max_lag; lag++) {
    if (d[lag] < YIN_THRESHOLD) {
      while (lag + 1 < max_lag && d[lag + 1] < d[lag]) {
        lag++;
      }
      /* a parabola through the minimum and its neighbours places the period between samples */
      double a = d[lag - 1], b = d[lag], c = d[lag + 1];
      double shift = a + c - 2 * b != 0 ? (a - c) / (2 * (a + c - 2 * b)) : 0;
      return rate / (lag + shift);
    }
  }
  return 0;
}

static int median3(int a, int b, int c) {
  if (a > b) {
    int t = a; a = b; b = t;
  }
  return c < a ? a : c > b ? b : c;
}

JNIEXPORT jintArray JNICALL Java_com_eltetec_euphony_NativeJNI_getTones(JNIEnv *env, jclass cls,
    jstring fileName) {
  if (fileName == NULL) {
    return NULL;
  }
  const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
  long count = 0, rate = 0;
  float *samples = read_wav(path, &count, &rate);
  (*env)->ReleaseStringUTFChars(env, fileName, path);
  if (samples == NULL) {
    return NULL;
  }
  int step = rate * STEP_MS / 1000, max_lag = rate / MIN_HZ;
  long steps = step > 0 && count > step + max_lag ? (count - max_lag) / step : 0;
  int *notes = malloc(steps * sizeof(int) + 1), *tones = malloc(steps * sizeof(int) + 1);
  double *d = malloc((max_lag + 1) * sizeof(double));
  for (long s = 0; s < steps; s++) {
    double hz = pitch(samples + s * step, step, rate, d);
    int note = hz > 0 ? (int) lround(69 + 12 * log2(hz / 440)) : 0;
    notes[s] = note < 0 ? 0 : note > 127 ? 127 : note;
  }
  /* a median of three drops one-step slips where a note changes; rests at the ends are cut */
  long first = 0, last = steps - 1;
  for (long s = 0; s < steps; s++) {
    tones[s] = s == 0 || s == steps - 1 ? notes[s] : median3(notes[s - 1], notes[s], notes[s + 1]);
  }
  while (first <= last && tones[first] == 0) {
    first++;
  }
  while (last >= first && tones[last] == 0) {
    last--;
  }
  jintArray result = (*env)->NewIntArray(env, last - first + 1);
  if (result != NULL) {
    (*env)->SetIntArrayRegion(env, result, 0, last - first + 1, tones + first);
  }
  free(samples);
  free(notes);
  free(tones);
  free(d);
  return result;
}

/* Writes a MIDI variable-length quantity and returns the position after it. */
static unsigned char *put_vlq(unsigned char *p, unsigned long value) {
  unsigned char bytes[5];
  int n = 0;
  do {
    bytes[n++] = value & 0x7f;
    value >>= 7;
  } while (value > 0);
  while (n > 1) {
    *p++ = bytes[--n] | 0x80;
  }
  *p++ = bytes[0];
  return p;
}

static unsigned char *put_be32(unsigned char *p, unsigned long value) {
  for (int shift = 24; shift >= 0; shift -= 8) {
    *p++ = (value >> shift) & 0xff;
  }
  return p;
}

/*
 * Writes a standard MIDI file (format 0, one track) of the first length tones on the channel,
 * after a program change to the program. Returns 0 when the file is written, -1 otherwise.
 */
JNIEXPORT jint JNICALL Java_com_eltetec_euphony_NativeJNI_createMIDI(JNIEnv *env, jclass cls,
    jintArray tones, jint length, jint channel, jint program, jstring fileName) {
  if (tones == NULL || fileName == NULL) {
    return -1;
  }
  jsize size = (*env)->GetArrayLength(env, tones);
  if (length > size) {
    length = size;
  }
  if (length < 0) {
    length = 0;
  }
  jint *notes = malloc(length * sizeof(jint) + 1);
  (*env)->GetIntArrayRegion(env, tones, 0, length, notes);
  unsigned char *file = malloc(64 + length * 16), *p = file + 22, *track = p;
  channel &= 0x0f;
  memcpy(p, "\0\xff\x51\x03", 4);   /* the tempo: TEMPO_US in three bytes */
  p += 4;
  *p++ = TEMPO_US >> 16;
  *p++ = (TEMPO_US >> 8) & 0xff;
  *p++ = TEMPO_US & 0xff;
  *p++ = 0;
  *p++ = 0xc0 | channel;
  *p++ = program & 0x7f;
  unsigned long rest = 0;
  for (jint i = 0, end; i < length; i = end) {
    for (end = i + 1; end < length && notes[end] == notes[i]; end++) {
    }
    unsigned long ticks = (unsigned long) (end - i) * TICKS_PER_STEP;
    if (notes[i] <= 0) {
      rest += ticks;
      continue;
    }
    p = put_vlq(p, rest);
    *p++ = 0x90 | channel;
    *p++ = notes[i] & 0x7f;
    *p++ = 100;
    p = put_vlq(p, ticks);
    *p++ = 0x80 | channel;
    *p++ = notes[i] & 0x7f;
    *p++ = 0;
    rest = 0;
  }
  p = put_vlq(p, rest);
  memcpy(p, "\xff\x2f\0", 3);
  p += 3;
  memcpy(file, "MThd\0\0\0\x06\0\0\0\x01", 12);
  file[12] = TICKS_PER_QUARTER >> 8;
  file[13] = TICKS_PER_QUARTER & 0xff;
  memcpy(file + 14, "MTrk", 4);
  put_be32(file + 18, p - track);
  free(notes);

  const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
  FILE *f = fopen(path, "wb");
  (*env)->ReleaseStringUTFChars(env, fileName, path);
  int failed = f == NULL || fwrite(file, 1, p - file, f) != (size_t) (p - file);
  if (f != NULL && fclose(f) != 0) {
    failed = 1;
  }
  free(file);
  return failed ? -1 : 0;
}
