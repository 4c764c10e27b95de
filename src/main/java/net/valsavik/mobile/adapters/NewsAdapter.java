/*
 * Drives a RecyclerView news feed in which each item's TypeNews value, by its ordinal, picks both
 * the row layout and how that row is filled. onCreateViewHolder inflates a layout and holder for
 * each type and wires the AdMob native ad views to their child views. onBindViewHolder casts the
 * holder back using the same ordinal test and binds articles, flash items, match cards, videos,
 * partner HTML, ad or link cards and top stories. Native ad objects come in from outside through
 * the public fields and are attached during binding only at the two configured positions.
 */
package net.valsavik.mobile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.intentsoftware.addapptr.AATKit;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.adapters.viewholders.ArticleViewHolder;
import net.valsavik.mobile.adapters.viewholders.CompactArticleViewHolder;
import net.valsavik.mobile.adapters.viewholders.PartnerViewHolder;
import net.valsavik.mobile.adapters.viewholders.ResultsCardViewHolder;
import net.valsavik.mobile.adapters.viewholders.TextCardViewHolder;
import net.valsavik.mobile.adapters.viewholders.TopArticleViewHolder;
import net.valsavik.mobile.adapters.viewholders.VideoViewHolder;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.Video;
import net.valsavik.mobile.objects.enums.MatchStatus;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.objects.enums.TypeNews;
import net.valsavik.mobile.ui.customs.AppLinkWebViewClient;

/**
 * News adapter
 *
 */
