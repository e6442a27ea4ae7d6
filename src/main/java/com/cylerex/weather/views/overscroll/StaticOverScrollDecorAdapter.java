/*
 * Wraps a view for the over-scroll decorator and reports it as being at its absolute start and its
 * absolute end at all times.
 */
package com.cylerex.weather.views.overscroll;

import android.view.View;

public class StaticOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
	protected final View mView;

	public StaticOverScrollDecorAdapter(View view) {
		mView = view;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public boolean isInAbsoluteStart() {
		return true;
	}

	@Override
	public boolean isInAbsoluteEnd() {
		return true;
	}
}
