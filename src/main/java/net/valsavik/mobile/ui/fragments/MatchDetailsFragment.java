/*
 * Shows the details of one football match: a list of its actions with a header (teams, score,
 * cards, minute, timelines) and an optional odds footer, plus a banner ad and app-indexing hooks.
 * The match id comes from the arguments; onActivityCreated loads the stored match and calls
 * populateHeader. Pull-to-refresh calls ApiCalls.fetchMatch, and the result arrives through
 * handleBroadcast, which reloads the match, updates the menu and repopulates. Ad flags read in
 * onActivityCreated decide in onResume and onPause between the Adtech banner and the AATKit
 * placement, which also serves as the fallback when Adtech fails. onStart and onStop start and end
 * the same app-indexing view action.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.intentsoftware.addapptr.AATKit;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.MatchActionAdapter;
import net.valsavik.mobile.adapters.items.EventItem;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.commons.PushRegistrar;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.BetClickOdds;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.MatchAction;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.PushConfig;
import net.valsavik.mobile.objects.enums.TypeAction;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;
import net.valsavik.mobile.objects.ranking.LiveRanking;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.TimeLineView;
import net.valsavik.mobile.ui.dialogs.WebViewDialogFragment;
import net.valsavik.mobile.ui.host.IdActionListener;

/**
 * Handles both pull-to-refresh and clicks; onClick tells apart the team images, the comments
 * button, the notification switch and the odds footer by view id, or by tag for the footer.
 */
