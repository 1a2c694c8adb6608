// Stand-in for Google Play services' Task, which can't be had here: a task that is already
// complete, with a result or an error. Listeners are called on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final T result;
	private final Exception error;

	public Task(T result, Exception error) {
		this.result = result;
		this.error = error;
	}

	public boolean isSuccessful() { return error == null; }

	public <X extends Throwable> T getResult(Class<X> errorType) throws X {
		if (error == null) return result;
		if (errorType.isInstance(error)) throw errorType.cast(error);
		throw new IllegalStateException(error);
	}

	public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}

	public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
		if (error == null) new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
		return this;
	}
}
