/*
 * Gives TipFragment only the string resource R.string.tips_use_push; newInstance does nothing but
 * call the constructor.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class UsePushTipFragment extends TipFragment {

    public UsePushTipFragment() {
        super(R.string.tips_use_push);
    }

    public static UsePushTipFragment newInstance() {
        return new UsePushTipFragment();
    }
}
