/*
 * Shows the user's saved cities in a reorderable list and hands the list back to the caller. The
 * list comes from the "data" Intent extra. It is given to a RecyclerListAdapter, an
 * ItemTouchHelper handles drag gestures, and the list gets a vertical over-scroll effect. The add
 * button opens SelectCityActivity with request code 200. The city it returns is either found in
 * the list or appended, and in both cases finishWithPosition returns result code 200 with that
 * position and the whole list. The back button and the back key return position -1 through the
 * same method.
 */
package com.cylerex.weather.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.telnovel.statInterface.statsdk.core.TcStatInterface;
import com.cylerex.weather.R;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.views.overscroll.IOverScrollDecor;
import com.cylerex.weather.views.overscroll.OverScrollDecoratorHelper;
import com.cylerex.weather.views.recyclerview.RecyclerListAdapter;
import com.cylerex.weather.views.recyclerview.SimpleItemTouchHelperCallback;
import com.cylerex.weather.views.recyclerview.animator.FadeInRightAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManageCityActivity extends BaseActivity implements View.OnClickListener {

    private android.widget.ImageView backButton;
    private android.widget.ImageView addButton;
    private RecyclerView cityList;

    /**
     * Handed to the adapter and also the list placed in the result by finishWithPosition. The
     * delete branch clears it and then notifies the adapter.
     */
    private ArrayList<CityModel> cities;
    private RecyclerListAdapter cityAdapter;

    private IOverScrollDecor overScrollDecor;
    /**
     * Set false only through setOverScrollEnabled(false). The next ACTION_UP seen in
     * dispatchTouchEvent turns over-scroll back on.
     */
    private boolean overScrollEnabled = true;

    /**
     * Needs cityList, so it runs after the view lookups in onCreate. The "data" extra is copied
     * only when it is a non-empty list, so a missing extra leaves cities as an empty list rather
     * than null.
     */
    private void initCityList(){
        cityList.setLayoutManager(new LinearLayoutManager(this));
        cities = new ArrayList<>();

        Serializable data = getIntent().getSerializableExtra("data");
        if (data != null) {
            List<CityModel> list = (List<CityModel>) data;
            if (list != null && list.size() > 0) {
                cities.addAll(list);
            }
        }

        cityAdapter = new RecyclerListAdapter(this, cities);
        cityList.setAdapter(cityAdapter);
        cityList.setLayoutManager(new LinearLayoutManager(this));
        cityList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        cityList.setItemAnimator(new FadeInRightAnimator(new AccelerateInterpolator()));

        // The first city's isLocationCity flag is passed to disableFirstItemMove. A missing or
        // empty list leaves the callback with its own default.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(cityAdapter);
        if (data != null) {
            List<CityModel> list = (List<CityModel>) data;
            if (list != null && list.size() > 0) {
                callback.disableFirstItemMove(list.get(0).isLocationCity);
            }
        }
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(cityList);

        cityAdapter.setHelper(itemTouchHelper);

        overScrollDecor = OverScrollDecoratorHelper.setUpOverScroll(cityList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    /**
     * Common exit path. It returns the chosen position (-1 for none) and the current cities list
     * under result code 200 rather than RESULT_OK.
     */
    public void finishWithPosition(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("citys", cities);
        Log.e("Weather", "ManageCity onBackActivity");
        setResult(200, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_manage_city);

        addButton = findViewById(R.id.add_button);
        addButton.setOnClickListener(this);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        cityList = findViewById(R.id.city_list);

        // initCityList uses cityList, so it must follow the findViewById calls.
        initCityList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // Matches the request code used to start SelectCityActivity in onClick.
            case 200:
                if (resultCode == RESULT_OK && cities != null){
                    CityModel city = (CityModel)data.getSerializableExtra("city");
                    // contains and indexOf rely on CityModel.equals, so a city already in the list
                    // is not added twice; only its index is returned. For example, with three
                    // cities, picking the second returns 1, while picking a new city appends it
                    // and returns 4 - 1 = 3.
                    if (cities.contains(city)){
                        int index = cities.indexOf(city);

                        finishWithPosition(index);
                    }else {
                        cities.add(city);
                        // The statistics event is sent only when a new city is actually added.
                        TcStatInterface.onEvent("WT_005","","");
                        finishWithPosition(cities.size() - 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_button:
                // Caps the list at 9 cities. With 9 already present, a toast is shown instead of
                // opening the picker.
                if(cities != null && cities.size() >= 9 ){
                    Toast.makeText(ManageCityActivity.this, R.string.city_number_max, Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(this, SelectCityActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.back_button:
                finishWithPosition(-1);
                break;
            // Empties the list, refreshes the adapter and saves the empty list asynchronously
            // under the "city" key. SelectCityActivity and WarnService both load that key.
            case R.id.delete_button:
                cities.clear();
                cityAdapter.notifyDataSetChanged();

                WeatherAppState.getInstance().saveObjectAsync(cities, "city", false, null);
                break;
        }
    }

    /**
     * Enabling builds a new decor on cityList on each call. Disabling detaches the current decor
     * but keeps the reference.
     */
    public void setOverScrollEnabled(boolean enabled) {
        if (enabled) {
            overScrollDecor = OverScrollDecoratorHelper.setUpOverScroll(cityList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        } else {
            if (overScrollDecor != null) {
                overScrollDecor.detach();
            }
        }
        overScrollEnabled = enabled;
    }

    /**
     * On ACTION_UP after over-scroll was turned off, it is turned back on before normal dispatch,
     * so disabling lasts only until the finger lifts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !overScrollEnabled){
            setOverScrollEnabled(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        Log.i("yaolinnan", "back");
        finishWithPosition(-1);
    }

    /**
     * Clears the list's listeners, stops scrolling and animation, and removes its child views.
     * After this, cityList is null, so anything that uses it must not run afterwards.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (cityList != null) {
            cityList.clearOnScrollListeners();
            cityList.clearOnChildAttachStateChangeListeners();
            cityList.stopScroll();
            cityList.clearAnimation();
            cityList.removeAllViews();
            cityList = null;
        }
    }
}
