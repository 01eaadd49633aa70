/*
 * Caches the result of one factory call behind double-checked locking, so concurrent first
 * requests run the factory only once.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/** Creates the instance of a component with its factory on the first request and keeps it. */
final class Lazy implements Provider {
  /**
   * Private and unique, so no factory result can equal it; even a null result counts as created.
   */
  private static final Object a = new Object();

  private volatile Object b;
  private volatile Provider c;


  Lazy(final ComponentFactory factory, final ComponentContainer container) {
    this.b = a;
    this.c =
        new Provider() {
          @Override
          public final Object get() {
            return factory.create(container);
          }
        };
  }

  @Override
  public final Object get() {
    // The sentinel a marks an instance not yet created. The volatile read avoids the lock once it
    // is set.
    Object result = this.b;
    if (result == a) {
      // The second read under the lock catches an instance stored by another thread while this one
      // waited.
      synchronized (this) {
        Object current = this.b;
        if (current == a) {
          // If the factory throws, b keeps the sentinel and the next call runs the factory again.
          current = this.c.get();
          this.b = current;
          // Drops the factory once its instance is stored.
          this.c = null;
        }

        result = current;
      }
    }

    return result;
  }
}
