/*
 * Maps the codes 0 to 3 onto the constants in declaration order; any other int returns null.
 */
package net.valsavik.mobile.objects.enums;

public enum MatchStatus {
	UPCOMING, LIVE, FINISHED, CANCELED;

	public static MatchStatus getValue(int value) {
		switch (value) {
		case 0:
			return UPCOMING;
		case 1:
			return LIVE;
		case 2:
			return FINISHED;
		case 3:
			return CANCELED;
		}
		return null;
	}
}
