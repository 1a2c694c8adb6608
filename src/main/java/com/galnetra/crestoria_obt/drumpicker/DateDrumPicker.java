/*
 * A three-wheel date picker built on DrumPicker: rows 0, 1 and 2 list the years from mMinYear to
 * mMaxYear, the months 1 to 12 and the days 1 to 31, and each list ends with an empty entry that
 * means "not chosen". Every wheel starts on that empty entry. init reads the static bounds once,
 * so they must be set before construction; negative values default to 1950 for the minimum and to
 * today's year, month and day for the maximum. A position listener parses each wheel into
 * mYear/mMonth/mDay, clamps the date once all three are set, and then reports to an optional
 * listener.
 */
package com.galnetra.crestoria_obt.drumpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateDrumPicker extends DrumPicker {
    private static final String TAG = "DateDrumPicker";

    /**
     * This listener receives (null, year, month, day) after every position change, and columns
     * that are still unset are reported as 0.
     */
    DatePicker.OnDateChangedListener mListener = null;

	/**
	 * A value of 0 means the column has never been picked; choosing the blank entry later does not
	 * reset it to 0.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;

	/**
	 * These are static, so init's defaults are written back and persist; a later picker keeps them
	 * unless a caller resets them first.
	 */
	public static int mMinYear = -1;
	public static int mMaxYear = -1;

	public static int mMaxMonth = -1;
	public static int mMaxDay = -1;

    public DateDrumPicker(Context context) {
        this(context, null);
    }

    public DateDrumPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

	private List<String> YEAR;
	private List<String> MONTH;
	private List<String> DAYS;

    private void init() {
        YEAR = new ArrayList<>();
       	YEAR.clear();
		if (mMinYear < 0) {
			mMinYear = 1950;
		}

		// Without a maximum, the latest date that can be picked is today.
		Calendar today = Calendar.getInstance();
		if (mMaxYear < 0) {
			mMaxYear = today.get(Calendar.YEAR);
		}
		if (mMaxMonth < 0) {
			mMaxMonth = today.get(Calendar.MONTH) + 1;
		}
		if (mMaxDay < 0) {
			mMaxDay = today.get(Calendar.DAY_OF_MONTH);
		}
		// Year i sits at position i - mMinYear, so with mMinYear 1950 the year 1990 is at position
		// 40; setYear and the clamp rely on this. If mMinYear exceeds mMaxYear, the list holds
		// only the blank entry.
		for (int i = mMinYear; i <= mMaxYear; i++) {
            YEAR.add(String.valueOf(i));
        }
        YEAR.add("");

        MONTH = new ArrayList<>();
        MONTH.clear();
        for (int i = 1; i <= 12; i++) {
            MONTH.add(String.valueOf(i));
        }
        MONTH.add("");

        DAYS = new ArrayList<>();
        DAYS.clear();
        for (int i = 1; i <= 31; i++) {
            DAYS.add(String.valueOf(i));
        }
        DAYS.add("");

        addRow(YEAR, 130);
        addRow(MONTH, 80);
        addRow(DAYS, 80);

        // Position size - 1 is the blank entry appended last to each list.
        setPosition(0, YEAR.size() - 1);
        setPosition(1, MONTH.size() - 1);
        setPosition(2, DAYS.size() - 1);

        setOnPostionChangedListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int rowIndex, int position) {
            	// Negative positions are ignored and nothing is reported.
            	if (position < 0) {
            		return;
				}

				switch (rowIndex) {
					case 0:
						String year = YEAR.get(position);
						if (!year.isEmpty()) {
							mYear = Integer.parseInt(year);
						}
						break;
					case 1:
						String month = MONTH.get(position);
						if (!month.isEmpty()) {
							mMonth = Integer.parseInt(month);
						}
						break;
					case 2:
						String day = DAYS.get(position);
						if (!day.isEmpty()) {
							mDay = Integer.parseInt(day);
						}
						break;
					default:
						break;
				}

				// Clamp the date only once all three columns have a value
				if (mYear != 0 && mMonth != 0 && mDay != 0) {
					// For example, 2023 and 2 give 28, so picking day 31 sets mDay to 28 and moves
					// the day wheel to position 27.
					int month_max_days = DateDrumPicker.monthDays(mYear, mMonth);

					int col_day = -1;
					int col_month = -1;
					int col_year = -1;

					if (mDay > month_max_days) {
						mDay = month_max_days;
						col_day = mDay - 1;
					}

					if (mYear > mMaxYear) {
						mYear = mMaxYear;
						col_year = mYear - mMinYear;
					}

					// The month is capped only in the maximum year, and the day only in the
					// maximum month. With a maximum of 2024-06-15, choosing 2024-08-20 becomes
					// 2024-06-15 and moves the month wheel to 5 and the day wheel to 14.
					if (mYear == mMaxYear) {
						if (mMonth > mMaxMonth) {
							mMonth = mMaxMonth;
							col_month = mMonth - 1;
						}
						if (mMonth == mMaxMonth) {
							if (mDay > mMaxDay) {
								mDay = mMaxDay;
								col_day = mDay - 1;
							}
						}
					}

					// Only wheels whose value was clamped move; a column left at -1 is not
					// touched.
					if (col_year >= 0) {
						setPosition(0, col_year, false);
					}
					if (col_month >= 0) {
						setPosition(1, col_month, false);
					}
					if (col_day >= 0) {
						setPosition(2, col_day, false);
					}
				}

                if (mListener != null) {
                    mListener.onDateChanged(null, mYear, mMonth, mDay);
                }
            }
        });
    }

	public void setOnDateChangedListener(DatePicker.OnDateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is fixed at 150 scaled by Util.getDisplayScale; the parent's measure mode is
		// kept but its size is replaced.
		int height = (int) (150 * Util.getDisplayScale(getContext()));

		int heightModeSpec = MeasureSpec.getMode(heightMeasureSpec);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightModeSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	boolean isGone(View v) {
		return false;
	}

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public void setYear(int year) {
    	// A year out of range is ignored without notice; a valid year maps to position year -
    	// mMinYear.
    	if ((year < mMinYear) || (year > mMaxYear)) {
			return;
        }
        setPosition(0, year - mMinYear);
    }
    public void setMonth(int month) {
        // Months 1 to 12 map to positions 0 to 11, and days 1 to 31 map the same way below; the
        // day setter does not check the month's length.
        if (month < 1 || month >= 13) {
        	return;
		}
        setPosition(1, month-1);
    }
    public void setDay(int day) {
        if (day < 1 || day >= 32) {
        	return;
		}
        setPosition(2, day-1);
    }

    /**
     * clear() removes the current time so that only the year and the zero-based month are set, and
     * getActualMaximum then gives that month's length: (2024, 2) gives 29, and (2023, 2) gives 28.
     */
    static int monthDays(int year, int month) {
		Calendar spinnerDate = Calendar.getInstance();
		spinnerDate.clear();
		spinnerDate.set(Calendar.YEAR, year);
		spinnerDate.set(Calendar.MONTH, month - 1);
		return spinnerDate.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
