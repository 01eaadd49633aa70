package com.google.firebase.a;

/** Provides an instance of a component. */
public interface a {
  /** Returns the instance. */
  Object a();
}
