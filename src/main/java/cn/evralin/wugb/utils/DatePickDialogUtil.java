/*
 * Shows a month picker in an AlertDialog. Its confirm button writes the choice as yyyyMM into a
 * TextView and calls SelectLogDao with the page and operation names. dateTimePicKDialog inflates
 * the layout, seeds the DatePicker through init and hides the day spinner. onDateChanged copies
 * the picker's date into the dateTime field, which the button then shows.
 */
package cn.evralin.wugb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evralin.wugb.R;
import cn.evralin.wugb.network.dao.log.SelectLogDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickDialogUtil implements DatePicker.OnDateChangedListener {
	private static final String TAG = "DatePickDialogUtil"; 
	private DatePicker datePicker;
	private AlertDialog ad;
	private String initDateTime;
	private Activity activity;
	private String dateTime;

	public DatePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;

	}

	public void init(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		LogUtil.i(TAG, "calendar="+calendar.toString());
		// A null or empty initDateTime falls back to today, and initDateTime is then rewritten as
		// the year, a space and the one-based month. Any other value is parsed as yyyyMM.
		if (!(null == initDateTime || "".equals(initDateTime))) {
			calendar = this.getCalendarByInintData(initDateTime);
		} else {
			initDateTime = calendar.get(Calendar.YEAR) + " "
					+ (calendar.get(Calendar.MONTH) + 1);
		}

		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);

	}

	public AlertDialog dateTimePicKDialog(final String page,final String opName,final Context context, final TextView comTime) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.lay_act_common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.datepicker);
		init(datePicker);
		// getIdentifier returns 0 when the platform has no such internal id, and findViewById may
		// return null. The day spinner is therefore hidden only when both lookups succeed.
		int day = context.getResources().getIdentifier("android:id/day",
				null, null);


		if (0 != day) {
			View dayPicker = dateTimeLayout.findViewById(day);
			if (null != dayPicker) {
				dayPicker.setVisibility(View.GONE);
			}
		}

		ad = new AlertDialog.Builder(activity)
				.setView(dateTimeLayout)
				.setPositiveButton("完成",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// onDateChanged ignores its arguments and reads the picker itself. Dummy
						// values are enough to refresh dateTime even when the user never moved the
						// picker.
						onDateChanged(null, 0, 0, 0);
						LogUtil.i(TAG, "dateTime="+dateTime);
						comTime.setText(dateTime);
						SelectLogDao dao=new SelectLogDao(context);
						dao.getSelectLog(page, opName);
						
					}
				}).show();

		return ad;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(),
				datePicker.getMonth(), datePicker.getDayOfMonth());
		String format = "yyyyMM";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		dateTime = sdf.format(calendar.getTime());
	}

	private Calendar getCalendarByInintData(String initDateTime) {
		Calendar calendar = Calendar.getInstance();

		// Expects four year digits followed by month digits. A string shorter than four characters
		// throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String yearStr = initDateTime.substring(0, 4);
		String monthStr = initDateTime.substring(4);

		LogUtil.i(TAG, "initDateTime="+initDateTime);
		LogUtil.i(TAG, "yearStr="+yearStr);
		LogUtil.i(TAG, "monthStr="+monthStr);
		int currentYear = Integer.valueOf(yearStr.trim()).intValue();
		int currentMonth = Integer.valueOf(monthStr.trim()).intValue();

		// Day 0 rolls back to the last day of the previous month index. Calendar months are
		// zero-based, so a month part of 05 lands on the last day of May and the picker shows the
		// month written in the string.
		calendar.set(currentYear, currentMonth, 0);
		return calendar;
	}
}
