/*
 * Shows a dialog at the bottom of the screen with three scroll wheels for year, month and day, and
 * reports the chosen date to an OnTimeSelectedListener. onCreate inflates the layout, finds the
 * wheels and builds the month-name lookup. onAttachedToWindow then fills the wheels from the
 * default time and the optional start time, and records their first indices. Each finished scroll
 * posts two handler messages: one stores the new index in times, and one reloads the wheel that
 * depends on it. After either message the header text is redrawn from the stored indices. Start
 * and default times are read only when the dialog is attached, so they must be set before that.
 */
package com.cylerex.weather.views.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylerex.weather.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class TimePickerDialog extends Dialog implements View.OnClickListener, WheelView.OnSelectListener {

    /**
     * Without a start time, this is how many years are listed on each side of the reference year,
     * and so also that year's index in the list. With a start time, it only bounds the end of the
     * list.
     */
    private static final int YEARGAP = 50;

    private TextView tvDate;
    private WheelView wheelL;

    private WheelView wheelM;

    private WheelView wheelR;

    private int monthInt = 0;

    /**
     * Wheel for each field type, filled in initDate. The key is the field type (TYPE_YEAR and so
     * on), not the wheel's position on screen.
     */
    private HashMap<Integer, WheelView> maps = new HashMap<Integer, WheelView>(3);
    /**
     * Selected list index for each field type. It is an index into that wheel's current data, not
     * a calendar value, so it only makes sense against the list it was taken from.
     */
    private HashMap<Integer, Integer> times = new HashMap<Integer, Integer>(3);

    private final int what_changeNum = 1;
    private final int what_notification = 2;

    /**
     * Caller-chosen value handed back unchanged in onSelected; it stays -1 until setType is
     * called.
     */
    private int mCurrentExtraType = -1;

    /**
     * Initial date in epoch millis; -1 means the current time is used.
     */
    private long mDefaultTime = -1;

    /**
     * Earliest selectable date in epoch millis. -1 means no lower bound, which makes the year list
     * a symmetric range around the default year.
     */
    private long mStartTime = -1;

    private boolean isSetStart = false;

    private int mStartYear = -1;
    private int mStartMonth = -1;
    private int mStartDay = -1;

    private OnTimeSelectedListener mOnTimeSelectedListener;

    /**
     * A Handler built without a Looper binds to the thread that creates the dialog, so messages
     * and the delayed refresh retries all run there in queue order.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // changeNum stores the new index and notification reloads the dependent wheel. Both
            // then reach update, so the header follows every message.
            switch (msg.what) {
            case what_changeNum:
                int type = msg.arg1;
                int id = msg.arg2;
                times.put(type, id);

                Log.i("times", "type=" + type + " id=" + id);
                break;
            case what_notification:
                changeWheelData(msg.arg1);
                break;
            default:
                break;
            }
            update();
        }

    };

    /**
     * Passes a change down the chain. A new year can change which months are offered, because the
     * start year drops earlier months. A new month changes the day count. A day change only needs
     * the header redrawn.
     */
    private void changeWheelData(int type) {
        if (type == TYPE_YEAR) {
            changeMonth();
        } else if (type == TYPE_MONTH) {
            changeDay();
        } else {
            update();
        }
    }

    /**
     * The month is read back from its label through shortMonthNamesMap. The month list may not
     * begin at January, so index 0 is not always month 0.
     */
    private synchronized void changeDay() {
        // 当日期大于当前月份中的天数时，重新设置天的控件数据
        int yearIndex = times.get(TYPE_YEAR);
        ArrayList<String> years = maps.get(TYPE_YEAR).getData();
        int iyear = Integer.valueOf(years.get(yearIndex));
        ArrayList<String> months = maps.get(TYPE_MONTH).getData();
        int monthIndex = times.get(TYPE_MONTH);
        String strMonth = months.get(monthIndex);
        int imonth = shortMonthNamesMap.get(strMonth);

        ArrayList<String> days = getDataByType(TYPE_DAY, iyear, imonth, 0);
        refresh(maps.get(TYPE_DAY), days);
    }

    /**
     * Rebuilds the month list for the newly selected year; in the start year the list begins at
     * the start month.
     */
    protected synchronized void changeMonth() {
        int selectedIndex = times.get(TYPE_YEAR);
        ArrayList<String> data = maps.get(TYPE_YEAR).getData();
        int year = Integer.valueOf(data.get(selectedIndex));

        ArrayList<String> months = getDataByType(TYPE_MONTH, year, 0, 0);
        refresh(maps.get(TYPE_MONTH), months);
    }

    public TimePickerDialog(Context context) {
        super(context);
    }

    public TimePickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public TimePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Must run after onCreate, which supplies the wheels and dateFormat. Setters called after the
     * dialog is attached have no effect until it is attached again.
     */
    private void initDate() {
        // Splits the start time into fields so the list builders can drop values earlier than it.
        if (mStartTime != -1) {
            Calendar tempCal = Calendar.getInstance();
            tempCal.clear();
            tempCal.setTimeInMillis(mStartTime);
            isSetStart = true;
            mStartYear = tempCal.get(Calendar.YEAR);
            mStartMonth = tempCal.get(Calendar.MONTH);
            mStartDay = tempCal.get(Calendar.DATE);
        } else {
            isSetStart = false;
        }

        locale = getContext().getResources().getConfiguration().locale;
        Calendar c = Calendar.getInstance(locale);
        if (mDefaultTime != -1) {
            c.clear();
            c.setTimeInMillis(mDefaultTime);
        }

        // A start later than the default date is where the picker starts instead.
        if (mStartTime != -1 && mStartTime > c.getTimeInMillis()) {
            Log.i("time_picker", "time picker init fail! 截止时间不能早于当前时间");
            c.setTimeInMillis(mStartTime);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH); // Jan = 0, not 1
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Fills currentType from dateFormat. With "y/M/d" it is {0,1,2}, so the left wheel holds
        // years.
        initArrangeType();

        maps.put(currentType[TYPE_YEAR], wheelL);
        maps.put(currentType[TYPE_MONTH], wheelM);
        maps.put(currentType[TYPE_DAY], wheelR);

        wheelL.setTag(currentType[TYPE_YEAR]);
        wheelM.setTag(currentType[TYPE_MONTH]);
        wheelR.setTag(currentType[TYPE_DAY]);

        // Each list is built around the default date, or around the start date when that is later.
        wheelL.setData(getDataByType(currentType[TYPE_YEAR], year, month, day));
        wheelM.setData(getDataByType(currentType[TYPE_MONTH], year, month, day));
        wheelR.setData(getDataByType(currentType[TYPE_DAY], year, month, day));

        // Each index points at the default date inside the list just built. For example, with no
        // start time and year Y, the list runs Y-50..Y+49, so the index is 50.
        int[] pos = new int[3];
        pos[0] = getDefaultPosition(currentType[TYPE_YEAR], year, month, day);
        pos[1] = getDefaultPosition(currentType[TYPE_MONTH], year, month, day);
        pos[2] = getDefaultPosition(currentType[TYPE_DAY], year, month, day);
        // 设置当前默认时间
        wheelL.setDefault(pos[0]);
        wheelM.setDefault(pos[1]);
        wheelR.setDefault(pos[2]);

        // Seeds times so that getDate and update work before any scroll.
        times.put(currentType[TYPE_YEAR], pos[0]);
        times.put(currentType[TYPE_MONTH], pos[1]);
        times.put(currentType[TYPE_DAY], pos[2]);
    }

    private Locale locale;
    private String dateFormat;
    /**
     * Maps each short month label to its 0-based month. It is built in onCreate from the same
     * DateFormatSymbols source that getMonth uses, so labels on the month wheel resolve back to
     * Calendar months.
     */
    HashMap<String, Integer> shortMonthNamesMap = new HashMap<String, Integer>(12);

    /**
     * Turns the stored indices back into a date by reading the text currently shown in each wheel.
     * clear() runs first so the time-of-day fields are zero.
     */
    private Calendar getDate() {
        // 获取日期
        Calendar c = GregorianCalendar.getInstance();
        c.clear();

        int yearIndex = times.get(TYPE_YEAR);
        ArrayList<String> years = maps.get(TYPE_YEAR).getData();
        int iyear = Integer.valueOf(years.get(yearIndex));
        ArrayList<String> months = maps.get(TYPE_MONTH).getData();
        int monthIndex = times.get(TYPE_MONTH);
        ArrayList<String> days = maps.get(TYPE_DAY).getData();
        int dayIndex = times.get(TYPE_DAY);

        String strMonth = months.get(monthIndex);
        int imonth = shortMonthNamesMap.get(strMonth);

        int iday = Integer.valueOf(days.get(dayIndex));

        c.set(Calendar.YEAR, iyear);
        c.set(Calendar.MONTH, imonth);
        c.set(Calendar.DAY_OF_MONTH, iday);
        return c;
    }

    /**
     * Any exception while reading the wheels is printed, for example before initDate has seeded
     * times, and the header then keeps its previous text.
     */
    private synchronized void update() {
        try {
            Calendar c = getDate();
            CharSequence date = getFormattedTime(getContext(), c.getTimeInMillis(), 128);
            Log.i("kezq", "" + System.currentTimeMillis());
            tvDate.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        initDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnCancle:
            dismiss();
            if (mOnTimeSelectedListener != null) {
                mOnTimeSelectedListener.onCancel();
            }
            break;
        case R.id.btnConfirm:
            dismiss();
            if (mOnTimeSelectedListener != null) {
                Calendar c = getDate();
                mOnTimeSelectedListener.onSelected(this, c, mCurrentExtraType);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void selecting(WheelView wheelView, int position, String item) {

    }

    // Record the new position, then refresh the wheels that depend on it
    @Override
    public void endSelect(WheelView wheelView, int position, String item) {
        // The index message is queued first, so when the notification message reloads dependent
        // wheels, times already holds the new position.
        selectingMessage(wheelView, position, item);
        onSelectedMessage(wheelView);
    }

    private void onSelectedMessage(WheelView wheelView) {
        Message msg = mHandler.obtainMessage();
        msg.what = what_notification;
        // The tag was set to the field type in initDate.
        msg.arg1 = (Integer) wheelView.getTag();
        mHandler.sendMessage(msg);
    }

    private void selectingMessage(WheelView wheelView, int position, String item) {
        int type = (Integer) wheelView.getTag();
        Message msg = mHandler.obtainMessage();
        msg.what = what_changeNum;
        msg.arg1 = type;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }

    /**
     * A wheel still in motion is not given new data. The call re-posts itself every 200 ms until
     * scrolling stops, then swaps the list.
     */
    private void refresh(final WheelView view, final ArrayList<String> days) {
        if (view.isScrolling()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh(view, days);
                }
            }, 200);
        } else {
            view.refreshData(days);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the decor padding and background and sets bottom gravity, so the dialog sits at
        // the foot of the screen without the default frame inset.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable());
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().windowAnimations = R.style.style_bottom_dialog;
        setContentView(R.layout.layout_timepicker_in_dialog);

        Button btnCancel = getWindow().findViewById(R.id.btnCancle);
        btnCancel.setOnClickListener(this);
        Button btnConfirm = getWindow().findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        Typeface mediumTypeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Medium.ttf");
        btnCancel.setTypeface(mediumTypeface);
        btnConfirm.setTypeface(mediumTypeface);

        tvDate = getWindow().findViewById(R.id.tvDate);
        wheelL = getWindow().findViewById(R.id.wheelL);
        wheelM = getWindow().findViewById(R.id.wheelM);
        wheelR = getWindow().findViewById(R.id.wheelR);
        tvDate.setTypeface(mediumTypeface);

        wheelL.setOnSelectListener(this);
        wheelM.setOnSelectListener(this);
        wheelR.setOnSelectListener(this);
        // Sets the order of fields across the wheels; initArrangeType splits this on "/" or ".".
        dateFormat = "y/M/d";

        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        String[] shortMonths = dateFormatSymbols.getShortMonths();
        for (int i = 0; i < shortMonths.length; i++) {
            shortMonthNamesMap.put(shortMonths[i], i);
        }
    }

    /**
     * Formats with fixed DateUtils flags: abbreviated weekday, day, abbreviated month and year.
     */
    public static CharSequence getFormattedTime(Context context, long milliSeconds, int dateFormat) {
        return DateUtils.formatDateTime(context, milliSeconds, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY
                | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public final int TYPE_YEAR = 0;

    public final int TYPE_MONTH = 1;

    public final int TYPE_DAY = 2;

    /**
     * Indexed by wheel position (0 is left, 2 is right); each entry holds the field type shown
     * there.
     */
    public int[] currentType = new int[3];

    /**
     * A segment containing "y" is the year, one containing "M" is the month, and any other is the
     * day. So "d.M.y" gives {2,1,0}.
     */
    public void initArrangeType() {
        String[] args = null;
        if (dateFormat.contains("/")) {
            args = dateFormat.split("/");
        } else if (dateFormat.contains(".")) {
            args = dateFormat.split("\\.");
        }

        for (int i = 0; i < args.length; i++) {
            if (args[i].contains("y")) {
                currentType[i] = TYPE_YEAR;
            } else if (args[i].contains("M")) {
                currentType[i] = TYPE_MONTH;
            } else {
                currentType[i] = TYPE_DAY;
            }
        }
    }

    /**
     * Returns the index of the given date in the list that getDataByType builds for the same
     * arguments, allowing for entries trimmed before the start date. Example: start in March of
     * year S and default in May of S. The month list begins at Mar, so May's index is 4-2=2.
     */
    public int getDefaultPosition(int type, int year, int month, int day) {
        int pos = 0;
        switch (type) {
        case TYPE_YEAR:
            if (isSetStart) {
                pos = year - mStartYear;
            } else {
                pos = YEARGAP;
            }

            break;
        case TYPE_MONTH:
            pos = month;
            if (isSetStart) {
                if (year == mStartYear) {
                    pos -= mStartMonth;
                }
            }
            break;
        case TYPE_DAY:
            // The day list begins at mStartDay only inside the start month. For example, start day
            // 10 and day 15 give index 5.
            if (isSetStart) {
                if (year == mStartYear && month == mStartMonth) {
                    pos = day - mStartDay;
                } else {
                    pos = day - 1;
                }
            } else {
                pos = day - 1;
            }
            break;
        default:
            pos = 0;
            break;
        }
        return pos;
    }

    public ArrayList<String> getDataByType(int type, int year, int month, int day) {
        ArrayList<String> list = null;
        switch (type) {
        case TYPE_YEAR:
            list = getYears(year);
            break;
        case TYPE_MONTH:
            list = getMonth(year);
            break;
        case TYPE_DAY:
            list = getDays(year, month);
            break;
        default:
            break;
        }
        return list;
    }

    /**
     * With a start time the list runs from the start year to currentYear+49. Without one, the two
     * loops give currentYear-50..currentYear-1 and then currentYear..currentYear+49: 100 entries,
     * with currentYear at index 50.
     */
    public ArrayList<String> getYears(int currentYear) {
        int minYear, maxYear;
        ArrayList<String> years = new ArrayList<String>();

        if (isSetStart) {
            minYear = mStartYear;
            maxYear = currentYear + YEARGAP;

            for (int start = minYear; start < maxYear; start++) {
                years.add(String.valueOf(start));
            }
        } else {
            minYear = currentYear - YEARGAP;
            maxYear = currentYear + YEARGAP;

            for (int start = minYear; start < minYear + YEARGAP; start++) {
                years.add(String.valueOf(start));
            }

            for (int start = currentYear; start < maxYear; start++) {
                years.add(String.valueOf(start));
            }
        }
        return years;
    }

    /**
     * Labels come from DateFormatSymbols for the default locale. In the start year, months before
     * mStartMonth are left out.
     */
    public ArrayList<String> getMonth(int year) {
        ArrayList<String> months = new ArrayList<String>(12);

        int startMonth = 0;
        if (isSetStart) {
            if (mStartYear == year) {
                startMonth = mStartMonth;
            }
        }

        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        String[] shortMonths = dateFormatSymbols.getShortMonths();

        for (int i = startMonth; i < shortMonths.length; i++) {
            months.add(shortMonths[i]);
        }
        return months;
    }

    public ArrayList<String> getDays(int year, int month) {
        int days = 1;
        int startDay = 1;
        // month is 0-based, hence month+1. Values not listed fall to the default of 31.
        switch (month + 1) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
        default:
            days = 31;
            break;
        case 2:
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. Century
            // years get 29 only when divisible by 400.
            if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
                days = 29;
            else
                days = 28;
            break;
        case 4:
        case 6:
        case 9:
        case 11:
            days = 30;
            break;
        }

        // Within the start month the list begins at the start day instead of 1.
        if (isSetStart) {
            if (mStartYear == year && mStartMonth == month) {
                startDay = mStartDay;
            }
        }

        ArrayList<String> dayList = new ArrayList<String>();
        for (int start = startDay; start <= days; start++) {
            dayList.add(String.valueOf(start));
        }
        return dayList;
    }

    /**
     * Read only in initDate, so it must be set before the dialog is shown.
     */
    public void setDefaultTime(long defaultTime) {
        mDefaultTime = defaultTime;
    }

    /**
     * Stored and passed back untouched as the extra argument of onSelected.
     */
    public void setType(int type) {
        mCurrentExtraType = type;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener l) {
        mOnTimeSelectedListener = l;
    }

    // 设置开始时间
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * By the time either callback runs, the dialog is already dismissed. onSelected receives the
     * date at midnight and the value from setType.
     */
    public interface OnTimeSelectedListener {
        public void onSelected(TimePickerDialog timePickerDialog, Calendar date, int extra);

        public void onCancel();
    }
}
