/*
 * Keeps the springs made by createSpring. activateSpring wakes the looper with the clock reset.
 * Each loop call advances every moving spring by the time since the previous call, and once none
 * is moving it marks the system idle and stops the looper. mIdle and mLastTime are the state
 * shared between these steps.
 */
package com.quararen.yum.laigao.view.tooglebutton.rebound;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds springs and advances the moving ones each time its looper calls {@link #loop(double)};
 * the looper runs only while some spring is moving.
 */
public class BaseSpringSystem {

  private final SpringLooper mLooper;
  private final List<Spring> mSprings = new ArrayList<Spring>();
  private boolean mIdle = true;
  private double mLastTime;

  public BaseSpringSystem(SpringLooper looper) {
    mLooper = looper;
    mLooper.setSpringSystem(this);
  }

  public Spring createSpring() {
    Spring spring = new Spring(this);
    mSprings.add(spring);
    return spring;
  }

  public boolean getIsIdle() {
    return mIdle;
  }

  /** Called by a spring whose end value moved it off rest; wakes the looper if it slept. */
  void activateSpring() {
    if (mIdle) {
      mIdle = false;
      // Reset to 0 because the looper measures time from its own start.
      mLastTime = 0;
      mLooper.start();
    }
  }

  /**
   * @param time milliseconds since the looper started; each call advances the springs by the
   *     time passed since the previous call.
   */
  public void loop(double time) {
    double delta = time - mLastTime;
    mLastTime = time;
    boolean allAtRest = true;
    // Iterates over a copy, so the spring list can change during a listener callback without
    // disturbing this pass.
    for (Spring spring : new ArrayList<Spring>(mSprings)) {
      if (!spring.isAtRest()) {
        // Milliseconds become seconds: a delta of 16 ms advances by 0.016 s.
        spring.advance(delta / 1000.0);
        // Springs that were already resting leave allAtRest true.
        allAtRest &= spring.isAtRest();
      }
    }
    if (allAtRest) {
      mIdle = true;
      mLooper.stop();
    }
  }
}
