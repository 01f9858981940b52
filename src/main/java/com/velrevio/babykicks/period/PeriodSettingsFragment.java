/*
 * Lets the user set the last period start, cycle length and due date with three popup wheel
 * pickers, keeping them tied by due = start + 280 days + (cycle − 28) days. bindViews inflates the
 * popups and builds every picker list, then initData loads the saved profile, fills the wheels and
 * attaches listeners; onCreateView keeps that order. A day pick updates at once, while a year or
 * month pick rebuilds the day list and hands one shared Calendar to a background task that reads
 * the day 300 ms later on the UI thread. A due date found earlier than today is replaced before
 * wheels are positioned, and onPause writes the values back to the profile and its logs.
 */
package com.velrevio.babykicks.period;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.entity.ZProfile;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.LogUtil;
import com.velrevio.babykicks.util.TimeUtils;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PeriodSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * profilePaddingLoopA and profilePaddingLoopB only ever receive emptyLabels in initData, so
     * they show blank rows.
     */
    LoopView profilePaddingLoopA;
    LoopView profilePaddingLoopB;
    LoopView cycleLengthLoop;
    /**
     * Each popup is created on first use in showPopup and reused afterwards; until then it is
     * null, which showPopup and dismissPopups check before use.
     */
    private PopupWindow lastPeriodPopup;
    private PopupWindow dueDatePopup;
    private PopupWindow cycleLengthPopup;
    /**
     * Popup content views inflated in bindViews; initLists looks the year, month and day wheels up
     * inside them again according to the locale.
     */
    View lastPeriodPopupView;
    View dueDatePopupView;
    View cycleLengthPopupView;
    View expiredDialogView;
    /**
     * dayNumbers and dayLabels are parallel lists for the start-day wheel: index i holds day i +
     * 1, plain and with daySuffix. refreshStartDays resizes both to 28–31 entries.
     */
    List<String> dayNumbers;
    /**
     * 31 blank strings, used to fill the padding wheels.
     */
    List<String> emptyLabels;
    /**
     * yearNumbers spans 1900 to 2199, so a year's wheel index is year − 1900, e.g. 2024 at 124;
     * yearLabels covers the same range with yearSuffix.
     */
    List<String> yearNumbers;
    /**
     * monthNumbers holds "1" to "12" and monthLabels the localized names, both indexed by the
     * 0-based Calendar month.
     */
    List<String> monthNumbers;
    List<String> yearLabels;
    List<String> monthLabels;
    List<String> dayLabels;
    /**
     * dueDayLabels and dueDayNumbers mirror dayLabels and dayNumbers for the due-day wheel;
     * buildDaysForMonth resizes them.
     */
    List<String> dueDayLabels;
    /**
     * The strings "20" to "45"; a cycle length sits at wheel position cycleLength − 20.
     */
    List<String> cycleLengthNumbers;
    List<String> dueDayNumbers;
    ImageView lastPeriodDoneImage;
    ImageView dueDateDoneImage;
    ImageView cycleLengthDoneImage;
    /**
     * The chosen period-start date with a 1-based month, kept in step with the start wheels and
     * used to size the day list and fill the shared calendar.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    /**
     * Written as a side effect of formatWeeksAndDays: whole weeks and the leftover days, rounded
     * up.
     */
    int weeksCount;
    int extraDaysCount;
    /**
     * The chosen due date with a 1-based month, mirrored from the due wheels.
     */
    int dueYear;
    int dueMonth;
    int dueDay;
    /**
     * One day in milliseconds, 86,400,000.
     */
    long dayMillis = 60 * 60 * 1000 * 24;
    SimpleDateFormat dateFormat;
    /**
     * Appended to year and day labels; empty except for the Chinese and Japanese locales tested in
     * initLists.
     */
    String yearSuffix = "";
    String daySuffix = "";
    ZProfile profile;
    /**
     * Due date and period start in epoch milliseconds, held as doubles; the profile stores both as
     * seconds after TimeUtils.getReferenceMillis().
     */
    double dueDateMillis;
    TextView lastPeriodText;
    double periodStartMillis;
    TextView dueDateText;
    /**
     * Cycle length in days; the wheel offers 20 to 45 and initData falls back to 30 when the
     * profile holds 0.
     */
    int cycleLength;
    TextView cycleLengthText;
    /**
     * When true, a chosen due date keeps the period start and derives the cycle length. When
     * false, it keeps the cycle length and derives the period start. The two switch texts in
     * onClick set it.
     */
    boolean isCycleMode;
    TextView pregnancyWeeksText;
    TextView daysRemainingText;
    TextView menstrualChangeText;
    TextView cycleChangeText;
    /**
     * Notice shown by syncDuePickers when a due date lies before today; created once in
     * createExpiredDialog.
     */
    AlertDialog expiredDialog;
    TextView dialogTitleText;
    /**
     * Made visible while a popup is up and hidden again when one is dismissed.
     */
    LinearLayout bottomLayout;
    TextView dialogMessageText;
    TextView dialogOkText;
    LoopView lastPeriodYearLoop;
    LoopView lastPeriodDayLoop;
    LoopView lastPeriodMonthLoop;
    LoopView lastPeriodPaddingLoop;
    LoopView lastPeriodNullLoop;
    LoopView dueYearLoop;
    LoopView dueDayLoop;
    LoopView dueMonthLoop;

    /**
     * Keeps the given due date and works back to the period start with the current cycle length,
     * e.g. cycle 30 puts the start 282 days earlier. syncStartPickers then moves the start wheels
     * and may replace both dates if the due date is before today, so the texts below read the
     * fields after that.
     */
    final void setDueDate(Long dueDate, Calendar calendar) {
        this.dueDateMillis = (double)dueDate.longValue();
        this.periodStartMillis = (double)this.calcStartFromDue(dueDate, this.cycleLength).longValue();
        this.syncStartPickers(calendar, false);
        this.lastPeriodText.setText(this.dateFormat.format(this.periodStartMillis));
        // Time since the period start gives the week count; time left until the due date gives the
        // days remaining.
        this.pregnancyWeeksText.setText(this.formatWeeksAndDays(Long.valueOf((long)((double)System.currentTimeMillis() - this.periodStartMillis))));
        this.daysRemainingText.setText(this.formatDaysRemaining(Long.valueOf((long)(this.dueDateMillis - (double)System.currentTimeMillis()))));
    }

    /**
     * Inverse of setDueDate: keeps the given period start, derives the due date with calcDueDate
     * and moves the due wheels. syncDuePickers may reset both dates and show the expired notice if
     * the derived due date is before today. It is reached from the start-day and cycle-length
     * listeners and from updateCycleLength.
     */
    final void setPeriodStart(Long periodStart, Calendar calendar) {
        this.periodStartMillis = (double)periodStart.longValue();
        this.dueDateMillis = (double)this.calcDueDate(periodStart, this.cycleLength).longValue();
        this.syncDuePickers(calendar, (long)this.dueDateMillis, false);
        this.dueDateText.setText(this.dateFormat.format(this.dueDateMillis));
        this.pregnancyWeeksText.setText(this.formatWeeksAndDays(Long.valueOf((long)((double)System.currentTimeMillis() - this.periodStartMillis))));
        this.daysRemainingText.setText(this.formatDaysRemaining(Long.valueOf((long)(this.dueDateMillis - (double)System.currentTimeMillis()))));
    }

    /**
     * The day gap between the dates maps to cycle = gap − 252, so gaps 272..297 cover cycles
     * 20..45; a gap of 282 gives 30. With a gap of 300 the cycle becomes 45 and setPeriodStart
     * moves the due date to 297 days after the start; with 260 the cycle becomes 20 and the due
     * date moves to 272 days.
     */
    final void updateCycleLength(Long dueDate, Long periodStart, Calendar calendar) {
        // cycle length is limited to 20..45 days; outside that range the due date is recomputed
        if ((dueDate - periodStart) / this.dayMillis > 297L) {
            this.cycleLength = 45;
            this.setPeriodStart(periodStart, calendar);
        } else if ((dueDate - periodStart) / this.dayMillis < 272L) {
            this.cycleLength = 20;
            this.setPeriodStart(periodStart, calendar);
        } else {
            // Only this branch keeps the passed due date; periodStartMillis is not written here.
            this.dueDateMillis = (double)dueDate.longValue();
            this.cycleLength = this.calcCycleLength(dueDate, periodStart);
            this.dueDateText.setText(this.dateFormat.format(this.dueDateMillis));
            this.daysRemainingText.setText(this.formatDaysRemaining(Long.valueOf((long)(this.dueDateMillis - (double)System.currentTimeMillis()))));
        }

        this.cycleLengthText.setText(String.valueOf(this.cycleLength));
        // The wheel index is the length minus the first entry, 20, e.g. 30 → position 10.
        this.cycleLengthLoop.setCurrentPosition(this.cycleLength - 20);
    }

    /**
     * Closes whichever popup is open and hides the bottom layout that is shown
     * while a popup is up.
     */
    private void dismissPopups() {
        if (this.lastPeriodPopup != null && this.lastPeriodPopup.isShowing()) {
            this.lastPeriodPopup.dismiss();
            this.bottomLayout.setVisibility(View.GONE);
        }

        if (this.dueDatePopup != null && this.dueDatePopup.isShowing()) {
            this.dueDatePopup.dismiss();
            this.bottomLayout.setVisibility(View.GONE);
        }

        if (this.cycleLengthPopup != null && this.cycleLengthPopup.isShowing()) {
            this.cycleLengthPopup.dismiss();
            this.bottomLayout.setVisibility(View.GONE);
        }

    }

    // start of the day, optionally moved back by some months; in seconds relative to the time offset when requested
    private long getDayStartMillis(Long timeMillis, boolean inSeconds, int monthsBack) {
        // Called with monthsBack 0 to truncate stored dates and to get today's start, and with 1
        // to build a default period start one month back.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis.longValue());
        // The date is kept and the time of day cleared. A negative month rolls into
        // the previous year, e.g. January minus 1 becomes December of the year before. Day 31 in a
        // shorter target month rolls forward into the next month.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - monthsBack, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // The six-argument set leaves the milliseconds untouched, so they are cleared
        // separately to land exactly on midnight.
        calendar.set(Calendar.MILLISECOND, 0);
        // In seconds mode the result is (day start − reference) / 1000, truncated. onPause stores
        // values in this form, and initData turns them back into milliseconds.
        return inSeconds ? (calendar.getTimeInMillis() - TimeUtils.getReferenceMillis()) / 1000L : calendar.getTimeInMillis();
    }

    // due date: 280 days after the period start, shifted by the cycle's difference from 28 days
    private Long calcDueDate(Long periodStart, int cycle) {
        // E.g. cycle 28 gives 280 days after the start, cycle 30 gives 282, cycle 20 gives 272 and
        // cycle 45 gives 297.
        return periodStart + this.dayMillis * 280L + (long)(cycle - 28) * this.dayMillis;
    }

    /**
     * Inverse of calcDueDate: whole days between the dates minus 252, e.g. 282 → 30. The division
     * drops any part day.
     */
    private int calcCycleLength(Long dueDate, Long periodStart) {
        return (int)((dueDate - periodStart) / this.dayMillis + 28L - 280L);
    }

    /**
     * Steps back 280 days plus (cycle − 28) days, e.g. 282 days before the due date for cycle 30.
     */
    private Long calcStartFromDue(Long dueDate, int cycle) {
        return dueDate - this.dayMillis * 280L - (long)(cycle - 28) * this.dayMillis;
    }

    /**
     * Loads the profile into the fields, then fills the wheels and attaches listeners. It needs
     * the views, lists and popups that bindViews creates. For each of the three stored values, 0
     * counts as unset.
     */
    private void initData() {
        this.dateFormat = DateFormatter.getWeekdayDate(this.getContext());
        this.profile = this.config.getProfile();
        Calendar calendar;
        if (this.profile.getZPERIOD() != 0.0) {
            // Stored as seconds after TimeUtils.getReferenceMillis(), so it is scaled to
            // milliseconds and the reference added back.
            this.periodStartMillis = this.profile.getZPERIOD() * 1000.0 + (double)TimeUtils.getReferenceMillis();
        } else {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Default start: one month before today at 00:00:00, with the milliseconds left as
            // they were.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            this.periodStartMillis = (double)calendar.getTimeInMillis();
        }

        if (this.profile.getZCYCLE() != 0) {
            this.cycleLength = this.profile.getZCYCLE();
        } else {
            this.cycleLength = 30;
        }

        if (this.profile.getZDUEDATE() != 0.0) {
            this.dueDateMillis = this.profile.getZDUEDATE() * 1000.0 + (double)TimeUtils.getReferenceMillis();
        } else {
            // Without a stored due date it follows from the start and cycle, e.g. a 30-day cycle
            // puts it 282 days later.
            this.dueDateMillis = (double)this.calcDueDate((long)this.periodStartMillis, this.cycleLength).longValue();
        }

        // The day wheels are not filled here: syncStartPickers and syncDuePickers, reached through
        // setListeners, load day lists sized for the selected months.
        this.setLoopItems(this.lastPeriodYearLoop, this.yearLabels);
        this.setLoopItems(this.lastPeriodMonthLoop, this.monthLabels);
        this.setLoopItems(this.lastPeriodNullLoop, this.emptyLabels);
        this.setLoopItems(this.lastPeriodPaddingLoop, this.emptyLabels);
        this.setLoopItems(this.dueYearLoop, this.yearLabels);
        this.setLoopItems(this.dueMonthLoop, this.monthLabels);
        this.setLoopItems(this.profilePaddingLoopB, this.emptyLabels);
        this.setLoopItems(this.profilePaddingLoopA, this.emptyLabels);
        this.setLoopItems(this.cycleLengthLoop, this.cycleLengthNumbers);
        this.cycleLengthLoop.setNotLoop();
        // setListeners positions every wheel from the fields before attaching listeners.
        // refreshTexts then writes all five texts from the fields, which that positioning may have
        // changed.
        this.setListeners();
        this.refreshTexts();
    }

    /**
     * Builds the expired notice once from its own layout; sizeDialog shows it, and its OK text
     * only dismisses it.
     */
    private void createExpiredDialog() {
        this.expiredDialogView = this.getLayoutInflater().inflate(R.layout.downdialoglayout, null);
        this.dialogTitleText = (TextView)this.expiredDialogView.findViewById(R.id.sucesstitle_tv);
        this.dialogMessageText = (TextView)this.expiredDialogView.findViewById(R.id.sucessmessage_tv);
        this.dialogOkText = (TextView)this.expiredDialogView.findViewById(R.id.sucessok_tv);
        this.dialogTitleText.setText(this.getString(R.string.Note));
        this.dialogMessageText.setText(this.getString(R.string.Yourpreproductionperiodhasexpired));
        this.dialogOkText.setText(this.getString(R.string.ok));
        this.dialogOkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeriodSettingsFragment.this.expiredDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), R.style.dialog);
        builder.setView(this.expiredDialogView);
        this.expiredDialog = builder.create();
    }

    /**
     * Creates every picker list and decides, by locale, which of the three wheel slots in each
     * popup holds the year, month and day. This reassigns the wheels that bindViews looked up, so
     * it must come after inflation. initData later loads these lists into the wheels.
     */
    private void initLists() {
        Locale locale = AppUtils.getAppLocale(this.getContext());
        Calendar calendar = Calendar.getInstance();
        this.monthNumbers = new ArrayList();
        this.monthLabels = new ArrayList();
        this.yearLabels = new ArrayList();
        this.dayLabels = new ArrayList();
        this.dueDayLabels = new ArrayList();
        this.yearNumbers = new ArrayList();
        this.cycleLengthNumbers = new ArrayList();
        this.dayNumbers = new ArrayList();
        this.dueDayNumbers = new ArrayList();
        this.emptyLabels = new ArrayList();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", locale);
        // the picker columns are ordered by locale: year-month-day, month-day-year or day-month-year
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)|| locale.equals(Locale.JAPAN)){
            // Abbreviated month pattern for these two locales; the full name otherwise.
            monthFormat = new SimpleDateFormat("MMM", locale);
            this.lastPeriodYearLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopview);
            this.lastPeriodMonthLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopviewmonth);
            this.lastPeriodDayLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopviewday);
            this.dueYearLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopview);
            this.dueMonthLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopviewmonth);
            this.dueDayLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopviewday);
            this.yearSuffix = "年";
            this.daySuffix = "日";
        } else if (locale.equals(Locale.ENGLISH)) {
            // English order is month, day, year.
            this.lastPeriodMonthLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopview);
            this.lastPeriodDayLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopviewmonth);
            this.lastPeriodYearLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopviewday);
            this.dueMonthLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopview);
            this.dueDayLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopviewmonth);
            this.dueYearLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopviewday);
        } else {
            // All other locales use day, month, year.
            this.lastPeriodDayLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopview);
            this.lastPeriodMonthLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopviewmonth);
            this.lastPeriodYearLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopviewday);
            this.dueDayLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopview);
            this.dueMonthLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopviewmonth);
            this.dueYearLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopviewday);
        }

        // 300 years, 1900 to 2199; a date outside this range has no wheel index.
        for(int year = 1900; year < 2200; ++year) {
            this.yearNumbers.add(String.valueOf(year));
            this.yearLabels.add(year + this.yearSuffix);
        }

        // 31 entries each to start; the day lists are cut to the month's length later.
        for(int day = 1; day < 32; ++day) {
            this.dayNumbers.add(String.valueOf(day));
            this.dueDayNumbers.add(String.valueOf(day));
            this.dayLabels.add(day + this.daySuffix);
            this.dueDayLabels.add(day + this.daySuffix);
            this.emptyLabels.add("");
        }

        // 26 cycle lengths, 20 to 45.
        for(int length = 20; length < 46; ++length) {
            this.cycleLengthNumbers.add(String.valueOf(length));
        }

        // first day of the month, so that setting a shorter month does not roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The calendar keeps the current year and time of day; only the month name is used.
        for(int month = 1; month < 13; ++month) {
            calendar.set(Calendar.MONTH, month - 1);
            this.monthLabels.add(monthFormat.format(calendar.getTimeInMillis()));
            this.monthNumbers.add(String.valueOf(month));
        }

    }

    /**
     * Moves the start wheels to periodStartMillis and copies the date into selectedYear,
     * selectedMonth and selectedDay. The cycle wheel is positioned here too. initial picks
     * setInitPosition for the first setup and setCurrentPosition afterwards.
     */
    private void syncStartPickers(Calendar calendar, boolean initial) {
        // A due date before today's midnight is replaced by today's midnight, and the start is
        // worked back from it, e.g. 282 days earlier for cycle 30. The due wheels and texts
        // follow. The nested syncDuePickers does not call back, because the new due date is no
        // longer in the past.
        if (this.dueDateMillis < (double)this.getDayStartMillis(System.currentTimeMillis(), false, 0)) {
            LogUtil.log(PeriodSettingsFragment.class.getName(), "第一个picker时间超过了" + this.dueDateMillis + "|||" + this.getDayStartMillis(System.currentTimeMillis(), false, 0));
            this.dueDateMillis = (double)this.getDayStartMillis(System.currentTimeMillis(), false, 0);
            this.periodStartMillis = (double)this.calcStartFromDue((long)this.dueDateMillis, this.cycleLength).longValue();
            this.syncDuePickers(calendar, (long)this.dueDateMillis, initial);
            this.refreshTexts();
        }

        calendar.setTimeInMillis((long)this.periodStartMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (initial) {
            this.lastPeriodYearLoop.setInitPosition(year - 1900);
            this.lastPeriodMonthLoop.setInitPosition(month);
            // Position is the offset from the first list entry, 20.
            this.cycleLengthLoop.setInitPosition(this.cycleLength - Integer.valueOf(this.cycleLengthNumbers.get(0)));
        } else {
            this.lastPeriodYearLoop.setCurrentPosition(year - 1900);
            this.lastPeriodMonthLoop.setCurrentPosition(month);
            this.cycleLengthLoop.setCurrentPosition(this.cycleLength - Integer.valueOf(this.cycleLengthNumbers.get(0)));
        }

        // The year must lie in 1900..2199 for this lookup; e.g. 2024 reads index 124.
        this.selectedYear = Integer.parseInt(this.yearNumbers.get(year - 1900));
        this.selectedMonth = Integer.parseInt(this.monthNumbers.get(month));
        // The day list is resized for the new month before the day position is set, so a day such
        // as 31 has an entry.
        this.refreshStartDays();
        if (initial) {
            this.lastPeriodDayLoop.setInitPosition(day - 1);
        } else {
            this.lastPeriodDayLoop.setCurrentPosition(day - 1);
        }

        this.selectedDay = Integer.parseInt(this.dayNumbers.get(day - 1));
    }

    /**
     * Counterpart of syncStartPickers for the due wheels, taking the due date as a parameter.
     * Fills dueYear, dueMonth and dueDay, and rebuilds the due-day list before placing its wheel.
     */
    private void syncDuePickers(Calendar calendar, Long dueDate, boolean initial) {
        // A past due date shows the expired notice and resets the start to one month before today.
        // The due date is then derived again, e.g. 282 days after that start for cycle 30, roughly
        // eight months ahead. The nested syncStartPickers therefore finds it in the future and
        // does not call back here.
        if (dueDate < this.getDayStartMillis(System.currentTimeMillis(), false, 0)) {
            LogUtil.log(PeriodSettingsFragment.class.getName(), "时间超过了" + dueDate + "|||" + this.getDayStartMillis(System.currentTimeMillis(), false, 0));
            this.sizeDialog(this.expiredDialog);
            this.periodStartMillis = (double)this.getDayStartMillis(System.currentTimeMillis(), false, 1);
            this.dueDateMillis = (double)this.calcDueDate((long)this.periodStartMillis, this.cycleLength).longValue();
            dueDate = (long)this.dueDateMillis;
            this.syncStartPickers(calendar, initial);
            this.refreshTexts();
        }

        // The shared calendar is overwritten with the due date, so callers cannot rely on the
        // fields they set on it before.
        calendar.setTimeInMillis(dueDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (initial) {
            this.dueYearLoop.setInitPosition(year - 1900);
            this.dueMonthLoop.setInitPosition(month);
        } else {
            this.dueYearLoop.setCurrentPosition(year - 1900);
            this.dueMonthLoop.setCurrentPosition(month);
        }

        this.dueYear = Integer.parseInt(this.yearNumbers.get(year - 1900));
        this.dueMonth = Integer.parseInt(this.monthNumbers.get(month));
        // buildDaysForMonth resizes dueDayNumbers in place, so the dueDay lookup below reads the
        // list for this month.
        this.setLoopItems(this.dueDayLoop, this.buildDaysForMonth(this.dueYear, this.dueMonth));
        if (initial) {
            this.dueDayLoop.setInitPosition(day - 1);
        } else {
            this.dueDayLoop.setCurrentPosition(day - 1);
        }

        this.dueDay = Integer.parseInt(this.dueDayNumbers.get(day - 1));
    }

    /**
     * Looks up the main texts, inflates the three popup layouts with their wheels and done
     * buttons, then builds the dialog and lists. Every clickable view shares this fragment's
     * onClick. An attached activity is needed for its inflater.
     */
    private void bindViews(View view) {
        this.bottomLayout = (LinearLayout)view.findViewById(R.id.bottom_llayout);
        this.lastPeriodText = (TextView)view.findViewById(R.id.myprofilefirst_tv);
        this.dueDateText = (TextView)view.findViewById(R.id.myprofilethird_tv);
        this.cycleLengthText = (TextView)view.findViewById(R.id.myprofilesecond_tv);
        this.pregnancyWeeksText = (TextView)view.findViewById(R.id.myprofilefourth_tv);
        this.daysRemainingText = (TextView)view.findViewById(R.id.myprofilefifth_tv);
        // The last-period and due-date popups use the same wheel ids, so each lookup is scoped to
        // its own popup view.
        this.lastPeriodPopupView = this.getActivity().getLayoutInflater().inflate(R.layout.settingupwindowlayout, null);
        this.lastPeriodYearLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopview);
        this.lastPeriodMonthLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopviewmonth);
        this.lastPeriodDayLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopviewday);
        this.lastPeriodPaddingLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.myloopviewnull);
        this.lastPeriodNullLoop = (LoopView)this.lastPeriodPopupView.findViewById(R.id.mynullloopview);
        this.lastPeriodDoneImage = (ImageView)this.lastPeriodPopupView.findViewById(R.id.btndone_iv);
        this.dueDatePopupView = this.getActivity().getLayoutInflater().inflate(R.layout.profilepouplayout, null);
        this.menstrualChangeText = (TextView)this.dueDatePopupView.findViewById(R.id.changemenses_tv);
        this.cycleChangeText = (TextView)this.dueDatePopupView.findViewById(R.id.changecycle_tv);
        this.dueYearLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopview);
        this.dueMonthLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopviewmonth);
        this.dueDayLoop = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopviewday);
        this.profilePaddingLoopA = (LoopView)this.dueDatePopupView.findViewById(R.id.myloopviewnull);
        this.profilePaddingLoopB = (LoopView)this.dueDatePopupView.findViewById(R.id.mynullloopview);
        this.dueDateDoneImage = (ImageView)this.dueDatePopupView.findViewById(R.id.btndone_iv);
        // The cycle popup has a single wheel; all three done buttons share the id btndone_iv.
        this.cycleLengthPopupView = this.getActivity().getLayoutInflater().inflate(R.layout.profilesecondpouplayout, null);
        this.cycleLengthLoop = (LoopView)this.cycleLengthPopupView.findViewById(R.id.myloopview);
        this.cycleLengthDoneImage = (ImageView)this.cycleLengthPopupView.findViewById(R.id.btndone_iv);
        this.createExpiredDialog();
        this.initLists();
        this.lastPeriodText.setOnClickListener(this);
        this.dueDateText.setOnClickListener(this);
        this.cycleLengthText.setOnClickListener(this);
        this.lastPeriodDoneImage.setOnClickListener(this);
        this.dueDateDoneImage.setOnClickListener(this);
        this.cycleLengthDoneImage.setOnClickListener(this);
        this.menstrualChangeText.setOnClickListener(this);
        this.cycleChangeText.setOnClickListener(this);
    }

    private void saveProfile(ZProfile profile) {
        this.config.updateProfile(profile);
    }


    /**
     * month is 1-based. The shared dueDayNumbers and dueDayLabels are refilled only when their
     * length changes, and the same list instance is always returned.
     */
    private List<String> buildDaysForMonth(int year, int month) {
        // Leap year when divisible by 400, or by 4 but not by 100: 2000 and 2024 are, 1900 and
        // 2100 are not.
        if (year % 100 == 0 && year % 400 == 0 || year % 100 != 0 && year % 4 == 0) {
            // Months other than 1, 3, 5, 7, 8, 10 and 12: February gets 29 days in this branch,
            // and April, June, September and November get 30.
            if (month != 1 && month != 3 && month != 5 && month != 7 && month != 8 && month != 10 && month != 12) {
                if (month == 2) {
                    // Only a length change triggers a refill, so moving between two 31-day months
                    // leaves both lists untouched.
                    if (this.dueDayNumbers.size() != 29) {
                        this.dueDayNumbers.clear();
                        this.dueDayLabels.clear();

                        for(int day = 1; day < 30; ++day) {
                            this.dueDayNumbers.add(String.valueOf(day));
                            this.dueDayLabels.add(day + this.daySuffix);
                        }
                    }
                } else if (this.dueDayNumbers.size() != 30) {
                    this.dueDayNumbers.clear();
                    this.dueDayLabels.clear();

                    for(int day = 1; day < 31; ++day) {
                        this.dueDayNumbers.add(String.valueOf(day));
                        this.dueDayLabels.add(day + this.daySuffix);
                    }
                }
            } else if (this.dueDayNumbers.size() != 31) {
                this.dueDayNumbers.clear();
                this.dueDayLabels.clear();

                for(int day = 1; day < 32; ++day) {
                    this.dueDayNumbers.add(String.valueOf(day));
                    this.dueDayLabels.add(day + this.daySuffix);
                }
            }
        } else if (month != 1 && month != 3 && month != 5 && month != 7 && month != 8 && month != 10 && month != 12) {
            if (month == 2) {
                if (this.dueDayNumbers.size() != 28) {
                    this.dueDayNumbers.clear();
                    this.dueDayLabels.clear();

                    for(int day = 1; day < 29; ++day) {
                        this.dueDayNumbers.add(String.valueOf(day));
                        this.dueDayLabels.add(day + this.daySuffix);
                    }
                }
            } else if (this.dueDayNumbers.size() != 30) {
                this.dueDayNumbers.clear();
                this.dueDayLabels.clear();

                for(int day = 1; day < 31; ++day) {
                    this.dueDayNumbers.add(String.valueOf(day));
                    this.dueDayLabels.add(day + this.daySuffix);
                }
            }
        } else if (this.dueDayNumbers.size() != 31) {
            this.dueDayNumbers.clear();
            this.dueDayLabels.clear();

            for(int day = 1; day < 32; ++day) {
                this.dueDayNumbers.add(String.valueOf(day));
                this.dueDayLabels.add(day + this.daySuffix);
            }
        }

        return this.dueDayLabels;
    }

    /**
     * Same sizing as buildDaysForMonth, but it reads selectedYear and selectedMonth and fills
     * dayNumbers and dayLabels. Unlike buildDaysForMonth, it always reloads lastPeriodDayLoop
     * itself, changed or not.
     */
    private void refreshStartDays() {
        // A break out of this block leads to the non-leap sizing below; falling through reaches
        // the leap sizing, which returns.
        leapYear: {
            // Years not divisible by 400 are tested further: a century year, or one not divisible
            // by 4, is not leap, e.g. 1900 and 2023. 2000 and 2024 fall through as leap.
            if (this.selectedYear % 100 != 0 || this.selectedYear % 400 != 0) {
                if (this.selectedYear % 100 == 0) {
                    break leapYear;
                }

                if (this.selectedYear % 4 != 0) {
                    break leapYear;
                }
            }

            if (this.selectedMonth != 1 && this.selectedMonth != 3 && this.selectedMonth != 5 && this.selectedMonth != 7 && this.selectedMonth != 8 && this.selectedMonth != 10 && this.selectedMonth != 12) {
                if (this.selectedMonth == 2) {
                    if (this.dayNumbers.size() != 29) {
                        this.dayNumbers.clear();
                        this.dayLabels.clear();

                        for(int day = 1; day < 30; ++day) {
                            this.dayNumbers.add(String.valueOf(day));
                            this.dayLabels.add(day + this.daySuffix);
                        }
                    }
                } else if (this.dayNumbers.size() != 30) {
                    this.dayNumbers.clear();
                    this.dayLabels.clear();

                    for(int day = 1; day < 31; ++day) {
                        this.dayNumbers.add(String.valueOf(day));
                        this.dayLabels.add(day + this.daySuffix);
                    }
                }
            } else if (this.dayNumbers.size() != 31) {
                this.dayNumbers.clear();
                this.dayLabels.clear();

                for(int day = 1; day < 32; ++day) {
                    this.dayNumbers.add(String.valueOf(day));
                    this.dayLabels.add(day + this.daySuffix);
                }
            }

            this.setLoopItems(this.lastPeriodDayLoop, this.dayLabels);
            return;
        }

        if (this.selectedMonth != 1 && this.selectedMonth != 3 && this.selectedMonth != 5 && this.selectedMonth != 7 && this.selectedMonth != 8 && this.selectedMonth != 10 && this.selectedMonth != 12) {
            if (this.selectedMonth == 2) {
                if (this.dayNumbers.size() != 28) {
                    this.dayNumbers.clear();
                    this.dayLabels.clear();

                    for(int day = 1; day < 29; ++day) {
                        this.dayNumbers.add(String.valueOf(day));
                        this.dayLabels.add(day + this.daySuffix);
                    }
                }
            } else if (this.dayNumbers.size() != 30) {
                this.dayNumbers.clear();
                this.dayLabels.clear();

                for(int day = 1; day < 31; ++day) {
                    this.dayNumbers.add(String.valueOf(day));
                    this.dayLabels.add(day + this.daySuffix);
                }
            }
        } else if (this.dayNumbers.size() != 31) {
            this.dayNumbers.clear();
            this.dayLabels.clear();

            for(int day = 1; day < 32; ++day) {
                this.dayNumbers.add(String.valueOf(day));
                this.dayLabels.add(day + this.daySuffix);
            }
        }

        this.setLoopItems(this.lastPeriodDayLoop, this.dayLabels);
    }

    private void setLoopItems(LoopView loopView, List<String> items) {
        // Every wheel gets text size 16 whenever its items are set.
        loopView.setTextSize(16.0F);
        loopView.setItems(items);
    }

    /**
     * One Calendar is created here and shared by every listener and by the delayed tasks they
     * start, so each listener sets year and month on it before use. The wheels are positioned with
     * initial=true before any listener is attached.
     */
    private void setListeners() {
        final Calendar calendar = Calendar.getInstance();
        this.syncStartPickers(calendar, true);
        this.syncDuePickers(calendar, (long)this.dueDateMillis, true);
        this.lastPeriodYearLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // A year change can change February's length, so the day list is rebuilt and the
                // day is read later by the delayed task, not here.
                PeriodSettingsFragment.this.selectedYear = Integer.parseInt(PeriodSettingsFragment.this.yearNumbers.get(position));
                PeriodSettingsFragment.this.refreshStartDays();
                calendar.set(Calendar.YEAR, PeriodSettingsFragment.this.selectedYear);
                calendar.set(Calendar.MONTH, PeriodSettingsFragment.this.selectedMonth - 1);
                PeriodSettingsFragment.this.scheduleStartUpdate(calendar);
            }
        });
        this.lastPeriodMonthLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // A month change can shorten the day list, e.g. from 31 to 30 entries, so the day
                // is likewise read after the delay.
                PeriodSettingsFragment.this.selectedMonth = Integer.parseInt(PeriodSettingsFragment.this.monthNumbers.get(position));
                PeriodSettingsFragment.this.refreshStartDays();
                calendar.set(Calendar.YEAR, PeriodSettingsFragment.this.selectedYear);
                calendar.set(Calendar.MONTH, PeriodSettingsFragment.this.selectedMonth - 1);
                PeriodSettingsFragment.this.scheduleStartUpdate(calendar);
            }
        });
        // Reloads the start-day wheel for selectedYear and selectedMonth before its listener is
        // attached.
        this.refreshStartDays();
        this.lastPeriodDayLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Reads the index through dayNumbers, index 0 → day 1, and applies the date at
                // once, with no delay.
                PeriodSettingsFragment.this.selectedDay = Integer.parseInt(PeriodSettingsFragment.this.dayNumbers.get(position));
                calendar.set(Calendar.YEAR, PeriodSettingsFragment.this.selectedYear);
                calendar.set(Calendar.MONTH, PeriodSettingsFragment.this.selectedMonth - 1);
                calendar.set(Calendar.DAY_OF_MONTH, PeriodSettingsFragment.this.selectedDay);
                PeriodSettingsFragment.this.lastPeriodText.setText(PeriodSettingsFragment.this.formatDate(calendar));
                // setPeriodStart derives and shows the due date and moves the due wheels to match.
                PeriodSettingsFragment.this.setPeriodStart(calendar.getTimeInMillis(), calendar);
            }
        });
        this.dueYearLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                PeriodSettingsFragment.this.dueYear = Integer.parseInt(PeriodSettingsFragment.this.yearNumbers.get(position));
                // The due-day list is rebuilt for the new year before the delayed read, as on the
                // start side.
                PeriodSettingsFragment.this.setLoopItems(PeriodSettingsFragment.this.dueDayLoop, PeriodSettingsFragment.this.buildDaysForMonth(PeriodSettingsFragment.this.dueYear, PeriodSettingsFragment.this.dueMonth));
                calendar.set(Calendar.YEAR, PeriodSettingsFragment.this.dueYear);
                calendar.set(Calendar.MONTH, PeriodSettingsFragment.this.dueMonth - 1);
                PeriodSettingsFragment.this.scheduleDueUpdate(calendar);
            }
        });
        this.dueMonthLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                PeriodSettingsFragment.this.dueMonth = Integer.parseInt(PeriodSettingsFragment.this.monthNumbers.get(position));
                PeriodSettingsFragment.this.setLoopItems(PeriodSettingsFragment.this.dueDayLoop, PeriodSettingsFragment.this.buildDaysForMonth(PeriodSettingsFragment.this.dueYear, PeriodSettingsFragment.this.dueMonth));
                calendar.set(Calendar.YEAR, PeriodSettingsFragment.this.dueYear);
                calendar.set(Calendar.MONTH, PeriodSettingsFragment.this.dueMonth - 1);
                PeriodSettingsFragment.this.scheduleDueUpdate(calendar);
            }
        });
        this.dueDayLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Only year and month are set here; the delayed task reads the day index and
                // completes the date.
                calendar.set(Calendar.YEAR, PeriodSettingsFragment.this.dueYear);
                calendar.set(Calendar.MONTH, PeriodSettingsFragment.this.dueMonth - 1);
                PeriodSettingsFragment.this.scheduleDueUpdate(calendar);
            }
        });
        this.cycleLengthLoop.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // A new cycle length keeps the period start and moves the due date, e.g. going
                // from 30 to 32 moves it two days later.
                PeriodSettingsFragment.this.cycleLengthText.setText(PeriodSettingsFragment.this.cycleLengthNumbers.get(position));
                PeriodSettingsFragment.this.cycleLength = Integer.parseInt(PeriodSettingsFragment.this.cycleLengthNumbers.get(position));
                PeriodSettingsFragment.this.setPeriodStart((long)PeriodSettingsFragment.this.periodStartMillis, calendar);
            }
        });
    }

    // reads the selected day after a short delay, once the day list has been rebuilt
    private void scheduleStartUpdate(Calendar calendar) {
        // Either branch sleeps 300 ms on a new thread and then runs the same UI-thread steps; the
        // choice depends only on whether the selected index still lies inside the day list.
        if (this.dayNumbers.size() > this.lastPeriodDayLoop.getSelectedItem()) {
            (new Thread(new StartDayUpdateTask(this, calendar))).start();
        } else {
            (new Thread(new StartDaySyncTask(this, calendar))).start();
        }

    }

    /**
     * Same scheme for the due wheels: both task types wait 300 ms, then read dueDayLoop's
     * selection on the UI thread.
     */
    private void scheduleDueUpdate(Calendar calendar) {
        if (this.dueDayNumbers.size() > this.dueDayLoop.getSelectedItem()) {
            (new Thread(new DueDaySyncTask(this, calendar))).start();
        } else {
            (new Thread(new DueDayUpdateTask(this, calendar))).start();
        }

    }

    /**
     * Rewrites all five summary texts from the fields; the picker sync calls it after replacing a
     * past due date.
     */
    private void refreshTexts() {
        this.lastPeriodText.setText(this.dateFormat.format(this.periodStartMillis));
        this.cycleLengthText.setText(String.valueOf(this.cycleLength));
        this.dueDateText.setText(this.dateFormat.format(this.dueDateMillis));
        this.pregnancyWeeksText.setText(this.formatWeeksAndDays(Long.valueOf((long)((double)System.currentTimeMillis() - this.periodStartMillis))));
        this.daysRemainingText.setText(this.formatDaysRemaining(Long.valueOf((long)(this.dueDateMillis - (double)System.currentTimeMillis()))));
    }

    /**
     * Used by the delayed UI tasks to show the shared calendar's date.
     */
    final String formatDate(Calendar calendar) {
        return this.dateFormat.format(calendar.getTimeInMillis());
    }

    /**
     * which is 1 for the last-period popup, 2 for cycle length and 3 for the due date; other
     * values do nothing. Each case closes the other two popups, then shows its own if it is not
     * already up.
     */
    private void showPopup(int which) {
        switch(which) {
            case 1:
                if (this.lastPeriodPopup == null) {
                    // Created lazily on first use.
                    this.lastPeriodPopup = new PopupWindow(this.lastPeriodPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (this.dueDatePopup != null && this.dueDatePopup.isShowing()) {
                    this.dueDatePopup.dismiss();
                    this.bottomLayout.setVisibility(View.GONE);
                }

                if (this.cycleLengthPopup != null && this.cycleLengthPopup.isShowing()) {
                    this.cycleLengthPopup.dismiss();
                    this.bottomLayout.setVisibility(View.GONE);
                }

                if (!this.lastPeriodPopup.isShowing()) {
                    // All three popups are anchored on lastPeriodText at bottom center, with
                    // bottomLayout shown alongside.
                    this.lastPeriodPopup.showAtLocation(this.lastPeriodText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    this.bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (this.cycleLengthPopup == null) {
                    this.cycleLengthPopup = new PopupWindow(this.cycleLengthPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (this.dueDatePopup != null && this.dueDatePopup.isShowing()) {
                    this.dueDatePopup.dismiss();
                    this.bottomLayout.setVisibility(View.GONE);
                }

                if (this.lastPeriodPopup != null && this.lastPeriodPopup.isShowing()) {
                    this.lastPeriodPopup.dismiss();
                    this.bottomLayout.setVisibility(View.GONE);
                }

                if (!this.cycleLengthPopup.isShowing()) {
                    this.cycleLengthPopup.showAtLocation(this.lastPeriodText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    this.bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (this.dueDatePopup == null) {
                    this.dueDatePopup = new PopupWindow(this.dueDatePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (this.lastPeriodPopup != null && this.lastPeriodPopup.isShowing()) {
                    this.lastPeriodPopup.dismiss();
                    this.bottomLayout.setVisibility(View.GONE);
                }

                if (this.cycleLengthPopup != null && this.cycleLengthPopup.isShowing()) {
                    this.cycleLengthPopup.dismiss();
                    this.bottomLayout.setVisibility(View.GONE);
                }

                if (!this.dueDatePopup.isShowing()) {
                    this.dueDatePopup.showAtLocation(this.lastPeriodText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    this.bottomLayout.setVisibility(View.VISIBLE);
                }
        }

    }

    /**
     * Shows the dialog, then sizes its window to 80% of the display width and 20% of its height,
     * e.g. 1080 × 1920 → 864 × 384.
     */
    private void sizeDialog(AlertDialog dialog) {
        dialog.show();
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = (int)((double)display.getWidth() * 0.8);
        attributes.height = (int)((double)display.getHeight() * 0.2);
        dialog.getWindow().setAttributes(attributes);
    }

    /**
     * Whole weeks, truncated toward zero, e.g. 20 days → "2"; a span before the period start gives
     * zero or a negative count.
     */
    public String formatWeeks(Long millis) {
        return String.valueOf((int)(millis / (1000L * 60L * 60L * 24L * 7L)));
    }

    /**
     * Rounds the span up to whole days, e.g. 36 hours → 2, and appends the localized Days label. A
     * span under a day in the past rounds to 0.
     */
    public String formatDaysRemaining(Long millis) {
        int dayLength = 1000 * 60 * 60 * 24;
        double value = (double)millis;
        double divisor = (double)dayLength;
        dayLength = (int)Math.ceil(value / divisor);
        return String.valueOf(dayLength) + " " + this.getString(R.string.Days);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before initData, because it creates the lists and wheels that
        // initData fills and reads.
        View view =  inflater.inflate(R.layout.myprofilelayout, null);
        this.bindViews(view);
        this.initData();
        return view;
    }

    /**
     * Splits the span into whole weeks and rounded-up leftover days and keeps both in weeksCount
     * and extraDaysCount. E.g. 10 days 3 hours → 1 week, ceil(3.125) = 4 days. An exact multiple
     * of a week leaves 0 extra days.
     */
    public String formatWeeksAndDays(Long millis) {
        int dayLength = 1000 * 60 * 60 * 24;
        int weekLength = dayLength * 7;
        this.weeksCount = (int)(millis / (long)weekLength);
        double remainder = (double)(millis % (long)weekLength);
        double divisor = (double)dayLength;
        this.extraDaysCount = (int)Math.ceil(remainder / divisor);
        String localeName = AppUtils.getAppLocale(this.getContext()).toString();
        // Chinese locales (any name containing "zh") and Japan put each number before its label;
        // all others put the label first.
        return !localeName.equals(Locale.SIMPLIFIED_CHINESE.toString()) && localeName.indexOf("zh") == -1 && !localeName.equals(Locale.JAPAN.toString()) ? this.getString(R.string.Week) + " " + this.weeksCount + " " + this.getString(R.string.Day) + " " + this.extraDaysCount : this.weeksCount + " " + this.getString(R.string.Week) + " " + this.extraDaysCount + " " + this.getString(R.string.Day);
    }

    @Override
    public void onClick(View view) {
        // One handler for every clickable view. The three done buttons share btndone_iv, so
        // dismissPopups closes whichever popup is open.
        switch(view.getId()) {
            case R.id.btndone_iv:
                this.dismissPopups();
                break;
            case R.id.changecycle_tv:
                // Switches to cycle mode only if not already in it, swapping the two texts'
                // background and text colors.
                if (!this.isCycleMode) {
                    this.cycleChangeText.setBackgroundResource(R.color.white);
                    this.cycleChangeText.setTextColor(this.getActivity().getResources().getColor(R.color.homehtmltextcolor));
                    this.menstrualChangeText.setBackgroundResource(R.color.homehtmltextcolor);
                    this.menstrualChangeText.setTextColor(this.getActivity().getResources().getColor(R.color.white));
                    this.isCycleMode = !this.isCycleMode;
                }
                break;
            case R.id.changemenses_tv:
                // Mirror of the branch above, back to menstrual mode.
                if (this.isCycleMode) {
                    this.menstrualChangeText.setBackgroundResource(R.color.white);
                    this.menstrualChangeText.setTextColor(this.getActivity().getResources().getColor(R.color.homehtmltextcolor));
                    this.cycleChangeText.setBackgroundResource(R.color.homehtmltextcolor);
                    this.cycleChangeText.setTextColor(this.getActivity().getResources().getColor(R.color.white));
                    this.isCycleMode = !this.isCycleMode;
                }
                break;
            case R.id.myprofilefirst_tv:
                this.showPopup(1);
                break;
            case R.id.myprofilesecond_tv:
                this.showPopup(2);
                break;
            case R.id.myprofilethird_tv:
                this.showPopup(3);
        }

    }

    /**
     * Writes the period start, due date and cycle length back to the profile, with both dates as
     * day-start seconds after the reference time. It then refreshes each log's week number and
     * saves the profile last.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.profile.setZPERIOD(this.getDayStartMillis((long)this.periodStartMillis, true, 0));
        this.profile.setZDUEDATE(this.getDayStartMillis((long)this.dueDateMillis, true, 0));
        this.profile.setZCYCLE(this.cycleLength);
        List logs = this.config.getLogs();

        for(int index = 0; index < logs.size(); ++index) {
            ZLogs logEntry = (ZLogs)logs.get(index);
            // Log start times are stored as seconds after the reference; converted to
            // milliseconds, their gap to the period start gives the week, e.g. 20 days → "2".
            logEntry.setZWEEKDAY(this.formatWeeks(Long.valueOf((long)(logEntry.getZSTARTTIME() * 1000.0 + (double)TimeUtils.getReferenceMillis()) - (long)this.periodStartMillis)));
            this.config.updateLogWeekday(logEntry);
        }

        this.saveProfile(this.profile);
    }
}
