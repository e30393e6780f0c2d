/*
 * The base that a spring system registers itself with through setSpringSystem; subclasses supply
 * start and stop to drive its timing.
 */
package com.quararen.yum.laigao.view.tooglebutton.rebound;

/**
 * Drives a {@link BaseSpringSystem}: once started it calls {@link BaseSpringSystem#loop(double)}
 * with the milliseconds since the start, until stopped.
 */
public abstract class SpringLooper {

  /**
   * Set by the BaseSpringSystem constructor; null until then.
   */
  protected BaseSpringSystem mSpringSystem;

  public void setSpringSystem(BaseSpringSystem springSystem) {
    mSpringSystem = springSystem;
  }

  public abstract void start();

  public abstract void stop();
}
