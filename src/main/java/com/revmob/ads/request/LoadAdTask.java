/*
 * Runnable posted to the UI thread by LinkAdRequester that starts an AdLoadingTask for the
 * requester's activity, current ad and listener. The ad is read when run executes, not when the
 * task is created.
 */
package com.revmob.ads.request;

import android.os.AsyncTask;
import android.os.Build;

import com.revmob.internal.AdLoadingTask;

final class LoadAdTask implements Runnable {
	private LinkAdRequester requester;

	@Override
	public final void run() {
		AdLoadingTask task = new AdLoadingTask(requester.activity,
				requester.ad, requester.listener);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[] {});
		} else {
			task.execute(new Void[] {});
		}
	}

	LoadAdTask(LinkAdRequester requester) {
		this.requester = requester;
	}

}
