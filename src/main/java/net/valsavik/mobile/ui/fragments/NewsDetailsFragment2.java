/*
 * Shows one news article as a page of a detail pager: the Article is loaded by the id in the
 * arguments, its subtitle and body are rendered as HTML in web views at a font size the user can
 * change, and each finished load of the body fills the partner block, the related teams and
 * players list and an ads web view. Banners come first from an AdtechBannerView, and
 * NewsDetailsActivity shows a placement when that is disabled or fails. Broadcasts about page
 * changes decide which page loads its banner and which stop theirs. Refresh results and My FM
 * changes also arrive through handleBroadcast, and onStart and onStop bracket an App Indexing view
 * action for the article.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.push.tasks.UnregisterPushTask;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.objects.Partner;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypePush;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;
import net.valsavik.mobile.objects.article.ArticleTeam;
import net.valsavik.mobile.ui.NewsDetailsActivity;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.NamedValueListener;
import net.valsavik.mobile.ui.customs.FullscreenVideoChromeClient;
import net.valsavik.mobile.ui.customs.ListenableScrollView;
import net.valsavik.mobile.ui.customs.AppLinkWebViewClient;
import net.valsavik.mobile.ui.dialogs.ContainerDialogFragment;

/**
 * The fragment is its own listener for the refresh gesture, the scroll view and every click: the
 * comments and font buttons, the follow stars and the related rows that refreshRelatedItems adds.
 */
@SuppressWarnings("deprecation")
public final class NewsDetailsFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ListenableScrollView.OnScrollChangedListener {

	/**
	 * Set once in onActivityCreated, and every later lifecycle, menu, click and broadcast method
	 * dereferences it.
	 */
	private Article article;
	private SwipeRefreshLayout refreshLayout;

	private WebView contentWebView;
	private NetworkImageView imageView;
	private ActionButton commentsButton;
	private TextView titleText, authorText, imageLabelText;
	private TextView rubricText, commentsCountText, timeText;
	private WebView subtitleWebView;
	private View rubricColorView;
	WebView partnerWebView;
	/**
	 * Both flags are read once in onActivityCreated, where a nonzero AdvertisingValue.value turns
	 * a banner source on and a missing value leaves it off.
	 */
	private boolean adtechEnabled, inmobiEnabled;
	private LinearLayout relatedTeamsLayout;
	private View separatorTeams;
	View separatorBannerTop;
	View separatorBannerBottom;
	private ImageButton fontUpButton;
	private ImageButton fontDownButton;
	/**
	 * Body size in px, and the subtitle is drawn 2px larger. It is kept in step with the
	 * "font_size" preference, so a size chosen on one page carries over to the others.
	 */
	private int fontSize;
	private WebView adsWebView;
	private ListenableScrollView scrollView;
	private View rootView;
	private GoogleApiClient apiClient;
	/**
	 * Stays -1 until showInmobileBanner reads the placement id, and callers test for > 0 before
	 * they remove a placement.
	 */
	private int inmobiSlotId = -1;
	/**
	 * Guards removeAdPlacement so a page that is swiped away several times removes its placement
	 * only once. showInmobileBanner resets it.
	 */
	private boolean inmobiBannerStopped = false;
	private RelativeLayout bannerContainer;
	private AdtechBannerView adtechBanner;
	private boolean inmobiBannerShown = false;
	private Tracker tracker;


