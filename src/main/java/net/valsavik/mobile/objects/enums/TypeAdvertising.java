/*
 * Maps advertising setting keys to constants and back. getValue compares the key with each known
 * string, ignoring case, and toString returns that same string, so feeding toString's output to
 * getValue yields the original constant.
 */
package net.valsavik.mobile.objects.enums;

public enum TypeAdvertising {
	/**
	 * Constant names do not follow the key text: CAPPING_VIDEO_INTER pairs with
	 * "capping_inter_video", and BANN_ADTECH pairs with "banner_use_adtech".
	 */
	SPLASH_TIMEOUT, CAPPING_VIDEO_INTER, INTER_DISPLAY_FREQUENCY, INTER_ADTECH, INTER_INMOBI, BANN_ADTECH, BANN_INMOBI, NATIVE_ADTECH, NATIVE_INMOBI, NATIVE_POS_1, NATIVE_POS_2;

	/**
	 * Only a whole-string match counts, so a null, empty or unlisted key falls through every
	 * branch and returns null.
	 */
	public static TypeAdvertising getValue(String value) {
		if ("interstitial_display_frequency".equalsIgnoreCase(value)) {
			return INTER_DISPLAY_FREQUENCY;
		} else if ("capping_inter_video".equalsIgnoreCase(value)) {
			return CAPPING_VIDEO_INTER;
		} else if ("interstitial_use_adtech".equalsIgnoreCase(value)) {
			return INTER_ADTECH;
		} else if ("interstitial_use_inmobi".equalsIgnoreCase(value)) {
			return INTER_INMOBI;
		} else if ("banner_use_adtech".equalsIgnoreCase(value)) {
			return BANN_ADTECH;
		} else if ("banner_use_inmobi".equalsIgnoreCase(value)) {
			return BANN_INMOBI;
		} else if ("native_use_adtech".equalsIgnoreCase(value)) {
			return NATIVE_ADTECH;
		} else if ("native_use_inmobi".equalsIgnoreCase(value)) {
			return NATIVE_INMOBI;
		} else if ("native_position_1".equalsIgnoreCase(value)) {
			return NATIVE_POS_1;
		} else if ("native_position_2".equalsIgnoreCase(value)) {
			return NATIVE_POS_2;
		} else if ("splash_timeout".equalsIgnoreCase(value)) {
			return SPLASH_TIMEOUT;
		}
		return null;
	}

	public final String toString() {
		switch (this) {
		case INTER_DISPLAY_FREQUENCY:
			return "interstitial_display_frequency";
		case CAPPING_VIDEO_INTER:
			return "capping_inter_video";
		case INTER_ADTECH:
			return "interstitial_use_adtech";
		case INTER_INMOBI:
			return "interstitial_use_inmobi";
		case BANN_ADTECH:
			return "banner_use_adtech";
		case BANN_INMOBI:
			return "banner_use_inmobi";
		case NATIVE_ADTECH:
			return "native_use_adtech";
		case NATIVE_INMOBI:
			return "native_use_inmobi";
		case NATIVE_POS_1:
			return "native_position_1";
		case NATIVE_POS_2:
			return "native_position_2";
		case SPLASH_TIMEOUT:
			return "splash_timeout";
		}
		// Each constant has a case above, so this runs only for a constant added without one.
		return null;
	}
}
