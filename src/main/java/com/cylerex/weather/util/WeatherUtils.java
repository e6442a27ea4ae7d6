package com.cylerex.weather.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cylerex.weather.R;
import com.cylerex.weather.model.WarnModel;

public class WeatherUtils {

    // data layer


    // display


    // notifications and widget
    private static final String WARN_CHANNEL_ID = "weather_warn";
    private static final int WARN_NOTIFICATION_ID = 2;

    /**
     * Posts the alert as a notification whose tap opens WarnActivity with it ("warnModel"). A
     * newer alert replaces the shown one.
     */
    public static void showWarnNotification(Context context, WarnModel warnModel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(WARN_CHANNEL_ID,
                    context.getString(R.string.warn_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.cylerex.weather.ui.WarnActivity");
        intent.putExtra("warnModel", warnModel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Title and text as WarnActivity shows them.
        String title = warnModel.getDescription().getLocalized();
        if (TextUtils.isEmpty(title)) {
            title = warnModel.getDescription().getEnglish();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, WARN_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (warnModel.getArea() != null && !warnModel.getArea().isEmpty()) {
            builder.setContentText(warnModel.getArea().get(0).getText());
        }
        manager.notify(WARN_NOTIFICATION_ID, builder.build());
    }


}
