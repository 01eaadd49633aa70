package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/** A container that gives the instances and the providers of the components it knows. */
public interface ComponentContainer {
  /** Returns the instance of the component that provides the interface. */
  Object get(Class anInterface);

  /** Returns the provider of the component that provides the interface. */
  Provider getProvider(Class anInterface);
}
