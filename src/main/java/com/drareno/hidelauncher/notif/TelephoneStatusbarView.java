/*
 * A frame view that inflates a call status bar layout with a chronometer in it. startTimer shows
 * the chronometer and counts from zero by setting its base to the current elapsed realtime;
 * stopTimer hides it and stops the count. Both constructors share initView, so the view works from
 * code or from XML.
 */
package com.drareno.hidelauncher.notif;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;

import com.drareno.YINGYONGhider.R;

public class TelephoneStatusbarView extends FrameLayout {
    private Chronometer chronometer;
    public TelephoneStatusbarView(Context context) {
        super(context);
        initView(context);
    }

    public TelephoneStatusbarView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
       LayoutInflater.from(context).inflate(R.layout.statusbar_telephone,this);
       chronometer=findViewById(R.id.chronometer);

    }
    public void startTimer(){
        chronometer.setVisibility(VISIBLE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }
    public void stopTimer(){
        chronometer.setVisibility(View.INVISIBLE);
        chronometer.stop();
    }

}
