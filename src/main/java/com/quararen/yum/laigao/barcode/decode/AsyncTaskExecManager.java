package com.quararen.yum.laigao.barcode.decode;

/**
 * Manages which implementation of {@link AsyncTaskExecInterface} to use.
 */
public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  public AsyncTaskExecManager() {
    // Passes the interface type and a default implementation to the base manager.
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  }
  
}
