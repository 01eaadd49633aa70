package com.google.firebase.components;

import android.content.Context;

import java.util.List;

/** Supplies the class names of {@link ComponentRegistrar} implementations. */
interface RegistrarNameSource {
  /**
   * The order of the returned names is the order in which the registrars are instantiated.
   */
  List getRegistrarNames(Context context);
}
