/*
 * TextView whose constructor replaces any typeface set in XML with the one from
 * AppUtils.getLightTypeface, because super has already applied the attributes.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.valsavik.mobile.commons.AppUtils;

/**
 * TextView in Roboto Light.
 */
public class RobotoLightTextView extends TextView {

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppUtils.getLightTypeface(context));
    }
}
