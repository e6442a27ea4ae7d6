/*
 * Card that shows, for a city's local date, the current moon phase with its icon, the last new
 * moon before that date and the next full moon after it. updateMoonPhase is the entry point: it
 * derives the city's date from the UTC offset at the end of a time string, fills the three
 * sections, then makes the children visible. The offset is parsed once and cached in
 * cityZoneOffset, and later updates reuse it. Tapping a section opens MoonPhaseDetailActivity at
 * that section's date.
 */
package com.cylerex.weather.moonphase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerex.weather.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MoonPhaseLayout extends RelativeLayout implements View.OnClickListener {

	public static final String TAG = "MoonPhaseLayout";
	private static final boolean DEBUG = false;
	private static final int INVALID = -1;
	private TextView tv_current_date;
	private TextView tv_current_moon_phase;
	private TextView tv_full_moon_date;
	private TextView tv_full_moon_name;
	private TextView tv_new_moon_date;
	private TextView tv_new_moon_name;
	private ImageView iv_current_moon_phase;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
	private MoonPhase moonPhase;
	/**
	 * Stays INVALID until a time string has been parsed. After that, the offset is fixed for this
	 * view.
	 */
	private int cityZoneOffset = INVALID;
	private Calendar cityCalendar;
	/**
	 * Hold the results of the last two searches for the click handlers. Until the first update
	 * they hold the time the view was created.
	 */
	private Calendar newMoonCalendar = Calendar.getInstance();
	private Calendar fullMoonCalendar = Calendar.getInstance();

	public MoonPhaseLayout(Context context) {
		super(context);
	}

	public MoonPhaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoonPhaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void setCurrentMoonPhaseAndIcon() {

		Calendar c = Calendar.getInstance();
		// Only the city's year, month and day are taken; the time of day is the device's.
		c.set(cityCalendar.get(Calendar.YEAR), cityCalendar.get(Calendar.MONTH), cityCalendar.get(Calendar.DAY_OF_MONTH));
		tv_current_date.setText(sdf.format(c.getTime()));

		moonPhase = new MoonPhase(c);
		int phase = moonPhase.getPhaseValue();
		tv_current_moon_phase.setText(MoonPhase.getPhaseText(phase));
		iv_current_moon_phase.setImageResource(moonPhase.getPhaseImg(phase));
	}

	private void setLastNewMoonDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(cityCalendar.get(Calendar.YEAR), cityCalendar.get(Calendar.MONTH), cityCalendar.get(Calendar.DAY_OF_MONTH));
		// The search starts yesterday and steps back, so on a new-moon day it reports the previous
		// new moon. strDate is formatted each step, so it matches the day where the loop stops.
		calendar.add(Calendar.DATE, -1);
		moonPhase = new MoonPhase(calendar);
		int phase;
		String strDate;
		do {
			phase = moonPhase.getPhaseValue();
			strDate = sdf.format(calendar.getTime());
			if (MoonPhase.isNewMoon(phase)) {
				break;
			}
			calendar.add(Calendar.DATE, -1);
		} while (true);
		tv_new_moon_date.setText(strDate);
		newMoonCalendar.setTimeInMillis(calendar.getTimeInMillis());
	}

	private void setNextFullMoonDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(cityCalendar.get(Calendar.YEAR), cityCalendar.get(Calendar.MONTH), cityCalendar.get(Calendar.DAY_OF_MONTH));
		// The search starts tomorrow and steps forward, so today's full moon is not reported.
		calendar.add(Calendar.DATE, 1);
		moonPhase = new MoonPhase(calendar);
		int phase;
		String strDate;
		do {
			phase = moonPhase.getPhaseValue();
			strDate = sdf.format(calendar.getTime());
			if (MoonPhase.isFullMoon(phase)) {
				break;
			}
			calendar.add(Calendar.DATE, 1);
		} while (true);
		tv_full_moon_date.setText(strDate);
		fullMoonCalendar.setTimeInMillis(calendar.getTimeInMillis());
	}

	private void showChildView() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			if (v.getVisibility() != View.VISIBLE) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	private void startMoonDetailActivity(Calendar date) {
		// cityCalendar is null until data has been set, so a tap on the current-moon section does
		// nothing before then.
		if (date != null) {
			Intent intent = new Intent(getContext(), MoonPhaseDetailActivity.class);
			intent.putExtra(MoonPhaseDetailActivity.DATE, date);
			getContext().startActivity(intent);
		}
	}

	private void updateCityCalendar() {
		// The Calendar's field values end up as the city's wall-clock time. The device's zone and
		// DST offsets are subtracted to reach UTC, then the city offset is added. Example: with
		// the device at +02:00 and the city at -05:00, the time is shifted back 2 h and then back
		// another 5 h.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));// local
		cal.add(Calendar.MILLISECOND, cityZoneOffset);// city
		cityCalendar = cal;
	}

	private void updateCityCalendar(String timeStr, long time) {
		// Once an offset is known, timeStr and time are ignored.
		if (cityZoneOffset != INVALID) {
			updateCityCalendar();
		} else {
			cityZoneOffset = getGMTOffset(timeStr, time);
			// An unreadable time string leaves the card without data, to be tried again.
			if (cityZoneOffset != INVALID) {
				updateCityCalendar();
			}
		}
	}

	/**
	 * @return -1 means input error
	 */
	public int getGMTOffset(String str, long time) {
		int offset = INVALID;
		try {
			// Example: a string ending in +05:30 gives GMT+05:30, or 19,800,000 ms, and a trailing
			// Z gives 0. A null string or one shorter than six characters throws and yields
			// INVALID. For an id it cannot parse, TimeZone falls back to GMT, which gives 0.
			String zone = str.replace("Z", "+00:00");
			zone = zone.substring(zone.length() - 6);
			TimeZone tz = TimeZone.getTimeZone("GMT" + zone);
			offset = tz.getOffset(time);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "" + e.getMessage());
		}
		return offset;
	}

	public boolean hasSetData() {
		return cityCalendar != null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_current_moon:
			startMoonDetailActivity(cityCalendar);
			break;
		case R.id.ll_full_moon:
			startMoonDetailActivity(fullMoonCalendar);
			break;
		case R.id.ll_new_moon:
			startMoonDetailActivity(newMoonCalendar);
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		// Child views exist only after inflation, so lookups, typefaces and click listeners are
		// set up here.
		super.onFinishInflate();

		iv_current_moon_phase = findViewById(R.id.iv_current_moon_phase);
		tv_new_moon_date = findViewById(R.id.tv_new_moon_date);
		tv_current_date = findViewById(R.id.tv_current_date);
		tv_full_moon_date = findViewById(R.id.tv_full_moon_date);
		tv_new_moon_name = findViewById(R.id.tv_new_moon_name);
		tv_current_moon_phase = findViewById(R.id.tv_current_moon_phase);
		tv_full_moon_name = findViewById(R.id.tv_full_moon_name);

		Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Bold.ttf");
		tv_current_date.setTypeface(boldTypeface);
		tv_current_moon_phase.setTypeface(boldTypeface);

		Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf");
		tv_new_moon_date.setTypeface(regularTypeface);
		tv_new_moon_name.setTypeface(regularTypeface);
		tv_full_moon_date.setTypeface(regularTypeface);
		tv_full_moon_name.setTypeface(regularTypeface);

		findViewById(R.id.ll_current_moon).setOnClickListener(this);
		findViewById(R.id.ll_full_moon).setOnClickListener(this);
		findViewById(R.id.ll_new_moon).setOnClickListener(this);

	}

	public void updateMoonPhase(String timeStr, long time) {
		updateCityCalendar(timeStr, time);
		// The sections are filled only when the offset could be read.
		if (cityCalendar != null) {
			setLastNewMoonDate();
			setNextFullMoonDate();
			setCurrentMoonPhaseAndIcon();
			showChildView();
		}
	}
}
