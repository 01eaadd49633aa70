// Stand-in for Firebase Analytics (play-services-measurement-api), which needs Firebase's own
// com.google.firebase.components and reports to an analytics server. It has only what the app
// calls, and logEvent only writes the event to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
  public static final class Param {
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_NAME = "item_name";
    public static final String CONTENT_TYPE = "content_type";
  }

  public static final class Event {
    public static final String SELECT_CONTENT = "select_content";
  }

  public static FirebaseAnalytics getInstance(Context context) {
    // The stub builds a new object on every call and ignores the context, unlike Firebase
    // Analytics, whose getInstance returns one shared instance.
    return new FirebaseAnalytics();
  }

  public void logEvent(String name, Bundle params) {
    Log.i("FirebaseAnalytics", "event " + name + " " + params);
  }
}
