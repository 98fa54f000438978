/*
 * A dialog of this type is made only through its Builder, which creates one instance and wires
 * button text and listeners onto it. Each wheel index maps to a value: year = START_YEAR + index,
 * month = index (Calendar's 0-based month), day = index + 1. The dialog listens to all three
 * wheels. Year and month changes rebuild the day adapter, and scroll start and finish events keep
 * a count of moving wheels that gates the confirm button.
 */
package com.quabevia.ict.xsgj.lnwqt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quabevia.ict.xsgj.lnwqt.activity.R;
import com.quabevia.ict.xsgj.lnwqt.adapter.WheelAdapter;
import com.quabevia.ict.xsgj.lnwqt.listener.OnWheelChangedListener;
import com.quabevia.ict.xsgj.lnwqt.listener.OnWheelScrollListener;

import java.util.Calendar;

/**
 * Picks a date on year, month and day wheels, starting at today. The day wheel follows the
 * length of the chosen month; the confirm button waits while a wheel is moving.
 */
public class DatePickWheelDialog extends Dialog implements OnWheelChangedListener, OnWheelScrollListener {
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private Button sureButton;
	private Button cancelButton;
	/**
	 * Number of wheels currently scrolling; the confirm button is enabled again only when it is
	 * back to zero.
	 */
	private int movingWheels;

	private DatePickWheelDialog(Context context) {
		super(context);
		setContentView(R.layout.time_layout);
		yearWheel = (WheelView) findViewById(R.id.year);
		monthWheel = (WheelView) findViewById(R.id.month);
		dayWheel = (WheelView) findViewById(R.id.day);
		sureButton = (Button) findViewById(R.id.btn_datetime_sure);
		cancelButton = (Button) findViewById(R.id.btn_datetime_cancel);

		Calendar today = Calendar.getInstance();
		yearWheel.setAdapter(new NumericAdapter(START_YEAR, END_YEAR, "%d年"));
		// A year Y becomes index Y - 1990; WheelView clamps an index outside the adapter's range
		// to its first or last item.
		yearWheel.setCurrentItem(today.get(Calendar.YEAR) - START_YEAR);
		monthWheel.setAdapter(new NumericAdapter(1, 12, "%02d月"));
		// Calendar.MONTH is 0-based, so it is already the index on the 1..12 wheel.
		monthWheel.setCurrentItem(today.get(Calendar.MONTH));
		// The day wheel needs an adapter before setCurrentItem, since its scroll range comes from
		// the item count, and the year and month must be set first so the count is right.
		updateDays();
		dayWheel.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		// Listeners are added after the first positions are set, so setup neither rebuilds days
		// twice nor touches the moving-wheel count.
		for (WheelView wheel : new WheelView[] { yearWheel, monthWheel, dayWheel }) {
			wheel.addChangingListener(this);
			wheel.addScrollingListener(this);
		}
	}

	/** The chosen date at midnight. */
	public Calendar getSetCalendar() {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields that the three-field set() leaves alone.
		c.clear();
		c.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
		return c;
	}

	private void updateDays() {
		Calendar month = Calendar.getInstance();
		month.clear();
		// Day 1 of the chosen month; getActualMaximum then gives its length, e.g. 29 for February
		// of a leap year and 28 otherwise.
		month.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		// A new adapter makes WheelView clamp the day: index 30 (the 31st) becomes index 27 when
		// the month switches to a 28-day February.
		dayWheel.setAdapter(new NumericAdapter(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日"));
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Day moves cannot change the month length. Skipping them also stops the clamp in
		// updateDays, which fires onChanged on the day wheel, from calling back into itself.
		if (wheel != dayWheel) {
			updateDays();
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		movingWheels++;
		sureButton.setEnabled(false);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		movingWheels--;
		// With two wheels flung at once, the button stays off until both have finished.
		sureButton.setEnabled(movingWheels == 0);
	}

	public static class Builder {
		private final DatePickWheelDialog dialog;

		public Builder(Context context) {
			dialog = new DatePickWheelDialog(context);
		}

		public Builder setTitle(String title) {
			dialog.setTitle(title);
			return this;
		}

		/** The listener reads getSetCalendar() and dismisses the dialog itself. */
		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			dialog.sureButton.setText(text);
			dialog.sureButton.setOnClickListener(listener);
			return this;
		}

		/** With no listener the button just closes the dialog. */
		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			dialog.cancelButton.setText(text);
			dialog.cancelButton.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return this;
		}

		/**
		 * Returns the same instance on each call, so a button set after create() still changes
		 * that dialog.
		 */
		public DatePickWheelDialog create() {
			return dialog;
		}
	}

	/** The whole numbers from min to max, each shown through a format. */
	private static class NumericAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String format;

		NumericAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// Inclusive range, so 1..12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format(format, min + index);
		}

		@Override
		public int getMaximumLength() {
			// The last item is taken as the widest; with "%d年" every year from 1990 to 2100 has
			// the same 5 characters.
			return getItem(getItemsCount() - 1).length();
		}
	}
}
