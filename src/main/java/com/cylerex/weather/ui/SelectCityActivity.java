/*
 * Lets the user pick a city, either from a table of top cities or by typing a name that is
 * searched through WeatherApi, and returns it as the "city" extra with RESULT_OK. Top cities are
 * fetched from the network when isFileExpired reports the "top_city" file as expired; otherwise
 * they are read from that file, and fresh results are saved back to it. Every text change goes
 * through SearchTextWatcher, which either cancels the previous request and starts a new one, or
 * restores the top-city or error view when the input is empty. The search results, top cities and
 * error areas share the screen, and each path sets their visibility explicitly. Cities already
 * saved under "city" are drawn in a lighter color.
 */
package com.cylerex.weather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylerex.weather.R;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.api.WeatherApi;
import com.cylerex.weather.api.WeatherCallback;
import com.cylerex.weather.api.WeatherRequestMessage;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.views.MyEditText;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView clearButton;
    private MyEditText searchInput;
    private android.widget.LinearLayout searchResultsLayout;
    private LinearLayout topCityLayout;
    private TextView topCityTitle;
    private android.widget.RelativeLayout errorLayout;
    private TextView errorText;


    private android.widget.TableLayout topCityTable;

    private Drawable tableDivider;

    private SearchTextWatcher searchWatcher;



    private Request searchRequest;
    private WeatherApi weatherApi;
    private Context appContext;
    private ArrayList<CityModel> savedCities;
    private ArrayList<CityModel> topCities = new ArrayList<>();
    private ArrayList<CityModel> cachedTopCities;

    /**
     * Holds the activity weakly, so a listener kept by a view does not keep the activity
     * reachable, and it ignores clicks once the activity is destroyed. With enough storage it
     * returns the city with RESULT_OK and finishes; otherwise it only shows a toast.
     */
    private static class CityClickListener implements View.OnClickListener {

        WeakReference<SelectCityActivity> activityRef;

        CityModel city;

        public CityClickListener(SelectCityActivity activity, CityModel city) {
            activityRef = new WeakReference<SelectCityActivity>(activity);
            this.city = city;
        }

        @Override
        public void onClick(View v) {
            SelectCityActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (!WeatherAppState.getInstance().hasEnoughStorage()){
                Toast.makeText(activity, R.string.no_storage_size, Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent();
                intent.putExtra("city", city);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    /**
     * Builds one cell of the top-city table. Width 0 with weight 1 makes the cells in a row share
     * its width equally, and the height comes from resources. A city found in savedCities (by
     * CityModel.equals) is drawn in the lighter 0xffcacaca but stays clickable.
     */
    private TextView createCityView(CityModel city){
        TextView cityView = new android.widget.TextView(appContext);
        cityView.setGravity(Gravity.CENTER);
        cityView.setText(city.getLocalizedName());
        cityView.setTextSize(12);
        cityView.setBackground(null);

        int height = getResources().getDimensionPixelOffset(R.dimen.top_city_item_height);
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, height, 1);
        cityView.setLayoutParams(params);

        if(savedCities != null && savedCities.contains(city)) {
            cityView.setTextColor(0xffcacaca);
        } else {
            cityView.setTextColor(0xff505050);
        }

        cityView.setOnClickListener(new CityClickListener(this, city));

        return cityView;
    }

    /**
     * Shows the error area in place of the other two. The message depends on network state at the
     * moment of the call: with a network the failure reads as no city found, and without one as no
     * network.
     */
    private void showNetworkError(){
        errorLayout.setVisibility(View.VISIBLE);
        searchResultsLayout.setVisibility(View.GONE);
        topCityLayout.setVisibility(View.INVISIBLE);

        if (WeatherAppState.getInstance().isNetworkAvailable()){
            errorText.setText(R.string.no_city_found);
        }else {
            errorText.setText(R.string.weather_no_network);
        }
    }

    /**
     * A null window token is ignored.
     */
    private void hideKeyboard(IBinder iBinder) {
        if (iBinder != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Holds the activity weakly, like CityClickListener. It reads the full text from searchInput
     * rather than using the changed sequence s.
     */
    private static class SearchTextWatcher implements TextWatcher {

        WeakReference<SelectCityActivity> activityRef;

        public SearchTextWatcher(SelectCityActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            SelectCityActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            String search = activity.searchInput.getText().toString();
            // Non-empty text starts a search and shows the clear button. Empty text cancels any
            // pending request, removes the results, and shows the top cities if either the fresh
            // or the cached list has entries; otherwise it shows the error area.
            if (!TextUtils.isEmpty(search)) {
                activity.searchCities(search);
                activity.clearButton.setVisibility(View.VISIBLE);
            } else {
                if (activity.searchRequest != null){
                    activity.searchRequest.cancel();
                    activity.searchRequest = null;
                }

                activity.clearButton.setVisibility(View.INVISIBLE);
                activity.searchResultsLayout.removeAllViews();
                activity.searchResultsLayout.setVisibility(View.GONE);
                if (activity.topCities.size() > 0 || (activity.cachedTopCities != null && activity.cachedTopCities.size() > 0)){
                    activity.topCityLayout.setVisibility(View.VISIBLE);
                }else {
                    activity.errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_select_city);

        // The loads and view builders below use weatherApi and appContext, so these are set first.
        weatherApi = WeatherAppState.getInstance().getApi();
        appContext = getApplicationContext();

        // savedCities stays null when nothing is stored, and createCityView checks for that.
        Serializable cityData = WeatherAppState.getInstance().loadObject("city");
        if (cityData != null) {
            savedCities = (ArrayList<CityModel>) cityData;
        }

        searchInput = findViewById(R.id.city_name);
        searchResultsLayout = findViewById(R.id.city_scroll);
        topCityLayout = findViewById(R.id.top_city);
        topCityTitle = findViewById(R.id.top_city_title);
        errorLayout = findViewById(R.id.error_layout);
        errorText = findViewById(R.id.error_text);

        searchWatcher = new SearchTextWatcher(this);
        searchInput.addTextChangedListener(searchWatcher);

        backButton = findViewById(R.id.select_city_back);
        backButton.setOnClickListener(this);

        clearButton = findViewById(R.id.select_city_delect);
        clearButton.setOnClickListener(this);

        topCityTable = findViewById(R.id.top_city_table);
        tableDivider = getResources().getDrawable(R.drawable.table_layout_divider);

        // When the cache is expired, the list is loaded from the network. Otherwise the cached
        // list is shown only while a network is available, and the error view is shown without
        // one.
        if (WeatherAppState.getInstance().isFileExpired("top_city", 1200000)) {
            loadTopCities();
        }else {
            if (WeatherAppState.getInstance().isNetworkAvailable()){
                // Kept in a field so SearchTextWatcher can tell a list exists when the input is
                // cleared.
                cachedTopCities = (ArrayList<CityModel>) WeatherAppState.getInstance().loadObject("top_city");
                showTopCities(cachedTopCities);
            }else {
                showNetworkError();
            }
        }

        WeatherUtils.loadPinyinDict(appContext);

        // Asks for the keyboard at each layout pass of the tree until it has been shown once, so a
        // keyboard the user hides stays hidden.
        searchInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (showKeyboard()) {
                    searchInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Any editor action hides the keyboard. Only a hardware Enter is reported as handled, so
        // IME actions still get their default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard(v.getWindowToken());

                // IME action buttons deliver no key event
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    /**
     * Used when fresh top cities arrive, so they replace a search or error view.
     */
    private void showTopCitiesLayout(){
        errorLayout.setVisibility(View.GONE);
        searchResultsLayout.setVisibility(View.GONE);
        topCityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty JSON reply is parsed with Gson into topCities, drawn, and saved asynchronously
     * as "top_city" for later launches. An empty reply leaves the screen unchanged. On error, code
     * "S007" also shows the time_error message, and then the title is hidden and the error area
     * shown.
     */
    private void loadTopCities() {
        weatherApi.requestLocations(this, new WeatherCallback() {
            @Override
            public void onSuccess(Object response) {
                final String json = (String) response;
                if (TextUtils.isEmpty(json)){
                    return;
                }

                showTopCitiesLayout();

                Gson gson = new Gson();
                // Replaces the field, so SearchTextWatcher sees the loaded list when the input is
                // cleared.
                topCities = gson.fromJson(json, new TypeToken<ArrayList<CityModel>>() {}.getType());
                showTopCities(topCities);

                WeatherAppState.getInstance().saveObjectAsync(topCities, "top_city", false, null);
            }

            @Override
            public void onError(WeatherRequestMessage errorMessage) {
                if ("S007".equals(errorMessage.getCode())){
                    Toast.makeText(SelectCityActivity.this.getApplicationContext(), R.string.time_error, Toast.LENGTH_SHORT).show();
                }

                topCityTitle.setVisibility(View.GONE);
                showNetworkError();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Lays out at most 10 cities, three per row. A new TableRow starts at each index divisible by
     * 3, which is when the previous row is added, and the last partial row is added after the
     * loop. For example, 11 cities give rows 0-2, 3-5, 6-8 and 9, because the loop breaks after
     * index 9. A null list adds no rows, but the title is still made visible.
     */
    private void showTopCities(ArrayList<CityModel> topCities) {
        if (topCities != null) {
            TableRow row = null;
            int maxCount = 10;
            for (int i = 0; i < topCities.size(); i++) {
                if (i % 3 == 0) {
                    if (row != null) {
                        topCityTable.addView(row);
                    }
                    row = new TableRow(appContext);
                    row.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
                    row.setDividerDrawable(tableDivider);
                }

                TextView view = createCityView(topCities.get(i));
                row.addView(view);
                if (i >= maxCount - 1) {
                    break;
                }
            }
            if (row != null) {
                topCityTable.addView(row);
            }
        }

        topCityTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the previous request first, so only the latest input's reply updates the views.
     * Input for which containsIllegalChars is true sends no request, and whatever results were
     * shown stay on screen.
     */
    private void searchCities(CharSequence input) {

        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }

        if(!containsIllegalChars(input.toString())) {
            searchRequest = weatherApi.requestLocationSearch(this, input.toString(), new WeatherCallback() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onSuccess(Object response) {
                    final String json = (String) response;
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }

                    Gson gson = new Gson();
                    List<CityModel> cities = gson.fromJson(json, new TypeToken<List<CityModel>>() {
                    }.getType());
                    // An empty result list returns early, leaving earlier results and visibilities
                    // unchanged.
                    if (cities.size() > 0) {
                        searchResultsLayout.setVisibility(View.VISIBLE);
                        topCityLayout.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    } else {
                        return;
                    }
                    // Old rows are removed before new ones are added. Each city adds a text row
                    // followed by a 1-pixel divider.
                    searchResultsLayout.removeAllViews();
                    for (CityModel city: cities) {
                        TextView cityResultText = new TextView(appContext);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.weather_select_city_item));

                        int padding = getResources().getDimensionPixelOffset(R.dimen.weather_select_city_padding);

                        cityResultText.setPadding(padding, 0, 0, 0);

                        // The label is the city, country and administrative area names, each
                        // localized, joined by commas.
                        String nameText = city.getLocalizedName()+","+city.getCountry().getLocalizedName()+","+ city.getAdministrativeArea().getLocalizedName();

                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(nameText);
                        int spanStartDark = 0;
                        int dark = 0xFF505050;
                        int matchIndex = 0;
                        int gray = 0xFFB2B2B2;

                        ForegroundColorSpan darkSpan = new ForegroundColorSpan(dark);
                        ForegroundColorSpan graySpan = new ForegroundColorSpan(gray);

                        String searchTxt = searchInput.getText().toString();
                        // The text is dark from the start through the end of the first
                        // case-insensitive match, and gray after that. For example,
                        // "Paris,France,Ile-de-France" with input "par" gives dark 0..3 and gray
                        // 3..26. A name without the input (found by its pinyin) is all gray.
                        matchIndex = nameText.toLowerCase().indexOf(searchTxt.toLowerCase());
                        int darkEnd = matchIndex < 0 ? 0 : matchIndex + searchTxt.length();
                        if (darkEnd > 0) {
                            spanBuilder.setSpan(darkSpan, spanStartDark, darkEnd,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        spanBuilder.setSpan(graySpan, darkEnd, nameText.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        cityResultText.setText(spanBuilder);
                        cityResultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                        cityResultText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                        // The theme's selectableItemBackground gives each row the standard touch
                        // feedback.
                        TypedValue outValue = new TypedValue();
                        appContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        cityResultText.setBackgroundResource(outValue.resourceId);

                        cityResultText.setLayoutParams(params);

                        cityResultText.setOnClickListener(new CityClickListener(SelectCityActivity.this, city));
                        searchResultsLayout.addView(cityResultText);

                        View divide = new View(appContext);
                        LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 1);

                        divide.setBackgroundColor(0xFFE5E5E5);
                        divide.setLayoutParams(divideParams);
                        searchResultsLayout.addView(divide);
                    }
                }

                // Only "S007" gets a message. Other errors leave the screen as it is.
                @Override
                public void onError(WeatherRequestMessage errorMessage) {
                    if ("S007".equals(errorMessage.getCode())){
                        Toast.makeText(SelectCityActivity.this.getApplicationContext(), R.string.time_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the raw touch point lies strictly
     * outside the rectangle of its window location and size. A null view or any other view type
     * counts as not outside.
     */
    private boolean isTouchOutside(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int[] l = { 0, 0 };
            view.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * On each ACTION_DOWN outside the focused input, the keyboard is hidden before normal
     * dispatch, so the touch still reaches its target. isTouchOutside is false for a null view, so
     * view is non-null whenever its token is read.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True if the input contains any listed ASCII or full-width punctuation, a space, a newline, a
     * return or a tab; such input is not searched. For example, "New York" contains a space and
     * sends no request. The pattern is compiled on every call.
     */
    private boolean containsIllegalChars(String input){
        String illegal = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";

        Pattern p = Pattern.compile(illegal);
        java.util.regex.Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * Returns the result of showSoftInput, which the layout listener uses to decide when to stop
     * asking.
     */
    private boolean showKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputManager.showSoftInput(searchInput, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.select_city_back:
                this.finish();
                break;
            // setText("") triggers SearchTextWatcher's empty-input branch, which cancels the
            // request and restores the top-city or error area.
            case R.id.select_city_delect:
                searchInput.setText("");
                searchResultsLayout.removeAllViews();
                clearButton.setVisibility(View.INVISIBLE);
                if (searchRequest != null){
                    searchRequest.cancel();
                }
                break;
        }
    }

    /**
     * Detaches the watcher and cancels any pending search, so a search reply does not touch the
     * destroyed activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        searchInput.removeTextChangedListener(searchWatcher);
        searchInput.clearComposingText();

        if (searchRequest != null){
            searchRequest.cancel();
            searchRequest = null;
        }
    }
}
