/*
 * Renders a mixed news feed in a RecyclerView: getItemViewType turns each NewsItem's TypeNews into
 * its ordinal, onCreateViewHolder maps that ordinal to a layout and holder class, and
 * onBindViewHolder fills the holder by the same ordinal, so all three must agree on each type.
 * Native ads come in later through setNativeAd, are stored against one of two positions fixed at
 * construction, and are attached only when a row at exactly that position is bound. replaceItems
 * swaps the list content in place and redraws everything.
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
 * Adapter de la liste de news
 */
public final class NewsAdapter2 extends RecyclerView.Adapter {
    private FragmentManager fragmentManager;
    private Context context;
    private ArrayList<NewsItem> items;
    private LayoutInflater inflater;
    /**
     * Native ad for firstAdPosition; null until setNativeAd supplies one, and while null the row
     * shows only its own text card.
     */
    private com.intentsoftware.addapptr.ad.d nativeAdTop;
    /**
     * Native ad for secondAdPosition, with the same null rule as the top one.
     */
    private com.intentsoftware.addapptr.ad.d nativeAdBottom;
    /**
     * Adapter positions fixed at construction; setNativeAd and onBindViewHolder compare against
     * them by plain equality, not by item type.
     */
    private int firstAdPosition;
    private int secondAdPosition;

