/*
 * Reports components caught in a dependency cycle, listing them through Arrays.toString in the
 * message.
 */
package com.google.firebase.components;

import java.util.Arrays;
import java.util.List;

/** Thrown when components depend on each other in a cycle. */
public class DependencyCycleException extends RuntimeException {
  public DependencyCycleException(List components) {
    super("Dependency cycle detected: " + Arrays.toString(components.toArray()));
  }
}
