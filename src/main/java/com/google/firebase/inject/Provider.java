package com.google.firebase.inject;

/** Provides an instance of a component. */
public interface Provider {
  /** Returns the instance. */
  Object get();
}
