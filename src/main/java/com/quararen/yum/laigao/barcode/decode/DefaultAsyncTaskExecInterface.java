/*
 * Implements AsyncTaskExecInterface by starting the task with executeOnExecutor and passing the
 * arguments through unchanged.
 */
package com.quararen.yum.laigao.barcode.decode;

import android.os.AsyncTask;

/**
 * Runs the task on the shared thread pool, so decoding does not wait behind other tasks.
 */
final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public <T> void execute(AsyncTask<T,?,?> task, T... args) {
    // executeOnExecutor must run on the main thread, and a task can be started only once.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
  }

}
