/*
 * Response callback for install registration: success stores a "Registered" flag of true in the
 * app's shared preferences, and failure only logs a warning about the App ID.
 */
package com.revmob.network;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.revmob.session.AppPreferences;

public final class InstallRegistrar extends ResponseHandler {
	private AppPreferences preferences;

	@Override
	public final void onSuccess(String response) {
		SharedPreferences.Editor editor = preferences.context.getSharedPreferences("RevMob", 0).edit();
		editor.putBoolean("Registered", true);
		// commit writes synchronously and returns once the value is stored.
		editor.commit();
		Log.i("[RevMob]", "Install registered on server");
	}

	@Override
	public final void onError(String detail) {
		Log.w("[RevMob]",
				"Install not registered on server. Did you set a valid App ID? If not, collect one at http://revmob.com.");
	}

	public InstallRegistrar(Activity activity) {
		preferences = new AppPreferences(activity);
	}
}
