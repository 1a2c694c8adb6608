/*
 * Shows a time zone drum picker under a right-aligned button and returns the selected zone string
 * under "EDITTEXT_DATA". The last selection is kept in the static mSelectedZone and handed to
 * TimeZoneDrumPicker.mStartZone before the picker is constructed. The button finishes with
 * RESULT_OK, and pausing finishes with RESULT_RESTART, and both paths record the zone for the next
 * launch.
 */
package com.galnetra.crestoria_obt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnetra.crestoria_obt.drumpicker.TimeZoneDrumPicker;

public class TimeZonePickerActivity extends Activity {
    public static final int RESULT_RESTART      = 2;
    public static String mSelectedZone = null;

	public TimeZoneDrumPicker mTimeZoneDrumPicker = null;
	public Button mButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is set before the picker below is constructed; on the first launch it is null.
        TimeZoneDrumPicker.mStartZone = mSelectedZone;
        mTimeZoneDrumPicker = new TimeZoneDrumPicker(this);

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

			linearLayout.addView(mTimeZoneDrumPicker, new LinearLayout.LayoutParams(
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
		setResultAndFinish(TimeZonePickerActivity.RESULT_RESTART);
    }

    private void setResultAndFinish(int resultCode) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();

		String zone = mTimeZoneDrumPicker.getZone();

        bundle.putString("EDITTEXT_DATA", zone);
        data.putExtras(bundle);

        // Kept so the next launch hands this zone to the picker as its start zone.
        mSelectedZone = zone;

        setResult(resultCode, data);
        finish();
    }
}
