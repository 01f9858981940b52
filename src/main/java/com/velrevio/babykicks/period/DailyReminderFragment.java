/*
 * Lets the user pick a time of day on hour, minute and AM/PM wheels, and keeps one reminder alarm
 * for MyReminderReceiver in step with that time. Each onResume reads two values from config: the
 * saved offset in seconds and the enabled flag. It then fills the wheels in 24-hour or 12-hour
 * form and sets the switch. Wheel changes and switch toggles go through getPickedTimeMillis, which
 * stamps the chosen hour and minute on a shared Calendar, and then reach scheduleAlarm or
 * cancelAlarm. onStop writes the flag and the time back to config, and reschedules the alarm when
 * the switch is on.
 */
package com.velrevio.babykicks.period;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.util.TimeFormatUtil;
import com.velrevio.babykicks.util.TimeUtils;
import com.velrevio.babykicks.castreceiver.MyReminderReceiver;
import com.suke.widget.SwitchButton;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyReminderFragment extends BaseFragment {
    SwitchButton reminderSwitch;

    /**
     * spacerLoop and spacerLoopAlt each show a single empty item, and amPmLoop is hidden in
     * 24-hour mode.
     */
    LoopView hourLoop, minuteLoop, amPmLoop, spacerLoopAlt, spacerLoop;
    List<String> hourItems, minuteItems, amPmItems, spacerItems;

    SimpleDateFormat timeFormat;
    TextView timeText;
    SimpleDateFormat displayFormat;

    /**
     * These hold the last values read by getPickedTimeMillis, with the hour in 0..23; onStop saves
     * them.
     */
    int hourOfDay, selectedMinute;
    /**
     * reminderSeconds is the saved offset in seconds, added to TimeUtils.getDayStartMillis();
     * reminderMillis is that sum in milliseconds.
     */
    long reminderSeconds;
    long reminderMillis;

    /**
     * Made with Calendar.getInstance() on each resume; only hour, minute and second change later,
     * so its date stays the day of the last resume.
     */
    Calendar calendar;

    /**
     * The saved flag is 0 for off and 1 for on.
     */
    int reminderEnabled;

    /**
     * Runs on every resume and makes the lists new each time, so the wheels never receive their
     * items twice.
     */
    private void loadSettings() {
        reminderSeconds = config.getSetting().getZREMINDERTIME();
        reminderEnabled = config.getSetting().getZENABLEREMINDER();
        calendar = Calendar.getInstance();
        hourItems = new ArrayList<>();
        minuteItems = new ArrayList<>();
        amPmItems = new ArrayList<>();
        spacerItems = new ArrayList<>();
        amPmItems.add(getString(R.string.AM));
        amPmItems.add(getString(R.string.PM));
        spacerItems.add("");
        setupPickers();
        // Set after the pickers and the calendar exist: the switch's listener schedules from them.
        // Any value other than 0 or 1 leaves the switch as it is.
        if (reminderEnabled == 0) {
            reminderSwitch.setChecked(false);
        } else if (reminderEnabled == 1) {
            reminderSwitch.setChecked(true);
        }
    }

    private void setupPickers() {
        // For example, 30600 seconds is 30,600,000 ms after the day start, which reads as 08:30
        // when that start is local midnight.
        reminderMillis = reminderSeconds * 1000 + TimeUtils.getDayStartMillis();

        // In 24-hour mode the wheel lists 00..23, so its index equals the hour; in 12-hour mode it
        // lists 01..12, so the index is the hour minus one.
        if (TimeFormatUtil.is24HourFormat(getContext())) {
            timeFormat = new SimpleDateFormat("HH:mm");
            displayFormat = new SimpleDateFormat("HH:mm");
            amPmLoop.setVisibility(View.GONE);
            for (int i = 0; i <= 23; i++) {
                if (i >= 10) {
                    hourItems.add(String.valueOf(i));
                } else {
                    hourItems.add("0" + String.valueOf(i));
                }
            }
        } else {
            // The 12-hour patterns take the app locale, so the AM/PM marker follows the chosen
            // language.
            timeFormat = new SimpleDateFormat("hh:mm aa", AppUtils.getAppLocale(getContext()));
            displayFormat = new SimpleDateFormat("hh:mm aa", AppUtils.getAppLocale(getContext()));
            amPmLoop.setVisibility(View.VISIBLE);
            for (int i = 1; i <= 12; i++) {
                if (i >= 10) {
                    hourItems.add(String.valueOf(i));
                } else {
                    hourItems.add("0" + String.valueOf(i));
                }
            }
        }
        // Minute labels run 00..59, so the index equals the minute; getPickedTimeMillis parses the
        // label back to a number.
        for (int i = 0; i <= 59; i++) {
            if (i >= 10) {
                minuteItems.add(String.valueOf(i));
            } else {
                minuteItems.add("0" + String.valueOf(i));
            }
        }
        // set label to loopview
        setLoopItems(hourLoop, hourItems);
        setLoopItems(minuteLoop, minuteItems);
        setLoopItems(amPmLoop, amPmItems);
        setLoopItems(spacerLoop, spacerItems);
        setLoopItems(spacerLoopAlt, spacerItems);
        // The AM/PM wheel does not wrap, so it stops at its two ends.
        amPmLoop.setNotLoop();
        // set initial position
        int initHour = Integer.valueOf((timeFormat = new SimpleDateFormat("HH")).format(reminderMillis));
        // Hour and minute come from reminderMillis through fixed patterns in the default time
        // zone, and timeFormat is overwritten along the way.
        int initMinute = Integer.valueOf((timeFormat = new SimpleDateFormat("mm")).format(reminderMillis));

        // In 12-hour mode, 15:00 gives hour 3, PM at index 1 and hour index 2; 00:10 gives 12 AM
        // at hour index 11; 12:00 stays 12 with PM.
        if (TimeFormatUtil.is24HourFormat(getContext())) {
            hourLoop.setInitPosition(initHour);
            minuteLoop.setInitPosition(initMinute);
        } else {
            // noon and later is PM, midnight shows as 12 AM
            if (initHour >= 12) {
                if (initHour > 12) {
                    initHour = initHour - 12;
                }
                amPmLoop.setInitPosition(1);
            } else {
                if (initHour == 0) {
                    initHour = 12;
                }
                amPmLoop.setInitPosition(0);
            }
            hourLoop.setInitPosition(initHour - 1);
            minuteLoop.setInitPosition(initMinute);
        }
        // The Handler binds to the calling thread's looper, here the main one, so its callback may
        // touch views. Sent after 300 ms, it fills the label from the wheels' selection and sets
        // hourOfDay and selectedMinute through getPickedTimeMillis.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String timeValue = displayFormat.format(getPickedTimeMillis());
                LogUtil.log(this.getClass().getName(), timeValue + "||" + displayFormat.format(reminderMillis));
                timeText.setText(timeValue);
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(0, 300);
    }

    private void bindViews(View view) {
        hourLoop = (LoopView) view.findViewById(R.id.hour_loopview);
        minuteLoop = (LoopView) view.findViewById(R.id.min_loopview);
        amPmLoop = (LoopView) view.findViewById(R.id.am_loopview);
        spacerLoop = (LoopView) view.findViewById(R.id.space_loopview);
        spacerLoopAlt = (LoopView) view.findViewById(R.id.space1_loopview);

        reminderSwitch = (SwitchButton) view.findViewById(R.id.clock_switchbtn);
        timeText = (TextView) view.findViewById(R.id.time_tv);

        // Both wheel listeners and the switch listener call getPickedTimeMillis, so any change
        // refreshes the label and the fields that onStop saves.
        setupListeners();

        // Turning the switch on schedules an alarm for the time now on the wheels; turning it off
        // cancels the pending alarm.
        reminderSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    scheduleAlarm(getPickedTimeMillis());
                } else {
                    cancelAlarm();
                }
            }
        });
    }

    private void setLoopItems(LoopView loopView, List<String> listItems) {
        loopView.setItems(listItems);
        loopView.setTextSize(18);
    }

    private void setupListeners() {
        hourLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (reminderSwitch.isChecked()) {
                    scheduleAlarm(getPickedTimeMillis());
                } else {
                    // Called with the switch off too, so the label and the fields onStop saves still
                    // follow the pickers.
                    getPickedTimeMillis();
                }
            }
        });
        minuteLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (reminderSwitch.isChecked()) {
                    scheduleAlarm(getPickedTimeMillis());
                } else {
                    getPickedTimeMillis();
                }
            }
        });
        amPmLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (reminderSwitch.isChecked()) {
                    scheduleAlarm(getPickedTimeMillis());
                } else {
                    getPickedTimeMillis();
                }
            }
        });
    }

    /**
     * Reads the three pickers and converts them to a 24-hour hour. Stamps hour, minute and zero
     * seconds onto the shared calendar, so the date is whatever that calendar already holds. Also
     * sets timeText and the hourOfDay and selectedMinute fields that onStop saves.
     */
    private Long getPickedTimeMillis() {
        selectedMinute = Integer.parseInt(minuteItems.get(minuteLoop.getSelectedItem()));
        if (TimeFormatUtil.is24HourFormat(getContext())) {
            hourOfDay = Integer.valueOf(hourItems.get(hourLoop.getSelectedItem()));
            timeText.setText(hourOfDay + ":" + minuteItems.get(minuteLoop.getSelectedItem()));
        } else {
            hourOfDay = Integer.valueOf(hourItems.get(hourLoop.getSelectedItem()));
            timeText.setText(hourItems.get(hourLoop.getSelectedItem()) + ":" + minuteItems.get(minuteLoop.getSelectedItem()) + " " + getString(R.string.PM));
            // For example, 12 PM stays 12, 03 PM becomes 15, 12 AM becomes 0 and 11 AM stays 11.
            if (amPmLoop.getSelectedItem() == 1) {
                if (hourOfDay != 12) {
                    hourOfDay = hourOfDay + 12;
                }
            } else {
                hourOfDay = Integer.valueOf(hourItems.get(hourLoop.getSelectedItem()));
                timeText.setText(hourItems.get(hourLoop.getSelectedItem()) + ":" + minuteItems.get(minuteLoop.getSelectedItem()) + " " + getString(R.string.AM));
                if (hourOfDay == 12) {
                    hourOfDay = 0;
                }
            }
        }
        // Only hour, minute and second are set; the date and the milliseconds stay as the calendar
        // already holds them.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, selectedMinute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Sets one alarm at time, or a day later if time has passed. On API 19 and above, a time equal
     * to the current millisecond sets nothing.
     */
    private void scheduleAlarm(Long time) {
        long nowTime = System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getContext(), MyReminderReceiver.class);
        int PI_flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 1 with an Intent for the same receiver names a single PendingIntent, and
        // FLAG_UPDATE_CURRENT reuses it, so each schedule replaces the earlier alarm instead of
        // adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 1, alarmIntent, PI_flag);
        int oneDayMillis = 86400000;
        // API 23 and up uses setExactAndAllowWhileIdle and API 19 to 22 uses setExact, each
        // setting one alarm; below 19, setRepeating fires from time and again every 24 hours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23+
            if (time > nowTime) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else if (time < nowTime) {
                // For example, picking 07:00 at 09:00 adds 86,400,000 ms and so sets the alarm for
                // 07:00 the next day.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time + oneDayMillis, pendingIntent);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // API < 19
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, oneDayMillis, pendingIntent);
        } else {
            // API >= 19, <23
            if (time > nowTime) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else if (time < nowTime) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time + oneDayMillis, pendingIntent);
            }
        }
    }

    /**
     * Builds a PendingIntent matching the one scheduleAlarm uses, with the same receiver and
     * request code 1, so AlarmManager.cancel finds that alarm and removes it.
     */
    private void cancelAlarm() {
        Intent alarmIntent = new Intent(getContext(), MyReminderReceiver.class);
        int PI_flag = 0;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 1, alarmIntent, PI_flag);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the switch is on, the alarm is rescheduled from the wheels, so leaving the screen
        // keeps it at the chosen time; the flag is stored as 1 or 0.
        if (reminderSwitch.isChecked()) {
            scheduleAlarm(getPickedTimeMillis());
            config.updateEnableReminder(1);
        } else {
            config.updateEnableReminder(0);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, selectedMinute);
        // Saved as seconds after the day start; for example, 08:30 gives 30600 when the calendar's
        // date is the day that TimeUtils.getDayStartMillis() refers to.
        long timeMillis = calendar.getTimeInMillis() - TimeUtils.getDayStartMillis();
        config.updateReminderTime(timeMillis / 1000L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dailyreminderlayout, null);
        bindViews(view);
        return view;
    }

}
