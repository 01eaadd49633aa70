/*
 * Tests ComponentRuntime, RestrictedComponentContainer and ComponentDiscovery. The component
 * helper builds components whose factories record themselves in created and return their resolved
 * dependencies as a list, so a test can see both injection and factory order. The tests cover
 * singleton instances, construction errors for duplicates, missing dependencies and cycles, eager
 * creation by kind, restricted lookups, and discovery of registrars from manifest metadata.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The component runtime: ComponentRuntime, RestrictedComponentContainer and ComponentDiscovery.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentRuntimeTest {
  /** Names the interfaces that factories were called for, in order. */
  private final List<Class> created = new ArrayList<>();

  /**
   * Each class in dependencies becomes a required dependency. The factory fetches the dependencies
   * through the container in the order given.
   */
  private Component component(Class iface, int kind, Class... dependencies) {
    HashSet<Dependency> needs = new HashSet<>();
    for (Class dependency : dependencies) {
      needs.add(Dependency.required(dependency));
    }
    return new Component(new HashSet<>(Collections.singleton(iface)), needs, kind,
        container -> {
          created.add(iface);
          List<Object> instance = new ArrayList<>();
          for (Class dependency : dependencies) {
            instance.add(container.get(dependency));
          }
          return instance;
        }, (byte) 0);
  }

  /**
   * Public and static with an implicit no-argument constructor, so ComponentDiscovery can
   * instantiate it from its class name in the metadata.
   */
  public static final class Registrar implements ComponentRegistrar {
    @Override
    public List getComponents() {
      return Arrays.asList(Component.of(CharSequence.class, "registered"));
    }
  }

  @Test
  public void givesEachComponentOneInstanceWithItsDependencies() {
    Component both =
        Component.builder(Runnable.class).factory(container -> new ArrayList<>()).build();
    ComponentRuntime runtime = new ComponentRuntime(Collections.emptyList(),
        component(List.class, 0, Runnable.class, CharSequence.class), both,
        Component.of(CharSequence.class, "text"));
    // The List factory received the Runnable instance and "text", in the order they were declared.
    List instance = (List) runtime.get(List.class);
    assertEquals(Arrays.asList(runtime.get(Runnable.class), "text"), instance);
    // A repeated get and the provider both return the same object, so the factory ran once.
    assertSame(instance, runtime.get(List.class));
    assertSame(instance, runtime.getProvider(List.class).get());
    // An interface no component provides gives null instead of an exception.
    assertNull(runtime.get(Number.class));

    // One component serving two interfaces yields a single instance shared by both lookups.
    Component twoInterfaces = new Component(new HashSet<>(Arrays.asList(Number.class, Long.class)),
        new HashSet<>(), 0, container -> new Object(), (byte) 0);
    ComponentRuntime other = new ComponentRuntime(Collections.emptyList(), twoInterfaces);
    assertSame(other.get(Number.class), other.get(Long.class));
  }

  @Test
  public void refusesDuplicatesMissingDependenciesAndCycles() {
    // Two components for the same interface fail in the constructor with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> new ComponentRuntime(Collections.emptyList(),
        component(List.class, 0), component(List.class, 0)));
    // A required dependency that no component provides fails with MissingDependencyException.
    assertThrows(MissingDependencyException.class, () -> new ComponentRuntime(
        Collections.emptyList(), component(List.class, 0, Runnable.class)));
    // List and Runnable need each other. CharSequence has no dependencies, so the message must
    // name only the two classes in the cycle.
    DependencyCycleException cycle = assertThrows(DependencyCycleException.class,
        () -> new ComponentRuntime(Collections.emptyList(),
            component(List.class, 0, Runnable.class), component(Runnable.class, 0, List.class),
            component(CharSequence.class, 0)));
    assertTrue(cycle.getMessage().contains("java.util.List"));
    assertTrue(cycle.getMessage().contains("java.lang.Runnable"));
    assertFalse(cycle.getMessage().contains("CharSequence"));
  }

  @Test
  public void createsEagerComponentsAsAsked() {
    ComponentRuntime runtime = new ComponentRuntime(Collections.emptyList(),
        component(List.class, 0), component(Runnable.class, 1), component(CharSequence.class, 2));
    // With false, only the kind 1 component is created; kind 0 is never created eagerly.
    runtime.initializeEagerComponents(false);
    assertEquals(Arrays.asList(Runnable.class), created);
    // True adds the kind 2 component. Runnable is not created again because its instance already
    // exists.
    runtime.initializeEagerComponents(true);
    assertEquals(Arrays.asList(Runnable.class, CharSequence.class), created);
  }

  @Test
  public void restrictedContainerGivesOnlyDeclaredDependencies() {
    ComponentRuntime runtime = new ComponentRuntime(Collections.emptyList(),
        Component.of(CharSequence.class, "text"),
        Component.of(Runnable.class, (Runnable) () -> { }));
    // The restricted container permits only CharSequence, declared through Dependency.required.
    RestrictedComponentContainer restricted = new RestrictedComponentContainer(
        Arrays.asList(Dependency.required(CharSequence.class)), runtime);
    assertEquals("text", restricted.get(CharSequence.class));
    assertThrows(IllegalArgumentException.class, () -> restricted.get(Runnable.class));
    // getProvider throws even for CharSequence, because that dependency was declared through
    // Dependency.required.
    assertThrows(IllegalArgumentException.class, () -> restricted.getProvider(CharSequence.class));
  }

  @Test
  public void discoveryInstantiatesTheRegistrarsNamedInTheManifest() {
    Application app = RuntimeEnvironment.getApplication();
    // Before any metadata is set, no registrars are found.
    assertEquals(0, new ComponentDiscovery(app).discover().size());
    Bundle metaData = new Bundle();
    // Only the entry keyed by Registrar survives. "no.such.Registrar" names no class, String is
    // not a registrar, and the last entry has a different value.
    metaData.putString(Registrar.class.getName(), ComponentRegistrar.class.getName());
    metaData.putString("no.such.Registrar", ComponentRegistrar.class.getName());
    metaData.putString(String.class.getName(), ComponentRegistrar.class.getName());
    metaData.putString(ComponentRuntimeTest.class.getName(), "something else");
    // The shadow package manager lets the test set metaData on the app's ApplicationInfo, which
    // ComponentDiscovery then reads.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = metaData;

    List registrars = new ComponentDiscovery(app).discover();
    assertEquals(1, registrars.size());
    // A runtime built from the discovered registrars serves the component that Registrar declares.
    assertEquals("registered", new ComponentRuntime(registrars).get(CharSequence.class));
  }
}