public final class NewsAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private FragmentManager fragmentManager;
    private ArrayList<NewsItem> items;
    private Context context;

    /**
     * Set from outside after construction; each is attached only when a row at its matching
     * position is bound, and while it is null that card shows its own item text.
     */
    public com.intentsoftware.addapptr.ad.d firstNativeAd;
    public com.intentsoftware.addapptr.ad.d secondNativeAd;
    /**
     * These are adapter positions; an ad is attached only when the item at that position has an ad
     * view type.
     */
    public int firstAdPosition;
    public int secondAdPosition;

    /**
     * Constructor
     * @param context A context
     * @param items A list of news items
     * @param fragmentManager A fragment manager
     * @param firstAdPosition Position of the first native ad
     * @param secondAdPosition Position of the second native ad
     */
    public NewsAdapter(Context context, ArrayList<NewsItem> items,
                       FragmentManager fragmentManager, int firstAdPosition, int secondAdPosition) {
        super();
        // The inflater is built from the context once and reused for every holder.
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.firstAdPosition = firstAdPosition;
        this.secondAdPosition = secondAdPosition;
    }

    /**
     * Copying ends first matters when the caller passes the adapter's own list: without the copy,
     * clear would empty the source before it is read. The list object itself is kept, so whoever
     * built the adapter sees the new contents.
     */
    public final void replaceItems(ArrayList<NewsItem> ends) {
        ArrayList<NewsItem> temp = new ArrayList<>();
        temp.addAll(ends);
        items.clear();
        items.addAll(temp);
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Each branch must create the holder class that onBindViewHolder casts to for the same
        // ordinal; any type not listed, TOP included, falls to the top-article layout.
        if (viewType == TypeNews.NEWS.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_article, parent, false);
            viewHolder = new ArticleViewHolder(view);
        } else if (viewType == TypeNews.FLASH.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_flash, parent, false);
            viewHolder = new CompactArticleViewHolder(view);
        } else if (viewType == TypeNews.MATCH.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_match, parent, false);
            viewHolder = new ResultsCardViewHolder(view);
        } else if (viewType == TypeNews.PARTNER.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_partner, parent, false);
            viewHolder = new PartnerViewHolder(view);
        } else if (viewType == TypeNews.AD.ordinal() || viewType == TypeNews.URL.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_native, parent, false);
            viewHolder = new TextCardViewHolder(view);
        } else if (viewType == TypeNews.AD_ADMOB_CONTENT.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_native_admob_content, parent, false);
            // The inflated root must itself be a NativeContentAdView. This layout maps the body to
            // text_title and the headline to text_content, the reverse of the install layout
            // below.
            NativeContentAdView adView = (NativeContentAdView) view;
            adView.setCallToActionView(view.findViewById(R.id.fake_btn));
            adView.setBodyView(view.findViewById(R.id.text_title));
            adView.setHeadlineView(view.findViewById(R.id.text_content));
            adView.setImageView(view.findViewById(R.id.news_img));
            viewHolder = new TextCardViewHolder(view);
        } else if (viewType == TypeNews.AD_ADMOB_INSTALL.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_native_admob_install, parent, false);
            // The install ad maps the headline to text_title and the body to text_content.
            NativeAppInstallAdView adView = (NativeAppInstallAdView) view;
            adView.setCallToActionView(view.findViewById(R.id.fake_btn));
            adView.setHeadlineView(view.findViewById(R.id.text_title));
            adView.setBodyView(view.findViewById(R.id.text_content));
            adView.setImageView(view.findViewById(R.id.news_img));
            viewHolder = new TextCardViewHolder(view);
        } else if (viewType == TypeNews.VIDEO.ordinal()) {
            View view = inflater.inflate(R.layout.item_video, parent, false);
            viewHolder = new VideoViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_news_top, parent, false);
            viewHolder = new TopArticleViewHolder(view);
        }

        return viewHolder;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the item, so it matches the holder created for this
        // position.
        final NewsItem item = items.get(position);
        final int itemViewType = getItemViewType(position);

        if (itemViewType == TypeNews.NEWS.ordinal()) {
            final ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            articleHolder.titleView.setText(item.getTitle());
            articleHolder.timeView.setText(AppUtils.formatTimeOrDate(item.getDate()));
            articleHolder.commentsView.setText(String.valueOf(item.getCommentsCount()));
            articleHolder.imageView.setImageUrl(item.getImageThumbUrl(),
                    AppUtils.getImageLoader(context));
            if (item.getRubricName() != null) {
                articleHolder.leagueView.setText(item.getRubricName());
            } else {
                articleHolder.leagueView.setText("");
            }
            // This cast requires every NEWS item to be an Article; a null picto URL hides the
            // flash icon.
            if (((Article) item).getPictoUrl() != null) {
                articleHolder.flashImage.setVisibility(View.VISIBLE);
                articleHolder.flashImage.setImageUrl(((Article) item).getPictoUrl(),
                        AppUtils.getImageLoader(context));
            } else {
                articleHolder.flashImage.setVisibility(View.GONE);
            }
            // An article with no CONSULTED_SINGLE_NEWS history entry keeps the home news colour,
            // and a read one turns to the secondary colour; the lookup runs on every bind.
            if (History.find(context, item.getId(), TypeHistory.CONSULTED_SINGLE_NEWS) == null) {
                articleHolder.titleView.setTextColor(context.getResources()
                        .getColor(R.color.font_color_home_news));
            } else {
                articleHolder.titleView.setTextColor(context.getResources()
                        .getColor(R.color.secondary_font_color));
            }
            articleHolder.indicatorView.setBackgroundColor(item.getRubricColor());
            // The subtitle fills the lines left free by the title, up to four lines in total
            articleHolder.titleView.post(new Runnable() {
                @Override
                public void run() {
                    // The line count is only known after layout, hence the post. A two-line title
                    // leaves 4 - 2 = 2 lines for the subtitle, while a title of four or more
                    // lines, or a count of 0 before layout, hides the subtitle.
                    int lines = articleHolder.titleView.getLineCount();
                    articleHolder.subtitleView.setVisibility(View.GONE);
                    if (lines < 4 && lines > 0) {
                        articleHolder.subtitleView.setText(item.getSubtitle());
                        articleHolder.subtitleView.setMaxLines(4 - lines);
                        articleHolder.subtitleView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (itemViewType == TypeNews.FLASH.ordinal()) {
            final CompactArticleViewHolder compactHolder = (CompactArticleViewHolder) holder;
            compactHolder.titleView.setText(item.getTitle());
            if (History.find(context, item.getId(), TypeHistory.CONSULTED_SINGLE_NEWS) == null) {
                compactHolder.titleView.setTextColor(context.getResources()
                        .getColor(R.color.font_color_home_news));
            } else {
                compactHolder.titleView.setTextColor(context.getResources()
                        .getColor(R.color.secondary_font_color));
            }
            compactHolder.timeView.setText(AppUtils.formatTimeOrDate(item.getDate()));
            compactHolder.commentsView.setText(String.valueOf(item.getCommentsCount()));
            if (item.getRubricName() != null) {
                compactHolder.leagueView.setText(item.getRubricName());
            } else {
                compactHolder.leagueView.setText("");
            }
            // As with NEWS, FLASH items must be Article instances for this cast.
            if (((Article) item).getPictoUrl() != null) {
                compactHolder.flashImage.setVisibility(View.VISIBLE);
                compactHolder.flashImage.setImageUrl(((Article) item).getPictoUrl(),
                        AppUtils.getImageLoader(context));
            } else {
                compactHolder.flashImage.setVisibility(View.GONE);
            }
            compactHolder.indicatorView.setBackgroundColor(item.getRubricColor());
        } else if (itemViewType == TypeNews.MATCH.ordinal()) {
            final ResultsCardViewHolder resultsHolder = (ResultsCardViewHolder) holder;
            // Match cards show the item's score text as it is, with no formatting here.
            resultsHolder.scoreView.setText(item.getScore());
            resultsHolder.team1View.setText(item.getTeam1Name());
            resultsHolder.team2View.setText(item.getTeam2Name());
            resultsHolder.commentsView.setText(String.valueOf(item.getCommentsCount()));
            resultsHolder.team1Image.setImageUrl(item.getTeamImg1(),
                    AppUtils.getImageLoader(context));
            resultsHolder.team2Image.setImageUrl(item.getTeamImg2(),
                    AppUtils.getImageLoader(context));
            resultsHolder.team1Image.setImageUrl(item.getTeamImg1(),
                    AppUtils.getImageLoader(context));
            resultsHolder.team2Image.setImageUrl(item.getTeamImg2(),
                    AppUtils.getImageLoader(context));
            resultsHolder.leagueView.setText(item.getRubricName());
            // Status is compared with MatchStatus ordinals. Live and finished hide the clock and
            // show a white label on a coloured badge; any other status shows the clock and the
            // match date or time on white. Every branch sets the text, both colours and the icon,
            // so a recycled card keeps nothing from its previous match.
            if (item.getStatus() == MatchStatus.LIVE.ordinal()) {
                resultsHolder.clockIcon.setVisibility(View.GONE);
                resultsHolder.timeView.setText(context.getString(R.string.home_cards_live_match));
                resultsHolder.timeView.setTextColor(context.getResources()
                        .getColor(android.R.color.white));
                resultsHolder.timeView.setBackgroundColor(context.getResources()
                        .getColor(R.color.bg_live_match));
            } else if (item.getStatus() == MatchStatus.FINISHED.ordinal()) {
                resultsHolder.clockIcon.setVisibility(View.GONE);
                resultsHolder.timeView.setText(context.getString(R.string.home_cards_finished_match));
                resultsHolder.timeView.setTextColor(context.getResources()
                        .getColor(android.R.color.white));
                resultsHolder.timeView.setBackgroundColor(context.getResources()
                        .getColor(R.color.bg_finished_match));
            } else {
                resultsHolder.clockIcon.setVisibility(View.VISIBLE);
                resultsHolder.timeView.setText(AppUtils.formatTimeOrDate(item.getDate()));
                resultsHolder.timeView.setTextColor(context.getResources()
                        .getColor(R.color.secondary_font_color));
                resultsHolder.timeView.setBackgroundColor(context.getResources()
                        .getColor(android.R.color.white));
            }
            resultsHolder.indicatorView.setBackgroundColor(item.getRubricColor());
        } else if (itemViewType == TypeNews.VIDEO.ordinal()) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.titleView.setText(item.getTitle());
            // VIDEO items must be Video instances; concatenating with an empty string turns the
            // view count into text.
            videoViewHolder.viewsView.setText("" + ((Video) item).getViews());
            videoViewHolder.thumbImage.setImageUrl(item.getImageThumbUrl(),
                    AppUtils.getImageLoader(context));
            videoViewHolder.subtitleView.setText(item.getSubtitle());
            videoViewHolder.timeView.setText(AppUtils.formatTimeOrDate(item.getDate()));
        } else if (itemViewType == TypeNews.PARTNER.ordinal()) {
            final PartnerViewHolder partnerHolder = (PartnerViewHolder) holder;
            // A new web client is built on each bind, and it receives whether the item's status
            // equals 1.
            AppUtils.configureWebView(partnerHolder.webView);
            final AppLinkWebViewClient webClient = new AppLinkWebViewClient(
                    context, fragmentManager, item.getStatus() == 1);
            partnerHolder.webView.setWebViewClient(webClient);
            partnerHolder.webView.setWebChromeClient(new WebChromeClient());
            // The title is placed unescaped as the page body, so any markup in it is rendered as
            // HTML.
            partnerHolder.webView.loadData(
                    "<html><body>" + item.getTitle() + "</body></html>", "text/html", "utf-8");
        } else if (itemViewType == TypeNews.AD.ordinal()
                || itemViewType == TypeNews.AD_ADMOB_INSTALL.ordinal()
                || itemViewType == TypeNews.AD_ADMOB_CONTENT.ordinal()
                || itemViewType == TypeNews.URL.ordinal()) {

            TextCardViewHolder textHolder = (TextCardViewHolder) holder;
            textHolder.titleView.setText(item.getTitle());
            textHolder.contentView.setText(item.getSubtitle());
            // The placeholder is set first, so a recycled card never keeps the previous image, and
            // it stays when the item has no image URL.
            textHolder.newsImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_news));
            if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
                com.intentsoftware.addapptr.c.m.loadBitmapForView(item.getImageUrl(), textHolder.newsImage);
            }
            // URL cards get text and an image but never an attached ad.
            if ((itemViewType == TypeNews.AD.ordinal()
                    || itemViewType == TypeNews.AD_ADMOB_INSTALL.ordinal()
                    || itemViewType == TypeNews.AD_ADMOB_CONTENT.ordinal())) {
                // The first ad is checked before the second, so if both positions are equal only
                // the first ad is attached there.
                if (position == firstAdPosition && firstNativeAd != null) {
                    AATKit.attachNativeAdToLayout(firstNativeAd, (ViewGroup) textHolder.itemView);
                } else if (position == secondAdPosition && secondNativeAd != null) {
                    AATKit.attachNativeAdToLayout(secondNativeAd, (ViewGroup) textHolder.itemView);
                }
            }
        } else if (itemViewType == TypeNews.TOP.ordinal()) {
            final TopArticleViewHolder topHolder = (TopArticleViewHolder) holder;
            topHolder.titleView.setText(item.getTitle());
            // In the top layout all text and icon tints are forced to white.
            topHolder.titleView.setTextColor(context.getResources().getColor(android.R.color.white));
            topHolder.timeView.setText(AppUtils.formatTimeOrDate(item.getDate()));
            topHolder.timeView.setTextColor(context.getResources().getColor(android.R.color.white));
            topHolder.clockIcon.setColorFilter(context.getResources().getColor(android.R.color.white));
            topHolder.commentsView.setText(String.valueOf(item.getCommentsCount()));
            topHolder.commentsView.setTextColor(context.getResources().getColor(android.R.color.white));
            topHolder.commentsIcon.setColorFilter(context.getResources().getColor(android.R.color.white));
            topHolder.image.setImageUrl(item.getImageUrl(),
                    AppUtils.getImageLoader(context));
            // A null rubric clears the label text but leaves its colour unchanged.
            if (item.getRubricName() != null) {
                topHolder.leagueView.setText(item.getRubricName());
                topHolder.leagueView.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {
                topHolder.leagueView.setText("");
            }
            topHolder.indicatorView.setBackgroundColor(item.getRubricColor());
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The enum ordinal serves as the view type; onCreateViewHolder and onBindViewHolder
        // compare against the same ordinals, so they stay consistent with each other.
        return items.get(position).getNewsType().ordinal();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
