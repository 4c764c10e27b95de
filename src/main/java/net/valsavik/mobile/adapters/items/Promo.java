package net.valsavik.mobile.adapters.items;

/**
 * An Item with a title, a subtitle, an enabled flag and a url
 */
public final class Promo {
	public long id;
	public String title;
	public String subtitle;
	public boolean enabled;
	public String url;

	/**
	 * Callers pass the subtitle before the title.
	 */
	public Promo(long id, String subtitle, String title, boolean enabled,
				 String url) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.enabled = enabled;
		this.url = url;
	}
}
