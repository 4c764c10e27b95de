/*
 * Base of the tip pages. Each subclass fixes a string resource through the constructor.
 * onCreateView inflates the shared fragment_tip layout, shows that text and makes this fragment
 * the close button's click handler. onClick then hands the close to the host activity's Back
 * handling.
 */
package net.valsavik.mobile.ui.fragments.tips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.valsavik.mobile.R;

/**
 * One tip of the tips overlay: the text of its tips_* string and a button that closes the
 * overlay the way Back does.
 */
public abstract class TipFragment extends Fragment implements View.OnClickListener {

    /**
     * Fixed by the subclass constructor rather than by arguments, so a re-created fragment shows
     * the same text.
     */
    private final int tipResId;

    /**
     * Protected so that only subclasses choose the text, and they supply the public no-argument
     * constructors.
     */
    protected TipFragment(int tipResId) {
        this.tipResId = tipResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tip, container, false);
        ((TextView) view.findViewById(R.id.text_tip)).setText(tipResId);
        view.findViewById(R.id.button_tip_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }
}
