/*
 * Translates push registration keys to constants by case-insensitive comparison, and toString
 * returns the lowercase key, so each constant survives a round trip through getValue.
 */
package net.valsavik.mobile.objects.enums;

public enum TypeRegisterPush {
	NEWS, FLASH, LIVE, MATCH, PLAYLIST, VIDEO, PLAYER, TEAM, URL;

	/**
	 * Each branch needs the whole key, so null, empty or unknown text passes every test and
	 * returns null.
	 */
	public static TypeRegisterPush getValue(String value) {
		if ("live".equalsIgnoreCase(value)) {
			return LIVE;
		} else if ("news".equalsIgnoreCase(value)) {
			return NEWS;
		} else if ("flash".equalsIgnoreCase(value)) {
			return FLASH;
		} else if ("match".equalsIgnoreCase(value)) {
			return MATCH;
		} else if ("playlist".equalsIgnoreCase(value)) {
			return PLAYLIST;
		} else if ("video".equalsIgnoreCase(value)) {
			return VIDEO;
		} else if ("player".equalsIgnoreCase(value)) {
			return PLAYER;
		} else if ("team".equalsIgnoreCase(value)) {
			return TEAM;
		} else if ("url".equalsIgnoreCase(value)) {
			return URL;
		}
		return null;
	}

	public final String toString() {
		switch (this) {
		case LIVE:
			return "live";
		case NEWS:
			return "news";
		case MATCH:
			return "match";
		case PLAYLIST:
			return "playlist";
		case VIDEO:
			return "video";
		case FLASH:
			return "flash";
		case PLAYER:
			return "player";
		case TEAM:
			return "team";
		case URL:
			return "url";
		}
		// Every constant has a case above, so this is hit only by a constant added without one.
		return null;
	}
}
