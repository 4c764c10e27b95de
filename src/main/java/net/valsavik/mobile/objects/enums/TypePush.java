/*
 * Converts the push target keys "team" and "player" to constants, ignoring case, and back again;
 * any other or null input returns null.
 */
package net.valsavik.mobile.objects.enums;

public enum TypePush {
	TEAM, PLAYER;

	public static TypePush getValue(String value) {
		if ("team".equalsIgnoreCase(value)) {
			return TEAM;
		} else if ("player".equalsIgnoreCase(value)) {
			return PLAYER;
		}
		return null;
	}

	public final String toString() {
		switch (this) {
		case TEAM:
			return "team";
		case PLAYER:
			return "player";
		}
		return null;
	}
}
