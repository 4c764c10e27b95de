/*
 * Keeps the user's push choices in local storage and mirrors them to the WonderPush installation
 * as custom properties. registerPush branches on the registration type: NEWS and LIVE set one flag
 * on a team or player setting, PLAYER sets both flags on a player, and MATCH and PLAYLIST insert
 * or delete a config row. Each call then ends in syncInstallationProperties, which rebuilds the
 * whole property set from storage rather than sending only the change.
 */
package net.valsavik.mobile.commons;

import android.content.Context;
import android.util.Log;

import com.wonderpush.sdk.WonderPush;

import java.util.ArrayList;

import net.valsavik.mobile.objects.PushConfig;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.enums.TypePush;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push Manager
 */
public final class PushRegistrar {

	/**
	 * Synchronize user push settings
	 * @param context Context
	 */
	public static void syncInstallationProperties(Context context) {
		// The boolean picks which favourites are read; the false list feeds the team keys and the
		// true list the player key.
		ArrayList<PushSetting> teams = PushSetting.getFavorites(context, false);
		ArrayList<PushSetting> players = PushSetting.getFavorites(context, true);
		ArrayList<PushConfig> matchs = PushConfig.findAllByType(context, TypeRegisterPush.MATCH);
		ArrayList<PushConfig> playlists = PushConfig.findAllByType(context, TypeRegisterPush.PLAYLIST);
		JSONObject props = new JSONObject();
		try {
			props.put("string_teamNews", PushSetting.getIdsForPush(teams, TypeRegisterPush.NEWS));
			props.put("string_teamLive", PushSetting.getIdsForPush(teams, TypeRegisterPush.LIVE));
			// Players are keyed by their LIVE ids only, even though PLAYER registration also sets
			// the news flag.
			props.put("string_players", PushSetting.getIdsForPush(players, TypeRegisterPush.LIVE));
			props.put("string_matchs", PushConfig.idsToJson(matchs));
			props.put("string_playlists", PushConfig.idsToJson(playlists));
			// The full object is sent each time, so earlier values for these five keys are
			// replaced.
			WonderPush.putInstallationCustomProperties(props);
		} catch (JSONException e) {
			// On a JSON error nothing is sent; the failure is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Register push news, live, player, match or playlist
	 * @param context Context
	 * @param type Type of news, live, player, match or playlist
	 * @param id Team, player, match or playlist identifier
	 * @param typeItem Type of item (team or player)
	 * @param state State of the push
	 */
	public static void registerPush(Context context, TypeRegisterPush type, String id, TypePush typeItem, boolean state) {
		if (TypeRegisterPush.NEWS.equals(type)) {
			// A non-numeric id throws NumberFormatException here, before anything is stored or
			// synced.
			final long itemId = Long.valueOf(id);
			PushSetting ps = null;
			// Any typeItem other than TEAM, including null, is looked up as a player.
			if (typeItem == TypePush.TEAM) {
				ps = PushSetting.getTeamById(context, itemId);
			} else {
				ps = PushSetting.getPlayerById(context, itemId);
			}
			// An id with no stored setting is skipped without error, but the sync at the end still
			// runs.
			if (ps != null) {
				ps.pushNews = state;
				ps.update(context);
				Log.d("unregister NEWS " + ps.itemId, ps.type.toString());
			}
		} else if (TypeRegisterPush.LIVE.equals(type)) {
			final long itemId = Long.valueOf(id);
			PushSetting ps = null;
			if (typeItem == TypePush.TEAM) {
				ps = PushSetting.getTeamById(context, itemId);
			} else {
				ps = PushSetting.getPlayerById(context, itemId);
			}
			if (ps != null) {
				ps.pushLive = state;
				ps.update(context);
				Log.d("unregister LIVE " + ps.itemId, ps.type.toString());
			}
		} else if (TypeRegisterPush.PLAYER.equals(type)) {
			final long itemId = Long.valueOf(id);
			// PLAYER ignores typeItem and always reads a player setting.
			PushSetting ps = PushSetting.getPlayerById(context, itemId);
			if (ps != null) {
				ps.pushNews = state;
				ps.pushLive = state;
				ps.update(context);
			}
		} else if (TypeRegisterPush.MATCH.equals(type)) {
			if (state) {
				PushConfig pushChannel = PushConfig.findByIdAndType(context, id, TypeRegisterPush.MATCH);
				// Inserting only when no row exists keeps one row per id and type, so registering
				// twice adds no duplicate.
				if (pushChannel == null) {
					pushChannel = new PushConfig(id, TypeRegisterPush.MATCH);
					pushChannel.insert(context);
				}
				Log.d("register MATCH " + pushChannel.id, "");
			} else {
				PushConfig pushChannel = PushConfig.findByIdAndType(context, id, TypeRegisterPush.MATCH);
				// Unregistering an id that has no row is a no-op.
				if (pushChannel != null) {
					pushChannel.delete(context);
					Log.d("unregister MATCH " + pushChannel.id, "");
				}
			}
		} else if (TypeRegisterPush.PLAYLIST.equals(type)) {
			if (state) {
				PushConfig pushChannel = PushConfig.findByIdAndType(context, id, TypeRegisterPush.PLAYLIST);
				if (pushChannel == null) {
					pushChannel = new PushConfig(id, TypeRegisterPush.PLAYLIST);
					pushChannel.insert(context);
				}
				Log.d("register PLAYLIST " + pushChannel.id, "");
			} else {
				PushConfig pushChannel = PushConfig.findByIdAndType(context, id, TypeRegisterPush.PLAYLIST);
				if (pushChannel != null) {
					pushChannel.delete(context);
					Log.d("unregister PLAYLIST " + pushChannel.id, "");
				}
			}
		}
		// Runs after every branch, even when nothing changed or the type matched none of them.
		syncInstallationProperties(context);
	}
}
