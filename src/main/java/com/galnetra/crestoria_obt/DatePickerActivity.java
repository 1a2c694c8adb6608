/*
 * Shows a three-column date drum picker under a right-aligned button and returns the chosen date
 * as a "yyyy-MM-dd" string under "EDITTEXT_DATA". Callers set the static range and restore fields
 * before launching. onCreate copies the range into DateDrumPicker's statics before building the
 * picker, because the picker's init reads them while it is constructed. Leaving through onPause
 * finishes with RESULT_RESTART and keeps the selection in mYear/mMonth/mDay, so a relaunch with
 * mIsRestart set can put those wheels back.
 */
package com.galnetra.crestoria_obt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnetra.crestoria_obt.drumpicker.DateDrumPicker;

public class DatePickerActivity extends Activity {
    public static final int RESULT_RESTART      = 2;

	public static int mMinYear;
	public static int mMaxYear;

	public static int mMaxMonth;
	public static int mMaxDay;

	public static boolean mIsRestart;
	public static int mYear;
	public static int mMonth;
	public static int mDay;


	public DateDrumPicker mDateDrumPicker;
	public Button mButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// These must be set before the constructor below, whose init builds the year list and the
		// latest selectable date from them; a negative value there falls back to 1950 or to today.
		DateDrumPicker.mMinYear = mMinYear;
		DateDrumPicker.mMaxYear = mMaxYear;
		DateDrumPicker.mMaxMonth = mMaxMonth;
		DateDrumPicker.mMaxDay = mMaxDay;

        mDateDrumPicker = new DateDrumPicker(this);

        // A field of -1 leaves that column on its blank entry, and each setter also ignores values
        // outside its range.
        if (mIsRestart) {
        	if (mYear != -1) {
        		mDateDrumPicker.setYear(mYear);
        	}
        	if (mMonth != -1) {
        		mDateDrumPicker.setMonth(mMonth);
        	}
        	if (mDay != -1) {
        		mDateDrumPicker.setDay(mDay);
        	}
        }
        // This is cleared so that a later fresh launch starts blank unless the caller sets it
        // again.
        mIsRestart = false;

        mButton = new Button(this);
		mButton.setText("完了");
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultAndFinish(Activity.RESULT_OK);
			}
		});

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.BOTTOM);
        {
        	LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setGravity(Gravity.RIGHT);
			buttonLayout.addView(mButton, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			linearLayout.addView(buttonLayout, new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));

			linearLayout.addView(mDateDrumPicker, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        setContentView(linearLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

		// Any pause ends the screen, and RESULT_RESTART lets the caller tell this apart from the
		// button's RESULT_OK.
		setResultAndFinish(DatePickerActivity.RESULT_RESTART);
    }

    private void setResultAndFinish(int resultCode) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();

		int year = mDateDrumPicker.getYear();
		int month = mDateDrumPicker.getMonth();
		int day = mDateDrumPicker.getDay();

        // If any column is still unset (0), the result is the placeholder "0-00-00"; otherwise
        // 2001, 3 and 7 give "2001-03-07".
        String data_string = "0-00-00";
        if (year != 0 && month != 0 && day != 0) {
			data_string = String.format("%d-%02d-%02d", year, month, day);
		}

        bundle.putString("EDITTEXT_DATA", data_string);
        data.putExtras(bundle);

        // These are saved even when incomplete, so a restart restores whichever columns had
        // values.
        mYear = year;
        mMonth = month;
        mDay = day;

        setResult(resultCode, data);
        finish();
    }
}
