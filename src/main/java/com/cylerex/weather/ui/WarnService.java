/*
 * Runs in the background and, every four hours, checks warnings for the location city and posts a
 * notification for the first warning returned. The first start command creates a single-thread
 * scheduler, later start commands reuse it, and onDestroy shuts it down. Each run loads the saved
 * "city" list and requests warnings only when the first entry is the location city. Request errors
 * are ignored.
 */
package com.cylerex.weather.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.api.WeatherApi;
import com.cylerex.weather.api.WeatherCallback;
import com.cylerex.weather.api.WeatherRequestMessage;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.WarnModel;
import com.cylerex.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WarnService extends Service {

    /**
     * Null until the first onStartCommand and again after stopScheduler. The null check in
     * startScheduler keeps repeated start commands from adding a second schedule.
     */
    private ScheduledExecutorService scheduler = null;
    private WeatherApi weatherApi;
    private Context appContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startScheduler(){
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.i("yaolinnan", "timer start....");

                    ArrayList<CityModel> cities = (ArrayList<CityModel>) WeatherAppState.getInstance().loadObject("city");
                    if (cities != null && cities.size() > 0){
                        if (cities.get(0).isLocationCity){
                            CityModel city = cities.get(0);
                            weatherApi.requestWarnings(appContext, city.getKey(), new WeatherCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    ArrayList<WarnModel> warnModels = (ArrayList<WarnModel>) response;
                                    if (warnModels != null && warnModels.size() > 0) {
                                        // Only the first warning in the list produces a
                                        // notification.
                                        WarnModel warn = warnModels.get(0);
                                        Log.i("yaolinnan", "service start...." + warn.getType());
                                        WeatherUtils.showWarnNotification(appContext, warn);
                                    }
                                }

                                @Override
                                public void onError(WeatherRequestMessage errorMessage) {

                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        }
                    }
                }
            };

            // The first run happens immediately, then 4 * 60 * 60 * 1000 = 14,400,000 ms (four
            // hours) after each run ends. With a fixed delay, a slow run pushes the next one back.
            scheduler.scheduleWithFixedDelay(runnable, 0, 4 * 60* 60 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopScheduler(){
        if (scheduler != null){
            // shutdownNow drops the pending run and tries to interrupt a running one. Nulling the
            // field lets a later start command create a new scheduler.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("yaolinnan", "service start....");
        weatherApi = WeatherAppState.getInstance().getApi();
        appContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        startScheduler();

        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // onStartCommand then starts the schedule again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopScheduler();
    }
}
