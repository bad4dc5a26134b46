package com.app.lottery.live.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Parses delivered responses away from the main thread. Each task's processData posts its own
 * result back to the main thread through sendMessage.
 */
public class RequestPoolManager
{

	private static RequestPoolManager mInstance;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private RequestPoolManager()
	{
	}

	public static synchronized RequestPoolManager getInstance()
	{
		if (mInstance == null)
			mInstance = new RequestPoolManager();
		return mInstance;
	}

	public void executeRequest(final BaseTask<?> task)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				task.processData();
			}
		});
	}

}
