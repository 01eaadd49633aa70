/*
 * Holds one component with two link sets that ComponentRuntime fills while building its graph;
 * during the topological sort only the dependents set shrinks, through c(ComponentNode), while the
 * dependencies set keeps every direct dependency that was linked.
 */
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

/**
 * A node of the dependency graph of {@link ComponentRuntime}: a component, its dependencies and
 * dependents.
 */
final class ComponentNode {
  private final Component component;
  private final Set dependencies = new HashSet();
  /**
   * The sets match nodes by identity, since the class does not override equals, so linking the
   * same pair twice keeps one entry.
   */
  private final Set dependents = new HashSet();

  ComponentNode(Component component) {
    this.component = component;
  }

  /** Adds a node that this node depends on. */
  final void a(ComponentNode dependency) {
    dependencies.add(dependency);
  }

  /** Adds a node that depends on this node. */
  final void b(ComponentNode dependent) {
    dependents.add(dependent);
  }

  /** Removes a node that depended on this node. */
  final void c(ComponentNode dependent) {
    dependents.remove(dependent);
  }

  /** Returns the nodes that this node depends on. */
  final Set a() {
    return dependencies;
  }

  /** Returns the component of this node. */
  final Component b() {
    return component;
  }

  /** Returns whether no node depends on this node any more. */
  final boolean c() {
    return dependents.isEmpty();
  }

  /** Returns whether this node depends on no node. */
  final boolean d() {
    return dependencies.isEmpty();
  }
}
