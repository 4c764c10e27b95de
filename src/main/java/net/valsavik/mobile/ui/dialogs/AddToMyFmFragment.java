/*
 * Lists the teams and players linked to one news item in a ListView backed by AddToMyFmAdapter.
 * Each row is marked by whether a push setting already exists for it. The news id comes from the
 * fragment arguments, which ContainerDialogFragment supplies when it embeds this fragment.
 */
package net.valsavik.mobile.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.AddToMyFmAdapter;
import net.valsavik.mobile.adapters.items.Promo;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.article.ArticleTeam;

public final class AddToMyFmFragment extends Fragment {

    private ListView listView;

    public AddToMyFmFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // The list view is kept here so that onActivityCreated can fill it.
        View layout = inflater.inflate(R.layout.dialog_add_to_my_fm, null);
        listView = (ListView) layout.findViewById(R.id.listview_add_to_fm);
        return layout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set before this runs; the id is read as a long under EXTRA_NEWS_ID.
        long newsId = args.getLong("net.valsavik.mobile.EXTRA_NEWS_ID");

        ArrayList<Promo> promos = new ArrayList<>();
        List<Team> teams = ArticleTeam.findTeams(getActivity(), newsId);
        // A team counts as followed when PushSetting finds it by id. For example, a team with id 7
        // that has a stored setting becomes a Promo with true and "team".
        for (Team t : teams) {
            if (PushSetting.getTeamById(getActivity(), t.id) == null) {
                promos.add(new Promo(t.id, t.name, t.image, false, "team"));
            } else {
                promos.add(new Promo(t.id, t.name, t.image, true, "team"));
            }
        }

        List<Player> players = ArticleTeam.findPlayers(getActivity(), newsId);
        // Players come after all the teams and use the same rule, keyed by playerId and tagged
        // "player".
        for (Player p : players) {
            if (PushSetting.getPlayerById(getActivity(), p.playerId) == null) {
                promos.add(new Promo(p.playerId, p.name, p.image, false,
                        "player"));
            } else {
                promos.add(new Promo(p.playerId, p.name, p.image, true,
                        "player"));
            }
        }

        AddToMyFmAdapter adapter = new AddToMyFmAdapter(promos, getActivity());
        listView.setAdapter(adapter);
    }
}
