/*
 * Wraps the ComponentRuntime for one component's factory so that the factory reaches only what the
 * component declared. The constructor splits the dependencies into interfaces allowed through get
 * and interfaces allowed through getProvider; each call checks the matching set and otherwise
 * delegates to the backing container. ComponentRuntime builds one of these per component and
 * passes itself as the backing container.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Limits a backing {@link ComponentContainer} to the interfaces that the given dependencies allow. */
@SuppressWarnings("rawtypes")
public final class RestrictedComponentContainer implements ComponentContainer {
    /**
     * Interfaces of direct dependencies; only these pass get.
     */
    private final Set a;
    /**
     * Interfaces of non-direct dependencies; only these pass getProvider.
     */
    private final Set b;
    private final ComponentContainer c;

    /**
     * @param dependencies the dependencies for this container.
     * @param container    a backing container.
     */
    public RestrictedComponentContainer(Iterable dependencies, ComponentContainer container) {
        // Direct dependencies may only be fetched as instances; all others may only be fetched as
        // providers.
        Set direct = new HashSet();
        Set provider = new HashSet();
        Iterator iterator = dependencies.iterator();

        while (iterator.hasNext()) {
            Dependency d = (Dependency) iterator.next();
            // For a direct dependency on A and a provider dependency on B, get(A) and
            // getProvider(B) pass, while get(B) and getProvider(A) throw.
            if (d.isDirect()) {
                direct.add(d.getInterface());
            } else {
                provider.add(d.getInterface());
            }
        }

        // Read-only views, so the allowed interfaces are fixed after construction.
        this.a = Collections.unmodifiableSet(direct);
        this.b = Collections.unmodifiableSet(provider);
        this.c = container;
    }

    /**
     * Returns an object of the passed in class from the backing container.
     *
     * @param anInterface the class to inject.
     * @throws IllegalArgumentException if the class is not a direct dependency.
     */
    @Override
    public final Object get(Class anInterface) {
        // An interface not declared as a direct dependency is refused even if the backing
        // container provides it.
        if (!this.a.contains(anInterface)) {
            throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", anInterface));
        } else {
            return this.c.get(anInterface);
        }
    }

    /**
     * Returns the provider for class anInterface from the backing container.
     *
     * @param anInterface the clazz to inject.
     * @throws IllegalArgumentException if the class is not a provider dependency.
     */
    @Override
    public final Provider getProvider(Class anInterface) {
        // Only interfaces declared as non-direct dependencies may be fetched as providers.
        if (!this.b.contains(anInterface)) {
            throw new IllegalArgumentException(
                    String.format("Requesting Provider<%s> is not allowed.", anInterface));
        } else {
            return this.c.getProvider(anInterface);
        }
    }

}
