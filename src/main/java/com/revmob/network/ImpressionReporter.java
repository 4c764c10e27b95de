/*
 * Response callback for an impression report: success tells Session the impression for this app
 * and session was recorded, and failure only logs a warning.
 */
package com.revmob.network;

import android.util.Log;

import com.revmob.session.Session;

public final class ImpressionReporter extends ResponseHandler {
	private String sessionId;
	private String appId;

	@Override
	public final void onSuccess(String response) {
		Session.onImpressionReported(appId, sessionId);
	}

	@Override
	public final void onError(String detail) {
		Log.w("[RevMob]", "Failed to report impression.");
	}

	public ImpressionReporter(String appId, String sessionId) {
		this.appId = appId;
		this.sessionId = sessionId;
	}
}
