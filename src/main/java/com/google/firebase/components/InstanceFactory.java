/*
 * Wraps an existing object as a component factory, ignoring the container and returning the same
 * instance on every call.
 */
package com.google.firebase.components;

/** A factory that gives the instance it was made with. */
final class InstanceFactory implements ComponentFactory {
  private final Object instance;

  InstanceFactory(Object instance) {
    this.instance = instance;
  }

  @Override
  public final Object create(ComponentContainer container) {
    return instance;
  }
}
