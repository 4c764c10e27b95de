/*
 * Base record for a served ad: public fields for its URLs, labels and flags, with
 * appendVideoPosition as its only behavior.
 */
package com.revmob.network;

public abstract class Ad {
	public String target;
	public String kind;
	public String label;
	public String url;
	public String title;
	public boolean skippable;
	public String format;
	public String origin;
	public boolean cacheable;

	public String getSubtitle() {
		return null;
	}

	protected Ad(String url, String title, String target, boolean skippable,
			String label, boolean cacheable) {
		this.url = url;
		this.title = title;
		this.target = target;
		this.skippable = skippable;
		this.label = label;
		this.cacheable = cacheable;
	}

	/**
	 * Changes target in place: when "click_stub.json" is present the position starts a query
	 * string, otherwise it extends one, so ".../click_stub.json" and "15" give
	 * ".../click_stub.json?videoPosition=15". A null position returns target unchanged, and repeat
	 * calls append again.
	 */
	public final String appendVideoPosition(String videoPosition) {
		if (videoPosition != null) {
			if (target.contains("click_stub.json")) {
				target = target.concat("?videoPosition=");
			} else {
				target = target.concat("&videoPosition=");
			}
			target = target.concat(videoPosition);
		}
		return target;
	}
}
