/*
 * Pairs each history flag with a string key. getValue finds the constant for a key by
 * case-insensitive comparison, and toString returns that constant's key. The two methods must
 * therefore list the same strings for a flag to survive a round trip.
 */
package net.valsavik.mobile.objects.enums;

public enum TypeHistory {
	/**
	 * Several names differ from their keys: CONSULTED_SINGLE_TEAM uses "consulted_team",
	 * CONSULTED_DETAILS_ACTIVITY uses "consulted_teams_details_activity", and
	 * LAST_TIME_CONSULTED_MYFM uses "last_time_consulted_my_fm".
	 */
	CONSULTED_SINGLE_CHAMPIONSHIP, CONSULTED_SINGLE_NEWS, LAST_TIME_CONSULTED_MYFM, CONSULTED_LIVES, CONSULTED_SINGLE_TEAM, CONSULTED_SINGLE_MATCH, CONSULTED_SINGLE_PLAYER, CONSULTED_DETAILS_ACTIVITY, CONSULTED_MATCH_DETAILS_ACTIVITY, USER_KNOWS_HOW_TO_SWIPE, USER_KNOWS_HOW_TO_SHARE, USER_HAD_MYFM_SUGGESTION, CONSULTED_VIDEO_DETAILS, CONSULTED_VIDEO_LIST, USER_KNOWS_HOW_TO_REGISTER_PUSH_VIDEOS;

	/**
	 * The branches test keys in a different order from the declaration, but every key is distinct,
	 * so the order does not change the result. Null never equals a literal here, so null input
	 * returns null.
	 */
	public static TypeHistory getValue(String value) {
		if ("consulted_championship".equalsIgnoreCase(value)) {
			return CONSULTED_SINGLE_CHAMPIONSHIP;
		} else if ("consulted_news".equalsIgnoreCase(value)) {
			return CONSULTED_SINGLE_NEWS;
		} else if ("consulted_lives".equalsIgnoreCase(value)) {
			return CONSULTED_LIVES;
		} else if ("last_time_consulted_my_fm".equalsIgnoreCase(value)) {
			return LAST_TIME_CONSULTED_MYFM;
		} else if ("consulted_team".equalsIgnoreCase(value)) {
			return CONSULTED_SINGLE_TEAM;
		} else if ("consulted_match".equalsIgnoreCase(value)) {
			return CONSULTED_SINGLE_MATCH;
		} else if ("consulted_player".equalsIgnoreCase(value)) {
			return CONSULTED_SINGLE_PLAYER;
		} else if ("consulted_teams_details_activity".equalsIgnoreCase(value)) {
			return CONSULTED_DETAILS_ACTIVITY;
		} else if ("consulted_match_details_activity".equalsIgnoreCase(value)) {
			return CONSULTED_MATCH_DETAILS_ACTIVITY;
		} else if ("user_konws_how_to_swipe".equalsIgnoreCase(value)) {
			return USER_KNOWS_HOW_TO_SWIPE;
		} else if ("user_konws_how_to_share".equalsIgnoreCase(value)) {
			return USER_KNOWS_HOW_TO_SHARE;
		} else if ("user_had_myfm_suggestion".equalsIgnoreCase(value)) {
			return USER_HAD_MYFM_SUGGESTION;
		} else if ("consulted_video_details".equalsIgnoreCase(value)) {
			return CONSULTED_VIDEO_DETAILS;
		} else if ("consulted_video_list".equalsIgnoreCase(value)) {
			return CONSULTED_VIDEO_LIST;
		} else if ("user_knows_how_to_register_video_push".equalsIgnoreCase(value)) {
			return USER_KNOWS_HOW_TO_REGISTER_PUSH_VIDEOS;
		}
		return null;
	}

	public final String toString() {
		switch (this) {
		case CONSULTED_SINGLE_CHAMPIONSHIP:
			return "consulted_championship";
		case CONSULTED_SINGLE_NEWS:
			return "consulted_news";
		case LAST_TIME_CONSULTED_MYFM:
			return "last_time_consulted_my_fm";
		case CONSULTED_SINGLE_TEAM:
			return "consulted_team";
		case CONSULTED_SINGLE_MATCH:
			return "consulted_match";
		case CONSULTED_LIVES:
			return "consulted_lives";
		case CONSULTED_SINGLE_PLAYER:
			return "consulted_player";
		case CONSULTED_DETAILS_ACTIVITY:
			return "consulted_teams_details_activity";
		case CONSULTED_MATCH_DETAILS_ACTIVITY:
			return "consulted_match_details_activity";
		case USER_KNOWS_HOW_TO_SWIPE:
			return "user_konws_how_to_swipe";
		case USER_KNOWS_HOW_TO_SHARE:
			return "user_konws_how_to_share";
		case USER_HAD_MYFM_SUGGESTION:
			return "user_had_myfm_suggestion";
		case CONSULTED_VIDEO_DETAILS:
			return "consulted_video_details";
		case CONSULTED_VIDEO_LIST:
			return "consulted_video_list";
		case USER_KNOWS_HOW_TO_REGISTER_PUSH_VIDEOS:
			return "user_knows_how_to_register_video_push";
		}
		// Reached only by a constant that has no case above; every current constant has one.
		return null;
	}
}
