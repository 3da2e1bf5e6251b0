package com.huawei.hmf.tasks;

/** Stand-in for HMS's task listener: told when a task is complete. */
public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
