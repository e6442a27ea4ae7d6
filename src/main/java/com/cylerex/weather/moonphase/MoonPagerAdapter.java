/*
 * Feeds a ViewPager one MoonPhaseImageView per calendar day of a range, both ends included.
 * setRange keeps the start and counts days with DayPickerPagerAdapter.localDay, so the count
 * follows local dates rather than elapsed time. Each page rebuilds its date from that start when
 * it is created and frees its image when it is destroyed.
 */
package com.cylerex.weather.moonphase;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerex.weather.R;

import java.util.Calendar;

/**
 * One page per day of the range: page n shows the moon n days after its start.
 */
public class MoonPagerAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    private final Calendar mMinDate = Calendar.getInstance();
    private int mCount;

    public MoonPagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setRange(Calendar min, Calendar max) {
        mMinDate.setTimeInMillis(min.getTimeInMillis());
        // Example: min on the 1st at 23:00 and max on the 3rd at 01:00 are only 26 hours apart,
        // yet give 3 - 1 + 1 = 3 pages.
        mCount = (int) (DayPickerPagerAdapter.localDay(max) - DayPickerPagerAdapter.localDay(min)) + 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MoonPhaseImageView view = (MoonPhaseImageView) mInflater.inflate(R.layout.layout_moon_page, container, false);
        // Cloned so that adding days leaves the start, which every page reads, untouched.
        Calendar day = (Calendar) mMinDate.clone();
        day.add(Calendar.DATE, position);
        view.setDate(day);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((MoonPhaseImageView) object).releaseImageResource();
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
