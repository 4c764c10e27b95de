/*
 * Finishes the owning task's activity once ad loading reports completion.
 */
package com.revmob.ads.fullscreen;

import com.revmob.internal.DismissCallback;

final class FinishCallback implements DismissCallback {
	private ShowAdTask task;

	FinishCallback(ShowAdTask showAdTask) {
		this.task = showAdTask;
	}

	@Override
	public final void onComplete() {
		task.owner.activity.finish();
	}
}
