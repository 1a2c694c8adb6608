/*
 * Covers the screens EpicActivity starts for result: the keyboard, the date picker, the time zone
 * picker, and drum touch handling. open takes the next for-result intent, checks its target and
 * builds that screen. deliver hands the screen's result back through the same intent. Pausing a
 * screen finishes it with a result that does not end the request, and EpicActivity opens it again
 * about 500 ms later with the value kept.
 */
package com.galnetra.crestoria_obt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.galnetra.crestoria_obt.drumpicker.DateDrumPicker;
import com.galnetra.crestoria_obt.drumpicker.DrumPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final EpicActivity epic = Robolectric.buildActivity(EpicActivity.class).setup().get();
	/**
	 * Set by open and read by deliver, so each deliver must follow the open of the same screen.
	 */
	private Intent started;

	private static void idle(int millis) {
		for (int i = 0; i < millis; i += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Starts the screen that EpicActivity asked for. */
	private <T extends Activity> ActivityController<T> open(Class<T> screen) {
		started = shadowOf(epic).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
		idle(16);
		return controller;
	}

	/** Hands the screen's result back to EpicActivity, as Android does when it finishes. */
	private void deliver(Activity screen) {
		ShadowActivity shadow = shadowOf(screen);
		// The screen must have finished, by confirming or by being paused, before its result is
		// handed back.
		assertTrue(screen.isFinishing());
		shadowOf(epic).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
	}

	private static void touch(View view, int action, long time, float y) {
		// A fixed x of 10 with the given event time and y; the down time is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10, y, 0));
	}

	@Test
	public void keyboardReturnsTextAndReopensWhenLeft() {
		epic.StartKeyboardActivity("ab\ncd", 0, 1, 6);
		KeyboardActivity keyboard = open(KeyboardActivity.class).get();
		// Mode 0 gives a text field and mode 1 gives a number field.
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.mEditText.getInputType());
		keyboard.mEditText.getText().append("xyz");
		keyboard.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		deliver(keyboard);
		assertTrue(epic.IsEndKeyboardActivity());
		// The returned text has the line break removed and is shorter than what was typed, as the
		// assertion shows.
		assertEquals("abcdx", epic.GetEditText());

		epic.StartKeyboardActivity("12", 1, 3, 4);
		ActivityController<KeyboardActivity> controller = open(KeyboardActivity.class);
		keyboard = controller.get();
		assertEquals(InputType.TYPE_CLASS_NUMBER, keyboard.mEditText.getInputType());
		keyboard.mEditText.setText("34");
		controller.pause();
		deliver(keyboard);
		// A paused screen's result does not end the request.
		assertFalse(epic.IsEndKeyboardActivity());
		idle(500);
		keyboard = open(KeyboardActivity.class).get();
		// The reopened screen shows the text typed before the pause.
		assertEquals("34", keyboard.mEditText.getText().toString());
		keyboard.mEditText.append("\n5");
		keyboard.mButton.performClick();
		deliver(keyboard);
		assertTrue(epic.IsEndKeyboardActivity());
		// The appended line break is dropped from the result.
		assertEquals("345", epic.GetEditText());
	}

	private String pickDate(int maxYear, int maxMonth, int maxDay, int year, int month, int day) {
		// The lower year bound is 1950 in every call.
		epic.StartDatePickerActivity(1950, maxYear, maxMonth, maxDay);
		DatePickerActivity screen = open(DatePickerActivity.class).get();
		screen.mDateDrumPicker.setYear(year);
		screen.mDateDrumPicker.setMonth(month);
		screen.mDateDrumPicker.setDay(day);
		screen.mButton.performClick();
		deliver(screen);
		assertTrue(epic.IsEndDatePickerActivity());
		return epic.GetEditText();
	}

	@Test
	public void datePickerReturnsClampedDatesAndKeepsTheDateWhenReopened() {
		assertEquals("2001-03-05", pickDate(2021, 12, 31, 2001, 3, 5));
		// Day 0 gives the all-zero string, 31 February 2021 becomes the 28th, and a date past the
		// maximum becomes the maximum.
		assertEquals("0-00-00", pickDate(2021, 12, 31, 2001, 3, 0));
		assertEquals("2021-02-28", pickDate(2021, 12, 31, 2021, 2, 31));
		assertEquals("2005-06-15", pickDate(2005, 6, 15, 2005, 8, 20));

		epic.StartDatePickerActivity(1950, 2021, 12, 31);
		ActivityController<DatePickerActivity> controller = open(DatePickerActivity.class);
		controller.get().mDateDrumPicker.setYear(1999);
		controller.get().mDateDrumPicker.setMonth(12);
		controller.get().mDateDrumPicker.setDay(24);
		controller.pause();
		deliver(controller.get());
		assertFalse(epic.IsEndDatePickerActivity());
		idle(500);
		DatePickerActivity reopened = open(DatePickerActivity.class).get();
		reopened.mButton.performClick();
		deliver(reopened);
		assertEquals("1999-12-24", epic.GetEditText());

		// A picker built without bounds runs from 1950 to today.
		DateDrumPicker.mMinYear = DateDrumPicker.mMaxYear = DateDrumPicker.mMaxMonth = DateDrumPicker.mMaxDay = -1;
		DateDrumPicker drum = new DateDrumPicker(epic);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		drum.setYear(thisYear);
		drum.setMonth(1);
		drum.setDay(1);
		assertEquals(thisYear + "-1-1", drum.getYear() + "-" + drum.getMonth() + "-" + drum.getDay());
	}

	@Test
	public void timeZonePickerReturnsTheLabelAndReopensOnIt() {
		// Opened on an unknown label, the drum shows and reports the last row: the largest offset.
		epic.StartTimeZonePickerActivity("Asia/Tokyo");
		TimeZonePickerActivity screen = open(TimeZonePickerActivity.class).get();
		assertTrue(screen.mTimeZoneDrumPicker.getZone().startsWith("(UTC+14:00)"));
		screen.mTimeZoneDrumPicker.setZone("(UTC+05:30)Asia/Kolkata");
		screen.mButton.performClick();
		deliver(screen);
		assertTrue(epic.IsEndTimeZonePickerActivity());
		assertEquals("(UTC+05:30)Asia/Kolkata", epic.GetEditText());

		// Reopening with the stored selection returns it unchanged.
		epic.StartTimeZonePickerActivity(TimeZonePickerActivity.mSelectedZone);
		screen = open(TimeZonePickerActivity.class).get();
		screen.mButton.performClick();
		deliver(screen);
		assertEquals("(UTC+05:30)Asia/Kolkata", epic.GetEditText());
	}

	@Test
	public void drumSettlesOnWholeItemsAfterDragAndFling() {
		epic.StartDatePickerActivity(1950, 2021, 12, 31);
		DateDrumPicker picker = open(DatePickerActivity.class).get().mDateDrumPicker;
		final List<String> reported = new ArrayList<>();
		picker.setOnPostionChangedListener(new DrumPicker.OnPositionChangedListener() {
			@Override
			public void onPositionChanged(int rowIndex, int position) {
				reported.add(rowIndex + ":" + position);
			}
		});
		// Attaching the listener reports where each column stands: on its blank entry.
		assertEquals(List.of("0:72", "1:12", "2:31"), reported);
		reported.clear();
		// 150 px high, 5 items: 30 px an item. Starting on the blank entry (72), a slow 70 px drag
		// down settles two items back.
		View years = picker.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		touch(years, MotionEvent.ACTION_DOWN, now, 20);
		// Seven moves 400 ms apart stay below the fling threshold. The offset 72 × 30 = 2160 drops
		// by 70 to 2090, and 2090 / 30 ≈ 69.67 rounds to 70.
		for (int i = 1; i <= 7; i++) touch(years, MotionEvent.ACTION_MOVE, now + i * 400, 20 + i * 10);
		touch(years, MotionEvent.ACTION_UP, now + 3200, 90);
		// Nothing is reported until animation frames run.
		assertTrue(reported.isEmpty());
		idle(1000);
		assertEquals(List.of("0:70"), reported);

		// A fast swipe on the days flings from the blank entry to the top.
		View days = picker.getChildAt(2);
		now = SystemClock.uptimeMillis();
		// 40 px every 10 ms is fast enough to fling, and the fling's lower bound stops it at item
		// 0.
		touch(days, MotionEvent.ACTION_DOWN, now, 10);
		touch(days, MotionEvent.ACTION_MOVE, now + 10, 50);
		touch(days, MotionEvent.ACTION_MOVE, now + 20, 90);
		touch(days, MotionEvent.ACTION_UP, now + 30, 130);
		idle(3000);
		assertEquals(List.of("0:70", "2:0"), reported);

		picker.setPosition(1, 4);
		picker.setPosition(1, 6, false);
		picker.setPosition(1, -1);
		picker.setPosition(1, 13);
		// Only the notified call reports; -1 and 13 fall outside the month column's 13 items and
		// are ignored.
		assertEquals(List.of("0:70", "2:0", "1:4"), reported);
		View months = picker.getChildAt(1);
		now = SystemClock.uptimeMillis();
		// A tap with no movement still ends in a settle, which reports 6 even though no
		// notification set it.
		touch(months, MotionEvent.ACTION_DOWN, now, 50);
		touch(months, MotionEvent.ACTION_UP, now + 100, 50);
		idle(100);
		assertEquals(List.of("0:70", "2:0", "1:4", "1:6"), reported);
	}
}
