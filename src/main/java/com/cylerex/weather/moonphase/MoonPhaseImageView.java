/*
 * Image view that shows the large moon-phase picture for a given day. It keeps its own calendar,
 * and setDate copies the caller's time into it.
 */
package com.cylerex.weather.moonphase;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.Calendar;

public class MoonPhaseImageView extends AppCompatImageView{
	
	private final Calendar calendar = Calendar.getInstance();

	public MoonPhaseImageView(Context context) {
		super(context);
	}

	public MoonPhaseImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public MoonPhaseImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Clears the drawable and hides the view. setDate changes only the image, not the visibility.
	 */
	public void releaseImageResource(){
		setImageDrawable(null);
		setVisibility(GONE);
	}
	
	public void setDate(Calendar date){
		calendar.setTimeInMillis(date.getTimeInMillis());
		int phaseValue = new MoonPhase(calendar).getPhaseValue();
		setImageResource(MoonPhase.getBigPhaseImage(phaseValue));
	}
}
