/*
 * Robolectric tests of MidListActivity on two empty .mid files made in its recordings folder.
 * setUp creates the files out of name order and builds the activity through its lifecycle. Each
 * test then acts on the list view and checks the started intent, the files field, the adapter
 * count or the latest alert dialog.
 */
package com.eltetec.euphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The saved list: names sorted, open, delete after a confirmation, return. */
@RunWith(RobolectricTestRunner.class)
public class MidListActivityTest {
  private File first;
  private File second;
  private MidListActivity activity;
  private ListView list;

  @Before
  public void setUp() throws Exception {
    MainActivityTest.useExternalStorage();
    File folder = new File(MidListActivity.recordingsDirectory);
    folder.mkdirs();
    // Piano_b is created before Flute_a, so a list that merely kept creation order would fail the
    // sorted check below.
    second = new File(folder, "Piano_b.mid");
    first = new File(folder, "Flute_a.mid");
    // createNewFile returns false when the file already exists, so leftovers from an earlier run
    // fail here. Because of the short-circuit, first is then not created at all.
    assertTrue(second.createNewFile() && first.createNewFile());
    activity = Robolectric.buildActivity(MidListActivity.class).setup().get();
    list = activity.findViewById(R.id.list_view);
  }

  @Test
  public void listsTheNamesSortedAndOpensOne() {
    assertEquals(Arrays.asList(first.getName(), second.getName()), activity.files);
    assertEquals(2, list.getAdapter().getCount());
    // Position 1 is Piano_b.mid once the names are sorted, so the view intent must point at
    // second.
    list.performItemClick(null, 1, 1);
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("audio/*", view.getType());
    assertEquals(Uri.fromFile(second), view.getData());
  }

  /** Presses the first name past the long-press timeout and lets go: no file may open. */
  private void longPressFirstThen(int button) {
    // Child 0 is the first visible row, which is Flute_a while both files are listed.
    View item = list.getChildAt(0);
    float x = item.getWidth() / 2f;
    // Touch coordinates are relative to the list, so y is measured from the row's top.
    float y = item.getTop() + item.getHeight() / 2f;
    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    // Idling the main looper two seconds with the finger down lets the long-press callback fire
    // before the up event.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // An event time of 2000 ms keeps the up event in step with the two seconds just idled.
    list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
    // Nothing may start, or the long press was also taken as a tap that opens the file.
    assertNull(shadowOf(activity).getNextStartedActivity());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void deletesOnlyAfterYes() {
    // Declining must leave both the file and the adapter unchanged.
    longPressFirstThen(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(first.exists());
    assertEquals(2, list.getAdapter().getCount());

    // Row 0 is still Flute_a, because the No answer removed nothing.
    longPressFirstThen(DialogInterface.BUTTON_POSITIVE);
    assertFalse(first.exists());
    assertEquals(Arrays.asList(second.getName()), activity.files);
    assertEquals(1, list.getAdapter().getCount());
  }

  @Test
  public void returnFinishes() {
    // The return button alone must finish the activity.
    activity.findViewById(R.id.btn_return).performClick();
    assertTrue(activity.isFinishing());
  }
}
