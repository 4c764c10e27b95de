/*
 * Runnable posted to the UI thread that requests an anchor link ad. It builds a LinkAd whose
 * target is the anchors URL for the app and placement with "?redirect=1" appended, switches
 * Session into link mode and starts an AdLoadingTask for the current activity.
 */
package com.revmob.network;

import android.os.AsyncTask;
import android.os.Build;

import com.revmob.RevMobListener;
import com.revmob.session.Session;
import com.revmob.ads.request.anchor.LinkAd;
import com.revmob.internal.AdLoadingTask;

public final class SessionStartTask implements Runnable {

	private AdManager manager;
	private String placementId;
	private RevMobListener listener;

	@Override
	public final void run() {
		LinkAd anchor = new LinkAd("", "",
				AdManager.buildUrl("link",
						"anchors", manager.appId, placementId, false)
						+ "?redirect=1", true,
				"app", true);

		// Link mode is set before the task starts, so the loading code sees it.
		Session.linkMode = true;
		AdLoadingTask task = new AdLoadingTask(AdManager.currentActivity, anchor, this.listener);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		} else {
			task.execute(new Void[] {});
		}
	}

	public SessionStartTask(AdManager manager, String placementId,
			RevMobListener listener) {
		this.manager = manager;
		this.placementId = placementId;
		this.listener = listener;
	}

}
