/*
 * Shows one championship as two swipeable tabs, results and standings, with an optional banner
 * beneath them. newInstance stores the id in the arguments, and onActivityCreated reads it back,
 * loads the stored championship, starts a fetch, builds the pager and tabs, and reads two stored
 * advertising switches into hasAdtech and hasInmobi. Each page change reports a screen view
 * through trackScreen. onResume, onPause and onStop act on those flags: the Adtech banner is tried
 * first, and the AATKit placement is used either alone or as the fallback when that banner fails
 * or fires a backfill signal.
 */
package net.valsavik.mobile.ui.fragments;

import com.example.wysistat.WysistatCounter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intentsoftware.addapptr.AATKit;

import java.util.ArrayList;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.ContentPagerAdapter;
import net.valsavik.mobile.adapters.items.Option;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.SlidingTabLayout;

public final class ChampionshipFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ContentPagerAdapter pagerAdapter;
    private Championship championship;
    private AdtechBannerView adtechBanner;
    private RelativeLayout bannerContainer;
    /**
     * Set in onActivityCreated from the stored BANN_ADTECH record: true only when that record
     * exists and its value is nonzero. Both ad flags stay false until then.
     */
    private boolean hasAdtech;
    /**
     * Set by the same rule from the BANN_INMOBI record; when true, banners come from AATKit
     * placements and AATKit is told of resume and pause.
     */
    private boolean hasInmobi;
    private ViewPager pager;
    private SlidingTabLayout slidingTabs;
    /**
     * Assigned in onActivityCreated before the pager listener is registered, so trackScreen finds
     * it assigned on every call made from this class.
     */
    public Tracker tracker;

    /**
     * Stays -1 until the arguments are read; any value not above zero makes onActivityCreated
     * leave the screen instead of building it.
     */
    private long championshipId = -1;

    /**
     * The id goes into the argument bundle so it is still there when the framework recreates the
     * fragment; onActivityCreated reads it back under exactly the same key.
     */
    public static ChampionshipFragment newInstance(long championshipId) {
        ChampionshipFragment fragment = new ChampionshipFragment();
        Bundle args = new Bundle();
        args.putLong("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", championshipId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All four views are looked up here because onActivityCreated and the ad code use them
        // later.
        View view = inflater.inflate(R.layout.fragment_championship_infos, container, false);
        this.pager = (ViewPager) view.findViewById(R.id.pager_championship_infos);
        this.slidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_championship_infos);
        this.bannerContainer = (RelativeLayout) view.findViewById(R.id.banner_container);
        this.adtechBanner = (AdtechBannerView) view.findViewById(R.id.banner_adtech);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        boolean z = true;
        super.onActivityCreated(savedInstanceState);
        this.tracker = AppUtils.getAnalyticsTracker(getActivity());
        // getLong yields 0 when the key is absent, which falls into the back-press branch below.
        this.championshipId = getArguments().getLong("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID");
        // Looked up before the id check; the branch below dereferences championship.name and
        // championship.id, so a positive id needs a stored record.
        this.championship = Championship.findById(getActivity(), championshipId);

        if (this.championshipId > 0) {
            // Asks for a fresh copy of the championship; the title, pager and tracking below use
            // the record already read above.
            ApiCalls.fetchChampionship(getActivity(), this.championshipId);

            AppUtils.configureActionBar(getActivity(), this.championship.name, getResources().getColor(R.color.main_primary), false);

            // Option positions 0 and 1 are the results tab and the standings tab; onPageSelected
            // relies on this order to pick the tracking category.
            ArrayList<Option> options = new ArrayList<>();
            options.add(new Option(0, getString(R.string.pager_item_results), 0));
            options.add(new Option(1, getString(R.string.pager_item_classment), 1));
            // Pager content is keyed by the loaded championship's own id, not by the argument
            // value.
            this.pagerAdapter = new ContentPagerAdapter(getActivity(), options, getActivity().getSupportFragmentManager(), this.championship.id);
            this.pager.setAdapter(this.pagerAdapter);
            // Registered only after the tracker exists, since each page selection calls
            // trackScreen.
            this.pager.addOnPageChangeListener(this);
            this.slidingTabs.setDistributeEvenly(true);
            this.slidingTabs.setViewPager(this.pager);
            this.slidingTabs.setBackgroundColor(getResources().getColor(R.color.main_primary));
            // The indicator uses the accent color for every tab, whatever its position.
            this.slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public final int getIndicatorColor(int position) {
                    return ChampionshipFragment.this.getResources().getColor(R.color.main_accent);
                }
            });

            // A missing record or a value of 0 leaves the flag false, and any other value enables
            // it; for example, a stored value of 1 gives hasAdtech true.
            AdvertisingValue adtechValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
            this.hasAdtech = false;
            if (adtechValue != null) {
                this.hasAdtech = adtechValue.value != 0;
            }
            // Same rule through z: z starts true and is cleared only when the value is 0. A
            // missing record leaves hasInmobi false, a value of 0 gives false, and any other value
            // gives true.
            AdvertisingValue inmobiValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_INMOBI);
            this.hasInmobi = false;
            if (inmobiValue != null) {
                if (inmobiValue.value == 0) {
                    z = false;
                }
                this.hasInmobi = z;
            }

            // Reports the first tab once on entry; each later tab change is reported from
            // onPageSelected.
            trackScreen("résultats");
        } else {
            // Without a usable id there is nothing to show, so the fragment backs out through the
            // activity.
            getActivity().onBackPressed();
        }
    }

    /**
     * Puts the application's AATKit banner view for this screen into the banner container and
     * schedules its reload. A placement id of zero or less does nothing at all.
     */
    private void showAatkitPlacement() {
        ViewGroup bannerContainerAatkit = this.bannerContainer;
        // AATKit
        int placementId = ((ValsaVik) getActivity().getApplication()).bannerChampionshipDetailsPlacementId;
        if (placementId > 0) {
            if (placementId > 0) {
                View aatkitBanner = AATKit.getPlacementView(placementId);
                // A view that already has a parent is left where it is, since adding it to a
                // second parent would throw; onPause detaches it so the next resume can add it
                // again.
                if (aatkitBanner != null && aatkitBanner.getParent() == null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    params.gravity = 17;
                    bannerContainerAatkit.addView(aatkitBanner, params);
                }
            }
            // Scheduled even when the view was not added; onPause cancels it using the same id.
            PlacementReloader.scheduleReload(placementId);
        }
    }

    /**
     * Sends one screen hit to Google Analytics named "championship name - category", for example
     * "X - classement". It also counts the page with a Wysistat counter whose page parameter is
     * the bare category, and logs the same label.
     */
    private void trackScreen(String category) {
        this.tracker.setScreenName(this.championship.name + " - " + category);
        this.tracker.send(new HitBuilders.AppViewBuilder().build());
        WysistatCounter wc = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));
        wc.paraPage = category;
        wc.track();
        Log.d("analytics", this.championship.name + " - " + category);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Position 0 reports "résultats"; every other position reports "classement".
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            trackScreen("résultats");
        } else {
            trackScreen("classement");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // AATKit is told of the resume whenever its flag is on, even when the Adtech banner is
        // tried first.
        if (this.hasInmobi) {
            // AATKit
            AATKit.onActivityResume(getActivity());
        }
        if (this.hasAdtech) {
            // The returned banner replaces the field, so the callback below and the later load and
            // stop calls act on the configured instance.
            this.adtechBanner = AppUtils.configureAdtechBanner(getActivity(), this.adtechBanner, false);
            // Installed again on each resume. Success shows the banner, and failure hides and
            // stops it and may hand over to AATKit.
            this.adtechBanner.setViewCallback(new AdtechBannerViewCallback() {
                @Override
                public final void onAdFailure(ErrorCause cause) {
                    Log.d("onAdFailure", cause.toString());
                    super.onAdFailure(cause);
                    handleFailure(cause);
                }

                @Override
                public final void onAdFailureWithSignal(ErrorCause cause, int... signals) {
                    Log.d("onAdFailureWithSignal", cause.toString());
                    super.onAdFailureWithSignal(cause, signals);
                    handleFailure(cause);
                }

                @Override
                public final void onAdSuccessWithSignal(int... signalsFired) {
                    super.onAdSuccess();
                    Log.d("onAdSuccess", "onAdSuccessWithSignal");
                    // A success with no signals is treated as a plain success.
                    if (signalsFired == null || signalsFired.length <= 0) {
                        showBanner();
                        return;
                    }
                    // If any fired signal equals 4, the result takes the failure path with
                    // DEFAULT_AD_RECEIVED; otherwise the banner is shown. For example, signals {2,
                    // 4} hide the banner, while {2} shows it.
                    boolean shouldProvideBackFill = false;
                    int length = signalsFired.length;
                    for (int i = 0; i < length; i++) {
                        if (signalsFired[i] == 4) {
                            shouldProvideBackFill = true;
                            break;
                        }
                    }
                    if (shouldProvideBackFill) {
                        handleFailure(ErrorCause.DEFAULT_AD_RECEIVED);
                    } else {
                        showBanner();
                    }
                }

                @Override
                public final void onAdSuccess() {
                    super.onAdSuccess();
                    Log.d("onAdSuccess", "onAdSuccess");
                    showBanner();
                }

                private void showBanner() {
                    ChampionshipFragment.this.adtechBanner.setVisibility(View.VISIBLE);
                }

                // cause may be null and is only logged when present. The banner is hidden and
                // stopped in every case, and AATKit is shown only when its flag is on.
                private void handleFailure(ErrorCause cause) {
                    if (cause != null) {
                        Log.d("adtech cause", cause.toString());
                    }
                    ChampionshipFragment.this.adtechBanner.setVisibility(View.GONE);
                    ChampionshipFragment.this.adtechBanner.stop();
                    if (ChampionshipFragment.this.hasInmobi) {
                        ChampionshipFragment.this.showAatkitPlacement();
                    }
                }
            });
        } else if (this.hasInmobi) {
            // With no Adtech banner enabled, the AATKit placement is shown straight away.
            showAatkitPlacement();
        }
        // load the adtech banner once it is configured
        if (this.adtechBanner != null && this.adtechBanner.getAdConfiguration() != null) {
            // Runs only for a banner whose configuration is set, whether it is the one configured
            // above or one configured earlier.
            this.adtechBanner.load();
        }
    }

    @Override
    public void onPause() {
        // Reverses the AATKit work done on resume: the reload is cancelled, the view is detached
        // from its parent so showAatkitPlacement can add it again, and then AATKit is told of the
        // pause.
        if (this.hasInmobi) {
            // AATKit
            int fragmentPlacementId = ((ValsaVik) getActivity().getApplication()).bannerChampionshipDetailsPlacementId;
            if (fragmentPlacementId > 0) {
                PlacementReloader.cancelReload(fragmentPlacementId);
                if (fragmentPlacementId > 0) {
                    View aatkitBanner = AATKit.getPlacementView(fragmentPlacementId);
                    if (aatkitBanner != null && aatkitBanner.getParent() != null) {
                        ((ViewGroup) aatkitBanner.getParent()).removeView(aatkitBanner);
                    }
                }
            }
            // Called whenever the flag is on, even when no placement id is set, which matches the
            // resume call.
            AATKit.onActivityPause(getActivity());
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.adtechBanner != null) {
            // Re-reads the stored switch instead of using hasAdtech, so the banner is stopped only
            // if the stored value is nonzero at this moment.
            AdvertisingValue adtechValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
            if (adtechValue != null && adtechValue.value != 0) {
                this.adtechBanner.stop();
            }
        }
    }
}
