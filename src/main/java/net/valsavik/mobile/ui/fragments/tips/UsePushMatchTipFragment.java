/*
 * Hands TipFragment just the string resource R.string.tips_use_push_match; newInstance adds
 * nothing beyond calling the public constructor.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class UsePushMatchTipFragment extends TipFragment {

    public UsePushMatchTipFragment() {
        super(R.string.tips_use_push_match);
    }

    public static UsePushMatchTipFragment newInstance() {
        return new UsePushMatchTipFragment();
    }
}
