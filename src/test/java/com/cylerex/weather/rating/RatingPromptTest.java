/*
 * Checks RatingPrompt's launch counting, its switch-off on ROM builds, and the two choices in its
 * dialog. launch repeats what a start does, init then shouldPromptOnStart. show opens the dialog
 * on an activity and returns Robolectric's latest dialog. Whether a Google account exists decides
 * if the store choice is offered, and two store visits end the prompting.
 */
package com.cylerex.weather.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.cylerex.weather.R;
import com.cylerex.weather.ui.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    /** One launch as MainActivity.onCreate makes it: init, then ask whether to prompt. */
    private static boolean launch() {
        RatingPrompt.init();
        return RatingPrompt.shouldPromptOnStart();
    }

    @Test
    public void promptsOnLaunchesTwoFiveEightAndEleven() {
        List<Integer> prompted = new ArrayList<>();
        // Over 14 launches, prompts fall on 2, 5, 8 and 11, every third launch from the second.
        // Launches 12 to 14 give none.
        for (int i = 1; i <= 14; i++) {
            if (launch()) prompted.add(i);
        }
        assertEquals(Arrays.asList(2, 5, 8, 11), prompted);
    }

    @Test
    public void romBuildNeverPrompts() throws Exception {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // Sets the weather.isrom.version meta-data flag on the app's own package info, which marks
        // this as a ROM build for RatingPrompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name).applicationInfo.metaData
                .putBoolean("weather.isrom.version", true);
        for (int i = 1; i <= 3; i++) {
            assertFalse(launch());
        }
        RatingPrompt.showRatingDialog(Robolectric.setupActivity(Activity.class));
        // Showing the dialog is refused as well, so no dialog was ever created.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private static Dialog show(Activity activity) {
        RatingPrompt.init();
        RatingPrompt.showRatingDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void dialogOpensFeedbackOrTheStoreUntilTheSecondStoreVisit() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // No Google account: only the feedback choice
        Dialog dialog = show(activity);
        Spanned title = (Spanned) ((TextView) dialog.findViewById(R.id.tv_title)).getText();
        ImageSpan[] icon = title.getSpans(0, title.length(), ImageSpan.class);
        // The title's icon is an ImageSpan inside the text, identified by the resource it was
        // created from.
        assertEquals(R.drawable.ic_dialog_score, shadowOf(icon[0].getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_rate).getVisibility());
        TextView feedback = dialog.findViewById(R.id.tv_feedback);
        assertEquals(activity.getString(R.string.dialog_feedback_simple), feedback.getText().toString());
        // Choosing feedback must close the dialog and start FeedbackActivity.
        feedback.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@gmail.com", "com.google"));
        // With a Google account the store choice appears and the feedback choice switches to
        // another string. Each of the two visits opens this package's details page in the store
        // app.
        for (int visit = 1; visit <= 2; visit++) {
            dialog = show(activity);
            assertEquals(activity.getString(R.string.dialog_feedback),
                    ((TextView) dialog.findViewById(R.id.tv_feedback)).getText().toString());
            dialog.findViewById(R.id.tv_rate).performClick();
            assertFalse(dialog.isShowing());
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.cylerex.weather", store.getDataString());
            assertEquals("com.android.vending", store.getPackage());
        }
        // The second store visit ends the prompts
        assertFalse(launch());
        // After the second visit showRatingDialog creates nothing new, so the latest dialog is
        // still the one from the last visit.
        RatingPrompt.showRatingDialog(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
