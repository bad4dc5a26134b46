/*
 * Callback contract for network tasks: a listener is told when a task starts, fails or completes,
 * and it receives the task itself.
 */
package com.app.lottery.live.network;

public interface AppRequest
{
	
	/*
	 * Called  when request processed
	 */
	public abstract <T> void onRequestCompleted(BaseTask<T> task);

	/*
	 * Called  when request is starting to process
	 */
	public abstract <T> void onRequestStarted(BaseTask<T> task);
	
	/*
	 * Called  when request is failed
	 */
	public abstract <T> void onRequestFailed(BaseTask<T> task);
}
