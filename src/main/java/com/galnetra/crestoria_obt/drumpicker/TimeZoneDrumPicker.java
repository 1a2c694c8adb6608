/*
 * Builds a drum picker listing every time zone ID the runtime reports, each labelled with its
 * current UTC offset and sorted by offset, then by label. init computes each zone's offset in
 * minutes into a DateTime, formats the label, sorts, and hands the labels to the base picker as
 * one row. The starting entry comes from the static mStartZone, read during construction. Position
 * changes flow back through a listener into mSelectedZone, which getZone returns.
 */
package com.galnetra.crestoria_obt.drumpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class TimeZoneDrumPicker extends DrumPicker {
    /**
     * Holds the display labels in sorted order, so a list index equals a picker position; the
     * listener and setZone map between the two through it.
     */
    private List<String> ZONE;
    private String mSelectedZone;
    /**
     * Static so callers can set it before the constructor runs init; it is matched against full
     * labels, not bare zone IDs.
     */
    public static String mStartZone;
    private ArrayList<DateTime> mTimes;

    public TimeZoneDrumPicker(Context context) {
        this(context, null);
    }

    public TimeZoneDrumPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * getOffset is taken at the current instant, so any daylight saving now in effect is included;
     * for example, -16200000 ms becomes -270 minutes.
     */
    private int GetTimeOffsetByZone(String timezone) {
        TimeZone timeZone = TimeZone.getTimeZone(timezone);
        Calendar calendar = Calendar.getInstance();
        int offset = timeZone.getOffset(calendar.getTimeInMillis());
        return offset / (60 * 1000);
    }

    private void init() {
        ZONE = new ArrayList<>();
        ZONE.clear();
        String[] timezones = TimeZone.getAvailableIDs();
        mTimes = new ArrayList<>();
        int i = 0;
        for (String timezone : timezones) {
            mTimes.add(new DateTime());
            // Relies on i matching the index of the DateTime just added.
            mTimes.get(i).calc(GetTimeOffsetByZone(timezone));
            // The sign comes from the hour part: -270 minutes gives h -4 and m -30 (Java division
            // truncates), so the label starts "(UTC-04:30)".
            String header = (mTimes.get(i).getH() >= 0) ? "+" : "-";
            mTimes.get(i).setTimeZoneName(
                        "(UTC" + header + String.format("%02d", Math.abs(mTimes.get(i).getH())) + ":"
                                + String.format("%02d", Math.abs(mTimes.get(i).getM())) + ")" + timezone);
            i++;
        }

        /**
         *
         * Sort by order of utc offset, then by name
         */
        class Comp implements Comparator<DateTime> {
			@Override
            public int compare(DateTime zone_1, DateTime zone_2) {
                if (zone_1.getSource() < zone_2.getSource()) {
                    return -1;
                } else if (zone_1.getSource() > zone_2.getSource()) {
                    return 1;
                } else {
                    // Equal offsets produce the same label prefix, so this effectively orders the
                    // zones by ID.
                    return zone_1.getName().compareTo(zone_2.getName());
                }
            }
        }

        Collections.sort(mTimes, new Comp());

        for (DateTime times : mTimes) {
            ZONE.add(times.getName());
        }

        addRow(ZONE, 600);

        // An absent or null start label yields -1, which selects the last entry, the one with the
        // largest offset after sorting.
        int pos = ZONE.indexOf(mStartZone);
        setPosition(0, (pos == -1) ? ZONE.size() - 1 : pos);

        setOnPostionChangedListener(new DrumPicker.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int id, int position) {
                // Negative positions are ignored, so the previous selection is kept.
                if (position < 0) {
                    return;
                }
                String zone = ZONE.get(position);
                if (!(zone.isEmpty())) {
                    mSelectedZone = zone;
                }

            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a height of 130 scaled units, for example 260 px at scaledDensity 2.0, while
		// keeping the measure mode the parent gave.
		int height = (int) (Util.getDisplayScale(getContext()) * 130);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec)));
    }

    boolean isGone(View row) {
        return false;
    }

    /**
     * Set the timezone of drumpicker
     */
    public void setZone(final String timezone) {
        // A label not in the list gives -1, which is passed to setPosition unchanged.
        setPosition(0, ZONE.indexOf(timezone));
    }

    /**
     * Returns the timezone of drumpicker
     */
    public String getZone() {
        // Set only by the position listener registered in init.
        return mSelectedZone;
    }

    /**
     * DateTime Struct
     */
    public class DateTime {
        private int h;
        private int m;
        private String zone;
        private int sourceMinute;

        /**
         * Calculate H:M
         */
        public void calc(final int minute) {
            sourceMinute = minute;
            h = minute / 60;
            m = minute % 60;
        }

        /**
         * Set timezone name of the struct
         */
        public void setTimeZoneName(final String zone) {
            this.zone = zone;
        }

        /**
         * get h
         */
        public int getH() {
            return h;
        }

        /**
         * get m
         */
        public int getM() {
            // Writes the absolute value back, so m stays non-negative after the first read.
            if (m < 0) m *= -1;
            return m;
        }

        /**
         * get source minute
         *
         * @return Minute
         */
        public int getSource() {
            return sourceMinute;
        }

        /**
         * get timezone name of the struct
         */
        public String getName() {
            return zone;
        }
    }
}
