package com.google.firebase.components;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instantiates the {@link ComponentRegistrar} classes whose names are supplied by a name source.
 *
 * <p>Names that cannot be loaded or instantiated, or that do not implement {@link
 * ComponentRegistrar}, are logged and skipped.
 */
public final class ComponentDiscovery {
  private final Context a;

  /** Supplies the class names of the registrars. */
  private final RegistrarNameSource b;

  /**
   * @param context the context of the application.
   */
  public ComponentDiscovery(Context context) {
    this(context, new MetadataRegistrarNameSource((byte) 0));
  }

  private ComponentDiscovery(Context context, RegistrarNameSource registrarNameSource) {
    this.a = context;
    this.b = registrarNameSource;
  }

  /**
   * Keeps the order of the names. A name that fails is logged and skipped, so the result can be
   * shorter than the input. Only the three checked exceptions below are caught; anything a class
   * initializer or constructor throws propagates.
   */
  private static List instantiate(List registrarNames) {
    List registrars = new ArrayList();
    Iterator iterator = registrarNames.iterator();

    while (iterator.hasNext()) {
      String s = (String) iterator.next();

      try {
        Class clazz = Class.forName(s);
        // Checked before newInstance, so the cast below cannot fail.
        if (!ComponentRegistrar.class.isAssignableFrom(clazz)) {
          Log.w(
              "ComponentDiscovery",
              String.format(
                  "Class %s is not an instance of %s",
                  new Object[] {s, "com.google.firebase.components.ComponentRegistrar"}));
        } else {
          registrars.add((ComponentRegistrar) clazz.newInstance());
        }
      } catch (ClassNotFoundException e) {
        Log.w("ComponentDiscovery", String.format("Class %s is not an found.", new Object[] {s}), e);
      } catch (IllegalAccessException e) {
        Log.w("ComponentDiscovery", String.format("Could not instantiate %s.", new Object[] {s}), e);
      } catch (InstantiationException e) {
        Log.w("ComponentDiscovery", String.format("Could not instantiate %s.", new Object[] {s}), e);
      }
    }

    return registrars;
  }

  /** Returns the registrars named by the name source of the current context. */
  public final List discover() {
    // Each call loads and instantiates the registrars again; nothing is cached.
    return instantiate(b.getRegistrarNames(a));
  }
}
