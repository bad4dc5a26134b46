/*
 * Shows a date picker that starts on today, or on an "MM/dd/yyyy" date passed in the arguments.
 * The "type" argument limits which dates can be reached. The chosen date is handed back as an
 * "MM/dd/yyyy" string to the listener set through setDialogButtonClickListener.
 */
package com.app.lottery.live.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
	private OnDatePickButtonClickListener mListener;
	/**
	 * These hold the starting date, with month zero-based as Calendar uses it. The type is read
	 * from the arguments and is 0 when there are none.
	 */
	int year, month, day, type;
	DatePickerDialog dialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		Bundle data = getArguments();

		type = data != null ? data.getInt("type") : 0;
		if (data != null && data.containsKey("date"))
		{
			// The argument is split as month/day/year. Its month part is shifted down by one, so
			// month 3 becomes Calendar month 2.
			String dateStr[] = data.getString("date").split("/");
			year = Integer.parseInt(dateStr[2]);
			month = Integer.parseInt(dateStr[0]) - 1;
			day = Integer.parseInt(dateStr[1]);
		}

		dialog = new DatePickerDialog(getActivity(), this, year, month, day);
		Field mDatePickerField = null;

		// The dialog's internal DatePicker is reached by reflection to block keyboard focus; where
		// the field is missing or can't be read, the dialog's own getter gives the same picker
		try
		{
			mDatePickerField = dialog.getClass().getDeclaredField("mDatePicker");
			mDatePickerField.setAccessible(true);
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}

		// The getter's picker is the default, and it is replaced only when the reflective read
		// succeeds.
		DatePicker picker = dialog.getDatePicker();

		try
		{
			if (mDatePickerField != null)
				picker = (DatePicker) mDatePickerField.get(dialog);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		// Type 5 allows no future dates, type 1 no dates older than one year
		picker.init(year, month, day, new DatePicker.OnDateChangedListener()
		{

			@Override
			public void onDateChanged(DatePicker view, int Newyear, int Newmonth, int Newday)
			{
				// The bounds are measured from c, the time the dialog was built. A date outside
				// them is not refused. Instead the picker is set back to the bound with this same
				// listener, so scrolling past the bound snaps back.
				Calendar newDate = Calendar.getInstance();
				newDate.set(Newyear, Newmonth, Newday);
				if (type == 5)
				{
					if (newDate.after(c))
						view.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
				} else if (type == 1)
				{
					Calendar pastLastYear = Calendar.getInstance();
					pastLastYear.add(Calendar.YEAR, -1);
					if (newDate.before(pastLastYear))
					{
						view.init(pastLastYear.get(Calendar.YEAR), pastLastYear.get(Calendar.MONTH), pastLastYear.get(Calendar.DAY_OF_MONTH), this);
					}
				}
			}

		});
		return dialog;
	}

	/**
	 * Without a listener, a chosen date is simply dropped in onDateSet.
	 */
	public void setDialogButtonClickListener(OnDatePickButtonClickListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		// The Date constructor takes the year counted from 1900 and a zero-based month, which
		// matches what DatePicker reports.
		String formatedDate = sdf.format(new Date((year - 1900), month, day));
		if (mListener != null)
		{
			mListener.onDateSet(formatedDate);
		}
	}

	public interface OnDatePickButtonClickListener
	{
		public void onDateSet(String date);
	}

}
