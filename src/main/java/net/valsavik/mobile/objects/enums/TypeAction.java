/*
 * Converts action keys such as "card_red" to constants, ignoring case, and toString turns them
 * back into the same keys, so each constant survives a round trip; an unknown or null key gives
 * null.
 */
package net.valsavik.mobile.objects.enums;

public enum TypeAction {
	GOAL, RED, YELLOW, PLAYER_CHANGE;

	public static TypeAction getValue(String value) {
		if ("goal".equalsIgnoreCase(value)) {
			return GOAL;
		} else if ("card_red".equalsIgnoreCase(value)) {
			return RED;
		} else if ("card_yellow".equalsIgnoreCase(value)) {
			return YELLOW;
		}
		else if ("player_change".equalsIgnoreCase(value)) {
			return PLAYER_CHANGE;
		}
		return null;
	}
	
	@Override
	public final String toString() {
		// Returns the lowercase key, not the constant name, so RED gives "card_red".
		switch(this){
		case GOAL:
			return "goal";
		case RED:
			return "card_red";
		case YELLOW:
			return "card_yellow";
		case PLAYER_CHANGE:
			return "player_change";
		}
		return null;
	}
}
