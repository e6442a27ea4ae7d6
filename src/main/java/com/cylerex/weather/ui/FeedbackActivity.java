/*
 * Feedback form with a length-counted message, a contact field and server-supplied tags that the
 * user toggles. Tags are fetched on creation when the network is up, and each toggle adds its tag
 * to or removes it from selectedTags. The send button checks the network, that there is content or
 * a tag, and that the contact is present and valid. It then disables itself and submits the
 * message with the tags joined into one string. The submit callback restores the button, and on a
 * successful reply it closes the screen. onDestroy detaches the length watcher and cancels a
 * pending tag request.
 */
package com.cylerex.weather.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.cylerex.weather.R;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.api.WeatherCallback;
import com.cylerex.weather.api.WeatherRequestMessage;
import com.cylerex.weather.model.ReturnModel;
import com.cylerex.weather.model.TagsModel;
import com.cylerex.weather.rating.RatingPrompt;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.views.AutoNewLineLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
    private EditText contentEdit;
    private EditText contactEdit;
    private TextView contentLengthView;
    private TextView contentLabel, contactLabel;
    private Button sendButton;
    private AutoNewLineLayout tagLayout;
    /**
     * Shared by the LengthFilter on the content field and by the counter text, so changing it
     * changes both.
     */
    private static int maxContentLength = 500;
    /**
     * Tags in the order they were checked. joinSelectedTags reads this order.
     */
    private List<String> selectedTags = new ArrayList<>();
    private Context context;
    /**
     * Holds only the tag request, so onDestroy can cancel it. The submit request is not stored.
     */
    private Request request;
    private LengthWatcher textWatcher;
    private TextView whatsappText;

    /**
     * Static and holding the activity through a WeakReference, so the watcher does not keep the
     * activity alive. It skips updates once the activity is gone or destroyed.
     */
    static class LengthWatcher implements TextWatcher {

        WeakReference<FeedbackActivity> activityRef;

        public LengthWatcher(FeedbackActivity activity) {
            this.activityRef = new WeakReference<FeedbackActivity>(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            FeedbackActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                // The length is read back from the field rather than from s. 37 characters show
                // "37/500". A length above the limit leaves the label unchanged.
                int contentLength = activity.contentEdit.getText().toString().length();
                if (contentLength <= maxContentLength) {
                    activity.contentLengthView.setText(contentLength + "/" + maxContentLength);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void submitFeedback(String content, String contact, String tags) {
        // The callback runs after the network reply. Until onFinish it relies on the send button
        // still being the disabled, "sending" one set by the click handler.
        WeatherAppState.getInstance().getApi().submitFeedback(this, content, contact, tags, new WeatherCallback() {
            public void handleResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    ReturnModel returnModel = gson.fromJson(result, ReturnModel.class);
                    // An error code of 0 means accepted. The pending rating prompt is finished, a
                    // success toast shows and the screen closes. Any other code shows the server's
                    // own message.
                    if (returnModel.getError() == 0) {
                        RatingPrompt.finishIfPending();
                        Toast.makeText(getApplicationContext(), R.string.feedback_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), returnModel.getMessage(), Toast
                                .LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.feedback_error, Toast
                            .LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(WeatherRequestMessage message) {
                Toast.makeText(getApplicationContext(), R.string
                        .feedback_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Undoes the disabled state and the sending label so the user can try again after
                // a failure.
                sendButton.setEnabled(true);
                sendButton.setText(R.string.weather_feedback_send);
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    private boolean isValidContact(String contact) {
        if (contact.matches("^[0-9]*$")) {
            return true;
        } else {
            return contact.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*" +
                    "[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
        }
    }


    private SpannableString buildWhatsappSpan() {
        // The resource text is expected to contain "http". Everything from its first occurrence to
        // the end becomes the link and the URL that is opened.
        String text = getResources().getString(R.string.feedback_contact_whatsapp);
        SpannableString spannableString = new SpannableString(text);
        final int start = text.indexOf("http");
        final int end = spannableString.length();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherUtils.openUrl(FeedbackActivity.this, text.substring(start));
            }
        };
        spannableString.setSpan(new LinkSpan(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void loadTags() {
        request = WeatherAppState.getInstance().getApi().requestWeatherTags(this, new WeatherCallback() {
            public void handleResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    TagsModel tagsModel = gson.fromJson(result, TagsModel.class);
                    if (tagsModel != null) {
                        List<String> tags = tagsModel.getTags();
                        int len = tags.size();
                        // Clears earlier buttons so that a repeated reply does not add the tags
                        // twice.
                        tagLayout.removeAllViews();
                        final int tagHeight = getResources().getDimensionPixelOffset(R.dimen
                                .weather_tags_height);
                        final int padding = getResources().getDimensionPixelOffset(R.dimen
                                .weather_tags_padding);
                        for (int i = 0; i < len; i++) {
                            final ToggleButton toggleButton = new ToggleButton(context);
                            final String tag = tags.get(i);
                            toggleButton.setText(tag);
                            toggleButton.setBackgroundResource(R.drawable.feedback_btn_selector);
                            toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            // The same text for on and off keeps the label from changing when the
                            // button is toggled.
                            toggleButton.setTextOff(tag);
                            toggleButton.setTextOn(tag);
                            // Removes the default state-driven animation, such as press elevation,
                            // so the tags stay flat.
                            toggleButton.setStateListAnimator(null);
                            toggleButton.setTextColor(0xFF505050);
                            toggleButton.setAllCaps(false);
                            toggleButton.setOnCheckedChangeListener(new CompoundButton
                                    .OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Checking turns the tag green in a medium font and adds it to
                                    // selectedTags. Unchecking restores grey, the regular font,
                                    // and removes the first matching entry.
                                    if (isChecked) {
                                        toggleButton.setTextColor(0xFF42C45E);
                                        Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
                                        toggleButton.setTypeface(type);
                                        selectedTags.add(tag);
                                    } else {
                                        toggleButton.setTextColor(0xFF505050);
                                        Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
                                        toggleButton.setTypeface(type);
                                        if (selectedTags.contains(tag)) {
                                            selectedTags.remove(tag);
                                        }
                                    }
                                }
                            });
                            // Each tag is wrap-content wide at the fixed tag height and centred.
                            // AutoNewLineLayout lays the tags out.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
                            layoutParams.gravity = Gravity.CENTER;
                            toggleButton.setPadding(padding, 0, padding, 0);
                            tagLayout.addView(toggleButton, layoutParams);
                        }
                    }
                }
            }

            @Override
            public void onError(WeatherRequestMessage message) {
                Toast.makeText(getApplicationContext(), R.string.feedback_no_network, Toast
                        .LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    private boolean isInputEmpty() {
        // True only when the trimmed content is blank and no tag is checked. A single checked tag
        // with an empty message counts as input.
        return TextUtils.isEmpty(contentEdit.getText().toString().trim()) && selectedTags.size() <= 0;
    }


    /**
     * Non-static inner span that passes clicks to the given listener. It draws its text green and
     * underlined.
     */
    class LinkSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener clickListener;

        public LinkSpan(View.OnClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF42C45E);
            ds.setUnderlineText(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made transparent before setContentView so that only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_feedback);
        // Runtime permissions exist from API 23. The request is asynchronous, so onCreate carries
        // on without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager
                    .PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
            }
        }
        context = FeedbackActivity.this;
        View backView = findViewById(R.id.back_button);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentEdit = findViewById(R.id.feedback_content_edit);
        contactEdit = findViewById(R.id.feedback_contact_edit);
        contentLengthView = findViewById(R.id.feedback_content_length);
        contentLabel = findViewById(R.id.feedback_content);
        contactLabel = findViewById(R.id.feedback_contact);
        whatsappText = findViewById(R.id.whatapp_text);
        whatsappText.setText(buildWhatsappSpan());
        // A tap anywhere on the view opens the same URL part of the string that the span covers.
        whatsappText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getResources().getString(R.string.feedback_contact_whatsapp);
                int start = text.indexOf("http");
                WeatherUtils.openUrl(FeedbackActivity.this, text.substring(start));
            }
        });
        sendButton = findViewById(R.id.feedback_send_button);
        tagLayout = findViewById(R.id.feedback_tag);
        // The asset font is loaded once here and shared by both labels and the send button.
        Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        contactLabel.setTypeface(type);
        contentLabel.setTypeface(type);
        sendButton.setTypeface(type);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, then content or tag, then contact present, then
                // contact valid. The first failure shows its toast and stops.
                if (!WeatherAppState.getInstance().isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.feedback_no_network, Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                if (isInputEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.feedback_no_content, Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // The contact is trimmed before validation and sending, but the content is sent
                // untrimmed.
                String contact = contactEdit.getText().toString().trim();
                String content = contentEdit.getText().toString();
                if (TextUtils.isEmpty(contact)) {
                    Toast.makeText(getApplicationContext(), R.string.feedback_no_contact, Toast
                            .LENGTH_SHORT).show();
                    return;
                } else {
                    if (!isValidContact(contact)) {
                        Toast.makeText(getApplicationContext(), R.string.feedback_error_contact,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The button is disabled before the request starts, so it cannot send a second
                // copy. onFinish turns it back on.
                sendButton.setEnabled(false);
                sendButton.setText(R.string.feedback_sending);
                submitFeedback(content, contact, joinSelectedTags());
            }
        });
        // Kept in a field so that onDestroy can remove the same instance.
        textWatcher = new LengthWatcher(this);
        contentEdit.addTextChangedListener(textWatcher);
        // Without network at creation only a toast is shown. loadTags is not called anywhere else,
        // so tags are not fetched later.
        if (WeatherAppState.getInstance().isNetworkAvailable())
            loadTags();
        else
            Toast.makeText(getApplicationContext(), R.string.feedback_no_network, Toast
                    .LENGTH_SHORT).show();
        // LengthFilter truncates typed or pasted text to maxContentLength characters.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxContentLength)});
    }

    /**
     * Every tag is followed by a comma, including the last, so ["rain", "wind"] becomes
     * "rain,wind,". No tags give "".
     */
    private String joinSelectedTags() {
        String tags = "";
        if (selectedTags != null && selectedTags.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < selectedTags.size(); i++) {
                sb.append(selectedTags.get(i));
                sb.append(",");
            }
            tags = sb.toString();
        }
        return tags;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that holds the weak activity reference before the views go away.
        contentEdit.removeTextChangedListener(textWatcher);
        tagLayout.removeAllViews();
        this.contentEdit.clearComposingText();
        this.contactEdit.clearComposingText();
        if (request != null) {
            // A cancelled Volley request does not deliver its response, so loadTags' callback
            // cannot touch this destroyed activity.
            request.cancel();
            request = null;
        }
    }
}
