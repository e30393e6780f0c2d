package com.quararen.yum.laigao.view.tooglebutton.rebound;

/**
 * Listener notified around each integration pass of a
 * {@link com.quararen.yum.laigao.view.tooglebutton.rebound.BaseSpringSystem}.
 */
public interface SpringSystemListener {

  /**
   * This callback is fired immediately before each integration iteration of the
   * spring simulation.
   * @param springSystem The spring system that is about to integrate.
   */
  public void onBeforeIntegrate(BaseSpringSystem springSystem);

  /**
   * This callback is fired immediately after each integration iteration of the
   * spring simulation.
   * @param springSystem The spring system that just integrated.
   */
  public void onAfterIntegrate(BaseSpringSystem springSystem);

}