    /**
     * @param context          Context de l'activité
     * @param items            Liste des items de news
     * @param fragmentManager  Gestionnaire de fragments
     * @param positionFirstAd  Position de la première ad native
     * @param positionSecondAd Position de la seconde ad native
     */
    public NewsAdapter2(final Context context, final ArrayList<NewsItem> items,
                        final FragmentManager fragmentManager, final int positionFirstAd,
                        final int positionSecondAd) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.firstAdPosition = positionFirstAd;
        this.secondAdPosition = positionSecondAd;
    }

    /**
     * Supprime puis ajoute les items dans la liste des news
     *
     * @param itemsNews List de news
     */
    public void replaceItems(ArrayList<NewsItem> itemsNews) {
        // Copy first because itemsNews may be the very list this adapter holds; clearing items
        // before reading it would then empty the argument too and leave the feed blank.
        ArrayList<NewsItem> copy = new ArrayList<>();
        copy.addAll(itemsNews);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Ajoute l'ad natif au layout
     *
     * @param adPosition Position où l'ad natif doit s'afficher
     * @param ad         ad natif à afficher
     */
    public void setNativeAd(int adPosition, com.intentsoftware.addapptr.ad.d ad) {
        // The first position is tested first, so if both positions are equal the ad becomes
        // nativeAdTop; an adPosition matching neither stores nothing but still triggers a full
        // redraw.
        if (adPosition == firstAdPosition) {
            nativeAdTop = ad;
        } else if (adPosition == secondAdPosition) {
            nativeAdBottom = ad;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // Stays null for a view type none of the branches below handles.
        RecyclerView.ViewHolder holder = null;
        // NEWS and TOP share the article layout, and further down AD and URL share the text card
        // layout, so the binder has to group them the same way.
        if (viewType == TypeNews.NEWS.ordinal() || viewType == TypeNews.TOP.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_article, parent, false);
            holder = new ArticleViewHolder(view);
        } else if (viewType == TypeNews.FLASH.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_flash, parent, false);
            holder = new CompactArticleViewHolder(view);
        } else if (viewType == TypeNews.MATCH.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_match, parent, false);
            holder = new ResultsCardViewHolder(view);
        } else if (viewType == TypeNews.PARTNER.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_partner, parent, false);
            holder = new PartnerViewHolder(view);
        } else if (viewType == TypeNews.AD.ordinal() || viewType == TypeNews.URL.ordinal()) {
            View view = inflater.inflate(R.layout.item_news_native, parent, false);
            holder = new TextCardViewHolder(view);
        } else if (viewType == TypeNews.AD_ADMOB_CONTENT.ordinal()) {
            // The content ad's call-to-action, body, headline and image child views are registered
            // on the root view so the ad SDK can bind to them; the casts need the layout root to
            // be a NativeContentAdView.
            View view = inflater.inflate(R.layout.item_news_native_admob_content, parent, false);
            ((NativeContentAdView) view).setCallToActionView(view.findViewById(R.id.fake_btn));
            ((NativeContentAdView) view).setBodyView(view.findViewById(R.id.text_title));
            ((NativeContentAdView) view).setHeadlineView(view.findViewById(R.id.text_content));
            ((NativeContentAdView) view).setImageView(view.findViewById(R.id.news_img));
            holder = new TextCardViewHolder(view);
        } else if (viewType == TypeNews.AD_ADMOB_INSTALL.ordinal()) {
            // Same registration for install ads, whose layout root has to be a
            // NativeAppInstallAdView.
            View view = inflater.inflate(R.layout.item_news_native_admob_install, parent, false);
            ((NativeAppInstallAdView) view).setCallToActionView(view.findViewById(R.id.fake_btn));
            ((NativeAppInstallAdView) view).setHeadlineView(view.findViewById(R.id.text_title));
            ((NativeAppInstallAdView) view).setBodyView(view.findViewById(R.id.text_content));
            ((NativeAppInstallAdView) view).setImageView(view.findViewById(R.id.news_img));
            holder = new TextCardViewHolder(view);
        } else if (viewType == TypeNews.VIDEO.ordinal()) {
            View view = inflater.inflate(R.layout.item_video, parent, false);
            holder = new VideoViewHolder(view);
        }
        return holder;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {

        // Item and view type are read at the same position, so each cast below matches the holder
        // class onCreateViewHolder made for that type.
        final NewsItem item = items.get(position);
        int itemViewType = getItemViewType(position);
        if (itemViewType == TypeNews.NEWS.ordinal() || itemViewType == TypeNews.TOP.ordinal()) {
            final ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            articleHolder.titleView.setText(item.getTitle());
            articleHolder.timeView.setText(AppUtils.formatTimeOrDate(item.getDate()));
            articleHolder.commentsView.setText(String.valueOf(item.getCommentsCount()));
            articleHolder.imageView.setImageUrl(item.getImageThumbUrl(), AppUtils
                    .getImageLoader(context));

            if (item.getRubricName() != null) {
                articleHolder.leagueView.setText(item.getRubricName());
            } else {
                articleHolder.leagueView.setText("");
            }

            // NEWS and TOP items are cast to Article for the picto; the icon is hidden when there
            // is no picto URL so a recycled row doesn't keep the previous one.
            if (((Article) item).getPictoUrl() != null) {
                articleHolder.flashImage.setVisibility(View.VISIBLE);
                articleHolder.flashImage.setImageUrl(((Article) item)
                        .getPictoUrl(), AppUtils.getImageLoader(context));
            } else {
                articleHolder.flashImage.setVisibility(View.GONE);
            }

            // A CONSULTED_SINGLE_NEWS history entry marks the article as read: unread titles get
            // the home news color and read ones the secondary color. Both branches set a color, so
            // a recycled holder never keeps the previous row's.
            if (History.find(context, item.getId(), TypeHistory
                    .CONSULTED_SINGLE_NEWS) == null) {
                articleHolder.titleView.setTextColor(context.getResources().getColor(R
                        .color.font_color_home_news));
            } else {
                articleHolder.titleView.setTextColor(context.getResources()
                        .getColor(R.color.secondary_font_color));
            }
            // On parametre l'indicateur
            articleHolder.indicatorView.setBackgroundColor(item.getRubricColor());
            // The line count is only known after the title is laid out, so the check is posted to
            // run later. The subtitle fills up to four lines in total: a 1-line title allows 3
            // subtitle lines and a 3-line title allows 1, while 0 lines (not yet measured) or 4
            // and more leave it hidden.
            articleHolder.titleView.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = articleHolder.titleView.getLineCount();
                    // Hidden before the test so a recycled holder never shows an old subtitle when
                    // the condition fails.
                    articleHolder.subtitleView.setVisibility(View.GONE);
                    if (lineCount < 4 && lineCount > 0) {
                        articleHolder.subtitleView.setText(item.getSubtitle());
                        articleHolder.subtitleView.setMaxLines(4 - lineCount);
                        articleHolder.subtitleView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (itemViewType == TypeNews.FLASH.ordinal()) {
            final CompactArticleViewHolder compactHolder = (CompactArticleViewHolder)
                    holder;
            compactHolder.titleView.setText(item.getTitle());
            if (History.find(context, item.getId(), TypeHistory
                    .CONSULTED_SINGLE_NEWS) == null) {
                compactHolder.titleView.setTextColor(context.getResources().getColor(R
                        .color.font_color_home_news));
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

            // FLASH items are also read as Article here, with the same picto show-or-hide rule as
            // the full article rows.
            if (((Article) item).getPictoUrl() != null) {
                compactHolder.flashImage.setVisibility(View.VISIBLE);
                compactHolder.flashImage.setImageUrl(((Article) item)
                        .getPictoUrl(), AppUtils.getImageLoader(context));
            } else {
                compactHolder.flashImage.setVisibility(View.GONE);
            }
            compactHolder.indicatorView.setBackgroundColor(item.getRubricColor());

        } else if (itemViewType == TypeNews.MATCH.ordinal()) {
            final ResultsCardViewHolder resultsHolder = (ResultsCardViewHolder) holder;
            resultsHolder.scoreView.setText(item.getScore());
            resultsHolder.team1View.setText(item.getTeam1Name());
            resultsHolder.team2View.setText(item.getTeam2Name());
            resultsHolder.commentsView.setText(String.valueOf(item.getCommentsCount()));
            resultsHolder.team1Image.setImageUrl(item.getTeamImg1(),
                    AppUtils.getImageLoader(context));
            resultsHolder.team2Image.setImageUrl(item.getTeamImg2(),
                    AppUtils.getImageLoader(context));

            resultsHolder.leagueView.setText(item.getRubricName());

            // Status is compared to MatchStatus ordinals: LIVE and FINISHED replace the time with
            // a colored label and hide the clock, and any other status shows the formatted date
            // with the clock. Each branch sets text, text color and background, so recycled cards
            // carry nothing over.
            if (item.getStatus() == MatchStatus.LIVE.ordinal()) {
                resultsHolder.clockIcon.setVisibility(View.GONE);
                resultsHolder.timeView.setText(context.getString(R.string.home_cards_live_match));
                resultsHolder.timeView.setTextColor(context.getResources().getColor(android.R.color.white));
                resultsHolder.timeView.setBackgroundColor(context.getResources().getColor(R.color.bg_live_match));
            } else if (item.getStatus() == MatchStatus.FINISHED.ordinal()) {
                resultsHolder.clockIcon.setVisibility(View.GONE);
                resultsHolder.timeView.setText(context.getString(R.string.home_cards_finished_match));
                resultsHolder.timeView.setTextColor(context.getResources().getColor(android.R.color.white));
                resultsHolder.timeView.setBackgroundColor(context.getResources().getColor(R.color.bg_finished_match));
            } else {
                resultsHolder.clockIcon.setVisibility(View.VISIBLE);
                resultsHolder.timeView.setText(AppUtils.formatTimeOrDate(item.getDate()));
                resultsHolder.timeView.setTextColor(context.getResources().getColor(R.color.secondary_font_color));
                resultsHolder.timeView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            }
            resultsHolder.indicatorView.setBackgroundColor(item.getRubricColor());
        } else if (itemViewType == TypeNews.VIDEO.ordinal()) {
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.titleView.setText(item.getTitle());
            // The view count comes from the Video subtype, so VIDEO items have to be Video
            // instances.
            videoHolder.viewsView.setText("" + ((Video) item).getViews());
            videoHolder.thumbImage.setImageUrl(item.getImageThumbUrl(), AppUtils
                    .getImageLoader(context));
            videoHolder.subtitleView.setText(item.getSubtitle());
            videoHolder.timeView.setText(AppUtils.formatTimeOrDate(item.getDate()));
        } else if (itemViewType == TypeNews.PARTNER.ordinal()) {
            final PartnerViewHolder partnerHolder = (PartnerViewHolder) holder;
            // The web view is configured again on every bind, its link client gets status == 1 as
            // a flag, and the item title is inserted as-is as the HTML body.
            AppUtils.configureWebView(partnerHolder.webView);
            AppLinkWebViewClient client = new AppLinkWebViewClient(context, fragmentManager, item
                    .getStatus() == 1);
            partnerHolder.webView.setWebViewClient(client);
            partnerHolder.webView.setWebChromeClient(new WebChromeClient());
            partnerHolder.webView.loadData("<html><body>" + item.getTitle() + "</body></html>",
                    "text/html", "utf-8");
        } else if ((itemViewType == TypeNews.AD.ordinal() || itemViewType == TypeNews
                .AD_ADMOB_INSTALL.ordinal() || itemViewType == TypeNews.AD_ADMOB_CONTENT.ordinal
                ()) || itemViewType == TypeNews.URL.ordinal()) {
            // Ad
            final TextCardViewHolder textCardHolder = (TextCardViewHolder) holder;
            textCardHolder.titleView.setText(item.getTitle());
            textCardHolder.contentView.setText(item.getSubtitle());
            // The placeholder is set before any load so a recycled card never shows the previous
            // row's image, and it stays when the image URL is null or empty.
            textCardHolder.newsImage.setImageDrawable(context.getResources().getDrawable(R.drawable
                    .placeholder_news));
            if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
                com.intentsoftware.addapptr.c.m.loadBitmapForView(item.getImageUrl(), textCardHolder.newsImage);
            }
            if (itemViewType == TypeNews.AD.ordinal() || itemViewType == TypeNews.AD_ADMOB_INSTALL
                    .ordinal() || itemViewType == TypeNews.AD_ADMOB_CONTENT.ordinal()) {
                //On ajoute l'ad si elle est fournie
                if (position == firstAdPosition && nativeAdTop != null) {
                    AATKit.attachNativeAdToLayout(nativeAdTop, (ViewGroup) textCardHolder.itemView);
                } else if (position == secondAdPosition && nativeAdBottom != null) {
                    AATKit.attachNativeAdToLayout(nativeAdBottom, (ViewGroup) textCardHolder.itemView);
                }
            }
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // The ordinal is the view type, and every comparison in this class also uses ordinal(), so
        // reordering TypeNews keeps the three methods in step.
        return items.get(position).getNewsType().ordinal();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
