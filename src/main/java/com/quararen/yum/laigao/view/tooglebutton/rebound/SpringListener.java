package com.quararen.yum.laigao.view.tooglebutton.rebound;

/**
 * Receives state changes of a {@link Spring}.
 */
public interface SpringListener {

  /**
   * Called when a spring becomes activated.
   * @param spring the spring that has activated.
   */
  public void onSpringActivate(Spring spring);

  /**
   * Called when a spring's current value is updated.
   * @param spring the spring whose value has changed.
   */
  public void onSpringUpdate(Spring spring);

  /**
   * Called when a spring comes to rest.
   * @param spring the spring that is at rest.
   */
  public void onSpringAtRest(Spring spring);

  /**
   * Called when a spring's end value changes.
   * @param spring the spring whose endValue state has been changed.
   */
  public void onSpringEndStateChange(Spring spring);

}
