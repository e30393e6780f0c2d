package com.quararen.yum.laigao.view.tooglebutton.rebound;

/**
 * SpringLooper that advances the spring system by a given interval on each
 * call to {@link #step(long)} instead of reading the system clock.
 */
public class SteppingLooper extends SpringLooper {

  private boolean mStarted;
  private long mLastTime;

  /**
   * Simulated time restarts at zero on every start.
   */
  @Override
  public void start() {
    mStarted = true;
    mLastTime = 0;
  }

  /**
   * Advances the simulation by the given interval.
   * @return whether the spring system is idle afterwards; false if not started.
   */
  public boolean step(long timestep) {
    boolean idle = false;
    // Before start, or with no spring system, the step does nothing and reports not idle.
    if (mSpringSystem != null && mStarted) {
      // Time is the running sum of the steps, so two steps of 16 call loop(16) and then loop(32).
      long newTime = mLastTime + timestep;
      mSpringSystem.loop(newTime);
      mLastTime = newTime;
      idle = mSpringSystem.getIsIdle();
    }
    return idle;
  }

  @Override
  public void stop() {
    mStarted = false;
  }

}
