/*
 * Hands TipFragment just the string resource R.string.tips_use_my_fm; newInstance does nothing but
 * call the constructor.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class UseMyfmTipFragment extends TipFragment {

    public UseMyfmTipFragment() {
        super(R.string.tips_use_my_fm);
    }

    public static UseMyfmTipFragment newInstance() {
        return new UseMyfmTipFragment();
    }
}
