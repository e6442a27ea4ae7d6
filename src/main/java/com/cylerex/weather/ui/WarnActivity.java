/*
 * Shows one weather warning passed as the "warnModel" extra. The title is the localized
 * description, or the English one when the localized text is empty, drawn in Roboto-Medium from
 * the assets; the body is the text of the first area. Any exception while reading the model, such
 * as an empty area list, is logged and leaves the remaining views as the layout defines them.
 */
package com.cylerex.weather.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cylerex.weather.R;
import com.cylerex.weather.model.WarnModel;

public class WarnActivity extends BaseActivity {

    private TextView titleText;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_warn);

        titleText = findViewById(R.id.weather_warn_title);
        contentText = findViewById(R.id.weather_warn_text);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            WarnModel warnModel = (WarnModel) getIntent().getSerializableExtra("warnModel");
            if (warnModel != null) {
                String title = warnModel.getDescription().getLocalized();
                if (TextUtils.isEmpty(title)) {
                    title = warnModel.getDescription().getEnglish();
                    if (!TextUtils.isEmpty(title)) {
                        titleText.setText(title);
                    }
                } else {
                    titleText.setText(title);
                }
                // The asset typeface is applied even when neither description produced a title.
                Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "Roboto-Medium.ttf");
                titleText.setTypeface(typeFace);

                title = warnModel.getArea().get(0).getText();
                if (!TextUtils.isEmpty(title)) {
                    contentText.setText(title);
                }
            }
        }catch (Exception e){
            Log.e("WarnActivity", "getIntent error!");
        }
    }
}
