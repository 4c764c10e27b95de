/*
 * A news-list item for native ads that hands its fields to NewsItem and carries no rubric: the
 * name reads null, the colour reads 0, and both setters discard their argument.
 */
package net.valsavik.mobile.objects;

import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.objects.enums.TypeNews;

/**
 * Native ad object
 */
public class NativeAd extends NewsItem {

	public NativeAd(String id, String title, String url, String adLine, TypeNews type) {
		super(id, title, url, adLine, type);
	}

	@Override
	public String getRubricName() {
		return null;
	}

	@Override
	public void setRubricName(String rubricName) {
	}

	@Override
	public int getRubricColor() {
		return 0;
	}

	@Override
	public void setRubricColor(int rubricColor) {
	}
}
