/*
 * Turns a container of resolved dependencies into a component's instance.
 */
package com.google.firebase.components;

/** Creates the instance of a component from the container of its dependencies. */
public interface ComponentFactory {
  Object create(ComponentContainer container);
}
