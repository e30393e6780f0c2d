package com.quararen.yum.laigao.barcode.decode;

import android.os.AsyncTask;

/**
 * An abstraction over {@link AsyncTask#execute(Object[])}.
 */
public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T,?,?> task, T... args);

}
