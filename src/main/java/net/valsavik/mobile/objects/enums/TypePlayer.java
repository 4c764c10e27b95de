/*
 * Maps player position keys to constants, ignoring case, and toString gives the key back for every
 * constant except REPLACEMENT.
 */
package net.valsavik.mobile.objects.enums;

public enum TypePlayer {
	GOAL, DEFENSE, MIDDLE, ATTACK, OTHER, REPLACEMENT;

	public static TypePlayer getValue(String value) {
		if ("goal".equalsIgnoreCase(value)) {
			return GOAL;
		} else if ("defense".equalsIgnoreCase(value)) {
			return DEFENSE;
		} else if ("middle".equalsIgnoreCase(value)) {
			return MIDDLE;
		} else if ("attack".equalsIgnoreCase(value)) {
			return ATTACK;
		} else if ("other".equalsIgnoreCase(value)) {
			return OTHER;
		} else if ("type".equalsIgnoreCase(value)) {
			return REPLACEMENT;
		}
		return null;
	}

	public final String toString() {
		switch (this) {
		case GOAL:
			return "goal";
		case DEFENSE:
			return "defense";
		case MIDDLE:
			return "middle";
		case ATTACK:
			return "attack";
		case OTHER:
			// There is no case for REPLACEMENT, so its toString returns null.
			return "other";
		}
		return null;
	}
}
