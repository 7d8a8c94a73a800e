/*
 * Shows a styled toast and keeps it on screen past one short toast by showing a fresh copy for
 * every two seconds of requested duration. makeToast stores the text, context and duration in
 * static fields that show() and its CountDownTimer read, so the latest call configures all
 * instances. hide() ends the cycle by zeroing the duration and cancelling the visible copy and the
 * timer. Call setGravity after makeToast, because the constructor resets gravity to bottom.
 */
package com.norroren;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.bosphere.filelogger.FL;

public class CustomToast extends Toast {
    /**
     * Set by the first show() so that re-shows from the timer never start a second timer.
     */
    boolean mShowing = false;
    static CharSequence mText;
    static float mDuration;
    static int mGravity;
    static int mxOffset, myOffset;
    static Context mContext;
    CountDownTimer timer;
    Toast mShownToast;
    
    public CustomToast(Context context) {
        super(context);
        // Only the base toast gets TOP; the overridden setGravity just records values that show()
        // applies.
        super.setGravity(Gravity.TOP, 0, 0);
        mGravity = Gravity.BOTTOM;
        mxOffset = 0;
        myOffset = 0;
    }
    
    public static CustomToast makeToast(Context context, CharSequence text, float duration) {
        mText = text;
        mContext = context;
        // Durations under two seconds are raised to two, the length of one short toast.
        mDuration = (duration < 2.0f) ? 2.0f : duration;
        FL.d("CustomToast", "makeToast duration:" + Float.toString(mDuration));
        return new CustomToast(context);
    }

    @Override
    public void setDuration(int duration) {
        super.setDuration(Toast.LENGTH_SHORT);
        mDuration = (duration < 2) ? 2 : duration;
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mxOffset = xOffset;
        myOffset = yOffset;
    }

    @Override
    public void show() {
        // A new Toast is built on every call, including each re-show from the timer; the base
        // toast itself is not shown here.
        Toast myToast = Toast.makeText(mContext, mText, Toast.LENGTH_SHORT);
        myToast.setGravity(mGravity, mxOffset, myOffset);
        TextView tv = new TextView(mContext);
        tv.setBackgroundColor(Color.DKGRAY);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(21);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(Typeface.create("monospace", Typeface.BOLD));
        tv.setPadding(10, 10, 10, 10);
        tv.setText(mText);
        myToast.setView(tv);

        myToast.show();
        mShownToast = myToast;

        if  (mShowing)
            return;

        mShowing = true;

        final Toast thisToast = this;

        // Re-shows the toast every tick while the remaining duration allows it
        timer = new CountDownTimer((long)((mDuration - 2) * 1000), 1000) {
            public void onTick(long millisUntilFinished) {
                // Each re-show uses up two seconds: with mDuration 6 the timer lasts 4000 ms and
                // ticks take it from 6 to 4 to 2, so at most two re-shows follow the first.
                if (mDuration > 2.0f) {
                    FL.w("CountDown", "ToastShow");
                    mDuration -= 2.0f;
                    thisToast.show();
                }
            }

            public void onFinish() {
                FL.d("CountDown", "ToastHide" + Float.toString(mDuration));
                FL.w("CountDown", "ToastHide");
                mShowing = false;
            }
        }.start();
    }
    
    public void hide() {
        FL.w("CustomToast", "HideToast");
        mShowing = false;
        // With the duration at zero, any tick still queued skips its re-show.
        mDuration = 0.0f;
        super.cancel();
        // The copy on screen is a separate toast; cancelling this one alone leaves it showing.
        if (mShownToast != null) {
            mShownToast.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}
