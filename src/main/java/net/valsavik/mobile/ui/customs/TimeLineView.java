/*
 * Draws a match timeline as two rounded bars for the halves, split at a middle minute, with minute
 * labels at the start, middle and end. Each MatchAction in range is a dot placed by its minute,
 * with an optional icon above or below it. onMeasure derives every size, position and Paint from
 * the measured size, and onDraw depends on those values. onDraw also stores each drawn dot's
 * screen position in its MatchAction. TapListener uses those stored positions to find the nearest
 * dot to a tap, so taps resolve only against dots that have already been drawn.
 */
package net.valsavik.mobile.ui.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.objects.MatchAction;

public class TimeLineView extends View {

    private Paint barPaint;
    private Paint dotBorderPaint;
    private Paint dotInnerPaint;
    private Paint dotFillPaint;
    private Paint labelPaint;
    private Typeface labelTypeface;
    private float barHeight;
    /**
     * Maximum distance in pixels from a dot's centre that still counts as a tap on it; set to 1.5
     * times dotSize.
     */
    private double tapRadius;
    private float dotSize;
    private float labelTextSize;
    /**
     * Text-scaled density, used for all the small gaps so they grow with the user's font-size
     * setting.
     */
    private float scaledDensity;
    // DIMENSIONS
    private float viewWidth;
    private float viewHeight;
    private float barTop;
    private float leftBarLeft;
    private float leftBarRight;
    private float rightBarLeft;
    private float rightBarRight;
    private RectF leftBar;
    private RectF rightBar;
    private float labelBaseline;
    private float startLabelX;
    private float middleLabelX;
    private float endLabelX;
    // PARAMETERS
    private int startMinute;
    private int middleMinute;
    private int endMinute;
    private int barColor;
    private int labelColor;
    /**
     * Shared with callers: events are added as given, and onDraw writes position into each one.
     */
    private ArrayList<MatchAction> events;
    // LISTENERS
    private ActionClickListener actionClickListener;
    /**
     * Built in initialize, so it exists before any touch arrives.
     */
    private GestureDetector gestureDetector;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TimeLine, 0, 0);
        // Read before initialize because onMeasure needs it for every gap calculation.
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        try {
            // Styleable indices 0 and 1 give the start and end minutes, defaulting to 0 and 90
            // when the attributes are absent.
            initialize(a.getInteger(0, 0), a.getInteger(1, 90));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading attributes falls back to a 90 to 120 range, so the view
            // still gets a usable timeline.
            initialize(90, 120);
        } finally {
            // Recycling in finally releases the TypedArray on both paths.
            a.recycle();
        }

    }

    public void setTypeFace(Typeface typeface){
        labelTypeface = typeface;
        invalidate();
        // The typeface is applied to labelPaint only in onMeasure, so a layout pass is needed for
        // it to take effect.
        requestLayout();
    }

    private void initialize(int startMinute, int endMinute) {
        gestureDetector = new GestureDetector(getContext(), new TapListener());
        // Integer midpoint: 0 and 90 give 45, 90 and 120 give 105, and 0 and 91 give 45.
        this.middleMinute = startMinute + (endMinute - startMinute) / 2;
        this.events = new ArrayList<>();
        this.barColor = 0xffb1b1b1;
        this.labelColor = 0xff455469;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }

    public void setOnActionClickListener(ActionClickListener l) {
        this.actionClickListener = l;
    }

    /**
     * Only redraws; the events' stored positions go with them, and tapping finds nothing until new
     * events are drawn.
     */
    public final void clearEvents() {
        events.clear();
        invalidate();
    }

    /**
     * The event takes part in taps only after the next onDraw gives it a position.
     */
    public final void addEvent(MatchAction match) {
        events.add(match);
        invalidate();
    }


    /**
     * Paints and rectangles are rebuilt on every measure pass, which the lint suppression allows.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Set dimension values
        barHeight = viewHeight / 6;
        // With a height of 120 px and scaledDensity 2, barHeight is 20, so dotSize is 20 + 10 +
        // 0.5 = 30.5 and tapRadius is 45.75.
        dotSize = barHeight + 5 * scaledDensity + .5f;
        labelTextSize = barHeight + 5 * scaledDensity + .5f;
        tapRadius = dotSize * 1.5f;

        // Bars paint
        barPaint = new Paint();
        // setColor replaces the alpha set on the line before, so the alpha in barColor is what
        // takes effect.
        barPaint.setAlpha(0xff);
        barPaint.setColor(barColor);

        dotBorderPaint = new Paint();
        dotBorderPaint.setAlpha(0xff);
        dotBorderPaint.setColor(barColor);

        dotInnerPaint = new Paint();
        dotInnerPaint.setAlpha(0xff);
        dotInnerPaint.setColor(0xffffffff);

        dotFillPaint = new Paint();
        dotFillPaint.setAlpha(0xff);

        // The label typeface comes from setTypeFace and may be null, which leaves Paint's default
        // typeface.
        labelPaint = new Paint();
        labelPaint.setAlpha(0xff);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTypeface(labelTypeface);

        // Label widths are measured first so the bars can be fitted between the three labels.
        Rect startBounds = new Rect();
        Rect middleBounds = new Rect();
        Rect endBounds = new Rect();
        // Labels are minutes with an apostrophe, such as "45'", and must match the strings drawn
        // in onDraw.
        String startText = startMinute + "'";
        String middleText = middleMinute + "'";
        String endText = endMinute + "'";
        labelPaint.getTextBounds(startText, 0, startText.length(), startBounds);
        labelPaint.getTextBounds(middleText, 0, middleText.length(), middleBounds);
        labelPaint.getTextBounds(endText, 0, endText.length(), endBounds);

        // Centres the bar vertically: a height of 120 and bar 20 give barTop 50.
        barTop = viewHeight / 2 - barHeight / 2;
        // The left bar starts after the start label plus a 5-scaled-pixel gap.
        leftBarLeft = startBounds.width() + 5 * scaledDensity + .5f;
        // The left bar ends a gap before the middle label, which is centred on the view.
        leftBarRight = viewWidth / 2 - middleBounds.width() / 2f - 5 * scaledDensity + .5f;
        rightBarLeft = viewWidth / 2 + middleBounds.width() / 2f + 5 * scaledDensity + .5f;
        // The right bar stops short of the end label's width plus a gap, leaving room for that
        // label.
        rightBarRight = viewWidth - endBounds.width() - 5 * scaledDensity + .5f;

        startLabelX = 0;
        // Adding half the text height to the centre line roughly centres the digits on the bars.
        labelBaseline = viewHeight / 2 + startBounds.height() / 2f;
        // The middle label starts one gap after the left bar, close to centre.
        middleLabelX = leftBarRight + 5 * scaledDensity + .5f;
        endLabelX = rightBarRight + 5 * scaledDensity + .5f;

        leftBar = new RectF(leftBarLeft, barTop, leftBarRight, barTop + barHeight);
        rightBar = new RectF(rightBarLeft, barTop, rightBarRight, barTop + barHeight);

        // Keeps the size the parent measured; this view asks for no size of its own.
        setMeasuredDimension(Math.round(viewWidth), Math.round(viewHeight));

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clears and then sets ANTI_ALIAS_FLAG, forcing anti-aliasing on for paints drawn through
        // this canvas from here on.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw bars
        canvas.drawRoundRect(leftBar, 7, 7, barPaint);
        // Corner radius 7 is in raw pixels.
        canvas.drawRoundRect(rightBar, 7, 7, barPaint);

        //draw label
        canvas.drawText(startMinute + "'", startLabelX, labelBaseline, labelPaint);
        // Labels share one baseline; the start label sits at x 0.
        canvas.drawText(middleMinute + "'", middleLabelX, labelBaseline, labelPaint);
        canvas.drawText(endMinute + "'", endLabelX, labelBaseline, labelPaint);

        // Events outside start to end are not drawn and their position is left unchanged.
        for (MatchAction event : events) {
            // The middle minute itself belongs to the second half, so each minute falls in at most
            // one branch.
            if (event.minute >= startMinute && event.minute < middleMinute) { // first part of game

                // Linear mapping: minute 30 on a 0 to 45 half with the bar spanning 40 to 300
                // gives 40 + 260 * 30 / 45, about 213.3.
                float x = leftBarLeft + ((leftBarRight - leftBarLeft) * (event.minute - startMinute) / (middleMinute - startMinute));
                float y = viewHeight / 2;

                // Clamping keeps the whole dot within the bar, so minute 0 sits half a dot to the
                // right of leftBarLeft.
                x = Math.max(Math.min(x, leftBarRight - dotSize / 2), leftBarLeft + dotSize / 2);

                // Written on each draw; TapListener reads this to hit-test.
                event.position = new PointF(x, y);
                dotFillPaint.setColor(event.color);
                // Three stacked circles form a bar-colored ring, a white gap and a fill in the
                // event's color, with radii shrinking by 1 and 3 scaled pixels.
                canvas.drawCircle(x, y, dotSize / 2, dotBorderPaint);
                canvas.drawCircle(x, y, dotSize / 2 - 1 * scaledDensity + .5f, dotInnerPaint);
                canvas.drawCircle(x, y, dotSize / 2 - 3 * scaledDensity + .5f, dotFillPaint);

                if (event.icon != null) {
                    // Category 1 puts the icon above the dot and category 2 below it; other
                    // categories get no icon.
                    if (event.category == 1) {
                        // Draw the top icon
                        RectF dest = new RectF();
                        dest.top = 0;
                        // The icon's height runs from the top of the view to just above the dot:
                        // with a height of 120, dotSize 30.5 and scaledDensity 2, the bottom is 60
                        // - 15.25 - 2 - 0.5 = 42.25.
                        dest.bottom = viewHeight / 2 - dotSize / 2 - 1 * scaledDensity - .5f;
                        // The width equals the height, so the icon is drawn square and centred on
                        // the dot, scaled from the whole bitmap.
                        dest.left = x - (dest.bottom - dest.top) / 2;
                        dest.right = x + (dest.bottom - dest.top) / 2;
                        canvas.drawBitmap(event.icon, new Rect(0, 0, event.icon.getWidth(), event.icon.getHeight()), dest, null);
                    } else if (event.icon != null && event.category == 2) {
                        // Draw the bottom icon
                        RectF dest = new RectF();
                        // Mirrors the top icon, running from just below the dot to the bottom edge
                        // of the view.
                        dest.top = viewHeight / 2 + dotSize / 2 + 1 * scaledDensity + .5f;
                        dest.bottom = viewHeight;
                        dest.left = x - (dest.bottom - dest.top) / 2;
                        dest.right = x + (dest.bottom - dest.top) / 2;
                        canvas.drawBitmap(event.icon, new Rect(0, 0, event.icon.getWidth(), event.icon.getHeight()), dest, null);
                    }
                }

            } else if (event.minute >= middleMinute && event.minute <= endMinute) { // second part

                // Same mapping for the second half: minute 60 in 45 to 90 lands one third of the
                // way along the right bar.
                float x = rightBarLeft + ((rightBarRight - rightBarLeft) * (event.minute - middleMinute) / (endMinute - middleMinute));
                float y = viewHeight / 2;

                // Keeps the dot inside the right bar, as the first-half clamp does.
                x = Math.max(Math.min(x, rightBarRight - dotSize / 2), rightBarLeft + dotSize / 2);

                event.position = new PointF(x, y);

                dotFillPaint.setColor(event.color);
                canvas.drawCircle(x, y, dotSize / 2, dotBorderPaint);
                canvas.drawCircle(x, y, dotSize / 2 - 1 * scaledDensity + .5f, dotInnerPaint);
                canvas.drawCircle(x, y, dotSize / 2 - 3 * scaledDensity + .5f, dotFillPaint);

                // Identical icon placement to the first half, using the clamped x.
                if (event.icon != null) {
                    if (event.category == 1) {
                        // Draw the top icon
                        RectF dest = new RectF();
                        dest.top = 0;
                        dest.bottom = viewHeight / 2 - dotSize / 2 - 1 * scaledDensity - .5f;
                        dest.left = x - (dest.bottom - dest.top) / 2;
                        dest.right = x + (dest.bottom - dest.top) / 2;
                        canvas.drawBitmap(event.icon, new Rect(0, 0, event.icon.getWidth(), event.icon.getHeight()), dest, null);
                    } else if (event.category == 2) {
                        // Draw the bottom icon
                        RectF dest = new RectF();
                        dest.top = viewHeight / 2 + dotSize / 2 + 1 * scaledDensity + .5f;
                        dest.bottom = viewHeight;
                        dest.left = x - (dest.bottom - dest.top) / 2;
                        dest.right = x + (dest.bottom - dest.top) / 2;
                        canvas.drawBitmap(event.icon, new Rect(0, 0, event.icon.getWidth(), event.icon.getHeight()), dest, null);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector; the view reports a touch as handled only when
        // the detector does.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Declares no methods; TapListener checks only whether a listener has been set.
     */
    public interface ActionClickListener {
    }


    private final class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to keep tracking the gesture and
            // report onSingleTapUp.
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            // Stays false when no listener is set, so the tap is left unhandled.
            boolean consumed = false;
            if (actionClickListener != null) {
                double minDelta = Double.MAX_VALUE;
                MatchAction closestAction = null;
                for (MatchAction action : events) {
                    // Events that were never drawn have no position and are skipped.
                    if (action != null && action.position != null) {
                        // Straight-line distance from the tap to the dot centre, in pixels.
                        double delta = Math.sqrt(Math.pow(Math.abs(event.getX() - action.position.x), 2) + Math.pow(Math.abs(event.getY() - action.position.y), 2));
                        // Keeps the nearest dot within tapRadius; of two equally near dots, the
                        // first in the list wins.
                        if (delta < minDelta && delta <= tapRadius) {
                            minDelta = delta;
                            closestAction = action;
                        }
                    }
                }
                // The tap counts as handled only when some dot lies within tapRadius.
                if (closestAction != null) {
                    consumed = true;
                }
            }
            return consumed;
        }
    }
}
