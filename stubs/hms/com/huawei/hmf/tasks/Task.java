package com.huawei.hmf.tasks;

/** Stand-in for HMS's asynchronous task: always complete, so a listener is called at once. */
public class Task<TResult> {
	private final boolean successful;

	public Task(boolean successful) {
		this.successful = successful;
	}

	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * Calls the listener at once, unlike HMS, whose tasks may finish later.
	 */
	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}
}
