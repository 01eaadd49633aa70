package com.google.firebase.components;

/** A container that gives the instances and the providers of the components it knows. */
public interface c {
  /** Returns the instance of the component that provides the interface. */
  Object a(Class anInterface);

  /** Returns the provider of the component that provides the interface. */
  com.google.firebase.a.a b(Class anInterface);
}
