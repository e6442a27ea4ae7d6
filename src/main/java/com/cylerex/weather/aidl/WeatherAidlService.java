/*
 * Bound and started service that provides the weather of the first saved city to other processes.
 * A client binds, calls getWeather for the cached data, and registers a ClientCallback to receive
 * later results. fetchWeather requests fresh weather through the app's API, and broadcastWeather
 * pushes the result to every registered callback. Cache entries are stored under "weather_" plus
 * the city key and count as expired after 1200000 ms, which is 20 minutes. A start intent with a
 * non-empty "aidl" extra runs the same check and pushes either cached or freshly fetched weather.
 */
package com.cylerex.weather.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.api.WeatherCallback;
import com.cylerex.weather.api.WeatherRequestMessage;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.WeatherModel;
import com.cylerex.weather.util.WeatherUtils;

import java.util.ArrayList;

public class WeatherAidlService extends Service {

    /**
     * Static, so shared by all instances; it holds only the most recent request, which each fetch
     * overwrites, so that onDestroy can cancel it.
     */
    private static Request request;
    public final String tag = getClass().getSimpleName();
    /**
     * RemoteCallbackList keys callbacks by binder and drops those whose process dies.
     */
    private RemoteCallbackList<ClientCallback> callbacks = new RemoteCallbackList<>();

