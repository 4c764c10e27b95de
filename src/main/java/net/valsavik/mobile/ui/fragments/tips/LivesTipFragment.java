/*
 * Tip page for the tips_use_lives text, where the public no-argument constructor lets the fragment
 * be re-created.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class LivesTipFragment extends TipFragment {

    public LivesTipFragment() {
        super(R.string.tips_use_lives);
    }

    public static LivesTipFragment newInstance() {
        return new LivesTipFragment();
    }
}
