/*
 * Lists the components a library contributes for ComponentRuntime to register.
 */
package com.google.firebase.components;

import java.util.List;

/** Registers the {@link Component}s of a library; found by {@link ComponentDiscovery}. */
public interface ComponentRegistrar {
  List getComponents();
}
