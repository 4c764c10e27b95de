/*
 * Paints the moving selection indicator for a row of tab views inside a SlidingTabLayout.
 * setScrollPosition records the selected index and offset and triggers a redraw. onDraw reads that
 * state, interpolates the indicator's edges and color between the current and next child, and then
 * draws a thin translucent underline across the full width. Tab colors come from colorizer when
 * set and from defaultColorizer otherwise.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class SlidingTabStrip extends LinearLayout {

    /**
     * 2 density-independent pixels: 2 px at density 1 and 6 px at density 3.
     */
    private final int stripHeight;
    private final Paint stripPaint;

    private final int indicatorHeight;
    private final Paint indicatorPaint;

    private final int stripColor;

    /**
     * Assigned from outside the class; null means defaultColorizer supplies the colors.
     */
    SlidingTabLayout.TabColorizer colorizer;
    final DefaultTabColorizer defaultColorizer;
    /**
     * Indexes getChildAt in onDraw, so it must be below the child count whenever children exist.
     */
    private int selectedIndex;

    /**
     * Fraction of the swipe toward the next tab; 0 means fully on selectedIndex.
     */
    private float positionOffset;

    SlidingTabStrip(Context context) {
        super(context, null);
        // Without this, LinearLayout skips onDraw and nothing would be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // 38 of 255 alpha makes the underline a faint tint of the theme foreground color.
        final int dividerColorAlpha = 38;
        stripColor = Color.argb(dividerColorAlpha,
                Color.red(themeForegroundColor),
                Color.green(themeForegroundColor),
                Color.blue(themeForegroundColor));

        // The single default color is returned for every position.
        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.colors = new int[]{0xff33b5e5};

        stripHeight = (int) (2 * density);
        stripPaint = new Paint();
        stripPaint.setColor(stripColor);

        // A fixed 15 pixels, unlike stripHeight, which scales with density.
        indicatorHeight = 15;
        indicatorPaint = new Paint();
    }

    /**
     * invalidate makes the next frame draw using the stored position and offset.
     */
    final void setScrollPosition(int position, float positionOffset) {
        this.selectedIndex = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        // Resolved on each draw, so replacing colorizer takes effect on the next invalidate.
        final SlidingTabLayout.TabColorizer tabColorizer = colorizer != null
                ? colorizer : defaultColorizer;

        // An empty strip skips the indicator and draws only the underline.
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedIndex);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedIndex);

            // No sliding on the last tab, since selectedIndex + 1 would not exist.
            if (positionOffset > 0f && selectedIndex < getChildCount() - 1) {

                int nextColor = tabColorizer.getIndicatorColor(selectedIndex + 1);
                if (color != nextColor) {
                    // At offset 0.5 each channel is an even mix of the two tab colors.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedIndex + 1);
                // Edges move linearly: an offset of 0.5 between lefts 100 and 300 puts the left
                // edge at 200.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // The indicator occupies the bottom 15 pixels under the interpolated span.
            canvas.drawRect(left, height - indicatorHeight,
                    right, height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - stripHeight, getWidth(), height, stripPaint);
    }

    /**
     * Mixes each RGB channel by ratio (weight of color1) and 1 - ratio; the result is fully
     * opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Returns colors[position % colors.length], so the palette repeats; it needs at least one
     * color.
     */
    static final class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            return colors[position % colors.length];
        }
    }

}