	/**
	 * The "url" key holds the id of the article selected when the pager opened, not a URL.
	 * onActivityCreated compares it with "id" to tell whether this page is the one shown first.
	 */
	public static final NewsDetailsFragment2 newInstance(final long articleId, final long selectedArticleId) {
		final Bundle bdl = new Bundle();
		bdl.putLong("id", articleId);
		bdl.putLong("url", selectedArticleId);
		final NewsDetailsFragment2 fragment = new NewsDetailsFragment2();
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		// Without this, onCreateOptionsMenu is never called, so the share and add-to-My-FM actions
		// and the menu-time font check would not run.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news_details, container, false);
		bannerContainer = (RelativeLayout) rootView.findViewById(R.id.banner_container);
		scrollView = (ListenableScrollView) rootView.findViewById(R.id.scroll_content);
		scrollView.setOnScrollChangedListener(this);
		separatorBannerBottom = rootView.findViewById(R.id.separator_banner_bottom);
		separatorBannerTop = rootView.findViewById(R.id.separator_banner_top);
		separatorTeams = rootView.findViewById(R.id.separator_teams);
		commentsButton = (ActionButton) rootView.findViewById(R.id.button_see_comments);
		timeText = (TextView) rootView.findViewById(R.id.news_detail_time);
		rubricText = (TextView) rootView.findViewById(R.id.news_detail_rubric_text);
		commentsCountText = (TextView) rootView.findViewById(R.id.news_details_nb_comments);
		imageLabelText = (TextView) rootView.findViewById(R.id.news_details_image_label);
		titleText = (TextView) rootView.findViewById(R.id.news_details_title);
		subtitleWebView = (WebView) rootView.findViewById(R.id.news_details_subtitle);
		contentWebView = (WebView) rootView.findViewById(R.id.news_details_content);
		adsWebView = (WebView) rootView.findViewById(R.id.taboola_ads);
		authorText = (TextView) rootView.findViewById(R.id.news_details_author);
		imageView = (NetworkImageView) rootView.findViewById(R.id.img_news_details);
		rubricColorView = rootView.findViewById(R.id.news_detail_rubric_color);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		partnerWebView = (WebView) rootView.findViewById(R.id.partner);
		relatedTeamsLayout = (LinearLayout) rootView.findViewById(R.id.team_related);
		fontUpButton = (ImageButton) rootView.findViewById(R.id.button_font_up);
		fontDownButton = (ImageButton) rootView.findViewById(R.id.button_font_down);
		adtechBanner = (AdtechBannerView) rootView.findViewById(R.id.banner_adtech);

		// Used only to start and end the App Indexing view action in onStart and onStop.
		apiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();

		AppUtils.configureWebView(adsWebView);
		AppUtils.configureWebView(subtitleWebView);
		AppUtils.configureWebView(contentWebView);
		AppUtils.configureWebView(partnerWebView);

		return rootView;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle args = getArguments();
		final long articleId = args.getLong("id");
		final long articleUrlId = args.getLong("url");

		// The article comes from local storage by id, and the rest of the method relies on it.
		article = Article.getById(getActivity(), articleId);

		tracker = AppUtils.getAnalyticsTracker(getActivity());
		// 13 is the default size when the user has never pressed a font button.
		fontSize = FmPreferences.getInt(getActivity(), "font_size", 13);
		commentsButton.setOnClickListener(this);
		// onPageFinished runs after every load of the body, including each reload by
		// applyFontSize, so the partner block, related list and ads are rebuilt each time the font
		// size changes.
		contentWebView.setWebViewClient(new AppLinkWebViewClient(getActivity(), getActivity().getSupportFragmentManager(), article.isRedirect()) {
			@Override
			public void onPageFinished(WebView view, String url) {
				Partner partner;
				try {
					// A partner with a non-empty title gets that title as raw HTML inside a bare
					// body. A null partner or an empty title hides the partner view and both
					// banner separators.
					partner = Partner.getByScreenType(getActivity(), 1L, true);
					if (partner != null) {
						if (!partner.getTitle().isEmpty()) {
							partnerWebView.setVisibility(View.VISIBLE);
							String data = "<html><body>" + partner.getTitle() + "</body></html>";
							partnerWebView.setWebViewClient(new AppLinkWebViewClient(getActivity(), getFragmentManager(), partner.isRedirect()));
							partnerWebView.setWebChromeClient(new WebChromeClient());
							partnerWebView.loadData(data, "text/html", "utf-8");
						}
						else {
							partnerWebView.setVisibility(View.GONE);
							separatorBannerBottom.setVisibility(View.GONE);
							separatorBannerTop.setVisibility(View.GONE);
						}
					}
					else {
						partnerWebView.setVisibility(View.GONE);
						separatorBannerBottom.setVisibility(View.GONE);
						separatorBannerTop.setVisibility(View.GONE);
					}

					// Placed inside the page-finished callback, so the related list is filled
					// after the body has loaded.
					refreshRelatedItems();

					// Ads load only when the app_id string resource equals "1" and
					// AppUtils.loadTaboolaHtml returns HTML. A null result leaves the ads view
					// empty.
					if (getString(R.string.app_id).equalsIgnoreCase("1")) {
						String html = AppUtils.loadTaboolaHtml(getActivity(), "News");
						if (html != null) {
							adsWebView.setWebViewClient(new AppLinkWebViewClient(getActivity(), getActivity().getSupportFragmentManager()));
							adsWebView.setWebChromeClient(new FullscreenVideoChromeClient(getActivity()));
							adsWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
						}
					}
				}
				catch (Exception ex) {
					// Any exception in this callback, such as a failed partner lookup, is logged,
					// and the steps after it are skipped.
					Log.d("FM", "Exception", ex);
				}
			}
		});

		contentWebView.setWebChromeClient(new FullscreenVideoChromeClient(getActivity()));

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_primary),
				getResources().getColor(R.color.main_primary_dark),
				getResources().getColor(R.color.main_primary_pressed));

		fontDownButton.setOnClickListener(this);
		fontUpButton.setOnClickListener(this);
		// Comes after fontSize is read, because applyFontSize inside bindArticle renders with that
		// field.
		bindArticle();

		AdvertisingValue bannerAdtechValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
		adtechEnabled = false;
		if (bannerAdtechValue != null) {
			adtechEnabled = bannerAdtechValue.value != 0;
		}

		AdvertisingValue bannerInmobiValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_INMOBI);
		inmobiEnabled = false;
		if (bannerInmobiValue != null) {
			inmobiEnabled = bannerInmobiValue.value != 0;
		}

		// Only the article shown first loads its banner right away
		if (articleUrlId == articleId) {
			loadBanner3();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-renders both web views when the field no longer matches the stored preference, for
		// example after the size was changed on another page.
		if (fontSize != FmPreferences.getInt(getActivity(), "font_size", 13)) {
			applyFontSize();
		}

		// Each time the fragment starts, it shows the article from the top.
		scrollView.scrollTo(0, 0);

		String screenTitle = article.getTitle();
		String path = article.getUrl();
		String path2 = article.getUrl().replace("http://", "");
		Uri uri_app = Uri.parse("android-app://" + getActivity().getPackageName() + "/" + "http/" + path2);
		Uri uri_view = Uri.parse(path);

		Action viewAction = Action.newAction(Action.TYPE_VIEW, screenTitle, uri_view, uri_app);

		Log.d("path", path);
		Log.d("appUri", "android-app://" + getActivity().getPackageName() + "/" + "http/" + path2);

		// Opens the view action that onStop ends with an Action built from the same article
		// fields.
		AppIndex.AppIndexApi.start(apiClient, viewAction);
	}

	/**
	 * Adtech is tried first and the placement is shown directly only when Adtech is disabled. If
	 * an enabled Adtech banner fails, hideAdBanner in adtechCallback falls back to the placement.
	 * The banner field is replaced by whatever configureAdtechBanner returns.
	 */
	private void loadBanner3() {
		if (adtechEnabled)
		{
			adtechBanner = AppUtils.configureAdtechBanner(getActivity(), adtechBanner, true);
			adtechBanner.setViewCallback(adtechCallback);

			if (adtechBanner != null && adtechBanner.getAdConfiguration() != null) {
				adtechBanner.load();
			}
		}
		else if  (inmobiEnabled) {

			showInmobileBanner();

		}
	}

	private void showInmobileBanner() {

		// The placement id comes from the application object, and a value of 0 or less shows
		// nothing and leaves both flags unchanged.
		inmobiSlotId = ((ValsaVik) getActivity().getApplication()).bannerNewsDetailsPlacementId;

		if (inmobiSlotId > 0) {
			inmobiBannerStopped = false;
			inmobiBannerShown = true;
			((NewsDetailsActivity) getActivity()).showAdPlacement(inmobiSlotId, bannerContainer);
		}


	}

	/**
	 * The size is injected into inline body styles, so a change means reloading both documents.
	 * With fontSize 13, the subtitle is rendered at 15px and the body at 13px, both justified in
	 * the bundled Roboto font.
	 */
	private void applyFontSize() {
		subtitleWebView.loadDataWithBaseURL(null, "<html><head><style>@font-face {font-family: 'roboto-regular';" +
				"src: url('file:///android_asset/fonts/Roboto-Regular.ttf');}body {" +
				"font-family: 'roboto-regular';}</style></head><body style=\"font-family: roboto-regular; font-size: " + (fontSize + 2) + "px;" +
				" text-align: justify;\">" + article.getSubtitle() + "</body></html>", "text/html", "utf-8", null);
		contentWebView.loadDataWithBaseURL(null, "<html><head><style>@font-face {font-family: 'roboto-regular';" +
				"src: url('file:///android_asset/fonts/Roboto-Regular.ttf');}body {" +
				"font-family: 'roboto-regular';}</style></head><body style=\"font-family: roboto-regular; font-size: " + fontSize + "px;" +
				" text-align: justify;\">" + article.getContent() + "</body></html>", "text/html", "utf-8", null);
	}

	/**
	 * Pushes every displayed article field into the views. It is called at setup and again when a
	 * refresh broadcast reports success.
	 */
	private void bindArticle() {
		applyFontSize();
		imageView.setImageUrl(article.getImageUrl(), AppUtils.getImageLoader(getActivity()));
		titleText.setText(article.getTitle());
		authorText.setText(article.getAuthor());
		imageLabelText.setText(article.getImageLabel());
		rubricColorView.setBackgroundColor(article.getRubricColor());
		commentsCountText.setText(String.valueOf(article.getCommentsCount()));
		rubricText.setText(article.getRubricName());
		timeText.setText(AppUtils.formatTimeOrDate(article.getDate()));
	}

	/**
	 * Each call first clears the layout and then adds one row per team and then one per player, in
	 * that order, using the item_list_clubs_in_article layout. The follow star of a row shows
	 * whether a PushSetting exists for the item.
	 */
	protected void refreshRelatedItems() {

		try {
			// Clearing first keeps the repeated calls from onPageFinished and the My FM broadcast
			// from stacking duplicate rows.
			relatedTeamsLayout.removeAllViews();

			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			ArrayList<Team> teams = ArticleTeam.findTeams(getActivity(), article.getId());
			ArrayList<Player> players = ArticleTeam.findPlayers(getActivity(), article.getId());

			int index = 0;

			// When there are no teams and no players, the separator is hidden and no rows are
			// added.
			if (teams.isEmpty() && players.isEmpty()) {
				separatorTeams.setVisibility(View.GONE);
			}
			else {
				for (Team team : teams) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View convertView = inflater.inflate(R.layout.item_list_clubs_in_article, null);

					TextView name = (TextView) convertView.findViewById(R.id.name_item);
					NetworkImageView logo = (NetworkImageView) convertView.findViewById(R.id.logo_item);
					ImageView imgStar = (ImageView) convertView.findViewById(R.id.star);

					name.setText(String.valueOf(team.name));
					logo.setImageUrl(team.image, AppUtils.getImageLoader(getActivity()));

					// A stored PushSetting for the team means it is already in My FM, shown by the
					// filled star.
					if (PushSetting.getTeamById(getActivity(), team.id) != null) {
						imgStar.setImageResource(R.mipmap.ic_in_fm_blue);
					}
					else {
						imgStar.setImageResource(R.mipmap.ic_not_in_fm_blue);
					}

					// The star and the row both carry the id and a "team" or "player" type tag,
					// which onClick reads to decide which lookup or screen to use.
					imgStar.setTag(R.string.tag_id, team.id);
					imgStar.setTag(R.string.tag_type, "team");
					imgStar.setOnClickListener(this);

					// The inflated row root has no id, so onClick recognises row clicks by an id
					// of -1 together with a Long id tag.
					convertView.setTag(R.string.tag_id, team.id);
					convertView.setTag(R.string.tag_type, "team");
					convertView.setOnClickListener(this);

					// The index grows by one per added row, so teams keep their query order ahead
					// of players.
					relatedTeamsLayout.addView(convertView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					index++;
				}

				for (Player player : players) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View convertView = inflater.inflate(R.layout.item_list_clubs_in_article, null);

					TextView name = (TextView) convertView.findViewById(R.id.name_item);
					NetworkImageView logo = (NetworkImageView) convertView.findViewById(R.id.logo_item);
					ImageView imgStar = (ImageView) convertView.findViewById(R.id.star);

					name.setText(String.valueOf(player.name));
					logo.setImageUrl(player.image, AppUtils.getImageLoader(getActivity()));

					if (PushSetting.getPlayerById(getActivity(), player.playerId) != null) {
						imgStar.setImageResource(R.mipmap.ic_in_fm_blue);
					}
					else {
						imgStar.setImageResource(R.mipmap.ic_not_in_fm_blue);
					}

					imgStar.setTag(R.string.tag_id, player.playerId);
					imgStar.setTag(R.string.tag_type, "player");
					imgStar.setOnClickListener(this);

					convertView.setTag(R.string.tag_id, player.playerId);
					convertView.setTag(R.string.tag_type, "player");
					convertView.setOnClickListener(this);

					relatedTeamsLayout.addView(convertView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					index++;
				}
			}
		}
		catch (Exception ex) {
			Log.d("FM", "Exception", ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Mirrors onPause. From API 11 the body web view is resumed, matching the pause done above
		// API 10.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			contentWebView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// From API 11 the web view is paused. Older versions have no such call here, so the body
		// is replaced with about:blank, which discards the article until the next load.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			contentWebView.onPause();
		}
		else {
			contentWebView.loadUrl("about:blank");
		}
	}

	@Override
	public void onStop() {
		// The Adtech banner is stopped only when the banner setting is still present and nonzero.
		AdvertisingValue bannerAdtechValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
		if (adtechBanner != null && bannerAdtechValue != null &&
				bannerAdtechValue.value != 0) {
			adtechBanner.stop();
		}

		// The Action is rebuilt from the same article title and URLs as in onStart, so end matches
		// the action that was started.
		String screenTitle = article.getTitle();
		String path = article.getUrl();
		String path2 = article.getUrl().replace("http://", "");
		Uri uri_app = Uri.parse("android-app://" + getActivity().getPackageName() + "/" + "http/" + path2);
		Uri uri_view = Uri.parse(path);

		Action viewAction = Action.newAction(Action.TYPE_VIEW, screenTitle, uri_view, uri_app);

		AppIndex.AppIndexApi.end(apiClient, viewAction);
		apiClient.disconnect();


		super.onStop();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_news_details, menu);

		// Hides "add to My FM" when no teams or players are linked to the article.
		if (ArticleTeam.findByArticleId(getActivity(), article.getId()).size() == 0) {
			menu.removeItem(R.id.action_add_to_myfm);
		}

		// Records the article as consulted each time the menu is created for this page.
		AppUtils.recordNewsConsulted(getActivity(), article.getId());

		// Reloads the stored size into the field and re-renders when it has changed since the page
		// was created.
		if (fontSize != 0) {
			if (fontSize != FmPreferences.getInt(getActivity(), "font_size", 13)) {
				fontSize = FmPreferences.getInt(getActivity(), "font_size", 13);
				applyFontSize();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_share:
				// Logs a share event under the "News" category, labelled with the article title,
				// before opening the share sheet with the article URL.
				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
				event.set("News", article.getTitle());
				event.setCategory("News");
				event.setAction(getString(R.string.analytics_action_share));
				event.setLabel(article.getTitle());
				tracker.send(event.build());

				AppUtils.shareText(getActivity(), article.getUrl());
				break;
			case R.id.action_add_to_myfm:
				// Opens a dialog for the article id, in which the linked teams or players are
				// added to My FM.
				ContainerDialogFragment dialog = ContainerDialogFragment.newInstance(article.getId());
				dialog.show(getActivity().getSupportFragmentManager(), null);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onScrolled(final int vPos) {
		final int main_primary = getResources().getColor(R.color.main_primary);
		ColorDrawable gdc = new ColorDrawable(main_primary);
		// The scroll offset becomes the action bar alpha, clamped to 0..255. A vPos of 100 gives a
		// bar at alpha 100, and from 255px down the bar is fully opaque.
		gdc.setAlpha(Math.max(Math.min(vPos, 255), 0));
		((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(gdc);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_see_comments) {
			final NamedValueListener listener = (NamedValueListener) getActivity();
			// The host activity must implement NamedValueListener, and it opens comments for the
			// article URL and title.
			listener.openComments(article.getUrl(), article.getTitle());
		}
		else if (v.getId() == R.id.button_font_down) {
			// The size drops by 2 only while it is above 3. From 13 this gives 11, 9, 7, 5 and
			// then 3, where it stops. Each change is saved to the preference before the re-render.
			if (fontSize > 3) {
				fontSize -= 2;
				FmPreferences.putInt(getActivity(), "font_size", fontSize);
				applyFontSize();
			}
		}
		else if (v.getId() == R.id.button_font_up) {
			// The size grows by 2 while it is below 40, so from 13 it can go as high as 41.
			if (fontSize < 40) {
				fontSize += 2;
				FmPreferences.putInt(getActivity(), "font_size", fontSize);
				applyFontSize();
			}
		}
		else if (v.getId() == R.id.star) {
			// Each star toggles a My FM entry. The stored PushSetting is looked up by the type and
			// id tags set in refreshRelatedItems.
			PushSetting pushSetting = null;
			if (v.getTag(R.string.tag_type).equals("team")) {
				pushSetting = PushSetting.getTeamById(getActivity(), (long) v.getTag(R.string.tag_id));
			}
			else {
				pushSetting = PushSetting.getPlayerById(getActivity(), (long) v.getTag(R.string.tag_id));
			}

			// An existing entry is removed: the icon switches at once, any news or live push
			// registration is undone, the record is deleted and a toast confirms it.
			if (pushSetting != null) {
				((ImageView) v).setImageResource(R.mipmap.ic_not_in_fm_blue);

				if (pushSetting.pushNews) {
					AppUtils.executeTask(new UnregisterPushTask(getActivity(), TypeRegisterPush.NEWS,
							String.valueOf(pushSetting.itemId), pushSetting.type), new Void[]{});
				}
				if (pushSetting.pushLive) {
					AppUtils.executeTask(new UnregisterPushTask(getActivity(), TypeRegisterPush.LIVE,
							String.valueOf(pushSetting.itemId), pushSetting.type), new Void[]{});
				}
				pushSetting.delete(getActivity());

				if (v.getTag(R.string.tag_type).equals("team")) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.team_removed_from_my_fm),
							Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(getActivity(), getActivity().getString(R.string.player_removed_from_my_fm),
							Toast.LENGTH_SHORT).show();
				}
			}
			else {
				((ImageView) v).setImageResource(R.mipmap.ic_in_fm_blue);

				if (v.getTag(R.string.tag_type).equals("team")) {
					// A new entry is saved with news and live pushes both off. The item is then
					// looked up by id so its name can be sent to analytics.
					new PushSetting((Long) v.getTag(R.string.tag_id), false, false, TypePush.TEAM).save(getActivity());
					Toast.makeText(getActivity(), getActivity().getString(R.string.team_added_to_my_fm),
							Toast.LENGTH_SHORT).show();

					Team team = Team.findById(getActivity(), (long) v.getTag(R.string.tag_id));
					trackAddToMyFm(team.name);
				}
				else {
					new PushSetting((Long) v.getTag(R.string.tag_id), false, false, TypePush.PLAYER).save(getActivity());
					Toast.makeText(getActivity(), getActivity().getString(R.string.player_added_to_my_fm),
							Toast.LENGTH_SHORT).show();

					Player player = Player.getPlayerById(getActivity(), (long) v.getTag(R.string.tag_id));
					trackAddToMyFm(player.name);
				}
			}
		}
		else if (v.getId() == -1 && v.getTag(R.string.tag_id) instanceof Long) {
			if (v.getTag(R.string.tag_type).equals("team")) {
				final NamedValueListener listener = (NamedValueListener) getActivity();
				listener.openTeam((long) v.getTag(R.string.tag_id));
			}
			else {
				final NamedValueListener listener = (NamedValueListener) getActivity();
				listener.openPlayer((Long) v.getTag(R.string.tag_id));
			}
		}
	}

	/**
	 * Sends a "Flash" category event labelled with the added team or player name, built the same
	 * way as the share event.
	 */
	private void trackAddToMyFm(String itemName) {
		final Tracker tracker = AppUtils.getAnalyticsTracker(getActivity());
		HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
		event.set("Flash", itemName);
		event.setCategory("Flash");
		event.setAction(getString(R.string.analytics_add_to_my_fm));
		event.setLabel(itemName);
		tracker.send(event.build());
	}

	@Override
	public void onRefresh() {
		// Only starts the fetch. The result comes back as the GET_SINGLE_ARTICLE broadcast, which
		// rebinds the views and stops the spinner.
		ApiCalls.fetchSingleArticle(getActivity(), article.getId(), article.getNewsType().toString());
	}

	// Reacts to article refreshes, My FM changes and pager page changes
	@Override
	public void handleBroadcast(Context context, Intent intent) {
		final String action = intent.getAction();
		final String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
		// A missing success extra counts as failure, and a failure without a message shows no
		// toast.
		final boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

		if ("net.valsavik.mobile.GET_SINGLE_ARTICLE".equals(action)) {
			if (success) {
				bindArticle();
			}
			else if (message != null) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
			// The spinner stops whether the refresh succeeded or failed.
			refreshLayout.setRefreshing(false);
		}

		else if ("net.valsavik.mobile.ACTION_ADD_TO_FM".equals(action)) {
			// Rebuilds the rows so the stars reflect My FM changes made elsewhere, for example in
			// the add-to-My-FM dialog.
			refreshRelatedItems();
		}

		else if ("net.valsavik.mobile.ACTION_NEWS_PAGE_CHANGED".equals(action)) {
			// Each page's fragment receives this broadcast. Only the page whose article id matches
			// the selected id loads its banner, and the others stop theirs. A missing extra gives
			// -1.
			long newsId = intent.getLongExtra("net.valsavik.mobile.EXTRA_NEWS_ID", -1L);

			if (article != null) {
				if (article.getId() == newsId) {
					if (contentWebView != null) {
						// The body and ads web views are made to lay out and draw again when this
						// page becomes the selected one.
						contentWebView.invalidate();
						contentWebView.forceLayout();
						contentWebView.requestLayout();
					}

					if (adsWebView != null) {
						adsWebView.invalidate();
						adsWebView.forceLayout();
						adsWebView.requestLayout();
					}

					loadBanner3();

					Log.d("FM-MOBILE", "loadBanner() " + article.getTitle());
				}

				else {
					Log.d("FM-MOBILE", "stopBanner() " + article.getTitle());

					// Removes this page's placement only if one was shown and has not already been
					// removed, and only while the fragment is attached to an activity.
					if (inmobiEnabled && inmobiSlotId > 0 && !inmobiBannerStopped) {
						if (getActivity() != null) {
							((NewsDetailsActivity) getActivity()).removeAdPlacement(inmobiSlotId);
							inmobiBannerStopped = true;
						}
					}

					// Stops the Adtech banner, which loadBanner3 can start again when the page is
					// selected once more.
					if (adtechEnabled && adtechBanner != null) {
						adtechBanner.stop();
					}
				}
			}
		}

		else {
			super.handleBroadcast(context, intent);
		}
	}

	/**
	 * Shows the Adtech banner on success and hides it on failure. Hiding also stops it and, when
	 * the second banner source is enabled, asks the host activity to show its placement.
	 */
	private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {

		@Override
		public void onAdSuccess() {
			super.onAdSuccess();
			Log.d("onAdSuccess", "onAdSuccess");
			showAdBanner();
		}

		@Override
		public void onAdSuccessWithSignal(int... adSignal) {
			super.onAdSuccess();

			boolean hideOnEmpty = false;

			// Any signal equal to 4 hides the banner. For example, signals {1, 4} hide it, while
			// {2}, an empty array or null show it.
			if (adSignal != null && adSignal.length > 0) {
				for (int adSig : adSignal) {
					if (adSig == 4) {
						hideOnEmpty = true;
						break;
					}
				}

				if (hideOnEmpty) {
					//hide Ads
					ErrorCause cause = ErrorCause.DEFAULT_AD_RECEIVED;
					hideAdBanner();
				}
				else {
					showAdBanner();
				}
			}
			else {
				showAdBanner();
			}
		}

		@Override
		public void onAdFailure(ErrorCause errorCause) {
			// Failures with or without signals both end in hideAdBanner, so each Adtech failure
			// can bring up the placement.
			Log.d("onAdFailure", errorCause.toString());
			super.onAdFailure(errorCause);
			hideAdBanner();
		}

		@Override
		public void onAdFailureWithSignal(ErrorCause errorCause, int... adSignal) {
			Log.d("onAdFailureWithSignal", errorCause.toString());
			super.onAdFailureWithSignal(errorCause, adSignal);
			hideAdBanner();
		}

		private void showAdBanner() {
			adtechBanner.setVisibility(View.VISIBLE);
		}

		// The banner is removed from the layout and stopped. showInmobileBanner then reads the
		// placement id again and shows the placement only when the id is above 0.
		private void hideAdBanner() {

			adtechBanner.setVisibility(View.GONE);
			adtechBanner.stop();

			if (inmobiEnabled) {
				showInmobileBanner();
			}
		}

	};
}
