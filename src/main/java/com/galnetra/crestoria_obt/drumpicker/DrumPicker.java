/*
 * Lays out drum columns side by side, each drawn by hand, where the item centred in the column is
 * the selected one. A vertical drag moves the column's pixel offset mScrollY. On release, a fast
 * enough swipe starts a fling on the column's scroller, and the column posts itself as a per-frame
 * Runnable. That Runnable follows the scroller, then eases to the nearest item boundary, and only
 * then stores the index in mPosition and tells the single listener. setPosition jumps straight to
 * an index and cancels any scroller motion first.
 */
package com.galnetra.crestoria_obt.drumpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of drum columns. Each column shows its items with the selected one in the
 * middle, scrolls with a vertical drag, flings, snaps to the nearest item and then reports it.
 */
public class DrumPicker extends LinearLayout {
    /**
     * Receives the column index (its addRow order) and the item index: after a column settles,
     * from setPosition with notify, and once per column when the listener is set.
     */
    public interface OnPositionChangedListener {
        void onPositionChanged(int rowIndex, int position);
    }

    // Items shown in a column's height; the middle one is selected.
    private static final int VISIBLE_ITEMS = 5;

    /**
     * A column's list index equals its mIndex and its child index in this layout, so
     * setPosition(row, ...) finds the column by it.
     */
    private final List<Drum> mRows = new ArrayList<>();
    /**
     * Only one listener is kept; while it is null, notifications are dropped and are not queued.
     */
    private OnPositionChangedListener mListener;

    /**
     * Only the inflation constructor exists; columns come later from addRow, packed side by side
     * and centred horizontally.
     */
    public DrumPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The columns' current positions, including any set before this call, are reported to it.
     */
    public void setOnPostionChangedListener(OnPositionChangedListener listener) {
        mListener = listener;
        // Replays mPosition, the last settled index, not a drag in progress; a column that has
        // never moved reports 0.
        for (Drum row : mRows) {
            notifyPosition(row.mIndex, row.mPosition);
        }
    }

    /**
     * Adds a column; width is in dp. Columns are numbered in the order they are added.
     */
    public void addRow(List<String> items, int width) {
        // The Drum stores this same list object, so later changes to the caller's list change what
        // is drawn.
        Drum row = new Drum(getContext(), mRows.size(), items);
        mRows.add(row);
        // The dp width is multiplied by the display scale and truncated, e.g. 60 dp at scale 2.0
        // gives 120 px; height follows the parent, so item height is that height divided by five.
        addView(row, new LayoutParams((int) (width * Util.getDisplayScale(getContext())), LayoutParams.MATCH_PARENT));
        // Visibility is decided once here; a later change in what isGone answers leaves existing
        // columns as they are.
        row.setVisibility(isGone(row) ? GONE : VISIBLE);
    }

    public void setPosition(int row, int position) {
        // The two-argument form notifies the listener.
        setPosition(row, position, true);
    }

    /**
     * Moves a column to position; a position outside the column moves nothing.
     */
    public void setPosition(int row, int position, boolean notify) {
        // A row index with no column makes the list lookup throw; only the position is
        // range-checked.
        Drum drum = mRows.get(row);
        if (position < 0 || position >= drum.mItems.size()) {
            return;
        }
        // Stops any fling or snap so the scroller's offsets no longer replace the mScrollY set
        // below.
        drum.mScroller.forceFinished(true);
        drum.mPosition = position;
        // Before layout the item height is 1, so mScrollY equals position; onSizeChanged
        // recomputes it from mPosition once the real height is known, e.g. 4 × 30 = 120.
        drum.mScrollY = position * drum.itemHeight();
        drum.invalidate();
        if (notify) {
            notifyPosition(row, position);
        }
    }

    /**
     * A column this names is not shown.
     */
    boolean isGone(View row) {
        // No column is hidden by default.
        return false;
    }

    private void notifyPosition(int row, int position) {
        // Calls made before a listener exists are lost, but setOnPostionChangedListener replays
        // the current positions.
        if (mListener != null) {
            mListener.onPositionChanged(row, position);
        }
    }

    /**
     * One column; it is a Runnable so it can post itself with postOnAnimation as its own frame
     * callback. Item i is centred when mScrollY equals i × itemHeight.
     */
    private class Drum extends View implements Runnable {
        final int mIndex;
        final List<String> mItems;
        final IDrumPickerScroller mScroller;
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Density-scaled threshold in px/s; a slower release skips the fling and only snaps.
         */
        final int mMinFlingVelocity;
        /**
         * Changed only when run settles and by setPosition, so it lags behind mScrollY during a
         * drag or fling.
         */
        int mPosition;
        /**
         * Drags clamp it to 0..maxScroll, and flings are bounded to the same range.
         */
        int mScrollY;
        /**
         * Y of the previous event of this gesture, used to take each move's delta.
         */
        float mLastY;
        /**
         * Obtained on the first event of a gesture, then recycled and cleared on up or cancel so
         * the next gesture starts fresh.
         */
        VelocityTracker mVelocityTracker;

