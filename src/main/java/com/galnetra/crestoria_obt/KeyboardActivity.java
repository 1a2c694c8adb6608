/*
 * Presents one EditText with the soft keyboard forced open, configured from static fields the
 * caller sets before launch, and returns the text under "EDITTEXT_DATA". mInputType and mMaxLines
 * choose a numeric, single-line or multi-line field, and a multi-line field also gets a button
 * above it. The keyboard's Done action, a tap on the surrounding layout, or the button finishes
 * with RESULT_OK, and pausing finishes with RESULT_RESTART. Every exit stores the text in mText,
 * which onCreate loads into the field, so a relaunch resumes the last text.
 */
package com.galnetra.crestoria_obt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KeyboardActivity extends Activity {
    public static final int RESULT_RESTART = 2;
    public static int mMaxLength;
    public static int mMaxLines;
    public static int mInputType;
	public static String mText;

    public EditText mEditText;
	public Button mButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEditText = new EditText(this);
        mEditText.setText(mText);

        // An mInputType of 1 gives a numeric field whatever mMaxLines is; any other value gives
        // text, with the multi-line flag only when mMaxLines is not 1.
        if (mInputType == 1) {
        	mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			if (mMaxLines == 1) {
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
		}
		// This keeps the IME from switching to full screen, so the field in this layout stays
		// visible while typing.
		mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

        mEditText.setMaxLines(mMaxLines);

        // The length filter caps the content at mMaxLength characters, pasted text included, and
        // replaces any filters the EditText already had.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(mMaxLength);
        mEditText.setFilters(filterArray);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only Done finishes the screen; returning false for other actions leaves them to
				// the EditText's default handling.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					setResultAndFinish(Activity.RESULT_OK);
					return true;
				}
				return false;
			}
		});

        // The button exists only for multi-line fields, so mButton stays null otherwise; the
        // layout code below adds it under the same condition.
        if (mMaxLines > 1) {
			mButton = new Button(this);
			mButton.setText("完了");
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResultAndFinish(Activity.RESULT_OK);
				}
			});
		}

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.BOTTOM);
		if (mMaxLines > 1) {
			LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setGravity(Gravity.RIGHT);
			buttonLayout.addView(mButton, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.addView(buttonLayout,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// A tap on the layout outside the field counts as confirming the text.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResultAndFinish(Activity.RESULT_OK);
			}
		});
		linearLayout.addView(mEditText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Together with requestFocus and showSoftInput below, this opens the keyboard without the
		// user tapping the field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		setContentView(linearLayout);

		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			imm.showSoftInput(mEditText, 0);
		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

		// Any pause ends the screen with RESULT_RESTART and still carries the current text back.
		setResultAndFinish(KeyboardActivity.RESULT_RESTART);
    }

    private void setResultAndFinish(int resultCode) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();

        String data_string = mEditText.getText().toString();

		// Newlines are stripped for single-line fields, so a pasted "ab\ncd" comes back as "abcd".
		if (mMaxLines == 1) {
			data_string = data_string.replace("\n", "");
		}

        bundle.putString("EDITTEXT_DATA", data_string);
        data.putExtras(bundle);

        // Stored so the next onCreate starts from this text.
        mText = data_string;

        setResult(resultCode, data);
        finish();
    }
}