    /**
     * 实现aidl中定义的WeatherAidlManager接口
     */
    private WeatherAidlManager.WeatherAidlManagerStub binder = new WeatherAidlManager.WeatherAidlManagerStub() {

        // Runs on a binder thread. Returns null when there is no city or no cached weather;
        // in the second case a fetch starts and the result arrives later through the callbacks.
        // Otherwise cached weather is returned at once, with code 0 if the network is available
        // and 1 if not.
        @Override
        public WeatherInfo getWeather() {
            Log.i(tag, "getWeather start");
            // The "city" entry is a list; only its first city is used, and a missing or empty list
            // gives null.
            ArrayList<CityModel> locationList = (ArrayList<CityModel>) WeatherAppState.getInstance().loadObject("city");
            if (locationList == null) {
                Log.i(tag, "getWeather null end");
                return null;
            }
            CityModel cityModel = locationList.isEmpty() ? null : locationList.get(0);
            if (cityModel == null) {
                Log.i(tag, "getWeather null end");
                return null;
            }
            WeatherModel weatherModel = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_" + cityModel.getKey());
            if (weatherModel == null) {
                fetchWeather(cityModel);
                Log.i(tag, "getWeather null end");
                return null;
            }
            // When the entry is expired and the network is up, a refresh starts but the cached
            // weather is still returned now; for example, a 25-minute-old entry comes back with
            // code 0 and the fetched result later reaches the callbacks.
            if (WeatherAppState.getInstance().isFileExpired("weather_" + cityModel.getKey(), 1200000)
                    && WeatherAppState.getInstance().isNetworkAvailable()) {
                fetchWeather(cityModel);
            }
            WeatherInfo weatherInfo = WeatherUtils.buildWeatherInfo(getApplicationContext(), cityModel, weatherModel);
            if (WeatherAppState.getInstance().isNetworkAvailable()) {
                weatherInfo.setCode(0);
            } else {
                weatherInfo.setCode(1);
            }
            Log.i(tag, "city:" + cityModel.getLocalizedName());
            Log.i(tag, "weatherText:" + weatherModel.getWeatherText());
            Log.i(tag, "aidl:" + weatherInfo.getWeatherText());
            Log.i(tag, "code:" + weatherInfo.getCode());
            Log.i(tag, "getWeather end");
            return weatherInfo;
        }

        @Override
        public void registerCallback(ClientCallback cb) {//注册一个回调
            Log.i(tag, "registerCallback!");
            callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(ClientCallback cb) {//注销一个回调
            Log.i(tag, "unregisterCallback!");
            callbacks.unregister(cb);
        }
    };

    private void broadcastWeather(WeatherInfo weatherInfo) {
        Log.i(tag, "updateCallback!");
        //获取所有的callbacks
        int n = callbacks.beginBroadcast();
        Log.i(tag, "updateCallback size:" + n);
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onWeatherUpdated(weatherInfo);
            } catch (Exception e) {
                Log.i(tag, "updateWeather error!");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Results go to every registered client, not back to the caller. On error, the cached weather,
     * if there is any, is re-sent with code 1.
     */
    private void fetchWeather(final CityModel cityModel) {
        request = WeatherAppState.getInstance().getApi().requestCurrentWeather(getApplicationContext(),
                cityModel.getKey(),
                new WeatherCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The raw result is cast to a list and handed to the ArrayList overload
                        // below; Java picks that more specific overload, so this does not call
                        // itself.
                        ArrayList<WeatherModel> weatherModelList = (ArrayList<WeatherModel>) obj;
                        onSuccess(weatherModelList);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(WeatherRequestMessage errorInfo) {
                        Log.i(tag, "request error!");
                        WeatherModel weatherModel = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_" + cityModel.getKey());
                        if (weatherModel == null) {
                            return;
                        }
                        WeatherInfo weatherInfo = WeatherUtils.buildWeatherInfo(getApplicationContext(), cityModel, weatherModel);
                        weatherInfo.setCode(1);
                        Log.i(tag, "city:" + cityModel.getLocalizedName());
                        Log.i(tag, "weatherText:" + weatherModel.getWeatherText());
                        Log.i(tag, "aidl:" + weatherInfo.getWeatherText());
                        Log.i(tag, "code:" + weatherInfo.getCode());
                        broadcastWeather(weatherInfo);
                    }

                    public void onSuccess(ArrayList<WeatherModel> weatherModels) {
                        Log.i(tag, "request success!");
                        // Only the first model is used; a null or empty list sends nothing and
                        // caches nothing.
                        if (weatherModels != null && weatherModels.size() > 0) {
                            WeatherModel weatherModel = weatherModels.get(0);
                            WeatherInfo weatherInfo = WeatherUtils.buildWeatherInfo(getApplicationContext(), cityModel, weatherModel);
                            weatherInfo.setCode(0);
                            Log.i(tag, "city:" + cityModel.getLocalizedName());
                            Log.i(tag, "weatherText:" + weatherModel.getWeatherText());
                            Log.i(tag, "aidl:" + weatherInfo.getWeatherText());
                            Log.i(tag, "code:" + weatherInfo.getCode());
                            broadcastWeather(weatherInfo);
                            // Clients are notified first, then the model is saved asynchronously
                            // under the same key that getWeather reads.
                            WeatherAppState.getInstance().saveObjectAsync(weatherModel, "weather_" + cityModel.getKey(), false, null);
                        }
                    }
                });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;//返回自定义的WeatherAidlManager
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request keeps its callback from broadcasting after the service is
        // gone.
        if (request != null) {
            request.cancel();
            request = null;
        }
        // After this, a later onBind returns null.
        if (binder != null) {
            binder = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the refresh and only goes to the default handling.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("aidl"))) {
            ArrayList<CityModel> locationList = (ArrayList<CityModel>) WeatherAppState.getInstance().loadObject("city");
            if (locationList != null) {
                CityModel cityModel = locationList.isEmpty() ? null : locationList.get(0);
                if (cityModel != null) {
                    WeatherModel weatherModel = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_" + cityModel.getKey());
                    if (weatherModel == null) {
                        fetchWeather(cityModel);
                    } else {
                        // Unlike getWeather, this path fetches without checking the network, and
                        // fresh cache is broadcast with code 0 whatever the network state.
                        if (WeatherAppState.getInstance().isFileExpired("weather_" + cityModel.getKey(), 1200000)) {
                            //可以刷新天气数据了
                            fetchWeather(cityModel);
                        } else {
                            Log.i(tag, "city:" + cityModel.getLocalizedName());
                            Log.i(tag, "weatherText:" + weatherModel.getWeatherText());
                            WeatherInfo weatherInfo = WeatherUtils.buildWeatherInfo(getApplicationContext(), cityModel, weatherModel);
                            weatherInfo.setCode(0);
                            Log.i(tag, "aidl:" + weatherInfo.getWeatherText());
                            Log.i(tag, "code:" + weatherInfo.getCode());
                            broadcastWeather(weatherInfo);
                        }
                    }
                }
            }
        }

        Log.i(tag, "startService!");
        return super.onStartCommand(intent, flags, startId);
    }
}