        Drum(Context context, int index, List<String> items) {
            super(context);
            mIndex = index;
            mItems = items;
            // The scroller class is chosen by API level; both are used only through
            // IDrumPickerScroller.
            mScroller = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? new DrumPickerScroller2_3(context) : new DrumPickerScroller(context);
            mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
            mPaint.setTextAlign(Paint.Align.CENTER);
            // An 18 px text size multiplied by the display scale.
            mPaint.setTextSize(18 * Util.getDisplayScale(context));
        }

        int itemHeight() {
            // The floor of 1 keeps the divisions in onDraw and run from dividing by zero before
            // layout, e.g. height 150 gives 30 and height 4 gives 1.
            return Math.max(1, getHeight() / VISIBLE_ITEMS);
        }

        int maxScroll() {
            // Offset that centres the last item, e.g. 13 items at 30 px give 360; an empty list
            // gives a negative value.
            return (mItems.size() - 1) * itemHeight();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Item height depends on the view height, so the offset is rebuilt from mPosition to
            // keep the settled item centred.
            mScrollY = mPosition * itemHeight();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int itemHeight = itemHeight();
            int middle = getHeight() / 2;
            // The highlight is taken from the scroll offset, not mPosition, so it follows a drag,
            // e.g. 50 / 30 ≈ 1.67 rounds to item 2.
            int selected = Math.round((float) mScrollY / itemHeight);
            canvas.drawColor(Color.WHITE);
            mPaint.setColor(Color.LTGRAY);
            // Two rules mark the middle slot, half an item above and below the centre line.
            canvas.drawLine(0, middle - itemHeight / 2, getWidth(), middle - itemHeight / 2, mPaint);
            canvas.drawLine(0, middle + itemHeight / 2, getWidth(), middle + itemHeight / 2, mPaint);
            for (int i = 0; i < mItems.size(); i++) {
                // Centre of item i on screen, e.g. middle 75, i 3, item 30, scroll 60 gives 75 +
                // 90 − 60 = 105.
                int y = middle + i * itemHeight - mScrollY;
                // Items more than one item height outside the view are skipped.
                if (y < -itemHeight || y > getHeight() + itemHeight) {
                    continue;
                }
                mPaint.setColor(i == selected ? Color.BLACK : Color.GRAY);
                mPaint.setTypeface(i == selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                // Ascent is negative, so subtracting half of ascent plus descent centres the
                // glyphs vertically on y.
                canvas.drawText(mItems.get(i), getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Catches a moving drum under the finger and keeps the parent from taking over
                    // the vertical drag.
                    mScroller.forceFinished(true);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A finger moving down lowers the offset, towards earlier items, e.g. 2160 and
                    // a 10 px move give 2150, clamped to 0..maxScroll.
                    mScrollY = Math.max(0, Math.min(maxScroll(), mScrollY - (int) (event.getY() - mLastY)));
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Units of 1000 give px per second; the sign is flipped below because a
                    // downward finger means a decreasing offset.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    // Below the threshold no fling starts, and the posted frame only snaps.
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, maxScroll());
                    }
                    // Posted in every up or cancel case, so each gesture ends in run, which
                    // settles and reports even after a tap with no movement.
                    postOnAnimation(this);
                    break;
            }
            // Also recorded on down, so the first move's delta is measured from the touch point.
            mLastY = event.getY();
            return true;
        }

        /**
         * One animation frame: follows the fling, then snaps to the nearest item and reports it.
         */
        @Override
        public void run() {
            // While the scroller reports movement, its current y becomes the offset.
            if (mScroller.computeScrollOffset()) {
                mScrollY = mScroller.getCurrY();
                invalidate();
            }
            if (mScroller.isFinished()) {
                int itemHeight = itemHeight();
                // Nearest item, e.g. 2090 / 30 ≈ 69.67 rounds to 70.
                int position = Math.round((float) mScrollY / itemHeight);
                // Reports only on an exact boundary, even when the index is unchanged, then stops
                // reposting.
                if (mScrollY == position * itemHeight) {
                    mPosition = position;
                    notifyPosition(mIndex, position);
                    return;
                }
                // Eases over the remaining distance, e.g. 70 × 30 − 2090 = +10, and a later frame
                // finds 2100 exactly.
                mScroller.startScroll(0, mScrollY, 0, position * itemHeight - mScrollY);
            }
            // Keeps running each frame until the column settles.
            postOnAnimation(this);
        }
    }
}
