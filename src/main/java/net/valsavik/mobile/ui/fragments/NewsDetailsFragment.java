/*
 * Shows one stored news article in a fragment, taking its id from the arguments made by
 * newInstance. Views are looked up in onCreateView and used from onActivityCreated on, where the
 * article is loaded, its subtitle and body are rendered as HTML into WebViews at a font size kept
 * in preferences, and the banner flags are read. Each time the body page finishes loading, the
 * partner block, the related teams and players rows and, for one app id, extra HTML are loaded.
 * The banner (adtech first, inmobi as fallback) is loaded when this fragment's id matches the
 * selected id, or when a page-changed broadcast names it, and stopped when another page is named.
 * onStart and onStop open and close an app-indexing view action around a connected
 * GoogleApiClient, and a swipe refresh asks ApiCalls to refetch the article, whose result arrives
 * through handleBroadcast.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.objects.Partner;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.article.ArticleTeam;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypePush;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;
import net.valsavik.mobile.ui.NewsDetailsActivity;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.ListenableScrollView;
import net.valsavik.mobile.ui.customs.AppLinkWebViewClient;
import net.valsavik.mobile.ui.customs.FullscreenVideoChromeClient;
import net.valsavik.mobile.ui.dialogs.ContainerDialogFragment;
import net.valsavik.mobile.ui.host.NamedValueListener;
import net.valsavik.mobile.push.tasks.UnregisterPushTask;
import net.valsavik.mobile.api.ApiCalls;

public final class NewsDetailsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	/**
	 * Loaded once in onActivityCreated; onStart, onStop, the menu methods, onClick and bindArticle
	 * dereference it with no null check, so it must be set before any of them run.
	 */
	private Article article;
	/**
	 * Built in onCreateView, connected in onStart before the indexing action starts, and
	 * disconnected in onStop after that action ends.
	 */
	private GoogleApiClient apiClient;

	/**
	 * Stays -1 until showInmobiBanner reads a placement id; stopInmobiBanner does nothing while it
	 * is not positive.
	 */
	private int inmobiSlotId = -1;
	/**
	 * Both flags are true only when the stored AdvertisingValue exists with a nonzero value;
	 * loadBanner2 tries adtech first, so with both on, inmobi is only shown after an adtech
	 * failure.
	 */
	private boolean inmobiEnabled;
	private boolean adtechEnabled;
	private boolean flagPending = false;
	private boolean inmobiBannerStopped = false;

	private Tracker tracker;
	/**
	 * Pixel size of the body text; the subtitle is rendered 2px larger. It starts from the
	 * "font_size" preference, default 13, and the font buttons change it in steps of 2.
	 */
	private int fontSize;

	private TextView titleText;
	private RelativeLayout bannerContainer;
	private TextView timeText;
	private TextView rubricText;
	private TextView commentsCountText;
	private ListenableScrollView scrollContent;
	private TextView authorText;
	private View rubricColorView;
	private ActionButton seeCommentsButton;
	private SwipeRefreshLayout swipeRefresh;
	View separatorBannerBottom;
	View separatorBannerTop;
	private ImageButton fontDownButton;
	private ImageButton fontUpButton;
	private View separatorTeams;
	private LinearLayout relatedTeamsContainer;
	private WebView contentWebView;
	private WebView subtitleWebView;
	WebView partnerWebView;
	private WebView taboolaWebView;
	private AdtechBannerView adtechBanner;


	/**
	 * The selected id is stored under the key "url" as a long. onActivityCreated compares the two:
	 * newInstance(6, 6) loads its banner at once, while newInstance(5, 6) waits for a page-changed
	 * broadcast carrying 5.
	 */
	public static NewsDetailsFragment newInstance(long articleId, long selectedArticleId) {
		Bundle args = new Bundle();
		args.putLong("id", articleId);
		args.putLong("url", selectedArticleId);

		NewsDetailsFragment fragment = new NewsDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_flash_details, container, false);

		scrollContent = (ListenableScrollView) view.findViewById(R.id.scroll_content);
		seeCommentsButton = (ActionButton) view.findViewById(R.id.button_see_comments);
		separatorBannerBottom = view.findViewById(R.id.separator_banner_bottom);
		separatorBannerTop = view.findViewById(R.id.separator_banner_top);
		separatorTeams = view.findViewById(R.id.separator_teams);

		timeText = (TextView) view.findViewById(R.id.news_detail_time);
		rubricText = (TextView) view.findViewById(R.id.news_detail_rubric_text);
		commentsCountText = (TextView) view.findViewById(R.id.news_details_nb_comments);
		titleText = (TextView) view.findViewById(R.id.news_details_title);
		subtitleWebView = (WebView) view.findViewById(R.id.news_details_subtitle);
		contentWebView = (WebView) view.findViewById(R.id.news_details_content);
		taboolaWebView = (WebView) view.findViewById(R.id.taboola_ads);
		authorText = (TextView) view.findViewById(R.id.news_details_author);
		rubricColorView = view.findViewById(R.id.news_detail_rubric_color);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		partnerWebView = (WebView) view.findViewById(R.id.partner);
		relatedTeamsContainer = (LinearLayout) view.findViewById(R.id.team_related);
		fontUpButton = (ImageButton) view.findViewById(R.id.button_font_up);
		fontDownButton = (ImageButton) view.findViewById(R.id.button_font_down);
		bannerContainer = (RelativeLayout) view.findViewById(R.id.banner_container);
		adtechBanner = (AdtechBannerView) view.findViewById(R.id.banner_adtech);

		// Each of the four WebViews is configured here, before onActivityCreated assigns clients
		// or loads any content into them.
		apiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
		AppUtils.configureWebView(taboolaWebView);
		AppUtils.configureWebView(subtitleWebView);
		AppUtils.configureWebView(contentWebView);
		AppUtils.configureWebView(partnerWebView);

		return view;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu would not be called and the share and add-to-my-fm
		// items would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		long articleId = args.getLong("id");
		long selectedArticleId = args.getLong("url");
		article = Article.getById(getActivity(), articleId);

		tracker = AppUtils.getAnalyticsTracker(getActivity());
		fontSize = FmPreferences.getInt(getActivity(), "font_size", 13);
		seeCommentsButton.setOnClickListener(this);
		seeCommentsButton.playShowAnimation();
		contentWebView.setWebChromeClient(new FullscreenVideoChromeClient(getActivity()));
		// onPageFinished runs after every load of the body, and updateArticleText reloads the body
		// each time the font changes, so the partner, related rows and extra HTML below are loaded
		// again on each change.
		contentWebView.setWebViewClient(new AppLinkWebViewClient(getActivity(), getActivity().getSupportFragmentManager(), article.isRedirect()) {
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// With no partner, or one whose title is empty, the partner view and both
					// banner separators are hidden; otherwise the title is wrapped in a bare
					// html/body page and loaded with a client using the partner's redirect flag.
					Partner partner = Partner.getByScreenType(getActivity(), 2L, true);
					if (partner != null) {
						if (!partner.getTitle().isEmpty()) {
							partnerWebView.setVisibility(View.VISIBLE);
							AppLinkWebViewClient linkWebViewClient = new AppLinkWebViewClient(getActivity(), getFragmentManager(), partner.isRedirect());
							partnerWebView.setWebViewClient(linkWebViewClient);
							partnerWebView.setWebChromeClient(new WebChromeClient());
							partnerWebView.loadData("<html><body>" + partner.getTitle() + "</body></html>", "text/html", "utf-8");
						} else {
							partnerWebView.setVisibility(View.GONE);
							separatorBannerBottom.setVisibility(View.GONE);
							separatorBannerTop.setVisibility(View.GONE);
						}
					} else {
						partnerWebView.setVisibility(View.GONE);
						separatorBannerBottom.setVisibility(View.GONE);
						separatorBannerTop.setVisibility(View.GONE);
					}

					// refreshRelatedTeams clears the container first, so running it after every
					// body load does not duplicate rows.
					refreshRelatedTeams();

					// The extra HTML is loaded only when the app_id resource equals "1", ignoring
					// case, and the loader returns non-null.
					if (getString(R.string.app_id).equalsIgnoreCase("1")) {
						String result = AppUtils.loadTaboolaHtml(getActivity(), "News");
						if (result != null) {
							taboolaWebView.setWebViewClient(new AppLinkWebViewClient(getActivity(), getActivity().getSupportFragmentManager()));
							taboolaWebView.setWebChromeClient(new FullscreenVideoChromeClient(getActivity()));
							taboolaWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
						}
					}
				} catch (Exception ex) {
					Log.d("FM", "Exception", ex);
				}
			}
		});

		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeColors(
				getResources().getColor(R.color.main_primary),
				getResources().getColor(R.color.main_primary_dark),
				getResources().getColor(R.color.main_primary_pressed));

		fontDownButton.setOnClickListener(this);
		fontUpButton.setOnClickListener(this);
		// bindArticle runs before the ad flags are read, so the text is shown whatever the banner
		// setup does.
		this.bindArticle();

		AdvertisingValue valueAdtech = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
		adtechEnabled = false;
		if (valueAdtech != null) adtechEnabled = valueAdtech.value != 0;

		AdvertisingValue valueInmobi = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_INMOBI);
		inmobiEnabled = false;
		if (valueInmobi != null) inmobiEnabled = valueInmobi.value != 0;

		// Only the page opened directly loads its banner right away
		if (selectedArticleId == articleId) {
			loadBanner2();
		}
	}

	/**
	 * configureAdtechBanner's result replaces the field, and adtechCallback is attached before
	 * load so that success shows the banner and failure can fall back to inmobi. load runs only
	 * when the banner has an ad configuration.
	 */
	private void loadBanner2() {
		if (adtechEnabled) {
			adtechBanner = AppUtils.configureAdtechBanner(getActivity(), adtechBanner, true);
			adtechBanner.setViewCallback(adtechCallback);
			if (adtechBanner != null && adtechBanner.getAdConfiguration() != null) {
				adtechBanner.load();
			}
		} else if (inmobiEnabled) {
			showInmobiBanner();
		}
	}

	private void showInmobiBanner() {
		// The placement id comes from the ValsaVik application object; a zero or negative id
		// leaves the banner unshown and makes stopInmobiBanner a no-op.
		inmobiSlotId = ((ValsaVik) getActivity().getApplication()).bannerNewsDetailsPlacementId;
		if (inmobiSlotId > 0) {
			// Cleared before each show so that the next stopInmobiBanner removes this placement
			// once.
			inmobiBannerStopped = false;
			((NewsDetailsActivity) getActivity()).showAdPlacement(inmobiSlotId, bannerContainer);
		}
	}

	/**
	 * inmobiBannerStopped makes removeAdPlacement run at most once per showAdPlacement, since both
	 * onPause and a page change can call this.
	 */
	private void stopInmobiBanner() {
		if (inmobiSlotId > 0 && !inmobiBannerStopped) {
			((NewsDetailsActivity) getActivity()).removeAdPlacement(inmobiSlotId);
			inmobiBannerStopped = true;
		}
	}

	@Override
	public final void onStart() {
		super.onStart();

		// Connecting before AppIndexApi.start lets the view action below use the client.
		apiClient.connect();

		// A different stored size means the preference changed while this fragment was stopped, so
		// the article text is rendered again.
		if (fontSize != FmPreferences.getInt(getActivity(), "font_size", 13)) {
			this.updateArticleText();
		}

		// Each start puts the reader back at the top of the article.
		scrollContent.scrollTo(0, 0);

		String androidAppUrl = "android-app://" + getActivity().getPackageName() + "/http/" +
			article.getUrl().replace("http://", "");

		Action viewAction = Action.newAction(Action.TYPE_VIEW,
				article.getTitle(),
				Uri.parse(article.getUrl()),
				Uri.parse(androidAppUrl));

		Log.d("path", article.getUrl());
		Log.d("appUri", androidAppUrl);
		AppIndex.AppIndexApi.start(apiClient, viewAction); }

	@Override
	public final void onResume() {
		super.onResume();

		// WebView.onResume exists from API 11, matching the onPause branch below.
		if (Build.VERSION.SDK_INT >= 11) {
			contentWebView.onResume();
		}
	}

	/**
	 * Builds two full HTML pages that declare a Roboto font-face from the app's assets and set the
	 * size inline: with fontSize 13 the subtitle gets 15px and the body 13px. Both are loaded with
	 * a null base URL, and reloading the body fires its onPageFinished again.
	 */
	private void updateArticleText() {
		subtitleWebView.loadDataWithBaseURL(null, "<html><head>" +
			"<style>" +
			"@font-face {" +
			"font-family: 'roboto-regular';" +
			"src: url('file:///android_asset/fonts/Roboto-Regular.ttf');" +
			"}" +
			"body {" +
			"font-family: 'roboto-regular';" +
			"}" +
			"</style></head><body style=\"font-family: roboto-regular; font-size: " + (fontSize + 2) + "px; text-align: justify;\">" +
			article.getSubtitle() +
			"</body></html>", "text/html", "utf-8", null);
		contentWebView.loadDataWithBaseURL(null, "<html><head>" +
			"<style>" +
			"@font-face {" +
			"font-family: 'roboto-regular';" +
			"src: url('file:///android_asset/fonts/Roboto-Regular.ttf');" +
			"}" +
			"body {" +
			"font-family: 'roboto-regular';" +
			"}" +
			"</style></head><body style=\"font-family: roboto-regular; font-size: " + fontSize + "px; text-align: justify;\">" +
			article.getContent() +
			"</body></html>", "text/html", "utf-8", null);
	}

	@Override
	public final void onStop() {
		// The stored adtech setting is read again here rather than using adtechEnabled, and the
		// banner is stopped only when that setting is nonzero.
		if (adtechBanner != null) {
			AdvertisingValue valueAdtech = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
			if(valueAdtech != null && valueAdtech.value != 0) {
				adtechBanner.stop();
			}
		}

		// The action is rebuilt from the same article fields as in onStart so that AppIndexApi.end
		// matches the action that was started.
		String androidAppUrl = "android-app://" + getActivity().getPackageName() + "/http/" + article.getUrl().replace("http://", "");
		Action viewAction = Action.newAction(Action.TYPE_VIEW,
				article.getTitle(),
				Uri.parse(article.getUrl()),
				Uri.parse(androidAppUrl));

		AppIndex.AppIndexApi.end(apiClient, viewAction);
		apiClient.disconnect();

		// super.onStop comes last, after the banner has stopped and the client has disconnected.
		super.onStop();
	}

	@Override
	public final void onPause() {
		// Removing the inmobi placement here and on a page change is safe to repeat because
		// stopInmobiBanner checks inmobiBannerStopped.
		if (inmobiEnabled) stopInmobiBanner();

		super.onPause();

		// Up to API 10 there is no WebView.onPause, so the body is replaced with about:blank;
		// onResume does not reload it, and the article text returns only when updateArticleText
		// runs again.
		if (Build.VERSION.SDK_INT > 10) {
			contentWebView.onPause();
		} else {
			contentWebView.loadUrl("about:blank");
		}
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_news_details, menu);

		// The add-to-my-fm item is kept only when the article has at least one ArticleTeam row.
		if (ArticleTeam.findByArticleId(getActivity(), article.getId()).size() == 0) {
			menu.removeItem(R.id.action_add_to_myfm);
		}

		// Records the article as consulted each time the options menu is created.
		AppUtils.recordNewsConsulted(getActivity(), article.getId());

		// When the stored size differs, for example field 13 and preference 17, the field becomes
		// 17 and both pages reload at 17px and 19px.
		if (fontSize != 0 && fontSize != FmPreferences.getInt(getActivity(), "font_size", 13)) {
			this.fontSize = FmPreferences.getInt(getActivity(), "font_size", 13);
			this.updateArticleText();
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.action_share:
				// The share event uses category "Flash", the share action string and the article
				// title as both label and custom "Flash" field; then the article URL is shared.
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.set("Flash", article.getTitle());
				builder.setCategory("Flash");
				builder.setAction(getString(R.string.analytics_action_share));
				builder.setLabel(article.getTitle());
				tracker.send(builder.build());

				AppUtils.shareText(getActivity(), article.getUrl());
				handled = true;
				break;
			case R.id.action_add_to_myfm:
				// The dialog receives only the article id and is shown with no tag.
				ContainerDialogFragment dialog = ContainerDialogFragment.newInstance(article.getId());
				dialog.show(getActivity().getSupportFragmentManager(), null);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
    public final void onClick(View view) {
		// Clicks come from the comments button, the two font buttons, and the star and row views
		// built by refreshRelatedTeams.
		if (view.getId() == R.id.button_see_comments) {
			((NamedValueListener)getActivity()).openComments(article.getUrl(), article.getTitle());
		} else if (view.getId() == R.id.button_font_down) {
			// Sizes move by 2 and are saved so that other fragments pick them up in onStart or
			// onCreateOptionsMenu. From 13, down gives 11, 9, 7, 5, 3 and then stops because 3 is
			// not above 3; up gives 15 up to 39, then 41, which is no longer below 40.
			if (fontSize > 3) {
				fontSize -= 2;
				FmPreferences.putInt(getActivity(), "font_size", fontSize);
				updateArticleText();
			}
		} else if (view.getId() == R.id.button_font_up) {
			if (fontSize < 40) {
				fontSize += 2;
				FmPreferences.putInt(getActivity(), "font_size", fontSize);
				updateArticleText();
			}
		} else if(view.getId() == R.id.star) {
			PushSetting setting;
			// Any tag_type other than "team" is treated as a player.
			if(view.getTag(R.string.tag_type).equals("team")) {
				setting = PushSetting.getTeamById(getActivity(), ((Long)view.getTag(R.string.tag_id)).longValue());
			} else {
				setting = PushSetting.getPlayerById(getActivity(), ((Long)view.getTag(R.string.tag_id)).longValue());
			}

			if(setting != null) {
				((ImageView)view).setImageResource(R.mipmap.ic_not_in_fm_blue);
				if(setting.pushNews) {
					UnregisterPushTask unregNews = new UnregisterPushTask(getActivity(), TypeRegisterPush.NEWS, String.valueOf(setting.itemId), setting.type);
					AppUtils.executeTask(unregNews, new Void[0]);
				}
				if(setting.pushLive) {
					UnregisterPushTask unregLive = new UnregisterPushTask(getActivity(), TypeRegisterPush.LIVE, String.valueOf(setting.itemId), setting.type);
					AppUtils.executeTask(unregLive, new Void[0]);
				}
				setting.delete(getActivity());
				if(view.getTag(R.string.tag_type).equals("team"))
					Toast.makeText(getActivity(), getActivity().getString(R.string.team_removed_from_my_fm), Toast.LENGTH_SHORT).show();
				else Toast.makeText(getActivity(), getActivity().getString(R.string.player_removed_from_my_fm), Toast.LENGTH_SHORT).show();
			} else {
				((ImageView)view).setImageResource(R.mipmap.ic_in_fm_blue);
				if(view.getTag(R.string.tag_type).equals("team")) {
					new PushSetting((Long)view.getTag(R.string.tag_id), false, false, TypePush.TEAM).save(getActivity());
					Toast.makeText(getActivity(), getActivity().getString(R.string.team_added_to_my_fm), Toast.LENGTH_SHORT).show();
					// The tracked name is read from the stored Team with the tag's id.
					trackAddToMyFm(Team.findById(getActivity(), ((Long)view.getTag(R.string.tag_id)).longValue()).name);
				} else {
					new PushSetting((Long)view.getTag(R.string.tag_id), false, false, TypePush.PLAYER).save(getActivity());
					Toast.makeText(getActivity(), getActivity().getString(R.string.player_added_to_my_fm), Toast.LENGTH_SHORT).show();
					trackAddToMyFm(Player.getPlayerById(getActivity(), ((Long)view.getTag(R.string.tag_id)).longValue()).name);
				}
			}
		} else if(view.getId() == -1 && view.getTag(R.string.tag_id) instanceof Long) {
			// Rows of the related teams/players list carry no id of their own
			if(view.getTag(R.string.tag_type).equals("team")) {
				// openTeam takes the unboxed long, while openPlayer below is passed the Long tag
				// as is.
				Log.d("team_id", view.getTag(R.string.tag_id) + "");
				((NamedValueListener)getActivity()).openTeam(((Long)view.getTag(R.string.tag_id)).longValue());
			} else {
				Log.d("player_id", view.getTag(R.string.tag_id) + "");
				((NamedValueListener)getActivity()).openPlayer((Long)view.getTag(R.string.tag_id));
			}
		}
    }

	/**
	 * Gets its own tracker instead of the field and sends the same event shape as a share, with
	 * the add-to-my-fm action and the team or player name.
	 */
	private void trackAddToMyFm(String name) {
		Tracker tracker = AppUtils.getAnalyticsTracker(getActivity());

		HitBuilders.EventBuilder builderScreen = new HitBuilders.EventBuilder();
		builderScreen.set("Flash", name);
		builderScreen.setCategory("Flash");
		builderScreen.setAction(getString(R.string.analytics_add_to_my_fm));
		builderScreen.setLabel(name);
		tracker.send(builderScreen.build());
	}

	/**
	 * Rows are rebuilt from scratch: teams first, then players, each inserted at the running index
	 * i so that the order follows the stored lists. Both the star and the row carry the id and
	 * type tags that onClick reads.
	 */
	protected final void refreshRelatedTeams() {
		try {
			relatedTeamsContainer.removeAllViews();

			int i = 0;
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			ArrayList<Team> teams = ArticleTeam.findTeams(getActivity(), article.getId());
			ArrayList<Player> players = ArticleTeam.findPlayers(getActivity(), article.getId());

			// The separator is hidden only when both lists are empty.
			if(teams.isEmpty() && players.isEmpty()) {
				separatorTeams.setVisibility(View.GONE);
			} else {
				for(Team t : teams) {
					LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflating with a null parent leaves the row without an id, which is why
					// onClick looks for rows by id -1.
					View view = inflater.inflate(R.layout.item_list_clubs_in_article, null);

					TextView name = (TextView)view.findViewById(R.id.name_item);
					NetworkImageView logo = (NetworkImageView)view.findViewById(R.id.logo_item);
					ImageView star = (ImageView)view.findViewById(R.id.star);

					name.setText(String.valueOf(t.name));
					logo.setImageUrl(t.image, AppUtils.getImageLoader(getActivity()));
					// The star is filled when a PushSetting exists for the team id, and onClick
					// reverses it.
					if(PushSetting.getTeamById(getActivity(), t.id) != null) {
						star.setImageResource(R.mipmap.ic_in_fm_blue);
					} else {
						star.setImageResource(R.mipmap.ic_not_in_fm_blue);
					}
					star.setTag(R.string.tag_id, t.id);
					star.setTag(R.string.tag_type, "team");
					star.setOnClickListener(this);

					view.setTag(R.string.tag_id, t.id);
					view.setTag(R.string.tag_type, "team");
					view.setOnClickListener(this);

					relatedTeamsContainer.addView(view, i++, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}

				for(Player p : players) {
					LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.item_list_clubs_in_article, null);

					TextView name = (TextView)view.findViewById(R.id.name_item);
					NetworkImageView logo = (NetworkImageView)view.findViewById(R.id.logo_item);
					ImageView star = (ImageView)view.findViewById(R.id.star);

					name.setText(String.valueOf(p.name));
					logo.setImageUrl(p.image, AppUtils.getImageLoader(getActivity()));
					// Players are looked up and tagged by playerId, not by id.
					if(PushSetting.getPlayerById(getActivity(), p.playerId) != null) {
						star.setImageResource(R.mipmap.ic_in_fm_blue);
					} else {
						star.setImageResource(R.mipmap.ic_not_in_fm_blue);
					}
					star.setTag(R.string.tag_id, p.playerId);
					star.setTag(R.string.tag_type, "player");
					star.setOnClickListener(this);

					view.setTag(R.string.tag_id, p.playerId);
					view.setTag(R.string.tag_type, "player");
					view.setOnClickListener(this);

					relatedTeamsContainer.addView(view, i++, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
		} catch (Exception e) {
			Log.d("FM", "Exception", e);
		}
	}

	@Override
	public final void handleBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
		boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

		// This answers the fetch started by onRefresh: success rebinds the views, failure shows
		// any message, and in both cases the refresh spinner stops.
		if("net.valsavik.mobile.GET_SINGLE_ARTICLE".equals(action)) {
			if(success) {
				bindArticle();
			} else {
				if(message != null) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
			swipeRefresh.setRefreshing(false);
		} else if("net.valsavik.mobile.ACTION_ADD_TO_FM".equals(action)) {
			// Rebuilt so the stars match the my-fm state after a change made elsewhere.
			refreshRelatedTeams();
		} else if ("net.valsavik.mobile.ACTION_NEWS_PAGE_CHANGED".equals(action)) {
			// A missing id extra gives -1, which is compared with the article id like any other
			// value.
			long id = intent.getLongExtra("net.valsavik.mobile.EXTRA_NEWS_ID", -1);

			if (article != null) {
				// Every fragment receives the broadcast. The one whose article id matches forces a
				// new layout of its WebViews and loads its banner; all others stop theirs. For
				// example, id 7 loads the banner in fragment 7 and stops it in fragments 6 and 8.
				if (article.getId() == id) {
					if (contentWebView != null) {
						contentWebView.invalidate();
						contentWebView.forceLayout();
						contentWebView.requestLayout();
					}

					if (taboolaWebView != null) {
						taboolaWebView.invalidate();
						taboolaWebView.forceLayout();
						taboolaWebView.requestLayout();
					}

					loadBanner2();

					Log.d("FM-MOBILE", "loadBanner() " + article.getTitle());
				} else {
					Log.d("FM-MOBILE", "stopBanner() " + article.getTitle());

					if (inmobiEnabled) {
						stopInmobiBanner();
					}

					if (adtechEnabled && adtechBanner != null) {
						adtechBanner.stop();
					}
				}
			}
		} else {
			super.handleBroadcast(context, intent);
		}
	}

	private void bindArticle() {
		// The subtitle and body are loaded first, and then the plain text fields are filled from
		// the same article object.
		this.updateArticleText();
		titleText.setText(article.getTitle());
		authorText.setText(article.getAuthor());
		rubricColorView.setBackgroundColor(article.getRubricColor());
		commentsCountText.setText(String.valueOf(article.getCommentsCount()));
		rubricText.setText(article.getRubricName());
		timeText.setText(AppUtils.formatTimeOrDate(article.getDate()));
	}

	@Override
	public final void onRefresh() {
		// The spinner keeps running until handleBroadcast gets the GET_SINGLE_ARTICLE result.
		ApiCalls.fetchSingleArticle(getActivity(), article.getId(), article.getNewsType().toString());
	}

	/**
	 * Set up when the fragment is constructed and attached in loadBanner2: the banner is made
	 * visible only on success, and on failure it is hidden, stopped and replaced by inmobi when
	 * that is enabled.
	 */
	private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {
		@Override
		public void onAdSuccess() {
			super.onAdSuccess();
			Log.d("onAdSuccess", "onAdSuccess");
			showAdtech();
		}

		@Override
		public void onAdSuccessWithSignal(int ... cause) {
			super.onAdSuccess();
			Log.d("onAdSuccess", "onAdSuccessWithSignal");

			// A null or empty signal list shows the banner. Signals {1, 4} go to handleFailure
			// with DEFAULT_AD_RECEIVED, while {2} shows the banner.
			if(cause != null && cause.length > 0) {
				// Signal 4 is handled as a default ad having been received
				boolean found = false;
				for(int i : cause) {
					if(i == 4) {
						found = true;
						break;
					}
				}

				if(found) {
					handleFailure(ErrorCause.DEFAULT_AD_RECEIVED);
				} else {
					showAdtech();
				}
			} else { showAdtech(); }
		}

		private void showAdtech() {
			adtechBanner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailure(ErrorCause cause) {
			Log.d("onAdFailure", cause.toString());
			super.onAdFailure(cause);
			handleFailure(cause);
		}

		@Override
		public void onAdFailureWithSignal(ErrorCause cause, int ... signal) {
			Log.d("onAdFailureWithSignal", cause.toString());
			super.onAdFailureWithSignal(cause, signal);
			handleFailure(cause);
		}

		// The null check here matters because handleFailure is also reached from
		// onAdSuccessWithSignal with a fixed cause.
		private void handleFailure(ErrorCause cause) {
			if(cause != null)Log.d("adtech cause", cause.toString());
			adtechBanner.setVisibility(View.GONE);
			adtechBanner.stop();
			if (inmobiEnabled) showInmobiBanner();
		}
	};
}
