package com.google.firebase.components;

/** A factory that gives the instance it was made with. */
final class j implements d {
  private final Object a;

  j(Object instance) {
    this.a = instance;
  }

  @Override
  public final Object a(c container) {
    return a;
  }
}
