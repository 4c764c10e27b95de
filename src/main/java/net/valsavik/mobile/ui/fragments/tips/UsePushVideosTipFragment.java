/*
 * Supplies TipFragment the single string resource R.string.tips_use_push_videos; newInstance just
 * returns a new instance from the constructor.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class UsePushVideosTipFragment extends TipFragment {

    public UsePushVideosTipFragment() {
        super(R.string.tips_use_push_videos);
    }

    public static UsePushVideosTipFragment newInstance() {
        return new UsePushVideosTipFragment();
    }
}
