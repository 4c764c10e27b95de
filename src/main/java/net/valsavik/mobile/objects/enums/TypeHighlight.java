/*
 * Converts the highlight keys "news", "video", "url" and "transfer" to constants, ignoring case,
 * and toString gives back the lowercase key; any other or null input returns null.
 */
package net.valsavik.mobile.objects.enums;

public enum TypeHighlight {
	NEWS, VIDEO, URL, TRANSFER;

	public static TypeHighlight getValue(String value) {
		if ("news".equalsIgnoreCase(value)) {
			return NEWS;
		} else if ("video".equalsIgnoreCase(value)) {
			return VIDEO;
		} else if ("url".equalsIgnoreCase(value)) {
			return URL;
		} else if ("transfer".equalsIgnoreCase(value)) {
			return TRANSFER;
		}
		return null;
	}

	public final String toString() {
		switch (this) {
		case NEWS:
			return "news";
		case VIDEO:
			return "video";
		case URL:
			return "url";
		case TRANSFER:
			return "transfer";
		}
		return null;
	}
}
