package com.landadex.common;

import android.os.AsyncTask;

/**
 * Loads a list of {@link IAsyncCallback}s. The {@link IAsyncCallback#workToDo} method is executed inside the {@link AsyncTaskLoader#runCallbacksInBackground(IAsyncCallback...)} method
 * and then {@link IAsyncCallback#onComplete} is executed inside the {@link AsyncTaskLoader#notifyCallbacksComplete(Boolean)} method, which
 * is run on the UI thread
 */
public class AsyncTaskLoader extends AsyncTask<IAsyncCallback, Void, Boolean>  {
	IAsyncCallback[] callbacks; 
	protected Boolean runCallbacksInBackground(IAsyncCallback... params) {
		callbacks = params;
		for (IAsyncCallback callback : params) {
			callback.workToDo();
		}
		return true;
	}
	protected void notifyCallbacksComplete(Boolean result) {
		for (IAsyncCallback cb : callbacks) {
			cb.onComplete();
		}
	}

	@Override
	protected Boolean doInBackground(IAsyncCallback... params) {
		return runCallbacksInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyCallbacksComplete(result);
	}
}
