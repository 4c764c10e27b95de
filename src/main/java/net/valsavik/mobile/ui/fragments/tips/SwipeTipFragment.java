/*
 * Tip page for the tips_swipe text, where the no-argument constructor lets the fragment be
 * re-created after a restore.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class SwipeTipFragment extends TipFragment {

    public SwipeTipFragment() {
        super(R.string.tips_swipe);
    }

    public static SwipeTipFragment newInstance() {
        return new SwipeTipFragment();
    }
}
