package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * Describes a component: the interfaces it provides, the {@link Dependency} set it needs, how
 * eagerly it is created and the factory that creates it.
 */
public final class Component {
  /** The interfaces this component provides. */
  private final Set a;
  /** The {@link Dependency} set of this component. */
  private final Set b;
  /** Creates the instance of this component. */
  private final ComponentFactory d;
  /** Kind of the component; 1 and 2 mark components that may be created eagerly. */
  private final int c;

  /**
   * The sets are wrapped, not copied, so getProvidedInterfaces() and getDependencies() return
   * read-only views of the sets passed in.
   */
  private Component(Set iface, Set dependencies, int type, ComponentFactory factory) {
    this.a = Collections.unmodifiableSet(iface);
    this.b = Collections.unmodifiableSet(dependencies);
    this.c = type;
    this.d = factory;
  }

  /**
   * The byte argument only selects this overload and is ignored.
   */
  Component(Set iface, Set dependencies, int type, ComponentFactory factory, byte unused) {
    this(iface, dependencies, type, factory);
  }

  /**
   * Returns a builder for a component that provides the given interface.
   *
   * @param iface the interface of the component to register.
   */
  public static ComponentBuilder builder(Class iface) {
    return new ComponentBuilder(iface, new Class[0], (byte) 0);
  }

  /** Creates a component that provides the supplied instance for the given interface. */
  public static Component of(Class iface, Object instance) {
    return builder(iface).factory(new InstanceFactory(instance)).build();
  }

  /** Returns the interfaces that this component provides. */
  public final Set getProvidedInterfaces() {
    return a;
  }

  /** Returns the dependencies of this component. */
  public final Set getDependencies() {
    return b;
  }

  /** Returns the factory of this component. */
  public final ComponentFactory getFactory() {
    return d;
  }

  /** Returns whether the component is always created eagerly. */
  public final boolean isAlwaysEager() {
    // Kind 1 components are created by ComponentRuntime.initializeEagerComponents(boolean)
    // whatever its flag.
    return c == 1;
  }

  /** Returns whether the component is created eagerly when the caller asks for it. */
  public final boolean isEagerOnRequest() {
    // Kind 2 components are created by ComponentRuntime.initializeEagerComponents(boolean) only
    // when its flag is true.
    return c == 2;
  }

  @Override
  public final String toString() {
    // The kind is printed as its number, not as a name.
    return "Component<"
        + Arrays.toString(a.toArray())
        + ">{"
        + c
        + ", deps="
        + Arrays.toString(b.toArray())
        + "}";
  }
}
