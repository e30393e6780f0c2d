/*
 * Holds a value, velocity and end value. advance integrates a damped spring in small steps and
 * snaps to the end once inside the rest thresholds. setEndValue starts motion through the system,
 * while setCurrentValue jumps there without motion. Listeners hear of a new end value, activation
 * on the first advance after rest, every update, and the return to rest; mWasAtRest pairs
 * activation with rest.
 */
package com.quararen.yum.laigao.view.tooglebutton.rebound;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A damped spring pulling a value towards its end value. Created by a {@link BaseSpringSystem},
 * which advances it while it moves.
 */
public class Spring {

  /** Stiffness and damping; near critical damping, settling in about a quarter of a second. */
  private static final double TENSION = 230;
  private static final double FRICTION = 30;
  /** Largest integration step, in seconds, so long frames stay stable. */
  private static final double MAX_STEP = 0.004;
  /**
   * Rest thresholds, in value units and value units per second.
   */
  private static final double REST_DISPLACEMENT = 0.001;
  private static final double REST_SPEED = 0.001;

  private final BaseSpringSystem mSystem;
  /**
   * Copy-on-write, so a listener added or removed during a notification does not disturb it.
   */
  private final CopyOnWriteArrayList<SpringListener> mListeners = new CopyOnWriteArrayList<SpringListener>();
  private double mValue;
  private double mVelocity;
  private double mEndValue;
  private boolean mWasAtRest = true;

  Spring(BaseSpringSystem system) {
    mSystem = system;
  }

  public Spring addListener(SpringListener listener) {
    mListeners.add(listener);
    return this;
  }

  public double getCurrentValue() {
    return mValue;
  }

  /** Jumps to the value and stops there, without animating. */
  public Spring setCurrentValue(double value) {
    mValue = value;
    mEndValue = value;
    mVelocity = 0;
    // Marked resting so the next advance reports activation again.
    mWasAtRest = true;
    for (SpringListener listener : mListeners) {
      listener.onSpringUpdate(this);
    }
    return this;
  }

  /** Starts moving towards the value. */
  public Spring setEndValue(double endValue) {
    // The same end value while at rest changes nothing and notifies nobody.
    if (endValue == mEndValue && isAtRest()) {
      return this;
    }
    mEndValue = endValue;
    for (SpringListener listener : mListeners) {
      listener.onSpringEndStateChange(this);
    }
    // Only wakes the system if the value is more than REST_DISPLACEMENT from the new end or still
    // moving.
    if (!isAtRest()) {
      mSystem.activateSpring();
    }
    return this;
  }

  public boolean isAtRest() {
    return Math.abs(mVelocity) <= REST_SPEED && Math.abs(mEndValue - mValue) <= REST_DISPLACEMENT;
  }

  void advance(double seconds) {
    if (mWasAtRest) {
      mWasAtRest = false;
      for (SpringListener listener : mListeners) {
        listener.onSpringActivate(this);
      }
    }
    while (seconds > 0) {
      // Splits a frame into steps of at most 0.004 s; a 0.016 s frame takes about four.
      double step = Math.min(seconds, MAX_STEP);
      // Pull towards the end minus drag. From value 0 towards 1 at rest the acceleration is 230;
      // velocity is updated before position uses it.
      double acceleration = TENSION * (mEndValue - mValue) - FRICTION * mVelocity;
      mVelocity += acceleration * step;
      mValue += mVelocity * step;
      seconds -= step;
    }
    boolean atRest = isAtRest();
    if (atRest) {
      // Snapped so the value lands exactly on the end value and stays there.
      mValue = mEndValue;
      mVelocity = 0;
    }
    for (SpringListener listener : mListeners) {
      listener.onSpringUpdate(this);
    }
    if (atRest) {
      mWasAtRest = true;
      for (SpringListener listener : mListeners) {
        listener.onSpringAtRest(this);
      }
    }
  }
}
