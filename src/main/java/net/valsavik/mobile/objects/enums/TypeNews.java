/*
 * Translates news item type keys to constants and back, comparing whole strings without regard to
 * case; a key outside the ten listed, or null, gives null.
 */
package net.valsavik.mobile.objects.enums;

public enum TypeNews {
	TOP, NEWS, FLASH, MATCH, AD, AD_ADMOB_CONTENT, AD_ADMOB_INSTALL, PARTNER, VIDEO, URL;

	public static TypeNews getValue(String value) {
		if ("flash".equalsIgnoreCase(value)) {
			return FLASH;
		} else if ("match".equalsIgnoreCase(value)) {
			return MATCH;
		} else if ("news".equalsIgnoreCase(value)) {
			return NEWS;
		} else if ("top".equalsIgnoreCase(value)) {
			return TOP;
		} else if ("ad".equalsIgnoreCase(value)) {
			return AD;
		} else if ("ad_content".equalsIgnoreCase(value)) {
			return AD_ADMOB_CONTENT;
		} else if ("ad_install".equalsIgnoreCase(value)) {
			return AD_ADMOB_INSTALL;
		} else if ("partner".equalsIgnoreCase(value)) {
			return PARTNER;
		} else if ("video".equalsIgnoreCase(value)) {
			return VIDEO;
		} else if ("url".equalsIgnoreCase(value)) {
			return URL;
		}
		return null;
	}

	public final String toString() {
		switch (this) {
		case NEWS:
			return "news";
		case TOP:
			return "top";
		case FLASH:
			return "flash";
		case MATCH:
			return "match";
		case AD:
			return "ad";
		// The ADMOB part of the name is absent from the key: AD_ADMOB_CONTENT is written as
		// "ad_content".
		case AD_ADMOB_CONTENT:
			return "ad_content";
		case AD_ADMOB_INSTALL:
			return "ad_install";
		case PARTNER:
			return "partner";
		case VIDEO:
			return "video";
		case URL:
			return "url";
		}
		return null;
	}
}
