/*
 * Shows a week strip and a matching pager of moon images for dates inside the range set in
 * setDateRange, with the phase name and the next full moon for the selected day. The two
 * ViewPagers stay in step through the shared fields currentWeekPage and selectedPosition, using
 * moon page = week page × 7 + position. For example, day 2 of week page 3 is moon page 23. Taps,
 * swipes, the date dialog and the next-full-moon button all update these fields and then call
 * setMoonPhase, which moves the moon pager. The next full moon is found on a background thread,
 * and the result is posted back to the UI thread.
 */
package com.cylerex.weather.moonphase;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerex.weather.R;
import com.cylerex.weather.WeatherConfig;
import com.cylerex.weather.ui.BaseActivity;
import com.cylerex.weather.views.CustomViewPager;
import com.cylerex.weather.views.datepicker.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MoonPhaseDetailActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

	private final static String TAG="MoonPhaseDetailActivity";
	public static final String DATE = "date";
	protected static final int DEFAULT_NUM_DAYS = 7;
	protected static final int DEFAULT_WEEK_START = 1;
	public static final String EPOCH_TIME = "EPOCH_TIME";
	/**
	 * Intent key for an ISO-style observation time. Its last six characters, or a trailing Z, give
	 * the city's UTC offset. It is read together with EPOCH_TIME, which holds seconds.
	 */
	public static final String localObservationDateTime = "localObservationDateTime";

	private ViewPager view_pager;
	private ViewPager moon_view_pager;
	private TextView tv_month;
	private TextView tv_moon_phase;
	private TextView tv_next_full_moon;
	private TextView tv_next_full_moon_date;
	private TextView tv_mon;
	private TextView tv_sun;
	private TextView tv_tue;
	private TextView tv_wed;
	private TextView tv_thu;
	private TextView tv_fri;
	private TextView tv_sat;
	private ImageView back_button;
	private LinearLayout ll_next_full_moon;
	private ImageView iv_next_moon_indicator;
	private ImageView iv_select_date;
	private LinearLayout ll_week_title;
	private RelativeLayout layout_next_full_moon;

	/**
	 * Two-digit month and day, for example 03.14 for 14 March. Used for the header and the
	 * next-full-moon label.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
	
	private DayPickerPagerAdapter dayPickerPagerAdapter;
	private MoonPagerAdapter moonPagerAdapter;
	private SimpleDateFormat dayOfWeekFormat;
	
	/**
	 * selectedPosition is the day index 0 to 6 inside a week page. currentWeekPage is the week
	 * pager's page, and moonCurrentPage is the moon pager's last selected page.
	 */
	private int selectedPosition;
	private int currentWeekPage;
	private int moonCurrentPage;
	/**
	 * The earliest date at which dates may be selected.
	 */
	private final Calendar mMinDate = Calendar.getInstance();

	/**
	 * The latest date at which dates may be selected.
	 */
	private final Calendar mMaxDate = Calendar.getInstance();
	/**
	 * The date the screen opens on, taken from the intent or set to now. mSelectedDate follows
	 * later taps on a day.
	 */
	private final Calendar mCurrentDate = Calendar.getInstance();
	private final Calendar mSelectedDate = Calendar.getInstance();

	/**
	 * Runs when a day is tapped in a WeekView. selectedPage is stored as the in-week position, so
	 * setMoonPhase moves the moon pager to currentWeekPage × 7 + selectedPage. The moon listener
	 * then sees the index it expects and does not move anything back.
	 */
	private final DayPickerPagerAdapter.OnDaySelectedListener onDaySelectedListener = new DayPickerPagerAdapter.OnDaySelectedListener() {
		@Override
		public void onDaySelected(Calendar calendar, int selectedPage, int phaseValue) {
			mSelectedDate.setTimeInMillis(calendar.getTimeInMillis());
			selectedPosition=selectedPage;
			tv_month.setText(sdf.format(calendar.getTime()));
			setMoonPhase(calendar,phaseValue);
			findNextFullMoonDate(calendar);
		}
	};
	
	private final ViewPager.OnPageChangeListener onMoonPageChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int currentMoonPage) {
			moonCurrentPage = currentMoonPage;
			// Example: moon page 23 lies in week page 3 at position 2.
			int weekPage = moonCurrentPage / WeekView.DAYS_IN_WEEK;
			// This is false when the move came from setMoonPhase, which sets exactly this page, so
			// moves made in code end here without feedback.
			if (currentWeekPage*WeekView.DAYS_IN_WEEK + selectedPosition != moonCurrentPage) {
				selectedPosition = moonCurrentPage%WeekView.DAYS_IN_WEEK;
				// In the same week, setCurrentItem below does not change the page, so the week
				// pager fires no selection event and the strip and labels are refreshed here. In
				// another week, the week pager's own onPageSelected does this using the new
				// selectedPosition.
				if(weekPage == currentWeekPage){
					WeekView weekView=view_pager.findViewWithTag(currentWeekPage);
					if (weekView != null) {
						weekView.notifyViewSwipeState(selectedPosition);
						setMoonPhase(weekView.getSelectedMoonPhase());
						findNextFullMoonDate(weekView.getSelectedCalendar());
						tv_month.setText(sdf.format(weekView.getSelectedCalendar().getTime()));
					}
				}
				view_pager.setCurrentItem(weekPage);	
			}
		}
		
		@Override
		public void onPageScrolled(int currentPage, float positionOffset, int positionOffsetPixels) {
			WeekView weekView = view_pager.findViewWithTag(currentWeekPage);
			// positionOffset is the swipe fraction. When leaving moon page 23 toward 22,
			// currentPage is 22, so the tint goes to selectedPosition - 1. Toward 24, currentPage
			// stays 23 and the tint stays on selectedPosition.
			if (weekView != null && positionOffset > 0) {
				weekView.changeColor(selectedPosition+currentPage-moonCurrentPage, positionOffset);
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * The latest next-full-moon search thread. Each new search replaces it.
	 */
	Thread thread;

	private void bindViews() {
		view_pager = (CustomViewPager) findViewById(R.id.view_pager);
		moon_view_pager=findViewById(R.id.moon_view_pager);
		Typeface mediumTypeface = Typeface.createFromAsset(getAssets(),
				"Roboto-Medium.ttf");
		Typeface boldTypeface = Typeface.createFromAsset(getAssets(),
				"Roboto-Bold.ttf");
		tv_sun = findViewById(R.id.tv_sun);
		tv_mon = findViewById(R.id.tv_mon);
		tv_tue = findViewById(R.id.tv_tue);
		tv_wed = findViewById(R.id.tv_wed);
		tv_thu = findViewById(R.id.tv_thu);
		tv_fri = findViewById(R.id.tv_fri);
		tv_sat = findViewById(R.id.tv_sat);
		back_button = findViewById(R.id.back_button);
		tv_month = findViewById(R.id.tv_month);
		tv_moon_phase = findViewById(R.id.tv_moon_phase);
		tv_next_full_moon = findViewById(R.id.tv_next_full_moon);
		tv_next_full_moon_date = findViewById(R.id.tv_next_full_moon_date);
		ll_next_full_moon = findViewById(R.id.ll_next_full_moon);
		iv_next_moon_indicator = findViewById(R.id.iv_next_moon_indicator);
		ll_week_title = findViewById(R.id.ll_week_title);
		iv_select_date = findViewById(R.id.iv_select_date);
		layout_next_full_moon=findViewById(R.id.layout_next_full_moon);

		// Pins the next-full-moon block to the parent's bottom. The bottom margin comes from the
		// second dimension when the weather style is ANIMATED.
		RelativeLayout.LayoutParams next_full_moon_params=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int marginBottom = getResources().getDimensionPixelOffset(R.dimen.next_full_moon_margin_bottom);
		if (WeatherConfig.weatherStyle == WeatherConfig.WeatherStyle.ANIMATED) {
			marginBottom = getResources().getDimensionPixelOffset(R.dimen.next_full_moon_margin_bottom2);
		}
		next_full_moon_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		next_full_moon_params.bottomMargin=marginBottom;
		layout_next_full_moon.setLayoutParams(next_full_moon_params);
		
		
		tv_mon.setTypeface(mediumTypeface);
		tv_sun.setTypeface(mediumTypeface);
		tv_tue.setTypeface(mediumTypeface);
		tv_wed.setTypeface(mediumTypeface);
		tv_thu.setTypeface(mediumTypeface);
		tv_fri.setTypeface(mediumTypeface);
		tv_sat.setTypeface(mediumTypeface);
		tv_next_full_moon_date.setTypeface(mediumTypeface);
		tv_moon_phase.setTypeface(boldTypeface);

		setWeekText();
		back_button.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		ll_next_full_moon.setOnClickListener(this);
		iv_next_moon_indicator.setOnClickListener(this);
		iv_select_date.setOnClickListener(this);
	}
	
	private void findNextFullMoonDate(final Calendar date) {
		// A search still running for an older day is interrupted, so its result does not overwrite
		// the newer one.
		if(thread != null && thread.isAlive()){
			thread.interrupt();
		}
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final Calendar nextFullMoonDate=Calendar.getInstance();
				nextFullMoonDate.setTimeInMillis(date.getTimeInMillis());
				// The search starts the day after date, so on a full-moon day it reports the
				// following full moon.
				nextFullMoonDate.add(Calendar.DATE, 1);
				MoonPhase moonPhase=new MoonPhase(nextFullMoonDate);
				int phaseValue;
				do {
					phaseValue = moonPhase.getPhaseValue();
					if(MoonPhase.isFullMoon(phaseValue)){
						break;
					}
					nextFullMoonDate.add(Calendar.DATE, 1);
				} while (true);
	
				// A thread interrupted by a newer search drops its result here instead of writing
				// it to the label.
				if (!Thread.currentThread().isInterrupted()) {
					runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							tv_next_full_moon_date.setText(sdf.format(nextFullMoonDate.getTime()));
							// The Calendar is kept as the label's tag so gotoNextFullMoon can read
							// it.
							tv_next_full_moon_date.setTag(nextFullMoonDate);
						}
					});
				}
			}
		});
		thread.start();
	}

	private String getDayOfWeekString(Calendar calendar) {
		if (dayOfWeekFormat == null) {
			final Locale locale = Locale.getDefault();

			// Checks the locale's display name, for example English (United States). English
			// locales get short names such as Mon; others get the one-letter narrow form.
			if (locale.getDisplayName().toLowerCase().contains("english")) {
				dayOfWeekFormat = new SimpleDateFormat("EEE", locale);
			} else {
				dayOfWeekFormat = new SimpleDateFormat("EEEEE", locale);
			}

		}
		return dayOfWeekFormat.format(calendar.getTime());
	}

	private void gotoNextFullMoon(){
		Calendar nextFullMoonDate=(Calendar) tv_next_full_moon_date.getTag();
		// Does nothing before the first search has posted a result, or when the full moon falls on
		// or after mMaxDate, which the pagers cannot show.
		if(nextFullMoonDate!=null&&nextFullMoonDate.getTimeInMillis()<mMaxDate.getTimeInMillis()){
			selectDate(nextFullMoonDate);
		}
	}
	
	private void  initMoonPager() {
		moonPagerAdapter = new MoonPagerAdapter(this);
		// Must get the same range as the day picker, so that moon page indices line up with week ×
		// 7 + position.
		moonPagerAdapter.setRange(mMinDate, mMaxDate);
		moon_view_pager.setAdapter(moonPagerAdapter);
		moon_view_pager.addOnPageChangeListener(onMoonPageChangeListener);
	}

	private static boolean isBetweenAndroidVersions(int min, int max) {
		// Both bounds are inclusive.
		return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
	}

	/**
	 * @return true if the device is a Samsung device running Android Lollipop.
	 */
	private static boolean isBrokenSamsungDevice() {
		return Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP,
				Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	private void selectDate() {
		TimePickerDialog dialog = new TimePickerDialog(this);
		dialog.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
			@Override
			public void onSelected(TimePickerDialog view, Calendar calendar, int extra) {
				Calendar cal = Calendar.getInstance();
				// Only year, month and day are copied; the hour and minute stay at the current
				// time.
				cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

				selectDate(cal);
			}

			@Override
			public void onCancel() { }
		});
		dialog.show();
	}

	private void selectDate(Calendar cal) {
		// getSelectedDayPage returns the week page holding cal and records the in-week position
		// that getSelectedPosition reads, so these two calls must stay in this order.
		int position = dayPickerPagerAdapter.getSelectedDayPage(cal);
		selectedPosition = dayPickerPagerAdapter.getSelectedPosition();
		// selectedPosition is set before setCurrentItem because the week pager's listener reads
		// it. On the same page no selection event fires, so the week view and labels are refreshed
		// here.
		if (position== currentWeekPage) {
			WeekView weekView = view_pager.findViewWithTag(currentWeekPage);
			if (weekView != null) {
				weekView.notifyViewSelectState(selectedPosition);
				setMoonPhase(cal,weekView.getSelectedMoonPhase());
				findNextFullMoonDate(weekView.getSelectedCalendar());
				tv_month.setText(sdf.format(weekView.getSelectedCalendar().getTime()));
			}
		}
		view_pager.setCurrentItem(position, false);
	}

	private void setDateRange() {
		// The range runs from 31 Dec 1967 to 31 Dec 2067 at 00:00:00. The millisecond field keeps
		// its value from now. Both pagers get this range, which the week × 7 + position mapping
		// depends on.
		mMinDate.set(1967, Calendar.DECEMBER, 31, 0, 0, 0);
		mMaxDate.set(2067, Calendar.DECEMBER, 31, 0, 0, 0);
	}
	
	private void setMoonPhase(int phase){
		tv_moon_phase.setText(MoonPhase.getPhaseText(phase));
	}
	
	private void setMoonPhase(Calendar day, int phase){
		tv_moon_phase.setText(MoonPhase.getPhaseText(phase));
		// Moving the moon pager fires onMoonPageChangeListener, which finds the matching index and
		// stops.
		moon_view_pager.setCurrentItem(currentWeekPage*WeekView.DAYS_IN_WEEK+selectedPosition, false);
	}

	private void setWeekText() {
		final Calendar calendar = Calendar.getInstance();
		int childCount = ll_week_title.getChildCount();

		for (int i = 0; i < childCount; i++) {
			// Children 0 to 5 get Sunday to Friday (1 to 6). Child 6 gets 7 % 7 = 0, which a
			// lenient Calendar resolves to the day before Sunday, a Saturday.
			final int dayOfWeek = (i + 1) % WeekView.DAYS_IN_WEEK;
			calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			final TextView textView = (TextView) ll_week_title.getChildAt(i);
			textView.setText(getDayOfWeekString(calendar));
		}
	}

	@Override
	public void onClick(View v) {
		// Both the date label and the calendar icon open the date dialog, and both next-full-moon
		// views jump to the stored date.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.tv_month:
			selectDate();
			break;
		case R.id.ll_next_full_moon:
			gotoNextFullMoon();
			break;
		case R.id.iv_next_moon_indicator:
			gotoNextFullMoon();
			break;
		case R.id.iv_select_date:
			selectDate();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window paints no background of its own behind the layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.activity_moon_phase_detail);
		bindViews();
		// The range must be set before either adapter receives it.
		setDateRange();
		
		// Optional. Without it the screen opens on the city's date of the observation the moon card
		// sends (its UTC offset ends the ISO time, "Z" being +00:00), else on the current date.
		Calendar intentDate = (Calendar) getIntent().getSerializableExtra(DATE);
		String observationTime = getIntent().getStringExtra(localObservationDateTime);
		if (intentDate != null) {
			mCurrentDate.setTimeInMillis(intentDate.getTimeInMillis());
		} else if (observationTime != null) {
			// Example: a string ending in Z becomes +00:00 and gives zone GMT+00:00; one ending in
			// +05:30 gives GMT+05:30.
			String zone = observationTime.replace("Z", "+00:00");
			Calendar city = Calendar.getInstance(TimeZone.getTimeZone("GMT" + zone.substring(zone.length() - 6)));
			// EPOCH_TIME is in seconds. A missing extra gives 0, the epoch.
			city.setTimeInMillis(getIntent().getLongExtra(EPOCH_TIME, 0) * 1000);
			// Only the city's calendar date is carried over; the time of day stays the device's
			// current time.
			mCurrentDate.set(city.get(Calendar.YEAR), city.get(Calendar.MONTH), city.get(Calendar.DAY_OF_MONTH));
		}

		// The moon pager must be set up before setMoonPhase below moves it.
		initMoonPager();

		dayPickerPagerAdapter = new DayPickerPagerAdapter(this);
		dayPickerPagerAdapter.setRange(mMinDate, mMaxDate);
		dayPickerPagerAdapter.setOnDaySelectedListener(onDaySelectedListener);

		// Computed before the week adapter is attached, so the first page and position are known.
		// The moon pager then follows through setMoonPhase.
		currentWeekPage = dayPickerPagerAdapter.getSelectedDayPage(mCurrentDate);
		selectedPosition = dayPickerPagerAdapter.getSelectedPosition();
		view_pager.setAdapter(dayPickerPagerAdapter);
		view_pager.setCurrentItem(currentWeekPage, false);
		MoonPhase moonPhase=new MoonPhase(mCurrentDate);
		setMoonPhase(mCurrentDate,moonPhase.getPhaseValue());
		findNextFullMoonDate(mCurrentDate);
		tv_month.setText(sdf.format(mCurrentDate.getTime()));
		// Added after the first setCurrentItem, so the initial positioning is handled by the
		// direct calls above. On each week swipe, the same in-week position is selected in the new
		// week.
		view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentWeekPage= position;
				WeekView weekView = view_pager.findViewWithTag(position);
				if (weekView != null) {
					weekView.notifyViewSelectState(selectedPosition);
					setMoonPhase(weekView.getSelectedCalendar(), weekView.getSelectedMoonPhase());
					findNextFullMoonDate(weekView.getSelectedCalendar());
					tv_month.setText(sdf.format(weekView.getSelectedCalendar().getTime()));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Like the dialog path, this keeps the current time of day and hands off to
		// selectDate(Calendar).
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		selectDate(calendar);
	}
}
