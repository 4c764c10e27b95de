/*
 * Builds one detail fragment per article for a view pager, passing each fragment the article's id
 * and the source id fixed at construction, and reports the page count from the articles list.
 */
package net.valsavik.mobile.adapters;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.ui.fragments.NewsDetailsFragment;
import net.valsavik.mobile.ui.fragments.NewsDetailsFragment2;

public final class ArticlePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	public ArrayList<Article> articles;
    private long sourceId = 0;

	public ArticlePagerAdapter(ArrayList<Article> articles, android.support.v4.app.FragmentManager fm,long idSource) {
		super(fm);
		this.articles=articles;
        this.sourceId = idSource;

		this.notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(final int pos) {
		final Article article=articles.get(pos);

		// NEWS and TOP share the NewsDetailsFragment2 branch by fall-through; every other news
		// type opens NewsDetailsFragment.
		switch (article.getNewsType()) {
		case NEWS:
		case TOP:
			return NewsDetailsFragment2.newInstance(article.getId(),sourceId);
		default:
			return NewsDetailsFragment.newInstance(article.getId(),sourceId);
		}
	}

	@Override
	public int getCount() {
		return articles.size();
	}
}
