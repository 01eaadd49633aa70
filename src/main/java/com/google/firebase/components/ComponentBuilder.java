/*
 * Accumulates the interfaces given at construction and a factory set through the fluent factory
 * call, then turns them into a Component.
 */
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Builds a {@link Component} for an interface and the additional interfaces. */
public final class ComponentBuilder {
  private final Set interfaces = new HashSet();
  private ComponentFactory factory;

  /** The byte argument only selects this overload and is ignored. */
  ComponentBuilder(Class anInterface, Class[] additionalInterfaces, byte unused) {
    interfaces.add(anInterface);
    // Held in a set, so an interface named twice is provided once.
    Collections.addAll(interfaces, additionalInterfaces);
  }

  /** Sets the factory of the component. */
  public final ComponentBuilder factory(ComponentFactory factory) {
    this.factory = factory;
    return this;
  }

  /** Builds a component of kind 0 with no dependencies. */
  public final Component build() {
    // The copy gives each built component its own interface set; the factory is still null if
    // factory was never called.
    return new Component(new HashSet(interfaces), new HashSet(), 0, factory, (byte) 0);
  }
}
