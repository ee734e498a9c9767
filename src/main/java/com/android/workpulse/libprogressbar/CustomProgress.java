/*
 * Shows a modal spinner dialog with an optional message over an Activity, and closes it only while
 * that Activity is alive. The static show method builds the dialog from a style and layout, hides
 * or fills the message view, sets cancel behaviour, centres the window with half dimming and
 * displays it. onWindowFocusChanged then starts the spinner's frame animation. setMessage can
 * change the text after showing, and dismiss(Context) uses the same live-Activity check as show.
 */
package com.android.workpulse.libprogressbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomProgress extends Dialog {
    public CustomProgress(Context context) {
        super(context);
    }

    public CustomProgress(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Runs on every focus change, whether focus is gained or lost, and starts the spinner once the
     * window is attached. The cast assumes the spinner image's background is an AnimationDrawable
     * and throws if it is not.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        ((AnimationDrawable) ((ImageView) findViewById(R.id.spinnerImageView)).getBackground()).start();
    }

    public void setMessage(CharSequence message) {
        // A null or empty message leaves the current text and visibility as they are. A non-empty
        // one makes the view visible, which undoes the GONE that show sets for an empty first
        // message.
        if ((message != null) && (message.length() > 0)) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView messageView = (TextView) findViewById(R.id.message);
            messageView.setText(message);
            messageView.invalidate();
        }
    }

    public static CustomProgress show(Context context, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Returns null for a null, non-Activity or destroyed context, so callers must check the
        // result before using it.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            return null;
        }
        CustomProgress progress = new CustomProgress(context, R.style.CustomProgress);
        progress.setTitle("");
        progress.setContentView(R.layout.custom_progress);
        if ((message == null) || (message.length() == 0)) {
            progress.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView messageView = (TextView) progress.findViewById(R.id.message);
            messageView.setText(message);
        }
        progress.setCancelable(cancelable);
        progress.setOnCancelListener(cancelListener);
        // The attributes object is changed in place and then fetched again. dimAmount 0.5 dims the
        // content behind to half, and setAttributes applies both gravity and dimming.
        progress.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams layoutParams = progress.getWindow().getAttributes();
        layoutParams.dimAmount = 0.5F;
        progress.getWindow().setAttributes(layoutParams);
        // Any exception from show is swallowed, so the returned dialog may not be on screen.
        try {
            progress.show();
        } catch (Exception e) {
            // ignored
        }
        return progress;
    }

    public void dismiss(Context context) {
        // Mirrors the guard in show: nothing happens for a null, non-Activity or destroyed
        // context. Failures are logged with an empty tag.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            return;
        }
        try {
            dismiss();
        } catch (Exception ex) {
            Log.e("", ex.getMessage());
        }
    }

}