public final class MatchDetailsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;

    private LinearLayout bannerContainer;
    private AdtechBannerView adtechBanner;
    /**
     * Set once in onActivityCreated from the stored advertising values: a missing record or a
     * value of 0 means disabled.
     */
    private boolean adtechEnabled;
    /**
     * Gates every AATKit call in onResume, onPause and the Adtech fallback in hideBanner.
     */
    private boolean inmobiEnabled;

    /**
     * Built in onCreateView, connected in onStart and disconnected in onStop, so index start and
     * end run on a connected client.
     */
    private GoogleApiClient apiClient;

    /**
     * Stays null until a match with this id is in local storage; populateHeader and most handlers
     * read it.
     */
    private Match match;
    private long matchId;
    private boolean initialized = false;

    private MatchActionAdapter adapter;
    /**
     * Kept so handleBroadcast can toggle menu items after a refresh; null until
     * onCreateOptionsMenu runs.
     */
    private Menu menu;
    private LayoutInflater inflater;
    /**
     * Inflated once and added to the list only once, so each repopulation rewrites the same header
     * views.
     */
    private View headerView;
    private TextView titleText;
    private TextView subtitleText;
    private ActionButton seeCommentsButton;

    private TextView yellow1Count;
    private RelativeLayout yellowTeam1;
    private TextView red1Count;
    private RelativeLayout redTeam1;

    private TextView yellow2Count;
    private RelativeLayout yellowTeam2;
    private TextView red2Count;
    private RelativeLayout redTeam2;

    private NetworkImageView team1Img;
    private NetworkImageView team2Img;
    private TextView team1Name;
    private TextView team2Name;
    private TextView team1Goals;
    private TextView team2Goals;

    private TextView minuteText;
    private TextView extraText;
    private TextView scoreText;

    private View footerView;
    /**
     * Looked up only while the match is not started or in progress; the footer is attached only
     * when it is non-null, and onClick reads its url.
     */
    private BetClickOdds bets;
    private TextView betclick1Text;
    private TextView betclickNText;
    private TextView betclick2Text;

    private TimeLineView minuteTimeline;
    private TimeLineView extendTimeline;

    /**
     * Non-null when a push registration exists for this match, which checks the notification
     * switch.
     */
    PushConfig pushRegistration;

    public Tracker tracker;

    /**
     * instantiate the fragment and set it's arguments
     *
     * @param matchId long
     * @return MatchDetailsFragment instance
     */
    public static MatchDetailsFragment newInstance(long matchId) {
        // The key "id" must match the one read in onActivityCreated.
        Bundle args = new Bundle();
        args.putLong("id", matchId);
        MatchDetailsFragment fragment = new MatchDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_details_bis, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        bannerContainer = (LinearLayout) view.findViewById(R.id.banner_container);
        adtechBanner = (AdtechBannerView) view.findViewById(R.id.banner_adtech);

        // Only built here; the connection is opened in onStart.
        apiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent.
        this.matchId = getArguments().getLong("id");
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_primary), getResources().getColor(R.color.main_primary_dark), getResources().getColor(R.color.main_primary_pressed));
        swipeRefresh.setOnRefreshListener(this);

        inflater = getActivity().getLayoutInflater();

        // Both are inflated without a parent because the list attaches them later with
        // addHeaderView and addFooterView.
        headerView = inflater.inflate(R.layout.item_header_match, null);
        footerView = inflater.inflate(R.layout.item_match_footer, null);

        /** get views references **/
        titleText = (TextView) headerView.findViewById(R.id.title);
        seeCommentsButton = (ActionButton) headerView.findViewById(R.id.button_see_comments);
        subtitleText = (TextView) headerView.findViewById(R.id.subtitle);

        yellow1Count = (TextView) headerView.findViewById(R.id.yellow1_nb);
        red1Count = (TextView) headerView.findViewById(R.id.red1_nb);
        yellowTeam1 = (RelativeLayout) headerView.findViewById(R.id.yellow_team1);
        redTeam1 = (RelativeLayout) headerView.findViewById(R.id.red_team1);

        yellow2Count = (TextView) headerView.findViewById(R.id.yellow2_nb);
        red2Count = (TextView) headerView.findViewById(R.id.red2_nb);
        yellowTeam2 = (RelativeLayout) headerView.findViewById(R.id.yellow_team2);
        redTeam2 = (RelativeLayout) headerView.findViewById(R.id.red_team2);

        team1Img = (NetworkImageView) headerView.findViewById(R.id.team1_img);
        team2Img = (NetworkImageView) headerView.findViewById(R.id.team2_img);
        team1Name = (TextView) headerView.findViewById(R.id.team1_name);
        team2Name = (TextView) headerView.findViewById(R.id.team2_name);
        team1Goals = (TextView) headerView.findViewById(R.id.team1_display_goals);
        team2Goals = (TextView) headerView.findViewById(R.id.team2_display_goals);

        minuteText = (TextView) headerView.findViewById(R.id.minute);
        extraText = (TextView) headerView.findViewById(R.id.extra);
        scoreText = (TextView) headerView.findViewById(R.id.score);
        minuteTimeline = (TimeLineView) headerView.findViewById(R.id.view_timeline_minute);
        extendTimeline = (TimeLineView) headerView.findViewById(R.id.view_timeline_extend);

        betclick1Text = (TextView) footerView.findViewById(R.id.betclick_1);
        betclickNText = (TextView) footerView.findViewById(R.id.betclick_n);
        betclick2Text = (TextView) footerView.findViewById(R.id.betclick_2);

        // See comments button listener
        seeCommentsButton.setOnClickListener(this);
        seeCommentsButton.playShowAnimation();

        // Reads from local storage; on a first visit this can be null, and the header stays empty
        // until a refresh broadcast succeeds.
        match = Match.getById(getActivity(), matchId);
        tracker = AppUtils.getAnalyticsTracker(getActivity());
        team1Img.setOnClickListener(this);
        team2Img.setOnClickListener(this);

        if (match != null) {
            populateHeader();
        }

        // Both ad flags use the same rule: no stored value, or a value of 0, leaves the network
        // disabled.
        AdvertisingValue advertisingAdtech = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
        adtechEnabled = false;
        if (advertisingAdtech != null) {
            adtechEnabled = advertisingAdtech.value != 0;
        }

        AdvertisingValue advertisingInmobi = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_INMOBI);
        inmobiEnabled = false;
        if (advertisingInmobi != null) {
            inmobiEnabled = advertisingInmobi.value != 0;
        }
    }

    /**
     * Registered on the banner in onResume; failures and default-ad signals route to hideBanner,
     * which may fall back to AATKit.
     */
    private AdtechBannerViewCallback adCallback = new AdtechBannerViewCallback() {
        @Override
        public void onAdSuccess() {
            super.onAdSuccess();
            Log.d("onAdSuccess", "onAdSuccess");
        }

        @Override
        public void onAdSuccessWithSignal(int... signals) {
            super.onAdSuccessWithSignal(signals);
            Log.d("FM-Match", "adtech onAdSuccessWithSignal");
            // Any signal equal to 4 hides the banner, otherwise it is shown; for example {1, 4}
            // hides it, while {2} or no signals at all shows it.
            if (signals != null && signals.length > 0) {
                boolean displayDefaultBanner = false;
                for (int signal : signals) {
                    if (signal == 4) {
                        displayDefaultBanner = true;
                        break;
                    }
                }
                if (displayDefaultBanner) {
                    ErrorCause cause = ErrorCause.DEFAULT_AD_RECEIVED;
                    hideBanner();
                } else {
                    showBanner();
                }
            } else {
                showBanner();
            }
        }

        @Override
        public void onAdFailure(ErrorCause aErrorCause) {
            Log.d("onAdFailure", aErrorCause.toString());
            super.onAdFailure(aErrorCause);
            hideBanner();
        }

        @Override
        public void onAdFailureWithSignal(ErrorCause aErrorCause, int... signals) {
            Log.d("onAdFailureWithSignal", aErrorCause.toString());
            super.onAdFailureWithSignal(aErrorCause, signals);
            hideBanner();
        }

        private void showBanner() {
            adtechBanner.setVisibility(View.VISIBLE);
        }

        // Stops the Adtech banner before the fallback, so both ads are not active together.
        private void hideBanner() {
            adtechBanner.setVisibility(View.GONE);
            adtechBanner.stop();

            // fall back to the AATKit banner
            if (inmobiEnabled) {
                showAatkitPlacement();
            }
        }
    };

    /**
     * Adds the AATKit placement view, centered, to the banner container
     */
    private void showAatkitPlacement() {
        // The placement id comes from the application object; a value of 0 or less means no
        // placement, and nothing is added or scheduled.
        ValsaVik application = (ValsaVik) getActivity().getApplication();
        int aardvarkId = application.bannerMatchDetailsPlacementId;
        if (aardvarkId > 0) {
            ViewGroup container = bannerContainer;
            if (aardvarkId > 0) {
                View placementView = AATKit.getPlacementView(aardvarkId);
                // Adds the view only when it has no parent, because this runs from both onResume
                // and hideBanner and ViewGroup.addView throws for a view that already has a
                // parent.
                if (placementView != null && placementView.getParent() == null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    container.addView(placementView, params);
                }
            }
            // The scheduled reload is cancelled in onPause with the same id.
            PlacementReloader.scheduleReload(aardvarkId);
        }
    }

    /**
     * Populate UI with match data
     */
    private void populateHeader() {

        // Builds, for example, "Rubric - Round" and "time or date - Stadium".
        titleText.setText(match.getRubricName() + " - " + match.getRoundLabel());
        subtitleText.setText(AppUtils.formatTimeOrDate(match.getDate()) + " - " + match.getStadium());
        team1Name.setText(match.getTeam1Name());
        team2Name.setText(match.getTeam2Name());
        team1Goals.setText(match.getDisplayGoals1());
        team2Goals.setText(match.getDisplayGoals2());
        // Each card badge appears only for a positive count and reads like "2x"; a count of 0
        // hides it.
        if (match.getYellow1() > 0) {
            yellowTeam1.setVisibility(View.VISIBLE);
            yellow1Count.setText(match.getYellow1() + "x");
        } else {
            yellowTeam1.setVisibility(View.GONE);
        }
        if (match.getYellow2() > 0) {
            yellowTeam2.setVisibility(View.VISIBLE);
            yellow2Count.setText(match.getYellow2() + "x");
        } else {
            yellowTeam2.setVisibility(View.GONE);
        }
        if (match.getRed1() > 0) {
            redTeam1.setVisibility(View.VISIBLE);
            red1Count.setText(match.getRed1() + "x");
        } else {
            redTeam1.setVisibility(View.GONE);
        }
        if (match.getRed2() > 0) {
            redTeam2.setVisibility(View.VISIBLE);
            red2Count.setText(match.getRed2() + "x");
        } else {
            redTeam2.setVisibility(View.GONE);
        }

        // status 1: in progress, 0: not started, 2: finished
        if (match.getStatus() == 1) {
            String minute;
            // Unless the period matches the localized half-time string (ignoring case), the minute
            // reads "67'" or, with extra time, "45 + 2'"; at half time it shows the short
            // half-time label.
            if (!match.getPeriod().equalsIgnoreCase(getActivity().getString(R.string.middle_time))) {
                minute = match.getMinute() + "";
                if (match.getMinuteExtra() != 0) minute += " + " + match.getMinuteExtra() + "'";
                else minute += "'";
            } else {
                minute = getActivity().getString(R.string.middle_time_abrv);
            }
            minuteText.setVisibility(View.VISIBLE);
            minuteText.setText(minute);
        } else if (match.getStatus() == 0) {
            minuteText.setVisibility(View.GONE);
        } else if (match.getStatus() == 2) {
            minuteText.setVisibility(View.VISIBLE);
            minuteText.setText(getString(R.string.home_cards_finished_match));
        }

        // An empty prolongation label hides the extra text.
        String prolongationLabel = AppUtils.getProlongationLabel(getActivity(), match);
        if (prolongationLabel.equalsIgnoreCase("")) {
            extraText.setVisibility(View.GONE);
        } else {
            extraText.setVisibility(View.VISIBLE);
            extraText.setText(prolongationLabel);
        }

        // The score stays hidden before kickoff and otherwise reads like "2 - 1".
        if (match.getStatus() == 0) scoreText.setVisibility(View.GONE);
        else {
            scoreText.setVisibility(View.VISIBLE);
            scoreText.setText(match.getScore1() + " - " + match.getScore2());
        }

        ArrayList<MatchAction> actions = MatchAction.getByMatchId(getActivity(), matchId);
        Log.d("header count", "" + listView.getHeaderViewsCount());

        // Clearing first keeps a repopulation after refresh from adding the same events twice.
        extendTimeline.clearEvents();
        minuteTimeline.clearEvents();

        ArrayList<EventItem> items = new ArrayList<>();
        boolean hasVisibleExtendTime = false;
        for (MatchAction action : actions) {

            // Substitutions are left off both timelines; minute 90 or less goes on the main one,
            // and anything later, such as 93, goes on the extended one, which is shown only if it
            // got at least one event.
            if (!action.type.equals(TypeAction.PLAYER_CHANGE)) {
                if (action.minute <= 90) minuteTimeline.addEvent(action);
                else if (action.minute > 90) {
                    extendTimeline.addEvent(action);
                    hasVisibleExtendTime = true;
                }
            }

            // Action types other than the four listed keep icon 0.
            int icon = 0;
            if (action.type.equals(TypeAction.GOAL)) icon = R.drawable.ic_ball;
            else if (action.type.equals(TypeAction.YELLOW)) icon = R.drawable.ic_card_yellow;
            else if (action.type.equals(TypeAction.RED)) icon = R.drawable.ic_card_red;
            else if (action.type.equals(TypeAction.PLAYER_CHANGE)) icon = R.drawable.ic_player_change;
            // For example minute 90 with extra 3 gives "90 + 3'", and extra 0 gives "90'".
            String m = action.minute + "";
            if (action.minuteExtra > 0) {
                m += " + " + action.minuteExtra + "'";
            } else {
                m += "'";
            }
            Log.d(action.type.toString(), action.label + " " + m);
            items.add(new EventItem(icon, action.label, m));
        }

        // The images are hidden while their URLs are set and then shown again.
        team1Img.setVisibility(View.GONE);
        team2Img.setVisibility(View.GONE);

        team1Img.setImageUrl(match.getTeamImg1(), AppUtils.getImageLoader(getActivity()));
        team2Img.setImageUrl(match.getTeamImg2(), AppUtils.getImageLoader(getActivity()));

        team1Img.setVisibility(View.VISIBLE);
        team2Img.setVisibility(View.VISIBLE);

        // Odds are looked up only for matches not started or in progress.
        if (match.getStatus() == 1 || match.getStatus() == 0) {
            bets = BetClickOdds.findByMatchId(getActivity(), match.getId());

            if (bets != null) {
                betclick1Text.setText(String.valueOf(bets.odd1));
                betclick2Text.setText(String.valueOf(bets.odd2));
                betclickNText.setText(String.valueOf(bets.oddN));
                // onClick identifies the footer by this tag.
                footerView.setTag("betclick");
                footerView.setOnClickListener(this);
            }
        }

        extendTimeline.setVisibility(hasVisibleExtendTime ? View.VISIBLE : View.GONE);

        // The count checks stop repeated populateHeader calls from adding a second header or
        // footer; on the first run the header is added before setAdapter.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView, null, false);
        }

        if (listView.getFooterViewsCount() == 0 && bets != null) {
            listView.addFooterView(footerView, null, false);
        }

        // A new adapter replaces the previous one on every populate, so the list always shows the
        // latest actions.
        adapter = new MatchActionAdapter(getActivity().getLayoutInflater(), items, getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off in handleBroadcast when the match response arrives, whether it
        // succeeded or not.
        swipeRefresh.setRefreshing(true);
        ApiCalls.fetchMatch(getActivity(), matchId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // AATKit needs the activity lifecycle passed on whenever its placement may be used.
        if (inmobiEnabled) {
            AATKit.onActivityResume(getActivity());
        }

        // Adtech is preferred; the AATKit placement is shown directly only when Adtech is
        // disabled.
        if (adtechEnabled) {
            adtechBanner = AppUtils.configureAdtechBanner(getActivity(), adtechBanner, false);
            adtechBanner.setViewCallback(adCallback);
        } else if (inmobiEnabled) {
            showAatkitPlacement();
        }

        // Loads only once the banner has a configuration.
        if (adtechBanner != null && adtechBanner.getAdConfiguration() != null && adtechEnabled) {
            adtechBanner.load();
        }
    }

    @Override
    public void onPause() {
        // Cancels the reload and detaches the placement view from its parent, so that
        // showAatkitPlacement, which adds only parentless views, can attach it again on the next
        // resume.
        if (inmobiEnabled) {
            ValsaVik application = (ValsaVik) getActivity().getApplication();
            int placementId = application.bannerMatchDetailsPlacementId;
            if (placementId > 0) {
                PlacementReloader.cancelReload(placementId);
                View aardvarkView;
                if (placementId > 0) {
                    aardvarkView = AATKit.getPlacementView(placementId);
                    if (aardvarkView != null) {
                        ViewParent parent = aardvarkView.getParent();
                        if (parent != null) ((ViewGroup) parent).removeView(aardvarkView);
                    }
                }
            }

            AATKit.onActivityPause(getActivity());
        }

        // super.onPause runs after the ad cleanup.
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects even when no match is loaded; onStop disconnects in both cases.
        apiClient.connect();
        if (match == null) return;

        // Slugifies the team names, for example "Team A" and "Team B" become "team-a-team-b".
        String title = (match.getTeam1Name() + "-" + match.getTeam2Name())
                .replace(" ", "-").toLowerCase();
        // Both URLs are a base string, the match id, "_" and the slug.
        String urlWeb = getResources().getString(R.string.index_match_http) + match.getId() + "_" + title;
        String urlApp = getResources().getString(R.string.index_match) + match.getId() + "_" + title;
        String appUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s",
                getActivity().getPackageName(),
                "http",
                urlApp);

        Action edition = Action.newAction(Action.TYPE_VIEW, match.getTeam1Name() + " - " + match.getTeam2Name(), Uri.parse(urlWeb), Uri.parse(appUri));

        Log.d("path", urlWeb);
        Log.d("appUri", appUri);

        // Starts a view action that onStop must end with an identical action.
        AppIndex.AppIndexApi.start(apiClient, edition);
    }

    @Override
    public void onStop() {
        // Stops the banner only while the stored Adtech value still enables it.
        if (adtechBanner != null) {
            AdvertisingValue advertisingAdtech = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
            if (advertisingAdtech != null && advertisingAdtech.value != 0) adtechBanner.stop();
        }

        // Builds the same action as onStart, because AppIndex ends a view by matching the action
        // that was started.
        if (match != null) {
        String title = (match.getTeam1Name() + "-" + match.getTeam2Name())
                .replace(" ", "-").toLowerCase();
        String urlWeb = getResources().getString(R.string.index_match_http) + match.getId() + "_" + title;
        String urlApp = getResources().getString(R.string.index_match) + match.getId() + "_" + title;
        String appUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s",
                getActivity().getPackageName(),
                "http",
                urlApp);

        Action edition = Action.newAction(Action.TYPE_VIEW, match.getTeam1Name() + " - " + match.getTeam2Name(), Uri.parse(urlWeb), Uri.parse(appUri));

        AppIndex.AppIndexApi.end(apiClient, edition);
        }
        // Disconnects only after the end call; super.onStop runs last.
        apiClient.disconnect();


        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Create menu and sets notification switch status
     *
     * @param menu     Menu
     * @param inflater MenuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_match_details, menu);
        // Kept so handleBroadcast can update item visibility later.
        this.menu = menu;

        // Set the switch notifications status
        MenuItem item = this.menu.getItem(0);
        if (item.getItemId() == R.id.action_notification) {
            View actionView = MenuItemCompat.getActionView(item);
            if (actionView != null) {
                SwitchCompat switchCompat = (SwitchCompat) ((RelativeLayout) actionView).getChildAt(0);
                if (switchCompat != null) {
                    pushRegistration = PushConfig.findByIdAndType(getActivity(),
                            String.valueOf(matchId), TypeRegisterPush.MATCH);

                    if (pushRegistration != null) {
                        switchCompat.setChecked(true);
                    } else {
                        switchCompat.setChecked(false);
                    }
                    // Giving the switch this id lets onClick route its clicks to the
                    // push-registration branch.
                    switchCompat.setId(R.id.action_notification);
                    switchCompat.setOnClickListener(this);
                }
            }
        }

        // The compositions item is shown only when players are stored for this match.
        int countPlayers = Player.countMatchPlayers(getActivity(), matchId);
        if (countPlayers == 0) {
            this.menu.findItem(R.id.action_composition).setVisible(false);
        } else {
            this.menu.findItem(R.id.action_composition).setVisible(true);
        }

        // set classment icon visible if championship has classment
        ArrayList<String> groupLabels = match != null ? LiveRanking.findGroupLabels(getActivity(), match.getChampionshipId()) : new ArrayList<String>();
        if (groupLabels.size() == 0) {
            this.menu.findItem(R.id.action_classment).setVisible(false);
        } else {
            this.menu.findItem(R.id.action_classment).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share uses the match URL; ranking and compositions are delegated to the host activity,
        // which must implement IdActionListener; other items go to the superclass.
        boolean retVal = true;
        if (item.getItemId() == R.id.action_share) {
            trackEvent(getString(R.string.analytics_action_share));
            AppUtils.shareText(getActivity(), match.getUrl());

        } else if (item.getItemId() == R.id.action_classment) {
            ((IdActionListener) getActivity()).openRanking(match.getChampionshipId(), match.getId());

        } else if (item.getItemId() == R.id.action_composition) {
            ((IdActionListener) getActivity()).openCompositions(match.getId());

        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Gets the tracker lazily if it was not set, then sends a "Match" event with this action,
     * labelled by the two team names.
     */
    private void trackEvent(String action) {
        if (tracker == null) {
            tracker = AppUtils.getAnalyticsTracker(getActivity());
        }
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.set("Match", action);
        eventBuilder.setCategory("Match");
        eventBuilder.setAction(action);
        eventBuilder.setLabel(match.getTeam1Name() + " - " + match.getTeam2Name());
        tracker.send(eventBuilder.build());
        Log.d("analytics", action);
        Log.d("analytics", match.getTeam1Name() + " - " + match.getTeam2Name());
    }

    @Override
    public void onClick(View view) {
        // The switch has already toggled when the click arrives, so isChecked is the new state,
        // and it decides between registering and unregistering.
        if (view.getId() == R.id.action_notification) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                boolean active = ((SwitchCompat) view).isChecked();
                PushRegistrar.registerPush(getContext(),
                        TypeRegisterPush.MATCH,
                        String.valueOf(matchId),
                        null,
                        active);
                // Only activation is tracked.
                if (active) trackEvent("Activer pushs");
            } else {
                ((SwitchCompat) view).setChecked(!((SwitchCompat) view).isChecked());
                Toast.makeText(getActivity(),
                        getString(R.string.message_error_unable_connect),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.team1_img) {
            ((IdActionListener) getActivity()).openTeam(match.getTeam1Id());
        } else if (view.getId() == R.id.team2_img) {
            ((IdActionListener) getActivity()).openTeam(match.getTeam2Id());
        } else if (view.getId() == R.id.button_see_comments) {
            ((IdActionListener) getActivity()).openComments(matchId);
        } else if (view.getTag() == "betclick") {
            // The odds footer opens its bookmaker URL in a web view dialog.
            WebViewDialogFragment fragment = WebViewDialogFragment.newInstance(bets.url);
            fragment.show(getFragmentManager(), "external_link");
        }
    }

    /**
     * Handles broadcasts: finds the proper match and if found populates its metadata
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void handleBroadcast(Context context, Intent intent) {
        // Only the match-fetch action is handled here; any other action goes to the superclass.
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
        if ("net.valsavik.mobile.ACTION_GET_MATCH".equals(action)) {
            if (success) {
                try {
                    // Reloads the match that the fetch stored, then applies the same menu
                    // visibility rules as onCreateOptionsMenu if the menu exists.
                    match = Match.getById(getActivity(), matchId);
                    if (menu != null) {
                        int countPlayers = Player.countMatchPlayers(getActivity(), matchId);
                        if (countPlayers == 0) {
                            menu.findItem(R.id.action_composition).setVisible(false);
                        } else {
                            menu.findItem(R.id.action_composition).setVisible(true);
                        }

                        ArrayList<String> groupLabels = LiveRanking.findGroupLabels(getActivity(), match.getChampionshipId());
                        if (groupLabels.size() == 0) {
                            menu.findItem(R.id.action_classment).setVisible(false);
                        } else {
                            menu.findItem(R.id.action_classment).setVisible(true);
                        }

                    }
                    // Any exception while reloading or repopulating is printed and dropped, so the
                    // spinner is still turned off below.
                    populateHeader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // On failure the broadcast message, if any, is shown as a toast.
                if (message != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
            swipeRefresh.setRefreshing(false);
        } else {
            super.handleBroadcast(context, intent);
        }
    }
}
