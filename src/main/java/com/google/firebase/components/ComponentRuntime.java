/*
 * Builds a dependency graph from the components of the registrars plus extra ones, rejects
 * duplicate interfaces, sorts the graph, and wraps each component's factory in one Lazy provider
 * shared by all its interfaces. The constructor throws on a cycle or on a missing required
 * dependency, so a constructed runtime has a provider for every required dependency. Instances are
 * created only through get, or through initializeEagerComponents, which walks the sorted list.
 * Each factory receives a RestrictedComponentContainer over this runtime, limited to the
 * dependencies its component declares.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the components of the given registrars, sorted so that every component comes after the
 * components it directly depends on, and provides their instances lazily.
 */
public final class ComponentRuntime implements ComponentContainer {
  /**
   * Maps each interface to the provider of its component; all interfaces of one component share
   * one provider.
   */
  private final Map b = new HashMap<>();
  /**
   * Unmodifiable, so the order fixed by the constructor cannot change afterwards.
   */
  private final List a;

  /**
   * Creates a container with the components of the registrars and the additional components.
   *
   * @throws IllegalArgumentException if two components provide the same interface.
   */
  public ComponentRuntime(Iterable registrars, Component... additionalComponents) {
    // Registrar components come first, in registrar order, then the additional components;
    // duplicate interfaces among any of them end construction with an exception below.
    List components = new ArrayList<>();
    for (ComponentRegistrar registrar : (Iterable<ComponentRegistrar>) registrars) {
      components.addAll(registrar.getComponents());
    }
    Collections.addAll(components, additionalComponents);

    // A component that provides several interfaces is stored once under each of them.
    Map nodesByInterface = new HashMap<>(components.size());
    for (Component component : (List<Component>) components) {
      ComponentNode node = new ComponentNode(component);
      for (Class anInterface : (Set<Class>) component.getProvidedInterfaces()) {
        // Duplicates are detected across all registrars and the additional components alike.
        if (nodesByInterface.put(anInterface, node) != null) {
          throw new IllegalArgumentException(
              String.format("Multiple components provide %s.", anInterface));
        }
      }
    }

    // Link every node with the nodes of its direct dependencies.
    for (ComponentNode node : (Collection<ComponentNode>) nodesByInterface.values()) {
      for (Dependency dependency : (Set<Dependency>) node.b().getDependencies()) {
        // Only direct dependencies become edges, so a dependency fetched through a provider never
        // constrains the order and never counts toward a cycle.
        if (dependency.isDirect()) {
          // A missing dependency is not linked here. Required ones are reported after sorting;
          // optional ones are allowed.
          ComponentNode dependencyNode =
              (ComponentNode) nodesByInterface.get(dependency.getInterface());
          if (dependencyNode != null) {
            node.a(dependencyNode);
            dependencyNode.b(node);
          }
        }
      }
    }

    // The map holds a node once per interface, so the set keeps each component once.
    Set allNodes = new HashSet<>(nodesByInterface.values());
    // Sorting starts from the nodes that no other node depends on.
    Set ready = new HashSet<>();
    for (ComponentNode node : (Set<ComponentNode>) allNodes) {
      if (node.c()) {
        ready.add(node);
      }
    }

    // Topological sort; nodes left out of it form a dependency cycle.
    List sorted = new ArrayList<>();
    // For A depending on B: ready starts as {A}; taking A adds it to sorted and removes A from B's
    // dependents, which leaves B with none and makes it ready, giving [A, B], which the reversal
    // below turns into [B, A].
    while (!ready.isEmpty()) {
      // HashSet iteration, so independent components come out in no fixed order.
      ComponentNode node = (ComponentNode) ready.iterator().next();
      ready.remove(node);
      sorted.add(node.b());
      for (ComponentNode dependencyNode : (Set<ComponentNode>) node.a()) {
        dependencyNode.c(node);
        if (dependencyNode.c()) {
          ready.add(dependencyNode);
        }
      }
    }

    // Equal sizes mean that every component was sorted and none is left in a cycle.
    if (sorted.size() == components.size()) {
      // The reversal gives the order of the class comment; initializeEagerComponents creates eager
      // components in this order.
      Collections.reverse(sorted);
      this.a = Collections.unmodifiableList(sorted);
      for (Component component : (List<Component>) this.a) {
        // One provider per component, so every interface of it yields the same instance. The
        // factory sees only the dependencies the component declares.
        Lazy provider = new Lazy(component.getFactory(),
            new RestrictedComponentContainer(component.getDependencies(), this));
        for (Class anInterface : (Set<Class>) component.getProvidedInterfaces()) {
          this.b.put(anInterface, provider);
        }
      }

      // Covers direct and non-direct dependencies alike, because b holds every provided interface.
      for (Component component : (List<Component>) this.a) {
        for (Dependency dependency : (Set<Dependency>) component.getDependencies()) {
          // Checked only after every provider is registered. A missing optional dependency is
          // allowed.
          if (dependency.isRequired() && !this.b.containsKey(dependency.getInterface())) {
            throw new MissingDependencyException(
                String.format(
                    "Unsatisfied dependency for component %s: %s",
                    component, dependency.getInterface()));
          }
        }
      }
      return;
    }

    List cycle = new ArrayList<>();
    for (ComponentNode node : (Set<ComponentNode>) allNodes) {
      // A node is reported if it still has dependents after sorting and has dependencies of its
      // own.
      if (!node.c() && !node.d()) {
        cycle.add(node.b());
      }
    }
    throw new DependencyCycleException(cycle);
  }

  @Override
  public final Object get(Class anInterface) {
    Provider provider = this.getProvider(anInterface);
    // An interface that no component provides gives null, not an exception.
    return provider == null ? null : provider.get();
  }

  /**
   * Creates the instances of the eager components if they are not already created.
   *
   * @param overrideEnabled whether components of kind 2 are created too.
   */
  public final void initializeEagerComponents(boolean overrideEnabled) {
    Iterator iterator = this.a.iterator();

    while (true) {
      Component component;
      // Skips components until one is always eager, or is eager on request while overrideEnabled
      // is true.
      do {
        if (!iterator.hasNext()) {
          return;
        }

        component = (Component) iterator.next();
      } while (!component.isAlwaysEager() && (!component.isEagerOnRequest() || !overrideEnabled));

      // Asking for one interface is enough, because all interfaces of the component share one
      // provider.
      Class iface = (Class) component.getProvidedInterfaces().iterator().next();
      // Lazy keeps the instance, so a component already created by an earlier get is not built
      // again.
      this.get(iface);
    }
  }

  @Override
  public final Provider getProvider(Class anInterface) {
    // A null interface throws a NullPointerException.
    Preconditions.checkNotNull(anInterface, "Null interface requested.");
    // An interface that no component provides gives null.
    return (Provider) this.b.get(anInterface);
  }
}
