/*
 * Subclasses pass an interface class and an instance of it. build returns that instance, typed as
 * the interface.
 */
package com.quararen.yum.laigao.barcode.decode;

/**
 * Hands out the implementation of a platform-dependent interface. Only the default
 * implementation, the one given by the subclass, exists in this app.
 */
public abstract class PlatformSupportManager<T> {

  private final Class<T> managedInterface;
  private final T defaultImplementation;

  protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
    this.managedInterface = managedInterface;
    this.defaultImplementation = defaultImplementation;
  }

  public final T build() {
    // cast checks the instance against the interface at run time and throws ClassCastException on
    // a mismatch. Every call returns the same object.
    return managedInterface.cast(defaultImplementation);
  }

}
