package com.cylerex.weather.moonphase;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerex.weather.R;

import java.util.Calendar;

/**
 * One page per week, Sunday first: page p starts 7 * p days after the Sunday on or before the
 * range's start, so a day's week page * 7 + its position in the week is its day in the range.
 */
public class DayPickerPagerAdapter extends PagerAdapter {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private final LayoutInflater mInflater;
    private final Calendar mFirstDay = Calendar.getInstance();
    private int mCount;
    private int mSelectedPage = -1;
    private int mSelectedPosition;
    private OnDaySelectedListener mOnDaySelectedListener;

    public interface OnDaySelectedListener {
        void onDaySelected(Calendar day, int positionInWeek, int phaseValue);
    }

    public DayPickerPagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /** Whole days from the range's first Sunday to day, by the calendar dates. */
    private int daysFromFirstDay(Calendar day) {
        return (int) (localDay(day) - localDay(mFirstDay));
    }

    static long localDay(Calendar day) {
        long local = day.getTimeInMillis() + day.get(Calendar.ZONE_OFFSET) + day.get(Calendar.DST_OFFSET);
        return (long) Math.floor(local / (double) DAY_MILLIS);
    }

    public void setRange(Calendar min, Calendar max) {
        mFirstDay.setTimeInMillis(min.getTimeInMillis());
        mFirstDay.add(Calendar.DATE, Calendar.SUNDAY - mFirstDay.get(Calendar.DAY_OF_WEEK));
        mCount = daysFromFirstDay(max) / WeekView.DAYS_IN_WEEK + 1;
        notifyDataSetChanged();
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        mOnDaySelectedListener = listener;
    }

    /**
     * The week page that holds day; its position in that week is kept for getSelectedPosition.
     */
    public int getSelectedDayPage(Calendar day) {
        int days = daysFromFirstDay(day);
        mSelectedPage = days / WeekView.DAYS_IN_WEEK;
        mSelectedPosition = days % WeekView.DAYS_IN_WEEK;
        return mSelectedPage;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WeekView weekView = (WeekView) mInflater.inflate(R.layout.layout_week_view, container, false);
        weekView.setTag(position);
        Calendar firstDayOfWeek = (Calendar) mFirstDay.clone();
        firstDayOfWeek.add(Calendar.DATE, position * WeekView.DAYS_IN_WEEK);
        weekView.setFirstDayOfWeek(firstDayOfWeek);
        weekView.setOnDaySelectedListener(mOnDaySelectedListener);
        if (position == mSelectedPage) {
            weekView.notifyViewSelectState(mSelectedPosition);
        }
        container.addView(weekView);
        return weekView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
