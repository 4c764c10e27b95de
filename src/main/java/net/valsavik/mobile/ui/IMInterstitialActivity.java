/*
 * Declares a BaseActivity subclass that adds no members or behaviour of its own.
 */
package net.valsavik.mobile.ui;

import net.valsavik.mobile.ui.base.BaseActivity;

public class IMInterstitialActivity extends BaseActivity {
}
