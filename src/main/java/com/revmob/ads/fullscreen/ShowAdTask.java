/*
 * Runnable posted to the UI thread that starts an AdLoadingTask for the owner's activity, ad,
 * listener and pending click URL. Its FinishCallback closes the activity when loading completes.
 */
package com.revmob.ads.fullscreen;

import android.os.AsyncTask;
import android.os.Build;

import com.revmob.internal.AdLoadingTask;

final class ShowAdTask implements Runnable {
	final DismissableAd owner;

	ShowAdTask(DismissableAd owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		AdLoadingTask task = new AdLoadingTask(owner.activity,
				owner.activity.ad, owner.activity.listener, new FinishCallback(this),
				owner.clickUrl);
		// From API level 11, executeOnExecutor puts the task on the thread pool; older levels use
		// execute.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[] {});
		} else {
			task.execute(new Void[] {});
		}
	}

}
