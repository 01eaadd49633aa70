package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

/** A node of the dependency graph of {@link ComponentRuntime}: a component, its dependencies and dependents. */
final class ComponentNode {
  private final Component a;
  private final Set b = new HashSet();
  private final Set c = new HashSet();

  ComponentNode(Component component) {
    this.a = component;
  }

  /** Adds a node that this node depends on. */
  final void a(ComponentNode dependency) {
    b.add(dependency);
  }

  /** Adds a node that depends on this node. */
  final void b(ComponentNode dependent) {
    c.add(dependent);
  }

  /** Removes a node that depended on this node. */
  final void c(ComponentNode dependent) {
    c.remove(dependent);
  }

  /** Returns the nodes that this node depends on. */
  final Set a() {
    return b;
  }

  /** Returns the component of this node. */
  final Component b() {
    return a;
  }

  /** Returns whether no node depends on this node any more. */
  final boolean c() {
    return c.isEmpty();
  }

  /** Returns whether this node depends on no node. */
  final boolean d() {
    return b.isEmpty();
  }
}
