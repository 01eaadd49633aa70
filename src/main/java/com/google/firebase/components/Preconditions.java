/*
 * Holds argument checks that throw standard runtime exceptions with the caller's message.
 */
package com.google.firebase.components;

public final class Preconditions {

  /** Returns the object, or throws a {@link NullPointerException} with the message if it is null. */
  public static Object checkNotNull(Object object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    } else {
      // Returning the object lets a caller check and assign in one expression.
      return object;
    }
  }

  /** Throws an {@link IllegalStateException} with the message if the state is false. */
  public static void checkState(boolean state, String message) {
    if (!state) {
      throw new IllegalStateException(message);
    }
  }

}
