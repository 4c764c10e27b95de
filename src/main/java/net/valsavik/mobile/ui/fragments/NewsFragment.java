/*
 * Lists news items for a team or a player in a pull-to-refresh RecyclerView and opens a tapped
 * article through the host activity. The arguments carry either a team id or a player id, plus an
 * optional list of news ids. loadNews picks its source from these, preferring the id list, and
 * either swaps items into the existing adapter or creates one. loadNews runs from
 * onActivityCreated, from every onResume, on refresh when ids are known, and after a successful
 * team or player broadcast, which replaces newsIds with the ids it carries.
 */
package net.valsavik.mobile.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.NewsAdapter2;
import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.RecyclerItemClickListener;
import net.valsavik.mobile.ui.PlayerDetailsActivity;
import net.valsavik.mobile.ui.TeamDetailsActivity;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.ChildrenStore;
import net.valsavik.mobile.ui.host.IdListListener;

public final class NewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerItemClickListener.OnItemClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<NewsItem> news;
    private NewsAdapter2 adapter;
    /**
     * Zero means unset: Bundle.getLong returns 0 for a missing key, and newInstance writes only
     * one of the two id keys.
     */
    private long teamId;
    private long playerId;
    private TextView emptyView;
    private ArrayList<Long> newsIds;
    private static boolean isTeam;

    public static NewsFragment newInstance(long id, ArrayList<Long> newsIds, boolean isTeam) {
        Bundle arguments = new Bundle();
        NewsFragment fragment = new NewsFragment();
        // The field is static, so every NewsFragment instance sees the value from the latest
        // newInstance call.
        NewsFragment.isTeam = isTeam;
        if (isTeam) {
            arguments.putLong("net.valsavik.mobile.EXTRA_TEAM_ID", id);
        } else {
            arguments.putLong("net.valsavik.mobile.EXTRA_PLAYER_ID", id);
        }
        // The list may be null, and loadNews then falls back to teamId or playerId.
        arguments.putSerializable("net.valsavik.mobile.EXTRA_NEWS_IDS", newsIds);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_news, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_news);
        emptyView = (TextView) view.findViewById(R.id.nothing_to_display);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        teamId = bundle.getLong("net.valsavik.mobile.EXTRA_TEAM_ID");
        playerId = bundle.getLong("net.valsavik.mobile.EXTRA_PLAYER_ID");

        // Unchecked cast of whatever list was stored under this key, or null when none was.
        newsIds = (ArrayList<Long>) bundle.getSerializable("net.valsavik.mobile.EXTRA_NEWS_IDS");

        swipeRefresh.setOnRefreshListener(this);

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_primary),
                getResources().getColor(R.color.main_primary_dark),
                getResources().getColor(R.color.main_primary_pressed));

        layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), this));
        recyclerView.setHasFixedSize(true);

        loadNews();
    }

    private void loadNews() {
        // Reuses the adapter already attached to the list, if any, so repeated loads replace items
        // in place instead of attaching a new adapter.
        adapter = (NewsAdapter2) recyclerView.getAdapter();
        // Each call registers one listener on the decor view. It sends one "tree_observer_complete"
        // broadcast on the next layout pass and then removes itself.
        final View decorView = this.getActivity().getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Intent intent = new Intent("tree_observer_complete");
                LocalBroadcastManager.getInstance(NewsFragment.this.getActivity()).sendBroadcast(intent);
            }
        });

        // A non-null newsIds always wins over the team and player ids. An empty list loads
        // nothing, which leaves news as it was after any earlier load.
        if (newsIds != null) {
            if (newsIds.size() > 0) {
                news = AppUtils.getTeamNewsItems(NewsFragment.this.getActivity(), newsIds);
            }
        } else {
            if (teamId != 0) {
                // Team mode passes 10 to getTeamNewsWithCount, while player mode passes the player
                // id to getTeamNews.
                news = AppUtils.getTeamNewsWithCount(getActivity(), teamId, 10);
            } else if (playerId != 0) {
                news = AppUtils.getTeamNews(getActivity(), playerId);
            }
        }

        // If no source produced a list, news stays null and the visibility of the list and the
        // empty view is left unchanged.
        if (news != null) {
            if (news.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.replaceItems(news);
                } else {
                    adapter = new NewsAdapter2(getActivity(), news, getActivity().getSupportFragmentManager(), 0, 0);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.no_news));
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    // Handles the team and player update broadcasts
    @Override
    public final void handleBroadcast(Context context, Intent intent) {
        try {
            String actionReceived = intent.getAction();

            // Get the message from the broadcast received
            String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
            boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

            // Any broadcast stops the refresh spinner, including ones handed on to the base class.
            swipeRefresh.setRefreshing(false);

            if ("net.valsavik.mobile.GET_SINGLE_TEAM".equals(actionReceived)) {
                if (success) {
                    // Both success branches read the id list from the extra named by the
                    // team_articles string resource and then reload from that list.
                    String intentKey = this.getResources().getString(R.string.team_articles);
                    newsIds = (ArrayList<Long>) intent.getSerializableExtra(intentKey);

                    loadNews();

                } else {
                    // A failure that carries no message is silent.
                    if (message != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER".equals(actionReceived)) {
                if (success) {
                    String intentKey = this.getResources().getString(R.string.team_articles);
                    newsIds = (ArrayList<Long>) intent.getSerializableExtra(intentKey);

                    loadNews();

                } else {
                    if (message != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                super.handleBroadcast(context, intent);
            }
        } catch (Exception e) {
            // Any exception thrown while handling the broadcast is printed and not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public final void onRefresh() {
        // A refresh without known news ids does nothing but hide the spinner.
        if (newsIds != null && newsIds.size() != 0) {
            loadNews();
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRecyclerItemClick(int position) {
        // When no id list is known, this builds one from the loaded items, so the host gets every
        // article id in display order. An empty list is filled in place, which also makes later
        // loads and refreshes read from this list.
        if (newsIds == null) {
            newsIds = new ArrayList<>();

            for (NewsItem item : news) {
                newsIds.add(item.getId());
            }
        } else {
            if (newsIds.size() == 0) {
                for (NewsItem item : news) {
                    newsIds.add(item.getId());
                }
            }
        }

        // The article is opened only for these two host types, through different interfaces with
        // the same openArticle call. Any other host ignores the tap.
        if (getActivity() instanceof TeamDetailsActivity) {
            ((ChildrenStore) getActivity()).openArticle(news.get(position).getId(), newsIds);
        } else if (getActivity() instanceof PlayerDetailsActivity) {
            ((IdListListener) getActivity()).openArticle(news.get(position).getId(), newsIds);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on each resume as well as in onActivityCreated, so the first display loads
        // twice and sends two completion broadcasts.
        loadNews();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
}
