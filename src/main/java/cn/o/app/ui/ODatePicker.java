/*
 * Shows a bottom window of number pickers for year, month, day and optionally morning or
 * afternoon. The year range, wrapping and initial values are applied in show(), so setters take
 * effect on the next show. Changing year or month recomputes the number of days in the month; OK
 * dismisses and passes the picked date to the listener.
 */
package cn.o.app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import cn.o.app.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择框: 年月日, 可选上午/下午; 点确定时通知监听器
 */
public class ODatePicker extends ODialog {

	public interface OnPickDateListener {
		/**
		 * @param time 选择上午/下午时为其文字, 否则为null
		 */
		public void onPicked(ODatePicker picker, Date date, String time);
	}

	protected static final String[] AM_PM = { "上午", "下午" };

	protected int mStartYear = 1900;
	/**
	 * The default range ends at the current year, read when the dialog is created.
	 */
	protected int mEndYear = Calendar.getInstance().get(Calendar.YEAR);
	protected boolean mCircleYear = true;
	protected boolean mPickAmPm;
	protected OnPickDateListener mListener;

	protected NumberPicker mYear;
	protected NumberPicker mMonth;
	protected NumberPicker mDay;
	protected NumberPicker mAmPm;

	public ODatePicker(Context context) {
		super(context);
		setContentView(R.layout.date_picker);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setWindowAnimations(R.style.DatePickerAnim);
		mYear = findViewById(R.id.year, NumberPicker.class);
		mMonth = findViewById(R.id.month, NumberPicker.class);
		mDay = findViewById(R.id.day, NumberPicker.class);
		mAmPm = findViewById(R.id.show_am_or_pm, NumberPicker.class);
		mMonth.setMinValue(1);
		mMonth.setMaxValue(12);
		mAmPm.setMinValue(0);
		mAmPm.setMaxValue(1);
		mAmPm.setDisplayedValues(AM_PM);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		mYear.setOnValueChangedListener(dayRange);
		mMonth.setOnValueChangedListener(dayRange);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					// The time text is the AM_PM label at the picker's value, 0 or 1.
					mListener.onPicked(ODatePicker.this, getDate(), mPickAmPm ? AM_PM[mAmPm.getValue()] : null);
				}
			}
		});
	}

	public void setStartYear(int startYear) {
		mStartYear = startYear;
	}

	public void setEndYear(int endYear) {
		mEndYear = endYear;
	}

	/** 年份是否循环滚动 */
	public void setCircleYear(boolean circleYear) {
		mCircleYear = circleYear;
	}

	/** 是否选择上午/下午 */
	public void setmPickAmPm(boolean pickAmPm) {
		mPickAmPm = pickAmPm;
	}

	public void setListener(OnPickDateListener listener) {
		mListener = listener;
	}

	/**
	 * 以今天为初值(限于年份范围内)显示
	 */
	@Override
	public void show() {
		Calendar today = Calendar.getInstance();
		mYear.setMinValue(mStartYear);
		mYear.setMaxValue(mEndYear);
		mYear.setWrapSelectorWheel(mCircleYear);
		// Today's year is clamped into the range, so a range ending before today starts at its end
		// year.
		mYear.setValue(Math.max(mStartYear, Math.min(mEndYear, today.get(Calendar.YEAR))));
		mMonth.setValue(today.get(Calendar.MONTH) + 1);
		updateDayRange();
		// The day range is recomputed first because the year may have been clamped; a leap-day
		// today shown in a non-leap year becomes day 28.
		mDay.setValue(Math.min(mDay.getMaxValue(), today.get(Calendar.DAY_OF_MONTH)));
		// Calendar.AM_PM is 0 for morning and 1 for afternoon, matching the picker's indices.
		mAmPm.setValue(today.get(Calendar.AM_PM));
		mAmPm.setVisibility(mPickAmPm ? View.VISIBLE : View.GONE);
		super.show();
	}

	protected void updateDayRange() {
		Calendar month = Calendar.getInstance();
		month.clear();
		// clear() drops the current time fields so only the given year and month decide the
		// maximum day.
		month.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMinValue(1);
		mDay.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	protected Date getDate() {
		Calendar date = Calendar.getInstance();
		date.clear();
		// The hour is 0 for morning or when no half-day is picked, and 12 for afternoon; minutes,
		// seconds and milliseconds stay 0 after clear().
		date.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue(), mPickAmPm ? mAmPm.getValue() * 12 : 0, 0);
		return date.getTime();
	}
}
