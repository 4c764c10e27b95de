/*
 * Carries the data of one match row, copied as given from the constructor arguments, with no
 * checks on nulls or ranges.
 */
package net.valsavik.mobile.adapters.matches;

/**
 * A match row item
 */
public final class MatchItem {

	public String title;
	public String subtitle;
	public String thumbUrl;
	public String imageUrl;
	public String teamName1;
	public String teamName2;
	public String score;
	public long date;
	public int commentsCount;
	public int status;
	public int userDidRead;
	public long id;
	public int typeId;

	/**
	 * Argument order differs from field order: id comes first, the match type id follows the date,
	 * and the full image url precedes the thumbnail url, so swapping those two strings would show
	 * the wrong image.
	 */
	public MatchItem(long id, String title, String subtitle, int commentsCount,
			int status, String teamName1, String teamName2, String score,
			long date, int matchTypeId, int userDidRead, String image_url,
			String image_thumb_url) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.commentsCount = commentsCount;
		this.status = status;
		this.teamName1 = teamName1;
		this.teamName2 = teamName2;
		this.score = score;
		this.date = date;
		this.userDidRead = userDidRead;
		this.id = id;
		this.typeId = matchTypeId;
		this.imageUrl = image_url;
		this.thumbUrl = image_thumb_url;
	}

}
