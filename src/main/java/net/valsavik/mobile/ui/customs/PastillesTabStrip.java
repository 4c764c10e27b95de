/*
 * Draws the selection indicator under a row of tab views. setScrollPosition stores the selected
 * index and scroll offset and triggers a redraw. onDraw places a bar under the selected child,
 * sliding it and blending its color toward the next child as the offset grows from 0 to 1. Colors
 * come from the colorizer field when set and from defaultColorizer otherwise. A full-width
 * underline is drawn last, with a height of zero here.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class PastillesTabStrip extends LinearLayout {

    /**
     * 0 * density is always 0, so the bottom underline rectangle has no height.
     */
    private final int stripHeight;
    private final Paint stripPaint;

    private final int indicatorHeight;
    private final Paint indicatorPaint;

    /**
     * The theme's foreground color at alpha 38 of 255 (about 15% opacity).
     */
    private final int stripColor;

    /**
     * Package-visible so the owning layout can supply tab colors; when null, onDraw uses
     * defaultColorizer.
     */
    SlidingTabWithPastillesLayout.PastillesTabColorizer colorizer;
    final DefaultPastillesTabColorizer defaultColorizer;
    /**
     * Must be a valid child index whenever there are children, because onDraw calls getChildAt
     * with it.
     */
    private int selectedIndex;

    /**
     * Fraction of the way toward the next tab, expected from 0 up to but not including 1.
     */
    private float positionOffset;

    PastillesTabStrip(Context context) {
        super(context, null);
        // LinearLayout skips onDraw by default; this turns drawing on so the indicator is painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        // With resolveRefs set to true, data holds the resolved color value itself rather than a
        // reference.
        final int themeForegroundColor = outValue.data;

        final int dividerColorAlpha = 38;
        stripColor = Color.argb(dividerColorAlpha,
                Color.red(themeForegroundColor),
                Color.green(themeForegroundColor),
                Color.blue(themeForegroundColor));

        defaultColorizer = new DefaultPastillesTabColorizer();
        // A single color, so every tab index maps to it through the modulo lookup.
        defaultColorizer.colors = new int[]{0xff33b5e5};

        stripHeight = (int) (0 * density);
        stripPaint = new Paint();
        stripPaint.setColor(stripColor);

        // 15 raw pixels, not scaled by density, so the indicator looks thinner on dense screens.
        indicatorHeight = 15;
        indicatorPaint = new Paint();
    }

    /**
     * Call on every scroll step; invalidate schedules onDraw with the new values.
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

        final SlidingTabWithPastillesLayout.PastillesTabColorizer tabColorizer = colorizer != null
                ? colorizer : defaultColorizer;

        // With no tab children only the underline is drawn.
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedIndex);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedIndex);

            // The last tab has no neighbour to slide toward, so the offset is ignored there.
            if (positionOffset > 0f && selectedIndex < getChildCount() - 1) {

                int nextColor = tabColorizer.getIndicatorColor(selectedIndex + 1);
                // Blending only when the colors differ skips the arithmetic for a single-color
                // scheme.
                if (color != nextColor) {
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedIndex + 1);
                // Linear interpolation of the edges: a selected left of 0, a next left of 200 and
                // an offset of 0.25 give 0.25*200 + 0.75*0 = 50.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // The indicator covers the bottom indicatorHeight pixels of the strip.
            canvas.drawRect(left, height - indicatorHeight,
                    right, height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - stripHeight, getWidth(), height, stripPaint);
    }

    /**
     * Per-channel linear mix, with ratio as color1's weight: red 200 against 0 at ratio 0.25 gives
     * 50. Alpha is dropped and the result is opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Cycles through colors by position; the array must not be empty, or the modulo divides by
     * zero.
     */
    static final class DefaultPastillesTabColorizer implements SlidingTabWithPastillesLayout.PastillesTabColorizer {
        int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // With three colors, position 4 gives colors[4 % 3] = colors[1].
            return colors[position % colors.length];
        }
    }

}
