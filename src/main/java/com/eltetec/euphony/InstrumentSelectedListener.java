/*
 * Runs whenever the spinner's instrument selection changes. It rewrites the working MIDI file and
 * stores the chosen position in the euphony preferences.
 */
package com.eltetec.euphony;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/** 乐器选项改变事件 */
final class InstrumentSelectedListener implements AdapterView.OnItemSelectedListener {
  final MainActivity activity;

  InstrumentSelectedListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position,
      long id) {
    MainActivity.createMidi(activity, MainActivity.getStorageDirectory() + "/igoogle.mid");
    // commit writes synchronously, so the position is saved before the handler returns.
    activity.getSharedPreferences("euphony", Context.MODE_PRIVATE).edit().putInt("position", position).commit();
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}
