package net.valsavik.mobile.adapters.items;

/**
 * A notice with a title, a url, a date, a type and a status
 */
public final class NoticeItem {

	public final static int STATUS_PROCESSED = 0;

	public String title;
	public String url;
	public long date;
	public int type;
	public int status;

	/**
	 * Leaves url null and date 0, and the status is always STATUS_PROCESSED.
	 */
	public NoticeItem(String title, int type) {
		super();
		this.type = type;
		this.title = title;
		this.status = STATUS_PROCESSED;
	}

	/**
	 * The message argument is stored in url, and type stays 0.
	 */
	public NoticeItem(String title, String message, long date, int status) {
		super();
		this.status = status;
		this.url = message;
		this.date = date;
		this.title = title;
	}
}
