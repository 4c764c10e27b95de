/*
 * Stores the shared fields of one feed entry, whether news, match or partner, and sorts entries
 * with the newest time first. Each constructor fills only the fields its kind needs; the match and
 * partner constructors set the type themselves, while the others take it as an argument.
 * Subclasses provide the rubric color and name through the abstract accessors, and compareTo
 * treats Match subclasses specially by preferring their last action time.
 */
package net.valsavik.mobile.adapters.items;

import java.io.Serializable;
import java.util.Date;

import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.enums.TypeNews;

/**
 * An abstract NewItem for our news, matches, partners ...
 */
public abstract class NewsItem implements Serializable, Comparable<NewsItem> {

	public String mTitle;
	public String mSubtitle;
	public String mImageThumbUrl;
	public String mImageUrl;

	public int mIsTop;
	public int mCommentsCount;
	public int mStatus;
	/**
	 * Epoch milliseconds, wrapped in a Date by compareTo; for a Match it is used only when
	 * mLastAction is not positive.
	 */
	public long mDate;
	public long mChampionshipId;
	public String mScore;
	public String mTeamName1;
	public String mTeamName2;
	public String mTeamImg1;
	public String mTeamImg2;

	public TypeNews mTypeNews;
	/**
	 * Epoch milliseconds of the last change; compareTo reads it only for Match instances and only
	 * when it is above zero.
	 */
	public long mLastAction;

	public int mRubricColor;
	public String mRubricName;
	public String mPictoUrl;

	public int mUserDidRead;

	public long mId;

	public NewsItem(String title, String subtitle, String imageUrl,
			String imageThumb, TypeNews newsType) {
		super();
		this.mTitle = title;
		this.mSubtitle = subtitle;
		this.mImageUrl = imageUrl;
		this.mImageThumbUrl = imageThumb;
		this.mTypeNews = newsType;
	}

	public NewsItem(String title, String subtitle, long date,
			int commentsCount, String imageThumb, TypeNews newsType,
			int userDidRead) {
		super();
		this.mTitle = title;
		this.mSubtitle = subtitle;
		this.mDate = date;
		this.mCommentsCount = commentsCount;
		this.mImageThumbUrl = imageThumb;
		this.mTypeNews = newsType;
		this.mUserDidRead = userDidRead;
	}

	/**
	 * Builds a match entry with no title, subtitle or images; the type is fixed to MATCH here.
	 */
	public NewsItem(String teamName1, String teamName2, String score,
			long date, long lastAction, int status) {
		super();
		this.mScore = score;
		this.mTeamName1 = teamName1;
		this.mTeamName2 = teamName2;
		this.mDate = date;
		this.mTypeNews = TypeNews.MATCH;
		this.mStatus = status;
		this.mLastAction = lastAction;
	}

	/**
	 * Builds a partner entry, recording a closed partner as status 1 and an open one as 0.
	 */
	public NewsItem(String title, boolean isClosed) {
		super();
		this.mTypeNews = TypeNews.PARTNER;
		this.mTitle = title;
		if (isClosed) {
			mStatus = 1;
		} else {
			mStatus = 0;
		}
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public int getUserDidRead() {
		return mUserDidRead;
	}

	public void setUserDidRead(int userDidRead) {
		this.mUserDidRead = userDidRead;
	}

	public String getScore() {
		return mScore;
	}

	public void setScore(String score) {
		this.mScore = score;
	}

	public String getTeam1Name() {
		return mTeamName1;
	}

	public void setTeam1Name(String teamName) {
		this.mTeamName1 = teamName;
	}

	public String getTeam2Name() {
		return mTeamName2;
	}

	public void setTeam2Name(String teamName) {
		this.mTeamName2 = teamName;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		this.mSubtitle = subtitle;
	}

	public long getDate() {
		return mDate;
	}

	public void setDate(long date) {
		this.mDate = date;
	}

	public int getCommentsCount() {
		return mCommentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.mCommentsCount = commentsCount;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public int getIsTop() {
		return mIsTop;
	}

	public void setIsTop(int isTop) {
		this.mIsTop = isTop;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageThumbUrl(String urlImage) {
		this.mImageThumbUrl = urlImage;
	}

	public String getImageThumbUrl() {
		return mImageThumbUrl;
	}

	public void setImageUrl(String urlImage) {
		this.mImageUrl = urlImage;
	}

	public String getTeamImg1() {
		return mTeamImg1;
	}

	public void setTeamImg1(String img1) {
		this.mTeamImg1 = img1;
	}

	public String getTeamImg2() {
		return mTeamImg2;
	}

	public void setTeamImg2(String img2) {
		this.mTeamImg2 = img2;
	}

	public abstract int getRubricColor();

	public abstract void setRubricColor(int color);

	public abstract String getRubricName();

	public abstract void setRubricName(String name);

	public TypeNews getNewsType() {
		return mTypeNews;
	}

	public void setNewsType(TypeNews newsType) {
		this.mTypeNews = newsType;
	}

	public void setLastAction(long date) {
		mLastAction = date;
	}

	public long getLastAction() {
		return mLastAction;
	}

	/**
	 * Returns -1 when this item's time is later, so an ascending sort puts newer items first; for
	 * example, times 2000 and 1000 give -1 from the 2000 item and 1 from the 1000 item.
	 */
	@Override
	public int compareTo(NewsItem another) {
		final Date date1;
		final Date date2;
		// A Match with a positive last action sorts by that time, otherwise by its date; any other
		// item sorts by date even if setLastAction was called.
		if (this instanceof Match) {
			if (((Match) this).getLastAction() > 0) {
				date1 = new Date(((Match) this).getLastAction());
			} else {
				date1 = new Date(getDate());
			}
		} else {
			date1 = new Date(getDate());
		}

		// The other item is resolved by the same rule, so both sides compare like for like.
		if (another instanceof Match) {
			if (((Match) another).getLastAction() > 0) {
				date2 = new Date(((Match) another).getLastAction());
			} else {
				date2 = new Date(another.getDate());
			}
		} else {
			date2 = new Date(another.getDate());
		}
		// Equal times, including two items that both have a time of 0, return 0.
		if (date2.getTime() > date1.getTime()) {
			return 1; // After
		} else if (date1.getTime() > date2.getTime()) {
			return -1; // Before
		} else {
			return 0; // Equals
		}
	}

}
