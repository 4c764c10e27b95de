/*
 * Tip page for the tips_share_news text, where the no-argument constructor lets the fragment be
 * re-created.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class ShareTipFragment extends TipFragment {

    public ShareTipFragment() {
        super(R.string.tips_share_news);
    }

    public static ShareTipFragment newInstance() {
        return new ShareTipFragment();
    }
}
