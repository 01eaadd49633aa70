package com.google.firebase.components;

/** A dependency of a component on an interface. */
public final class Dependency {
  private final Class a;
  private final int b;
  private final int c;

  /**
   * Every dependency built here is required (b = 1) and direct (c = 0). A null interface fails at
   * once with a NullPointerException.
   */
  private Dependency(Class anInterface) {
    this.a =
        (Class) Preconditions.checkNotNull(anInterface, "Null dependency interface.");
    this.b = 1;
    this.c = 0;
  }

  /** Creates a required and direct dependency on a class. */
  public static Dependency required(Class anInterface) {
    return new Dependency(anInterface);
  }

  /** Get the clazz for this dependency. */
  public final Class getInterface() {
    return a;
  }

  /** Returns whether the dependency was marked as required. */
  public final boolean isRequired() {
    return b == 1;
  }

  /** Returns whether the dependency was marked as direct. */
  public final boolean isDirect() {
    return c == 0;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof Dependency) {
      Dependency other = (Dependency) o;
      // Class objects are compared by identity.
      return a == other.a
          && b == other.b
          && c == other.c;
    }

    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes the same three fields that equals compares, so equal dependencies hash equally.
    return ((a.hashCode() ^ 1000003) * 1000003 ^ b) * 1000003 ^ c;
  }

  @Override
  public final String toString() {
    return "Dependency{interface="
        + a
        + ", required="
        + (b == 1)
        + ", direct="
        + (c == 0)
        + "}";
  }
}
