/*
 * This dialog shows a loading image with a line of text under it, inflated from dialog_loading and
 * centred in its window. The loading animation starts at construction, is cleared whenever the
 * dialog leaves its window, and is restarted when the dialog attaches again. setProgressImage
 * stops the animation and swaps the image; on the next attach, the animation starts again on the
 * new image.
 */
package com.cylerex.weather.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerex.weather.R;

public class CustomProgressDialog extends Dialog {
    private TextView tipTextView;
    private ImageView loadingImage;

    public CustomProgressDialog(Context context) {
        super(context);
        init(context);
    }

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated with a null parent because setContentView below makes the
        // dialog's window its container.
        View view = layoutInflater.inflate(R.layout.dialog_loading, null);
        loadingImage = view.findViewById(R.id.loading_image);
        // The animation starts at construction, and again on each attach after a detach.
        loadingImage.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.loading_animation));
        tipTextView = view.findViewById(R.id.loading_text);
        setContentView(view);
        Window window = getWindow();
        // Centres the dialog and gives it the platform's standard dialog enter and exit animation.
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The detach below cleared the animation of an earlier showing.
        if (loadingImage.getAnimation() == null) {
            loadingImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
    }

    public void setMessage(int resourceId) {
        // Takes a string resource id, not text, and shows it in the layout's loading_text view.
        tipTextView.setText(resourceId);
    }

    public void setProgressImage(int resourceId) {
        loadingImage.clearAnimation();
        loadingImage.setImageResource(resourceId);
    }
}
