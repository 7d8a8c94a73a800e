/*
 * Main game activity on top of the Test base: native libraries load with the class, onCreate picks
 * a version-dependent theme, and orientation setup reruns on every configuration change.
 */
package com.sylarix.farmscapes;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norroren.Test;

public class HotelActivity extends Test {

    static{
        // The C++ runtime and OpenAL load first, so they are in the process before the Farmscapes
        // library loads.
        System.loadLibrary("c++_shared");
        System.loadLibrary("openal");
        try{
            System.loadLibrary("Farmscapes");
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views the base class builds.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setTheme(R.style.AppTheme);
        }
        else {
            setTheme(R.style.AppTheme_Samsung);
        }
        super.onCreate(savedInstanceState);

        initPushManager(this);
        setupOrientationForActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupOrientationForActivity(this);
    }

    @Override
    protected void setupSplashScreen(ViewGroup splash, ViewGroup contentView) {
        // From Android 12 on, this adds the launch_screen drawable centered in a full-size view
        // and paints the content white; older versions get nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            int resId = getResources().getIdentifier("drawable/launch_screen", null, getPackageName());
            imageView.setImageDrawable(getResources().getDrawable(resId));
            splash.addView(imageView);
            contentView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected String getBillingTypeString() {
        return  "";
    }
}
