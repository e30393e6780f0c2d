package com.quararen.yum.laigao.barcode.executor;

/**
 * Manages which implementation of {@link AsyncTaskExecInterface} to use.
 */
public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {
	
	public AsyncTaskExecManager() {
		// Separate from the decode package's manager of the same name; not interchangeable.
		super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
	}
	
}
