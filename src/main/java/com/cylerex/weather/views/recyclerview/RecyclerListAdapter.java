/*
 * Shows a list of cities as RecyclerView rows and lets the user reorder, open and delete them.
 * Each row takes its temperature, weather text and icon from cached weather, or else from a
 * current-conditions request whose result is then cached. Drags start from a row's handle through
 * the ItemTouchHelper passed to setHelper. Deletes go through a bottom dialog that removes the row
 * and saves the list under "city". onItemMove and onItemDismiss change the list and the shown rows
 * together and set isChange for the caller to read.
 */
package com.cylerex.weather.views.recyclerview;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.statInterface.statsdk.core.TcStatInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylerex.weather.R;
import com.cylerex.weather.Weather;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.api.WeatherCallback;
import com.cylerex.weather.api.WeatherRequestMessage;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.LocalSourceModel;
import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.ui.ManageCityActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RecyclerListAdapter extends RecyclerView.Adapter<RowViewHolder> implements ItemTouchHelperAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the very list object the constructor received, so moves and removals here change the
     * caller's list too.
     */
    private ArrayList<CityModel> mList;
    /**
     * Null until setHelper is called; setHelper must run before any drag handle is long-pressed,
     * because startDrag is called on it.
     */
    private ItemTouchHelper mHelper;
    /**
     * Set by any move or removal and never cleared here; addItem does not set it.
     */
    private boolean isChange = false;
    /**
     * Also used as a ManageCityActivity when it is one, to open a city or turn off over-scroll
     * when a drag starts.
     */
    private Context mContext;

    public RecyclerListAdapter(Context ctx, ArrayList<CityModel> list){
        mLayoutInflater = LayoutInflater.from(ctx);
        mList = list;
        mContext = ctx;
    }
    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_city, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RowViewHolder holder, int position) {
        // The listeners below capture model, not position, and look up its current index when they
        // fire, since moves can shift rows after binding.
        final CityModel model = mList.get(position);
        final Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");
        holder.mNameText.setText(model.getLocalizedName());
        holder.mNameText.setTypeface(typeface);
        // Cached weather is stored under "weather_" plus the city key. Without it, the same views
        // are filled in later by a network request, if the row still shows this city (its tag).
        holder.mTemperatureText.setTag(model.getKey());
        WeatherModel weatherModel = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_" + model.getKey());
        if (weatherModel != null) {
            // The metric value is a string parsed as a float and rounded, e.g. "21.6" shows as
            // 22°.
            holder.mTemperatureText.setText(Math.round(Float.parseFloat(weatherModel.getTemperature().getMetric().getValue())) + "\u00B0");
            holder.mDetailText.setText(weatherModel.getWeatherText());
            Weather weather = Weather.getWeather(weatherModel.getWeatherIcon(), true);
            holder.mIconImage.setImageDrawable(WeatherUtils.getWeatherIconSmall(mContext.getApplicationContext(), weather));
        } else {
            startWeatherRequest(model.getKey(), holder.mTemperatureText, holder.mDetailText, holder.mIconImage);
        }

        // Only non-location cities show their drag handle, also in a row reused from another city.
        if (!model.isLocationCity) {
            holder.mDragImage.setVisibility(View.VISIBLE);
        } else {
            holder.mDragImage.setVisibility(View.INVISIBLE);
        }

        holder.mDragImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A drag needs at least two cities and turns off the host activity's over-scroll.
                // With one city nothing happens. Returning false leaves the long press unconsumed.
                if (mList != null && mList.size() > 1) {
                    mHelper.startDrag(holder);
                    if (mContext instanceof ManageCityActivity) {
                        ((ManageCityActivity) mContext).setOverScrollEnabled(false);
                    }
                }
                return false;
            }
        });

        holder.getContent().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Location cities get no delete action. For other cities, deletion needs at least
                // two cities; otherwise a toast is shown and the press is consumed.
                if (!model.isLocationCity) {
                    if (mList.size() < 2) {
                        WeatherUtils.showToast(mContext.getApplicationContext(), R.string.delete_city_error);
                        return true;
                    } else {
                        // The index is looked up from the list because earlier moves may have
                        // shifted the row. The dialog only opens when storage suffices, since
                        // deleting also saves the list.
                        final int position = mList.indexOf(model);
                        if(WeatherAppState.getInstance().hasEnoughStorage()){
                            showDelDialog(position, model.getLocalizedName(), model.getKey());
                        }else {
                            Toast.makeText(mContext.getApplicationContext(), R.string.no_storage_size, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return false;
            }
        });

        holder.getContent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if(mContext instanceof ManageCityActivity){
                     // Hands the city's current index to the activity's finishWithPosition.
                     int position = mList.indexOf(model);
                     ((ManageCityActivity) mContext).finishWithPosition(position);
                 }
            }
        });
    }

    /**
     * Shows a full-width confirmation dialog at the bottom of the screen. position is fixed when
     * the dialog opens. Back cancels it, while a tap outside does not.
     */
    private void showDelDialog(final int position, String name, final String key) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = mLayoutInflater.inflate(R.layout.dialog_delete, null);
        view.setFitsSystemWindows(true);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = view.findViewById(R.id.dialog_message);
        textView.setText(String.format(mContext.getResources().getString(R.string.delete_dialog_message), name));
        Button cancelButton = view.findViewById(R.id.btn_cansle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog closes at once. 200 ms later the row is removed, the city's cached
                // weather file is deleted and the list is saved asynchronously.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerListAdapter.this.onItemDismiss(position);
                        TcStatInterface.onEvent("WT_006", "", "");
                        WeatherAppState.getInstance().deleteFile("weather_" + key);
                        // Removing the first city saves with true and the context and broadcasts
                        // an app-widget update. Other positions save with false and no context.
                        if (position == 0) {
                            WeatherAppState.getInstance().saveObjectAsync(mList, "city", true, mContext);
                            //更新插件
                            mContext.getApplicationContext().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                        } else {
                            WeatherAppState.getInstance().saveObjectAsync(mList, "city", false, null);
                        }
                    }
                }, 200);

                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);//设置重力
        // 设置显示动画
        dialogWindow.setWindowAnimations(android.R.style.Animation_Dialog);
        // Full width, with the height fitted to the content.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // notifyItemMoved shifts the rows in between, while swap only exchanges two entries. The
        // two agree for adjacent positions: with A, B, C, moving 1 to 2 gives A, C, B both ways.
        notifyItemMoved(fromPosition, toPosition);
        Collections.swap(mList, fromPosition, toPosition);
        isChange = true;
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // A position at or past the end is ignored and leaves the list, the rows and isChange as
        // they were.
        if (position < mList.size()) {
            mList.remove(position);
            notifyItemRemoved(position);
            isChange = true;
        }
    }

    public void addItem(CityModel model) {
        // Appends the city and notifies its last index; isChange is left as it was.
        mList.add(model);
        notifyItemInserted(mList.size() - 1);
    }

    public void setHelper(ItemTouchHelper helper) {
        this.mHelper = helper;
    }

    public boolean isChange() {
        return isChange;
    }

    /**
     * Returns the live list, which reflects every move and deletion.
     */
    public List<CityModel> getList() {
        return this.mList;
    }

    /**
     * Requests current conditions for one city key. The JSON array result is parsed into
     * WeatherModels and only the first is used. It is stamped with the device language and shown
     * only if the row's tag still equals key. It is cached under "weather_" plus key either way.
     */
    private void startWeatherRequest(final String key, final TextView tempText, final TextView detailText, final ImageView iconImage) {
        WeatherAppState.getInstance().getApi().requestCurrentConditions(mContext, key, new WeatherCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    Gson gson = new Gson();
                    List<WeatherModel> models = gson.fromJson(result, new TypeToken<List<WeatherModel>>() {
                    }.getType());
                    if (models != null && models.size() > 0) {
                        WeatherModel model = models.get(0);
                        model.setLocale(Locale.getDefault().getLanguage());
                        // A row reused for another city meanwhile keeps that city's weather.
                        if (key.equals(tempText.getTag())) {
                            tempText.setText(Math.round(Float.parseFloat(model.getTemperature().getMetric().getValue())) + "\u00B0");
                            detailText.setText(model.getWeatherText());
                            Weather weather = Weather.DEFAULT;
                            LocalSourceModel localSourceModel = model.getLocalSource();
                            // The icon comes from the local source's weather code when there is
                            // one, and otherwise from the model's icon.
                            if (localSourceModel == null) {
                                weather = Weather.getWeather(model.getWeatherIcon(), true);
                            } else {
                                weather = Weather.getChinaCityWeather(localSourceModel.getWeatherCode(), true);
                            }
                            iconImage.setImageDrawable(WeatherUtils.getWeatherIconSmall(mContext.getApplicationContext(), weather));
                        }
                        //存储天气数据
                        WeatherAppState.getInstance().saveObjectAsync(model, "weather_" + key, false, null);
                    }
                }
            }

            // On error the row keeps whatever it showed before.
            @Override
            public void onError(WeatherRequestMessage error) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
