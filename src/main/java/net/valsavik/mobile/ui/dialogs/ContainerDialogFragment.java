/*
 * Shows a titleless dialog whose body is one child fragment chosen from the arguments: the
 * add-to-My-FM list, the clubs list, the playlists list or a championship's matchdays. It
 * implements Refreshable, so child adapters given this fragment as their parent can close it
 * through onRowChosen.
 */
package net.valsavik.mobile.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.host.Refreshable;

public final class ContainerDialogFragment extends DialogFragment
        implements Refreshable {

    public ContainerDialogFragment() {
    }

    /**
     * Only the news id is set; the dialog type is absent and reads as -1.
     */
    public static ContainerDialogFragment newInstance(final long newsId) {
        Bundle args = new Bundle();
        args.putLong("net.valsavik.mobile.EXTRA_NEWS_ID", newsId);
        ContainerDialogFragment frag = new ContainerDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Type 0 with championship id 0 selects the clubs list.
     */
    public static ContainerDialogFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("net.valsavik.mobile.EXTRA_DIALOG_TYPE", 0);
        args.putLong("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 0);
        ContainerDialogFragment frag = new ContainerDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // getDialog is used without a null check, so this fragment must be shown as a dialog
        // rather than added to a container.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.dialog, null);
        return layout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the child fragment manager restores the existing child, so a child is
        // added only on first creation.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            long newsId = 0;
            int dialogType = -1;
            // Without arguments, the exception is printed and the defaults stay: newsId 0 and type
            // -1, which picks the playlists list.
            try {
                newsId = getArguments().getLong("net.valsavik.mobile.EXTRA_NEWS_ID");
                dialogType = getArguments()
                        .getInt("net.valsavik.mobile.EXTRA_DIALOG_TYPE", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // newsId takes priority over the type. newInstance(42) gives 42 and the news list,
            // newInstance() gives 0 with type 0 and the clubs list, and newInstance(0) gives 0
            // with type -1 and the playlists list.
            if (newsId > 0) {
                FragmentTransaction childFt = getChildFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.putLong("net.valsavik.mobile.EXTRA_NEWS_ID", newsId);
                AddToMyFmFragment frag = new AddToMyFmFragment();
                frag.setArguments(args);
                childFt.replace(R.id.frame_dialog, frag);
                childFt.commit();
            } else if (dialogType == 0) {
                FragmentTransaction childFt = getChildFragmentManager().beginTransaction();
                childFt.replace(R.id.frame_dialog, new ClubsDialogFragment());
                childFt.commit();
            } else if (dialogType == -1) {
                FragmentTransaction childFt = getChildFragmentManager().beginTransaction();
                childFt.replace(R.id.frame_dialog, new PlaylistsDialogFragment());
                childFt.commit();
            } else {
                // Any other type value shows the matchdays of the championship id stored in the
                // arguments.
                long championshipId = getArguments().getLong(
                        "net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID");

                FragmentTransaction childFt = getChildFragmentManager().beginTransaction();
                childFt.replace(R.id.frame_dialog,
                        ChampionshipDialogFragment.newInstance(championshipId));
                childFt.commit();
            }

            ft.commit();
        }
    }

    @Override
    public void onRowChosen() {
        // Children call this through Refreshable, and it closes the whole dialog.
        this.dismiss();
    }

}
