/*
 * Asks the PackageManager for the app's own ApplicationInfo with its meta-data bundle and keeps
 * the matching keys.
 */
package com.google.firebase.components;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the registrar names from the application's meta-data: every entry whose value is the
 * name of {@link ComponentRegistrar} names a registrar class.
 */
final class MetadataRegistrarNameSource implements RegistrarNameSource {
  /** The byte argument only selects this overload and is ignored. */
  MetadataRegistrarNameSource(byte unused) {
  }

  @Override
  public final List getRegistrarNames(Context context) {
    List names = new ArrayList();
    Bundle metaData;
    try {
      metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    } catch (PackageManager.NameNotFoundException e) {
      // An unknown package gives an empty list instead of an error.
      return names;
    }
    // An app without meta-data also gives an empty list.
    if (metaData != null) {
      for (String key : metaData.keySet()) {
        // The constant is compared with equals on the value, so non-string values never match.
        if ("com.google.firebase.components.ComponentRegistrar".equals(metaData.get(key))) {
          names.add(key);
        }
      }
    }
    return names;
  }
}
