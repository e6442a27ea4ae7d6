/*
 * Shows a row of five daily forecast cells. Once inflated from XML it inflates five cell layouts,
 * gives each an equal share of the width and starts them all in their placeholder state. Callers
 * then switch every cell at once, either to a five-item forecast list or back to the placeholder,
 * matching by index so cell i shows day i.
 */
package com.cylerex.weather.forcast;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cylerex.weather.R;
import com.cylerex.weather.model.WeatherDailyForecastsModel;

import java.util.List;

public class ForecastContainerLayout extends LinearLayout {

    /**
     * Number of cells built, and the exact list size that showContentLayout accepts; any other
     * size leaves the cells unchanged.
     */
    private static final int DAYS = 5;

    private LayoutInflater mLayoutInflater;

    public ForecastContainerLayout(Context context) {
        super(context);
    }

    public ForecastContainerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ForecastContainerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void addForecastItem() {
        for (int i = 0; i < DAYS; i++) {
            ForecastItemLayout itemLayout = (ForecastItemLayout) mLayoutInflater.inflate(R.layout.item_daily_forecasts, null);
            itemLayout.showDefaultLayout(i);
            // Zero width with weight 1 splits the row evenly among the five cells.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            itemLayout.setLayoutParams(layoutParams);
            addView(itemLayout);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflater must exist before addForecastItem runs, so it is created here first.
        mLayoutInflater = LayoutInflater.from(getContext());
        addForecastItem();
    }

    public void showContentLayout(List<WeatherDailyForecastsModel.DailyForecastsBean> dataList) {
        if(dataList == null || dataList.size() != DAYS)
            return;

        for (int i = 0; i < DAYS; i++) {
            ForecastItemLayout itemLayout = (ForecastItemLayout)getChildAt(i);
            itemLayout.showContentLayout(dataList.get(i), i);
        }
    }

    public void showDefaultLayout() {
        for (int i = 0; i < DAYS; i++) {
            ForecastItemLayout itemLayout = (ForecastItemLayout)getChildAt(i);
            itemLayout.showDefaultLayout(i);
        }
    }
}
