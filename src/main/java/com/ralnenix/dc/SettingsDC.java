/*
 * Lets the user schedule or cancel a stop time. Picking a time in a TimePickerDialog sets one
 * RTC_WAKEUP alarm that broadcasts Configs.SETTING_SWITCHOFF_INTENT_ACTION at the next occurrence
 * of that time. It then saves the time as text through Application.settingManager and shows how
 * long remains. Confirmed cancelling cancels the matching PendingIntent and stores "00:00", which
 * getSettingTime also returns when nothing is saved.
 */
package com.ralnenix.dc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyDialog;

import java.util.Calendar;
import java.util.Date;

public class SettingsDC extends BaseDC
{
	public SettingsDC(Context context, int layoutID, BaseManager manager)
	{
		super(context, layoutID, manager);
		backbutton = (Button) this.findViewById(R.id.back);
		backbutton.setTypeface(this.getTypeFace());
		backbutton.setText("返回");
		home = (Button) this.findViewById(R.id.home);
		home.setTypeface(this.getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		timeEdit = (TextView) findViewById(R.id.timeEdit);
		settingBtn = (Button) findViewById(R.id.settingBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		backbutton.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		calendar = Calendar.getInstance();
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	private Button backbutton = null, home;
	public boolean isSetting = false;
	private TextView timeEdit;
	private Button settingBtn;
	private Button cancelBtn;
	private AlarmManager alarmManager;
	private Calendar calendar;

	@Override
	public void onClicked(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			// Back and home go through the static Application.settingManager, not this view's
			// manager field.
			Application.settingManager.back();
			break;
		case R.id.home:
			Application.settingManager.quitToMainDC();
			break;

		case R.id.cancelBtn:
			final TlcyDialog dialog = new TlcyDialog(context);
			dialog.setTitleText(context.getString(R.string.userTip));
			dialog.setMessageText("您确定取消定时功能吗？");
			dialog.setPositiveMethod(context.getString(R.string.userTipOk),
					context.getString(R.string.userTipCancel), new TlcyDialog.TlcyDialogListener()
					{

						@Override
						public void onClick()
						{
							settingSwitchOff();
						}
					}, null);
			dialog.show();
			break;
		case R.id.settingBtn:
			settingWitchOn();
			break;
		}
	}

	@Override
	public void onShow()
	{
		timeEdit.setText(getSettingTime());
	}

	private void settingWitchOn()
	{
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The picker opens at the current time in 24-hour mode.
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		TimePickerDialog mTimePickerDialog = new TimePickerDialog(context,
				new TimePickerListener(), mHour, mMinute, true);
		mTimePickerDialog.show();
	}

	private class TimePickerListener implements TimePickerDialog.OnTimeSetListener
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			long systemTime = System.currentTimeMillis();
			calendar.setTimeInMillis(systemTime);
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			// Seconds and milliseconds are zeroed so the alarm fires exactly on the chosen minute.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			final Intent intent = new Intent(
					Configs.SETTING_SWITCHOFF_INTENT_ACTION);
			// The same action and request code 0 produce a PendingIntent equal to the one built in
			// settingSwitchOff, which is what lets that method cancel this alarm.
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(
					context, 0, intent, 0);
			// A time not strictly after now moves to the next day. At 22:30, choosing 07:15 gives
			// today at 07:15, which has passed, so the alarm goes to 07:15 tomorrow; choosing the
			// current minute also rolls over. Calendar is lenient by default, so adding 1 to the
			// last day of a month rolls into the next month.
			if (calendar.getTimeInMillis() - systemTime <= 0)
			{
				calendar.set(Calendar.DAY_OF_MONTH,
						calendar.get(Calendar.DAY_OF_MONTH) + 1);
			}
			// AlarmManager.set replaces any earlier alarm with an equal PendingIntent, so only one
			// stop time is pending at once.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), pendingIntent);
			Application.settingManager.savaSettingTime(Utils.timeformat(
					hourOfDay, minute));
			timeEdit.setText(Utils.timeformat(hourOfDay, minute));
			showTimingToast(hourOfDay, minute);
			cancelBtn.setClickable(true);

		}
	}

	public void settingSwitchOff()
	{
		final Intent intent = new Intent(
				Configs.SETTING_SWITCHOFF_INTENT_ACTION);
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		timeEdit.setText("00:00");
		Application.settingManager.savaSettingTime("00:00");
		// Stays disabled until onTimeSet enables it again.
		cancelBtn.setClickable(false);
	}

	public void showTimingToast(int hourOfDay, int minute)
	{
		Date date = new Date();
		int hour = date.getHours();
		int min = date.getMinutes();
		int setTotalMin = hourOfDay * 60 + minute;
		int currentTotalMin = hour * 60 + min;
		int gapTotalMin;
		// Same rollover as the alarm, counted in minutes. At 22:30 (1350) with a target of 07:15
		// (435), 435 − 1350 + 1440 = 525, shown as 8小时45分; an equal minute gives 1440, shown as
		// 24小时0分.
		if (currentTotalMin >= setTotalMin)
		{
			gapTotalMin = setTotalMin - currentTotalMin + 24 * 60;
		} else
		{
			gapTotalMin = setTotalMin - currentTotalMin;
		}
		if (gapTotalMin == 0)
			Toast.makeText(context, "距离停止时间不到一分钟",
					Toast.LENGTH_LONG).show();
		else
			Toast.makeText(
					context,
					"距离停止时间还有" + gapTotalMin / 60 + "小时" + gapTotalMin % 60
							+ "分", Toast.LENGTH_LONG).show();
	}

	public String getSettingTime()
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"settingTime", Context.MODE_APPEND);
		// Returns "00:00" when no time has been saved.
		return sharedPreferences.getString("settingTime", "00:00");
	}

}
