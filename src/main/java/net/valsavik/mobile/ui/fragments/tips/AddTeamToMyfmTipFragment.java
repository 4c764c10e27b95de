/*
 * Tip page that passes the tips_add_to_fm text to TipFragment, and newInstance simply calls the
 * public constructor.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class AddTeamToMyfmTipFragment extends TipFragment {

    public AddTeamToMyfmTipFragment() {
        super(R.string.tips_add_to_fm);
    }

    public static AddTeamToMyfmTipFragment newInstance() {
        return new AddTeamToMyfmTipFragment();
    }
}
