/*
 * Decides when to ask the user for an app rating and shows the bottom-sheet rating dialog, using
 * static state kept in WeatherAppState's shared preferences. init must run first: it loads the
 * preferences and sets ratingDone, and every other method except isPackageInstalled dereferences
 * prefs. The shouldPrompt methods count refreshes and app starts to choose a moment, and
 * showRatingDialog counts how many times the dialog has been shown. Choosing the store link counts
 * selections through onScoreSelected. Once markFinished runs, "scoreFinished" is persisted, so
 * later processes start with ratingDone true.
 */
package com.cylerex.weather.rating;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerex.weather.R;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.ui.FeedbackActivity;

public class RatingPrompt {

    private static SharedPreferences prefs = null;

    /**
     * The in-memory gate for all prompting. It is also set by showRatingDialog without being
     * persisted, which limits the dialog to once per process.
     */
    public static boolean ratingDone = false;

    public static void init() {
        prefs = WeatherAppState.getInstance().getPreferences();
        // When the manifest flag reports a ROM build, prompting is switched off for good without
        // touching stored preferences.
        if (WeatherAppState.getInstance().isRomVersion()) {
            ratingDone = true;
        } else {
            ratingDone = prefs.getBoolean("scoreFinished", false);
        }
    }

    public static void showRatingDialog(final Activity activity) {
        // Setting ratingDone first means a second call in the same process does nothing, even if
        // the dialog is dismissed.
        if (!ratingDone && !activity.isDestroyed()) {
            ratingDone = true;
            int count = prefs.getInt("scoreDialogShowCounts", 0);
            prefs.edit().putInt("scoreDialogShowCounts", ++count).apply();
            // The show count is persisted before the check. For example, a stored 9 becomes 10,
            // which reaches the limit and permanently finishes prompting.
            if (count >= 10) {
                markFinished();
            }
            final Dialog dialog = new Dialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_score);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            TextView rateView = dialog.findViewById(R.id.tv_rate);
            TextView feedbackView = dialog.findViewById(R.id.tv_feedback);
            TextView titleView = dialog.findViewById(R.id.tv_title);
            Typeface tfMedium = Typeface.createFromAsset(activity.getAssets(), "Roboto-Medium.ttf");
            Typeface tfRegular = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
            rateView.setTypeface(tfMedium);
            feedbackView.setTypeface(tfMedium);
            titleView.setTypeface(tfRegular);
            // The title's img source is a drawable resource id written as decimal text, which this
            // getter parses back. Each image is padded by 12 px in width and 5 px in height.
            Html.ImageGetter imgGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(id);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() + 12, drawable.getIntrinsicHeight() + 5);
                    drawable.setGravity(Gravity.TOP | Gravity.RIGHT);
                    return drawable;
                }
            };
            titleView.setText(Html.fromHtml(activity.getString(R.string.dialog_title) + "<img src=\"" + R.drawable.ic_dialog_score + "\" >", imgGetter, null));
            rateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarketPage(activity);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, FeedbackActivity.class);
                    activity.startActivity(intent);
                }
            });
            // No Google account: hide the Play Store rating option
            if (!hasGoogleAccount()) {
                dialog.findViewById(R.id.view_divider_1).setVisibility(View.GONE);
                rateView.setVisibility(View.GONE);
                feedbackView.setText(R.string.dialog_feedback_simple);
            } else {
                feedbackView.setText(R.string.dialog_feedback);
            }
            dialog.show();
        }
    }

    /**
     * Empty or null names return false. A lookup that throws, such as for a package that is not
     * installed, also returns false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(packageName, 0);
                return (applicationInfo != null);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static void openMarketPage(Activity activity) {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
            // Reached only if startActivity did not throw, so a missing store app counts no
            // selection.
            onScoreSelected();
        } catch (Exception ignored) {
        }
    }

    /**
     * The first call while prompting is pending stores 1 and returns false. Every later call
     * returns true, because the stored count is never raised past 1.
     */
    public static boolean shouldPromptOnRefresh() {
        int count;
        if (!ratingDone) {
            count = prefs.getInt("refreshCount", 0);
            if (count == 0) {
                prefs.edit().putInt("refreshCount", ++count).apply();
            } else if (count == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts starts up to 11 and returns true on the 2nd, 5th, 8th and 11th. For example, a stored
     * 4 becomes 5 and returns true. Once 11 is stored, the method always returns false.
     */
    public static boolean shouldPromptOnStart() {
        int count;
        if (!ratingDone) {
            count = prefs.getInt("appStartCounts", 0);
            if (count < 11) {
                prefs.edit().putInt("appStartCounts", ++count).apply();
                return (count == 2 || count == 5 || count == 8 || count == 11);
            }
        }
        return false;
    }

    /**
     * The second selection across processes finishes prompting, because 1 becomes 2 and 2 >= 2.
     */
    public static void onScoreSelected() {
        int count = prefs.getInt("scoreSelectCount", 0);
        prefs.edit().putInt("scoreSelectCount", ++count).apply();
        if (count >= 2) markFinished();
    }

    public static void finishIfPending() {
        if (!ratingDone) markFinished();
    }

    public static void markFinished() {
        ratingDone = true;
        prefs.edit().putBoolean("scoreFinished", ratingDone).apply();
    }

    /**
     * Any failure during the account query is treated as having no Google account.
     */
    private static boolean hasGoogleAccount() {
        try {
            AccountManager manager = AccountManager.get(WeatherAppState.getInstance().getApplicationContext());
            if (manager.getAccountsByType("com.google").length < 1) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
