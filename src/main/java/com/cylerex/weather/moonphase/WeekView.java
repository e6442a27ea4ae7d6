/*
 * Builds a strip of seven equal-width day cells and labels them from a first day. Each cell gets
 * its day of month, a moon phase value and a today flag. selectPosition tracks the chosen cell.
 * notifyViewSelectState highlights a single cell, while changeColor cross-fades the highlight
 * between neighbours during paging. Taps and swipe report the chosen date (first day plus index),
 * the index and that cell's phase to the OnDaySelectedListener. The cells are removed on detach
 * and rebuilt for the same first day on the next attach.
 */
package com.cylerex.weather.moonphase;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cylerex.weather.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Row of seven WeekViewItem cells, one per day starting at mFirstDayOfWeek. The cells are created
 * in onFinishInflate (and again on an attach after a detach), so setFirstDayOfWeek must be called
 * after inflation.
 */
public class WeekView extends LinearLayout implements View.OnClickListener {
    public static final int DAYS_IN_WEEK = 7;
    /**
     * Stored by reference, but every date calculation copies its millis into a fresh Calendar
     * first, so this instance is never advanced by this class.
     */
    private Calendar mFirstDayOfWeek;
    private LayoutInflater mLayoutInflater;
    /**
     * Index of the chosen cell, 0 to 6, starting at 0. notifyViewSelectState and
     * notifyViewSwipeState set it.
     */
    private int selectPosition;
    private DayPickerPagerAdapter.OnDaySelectedListener mOnDaySelectedListener;
    /**
     * Pattern "d" gives the day of month without padding, so the fifth shows as "5" and the
     * twelfth as "12".
     */
    private DateFormat dateFormat = new SimpleDateFormat("d");

    public WeekView(Context context) {
        super(context);
    }

    public WeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with a null root drops any layout params from the item XML, so they are set here.
     * Width 0 with weight 1 makes the seven cells split the row width equally.
     */
    private void addWeekItem() {
        WeekViewItem weekViewItem = (WeekViewItem) mLayoutInflater.inflate(R.layout.item_week_view,
                null);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        weekViewItem.setLayoutParams(params);
        weekViewItem.setOnClickListener(this);
        addView(weekViewItem);
    }

    private void initViews() {
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            addWeekItem();
        }
    }

    /**
     * Compares only year and day of year, so 08:00 and 23:59 on the same day match. The same day
     * number in two different years does not.
     */
    private boolean isSameDay(Calendar day1, Calendar day2) {
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Walks a copy of the first day forward one day per cell. If the first day is the 30th of a
     * 31-day month, the labels run 30, 31, 1, 2, 3, 4, 5. A cell is flagged as today when
     * isSameDay matches it against the current time. This assumes all seven cells exist.
     */
    private void setDays() {
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mFirstDayOfWeek.getTimeInMillis());
        MoonPhase moonPhase = new MoonPhase(calendar);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            WeekViewItem child = (WeekViewItem) getChildAt(i);
            child.setCalendarAndMoonPhase(dateFormat.format(calendar.getTime()), moonPhase
                    .getPhaseValue(), isSameDay(calendar, today));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Cross-fades the highlight from cell selectPos to selectPos + 1, so selectPos must be 0 to 5.
     * With selectPos 2 and offset 0.25, cell 2 gets alpha 0.75 and cell 3 gets 0.25.
     */
    public void changeColor(int selectPos, float offset) {
        if (selectPos < 0 || selectPos >= DAYS_IN_WEEK - 1 || offset > 1) {
            return;
        }
        WeekViewItem currentItem = ((WeekViewItem) getChildAt(selectPos));
        WeekViewItem nextItem = ((WeekViewItem) getChildAt(selectPos + 1));
        currentItem.setIconAlpha(1.0f - offset);
        nextItem.setIconAlpha(offset);
    }

    public int getSelectedMoonPhase() {
        Log.e("getSelectedMoonPhase", "selectPosition:" + selectPosition);
        // Returns the value the cell stored in setCalendarAndMoonPhase, which is -1 if the cell
        // was never filled.
        return ((WeekViewItem) getChildAt(selectPosition)).getMoonPhaseValue();
    }

    public Calendar getSelectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mFirstDayOfWeek.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, selectPosition);
        return calendar;
    }

    /**
     * Gives the cell at position full alpha and every other cell 0. A position outside 0 to 6
     * clears them all but is still stored.
     */
    public void notifyViewSelectState(int position) {
        selectPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (i == position) {
                ((WeekViewItem) getChildAt(i)).setIconAlpha(1);
            } else {
                ((WeekViewItem) getChildAt(i)).setIconAlpha(0);
            }
        }

    }

    /**
     * Stores the position without touching the highlight. During a swipe the alpha is driven by
     * changeColor instead.
     */
    public void notifyViewSwipeState(int position) {
        selectPosition = position;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing at all, not even the highlight change.
        if (null != mOnDaySelectedListener) {
            // A view that is not a child of this row gives -1 and is ignored.
            int selectItemIndex = indexOfChild(v);
            if (selectItemIndex == -1) {
                return;
            }
            notifyViewSelectState(selectItemIndex);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mFirstDayOfWeek.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, selectItemIndex);
            mOnDaySelectedListener.onDaySelected(calendar, selectItemIndex, ((WeekViewItem) v)
                    .getMoonPhaseValue());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cells removed by a detach are created again for the same week.
        if (getChildCount() == 0 && mFirstDayOfWeek != null) {
            initViews();
            setDays();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cells are removed on detach; onAttachedToWindow creates them again.
        removeAllViews();
    }

    @Override
    protected void onFinishInflate() {
        // The inflater has to be created before initViews, because addWeekItem inflates through
        // it.
        super.onFinishInflate();
        mLayoutInflater = LayoutInflater.from(getContext());
        initViews();
    }

    public void setFirstDayOfWeek(Calendar firstDayOfWeek) {
        this.mFirstDayOfWeek = firstDayOfWeek;
        setDays();
    }

    public void setOnDaySelectedListener(DayPickerPagerAdapter.OnDaySelectedListener onDaySelectedListener) {
        this.mOnDaySelectedListener = onDaySelectedListener;
    }

    /**
     * dayOfWeek is a cell index from 0 to 6. The selection is updated without repainting the
     * highlight, and the listener then gets the same date, index and phase that a tap on that cell
     * would give.
     */
    public void swipe(int dayOfWeek) {
        notifyViewSwipeState(dayOfWeek);
        if (null != mOnDaySelectedListener) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mFirstDayOfWeek.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek);
            mOnDaySelectedListener.onDaySelected(calendar, dayOfWeek, ((WeekViewItem) getChildAt
                    (dayOfWeek)).getMoonPhaseValue());
        }
    }
}
