/*
 * Lets the user set a left margin and a width, stored under "statusBarLeft" and "statusBarWidth",
 * as read from a StatusBarSettingView overlay three status bar heights tall at the top of the
 * screen. onCreate sets up the save button and builds the overlay. onResume adds the overlay and
 * posts six notifications with IDs 0 to 5, which show in the status bar while the overlay is up.
 * onPause removes the overlay, cancels those IDs and finishes, so each visit has one resume.
 * Saving writes the preferences and passes the values to StatusBarNotifier.scrollToAll; while the
 * guide is active, it also opens the accessibility settings and the next guide dialog.
 */
package com.drareno.hidelauncher.notif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.YINGYONGhider.R;

public class StatusBarWidthSettingActivity extends Activity{

    StatusBarSettingView settingView;
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    SharedPreferences prefs;
    TextView saveButton;
    // Counts down the seconds left on the save button, then enables it
    Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the number of seconds left; 0 restores the plain label and enables the
            // button.
            if(msg.what==0){
                saveButton.setText(R.string.save);
                saveButton.setEnabled(true);
            }
            else{
                saveButton.setText(getString(R.string.save)+"("+msg.what+"s)");
                countdownHandler.sendEmptyMessageDelayed(msg.what-1,1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statusbar_width_setting);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        saveButton=findViewById(R.id.save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor=prefs.edit();
                editor.putInt("statusBarLeft",settingView.getLeftMargin());
                editor.putInt("statusBarWidth",settingView.getStatusBarWidth());
                // commit writes synchronously, so the stored values are in place before
                // scrollToAll applies the same values.
                editor.commit();
                StatusBarNotifier.scrollToAll(settingView.getLeftMargin(),settingView.getStatusBarWidth());
                Toast.makeText(StatusBarWidthSettingActivity.this,getString(R.string.save_success),Toast.LENGTH_SHORT).show();
                if(GuideOverlay.active) {
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    // The guide dialog is started after the accessibility settings screen.
                    startActivity(new Intent(StatusBarWidthSettingActivity.this,GuideSettingDialog.class));
                }
                finish();
            }
        });
        if(GuideOverlay.active) {
            saveButton.setEnabled(false);
            saveButton.setText(getString(R.string.save) + "(3s)");
            // The button starts disabled with "(3s)", and the first tick comes a second later with
            // 2. The label then shows 2s and 1s, and at three seconds what is 0 and the button
            // enables.
            countdownHandler.sendEmptyMessageDelayed(2, 1000);
        }
        initOverlay(getApplicationContext());
    }

    public void initOverlay(Context context)
    {
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams=new WindowManager.LayoutParams();
        layoutParams.type= WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format= PixelFormat.TRANSLUCENT;
        layoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity= Gravity.LEFT|Gravity.TOP;
        layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
        // Three status bar heights tall: with a 72 px status bar, the overlay is 216 px.
        layoutParams.height=StatusBarNotifier.getStatusBarHeight(context)*3;
        layoutParams.x=0;
        layoutParams.y=0;
        settingView = new StatusBarSettingView(context);
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        // Every onResume adds the view and every onPause removes it, keeping the window manager
        // calls paired; a second add of an attached view would throw.
        windowManager.addView(settingView,layoutParams);
        super.onResume();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder1 = new Notification.Builder(StatusBarWidthSettingActivity.this);
        builder1.setSmallIcon(R.drawable.n1);
        builder1.setAutoCancel(true);
        builder1.setContentTitle("来");
        builder1.setContentText("请把我遮起来");
        // The IDs 0 to 5 must match the cancel calls in onPause; setAutoCancel also clears each
        // notification when it is tapped.
        mNotificationManager.notify(0, builder1.build());
        Notification.Builder builder2 = new Notification.Builder(StatusBarWidthSettingActivity.this);
        builder2.setSmallIcon(R.drawable.n1);
        builder2.setAutoCancel(true);
        builder2.setContentTitle("起");
        builder2.setContentText("请把我遮起来");
        mNotificationManager.notify(1, builder2.build());
        Notification.Builder builder3 = new Notification.Builder(StatusBarWidthSettingActivity.this);
        builder3.setSmallIcon(R.drawable.n1);
        builder3.setAutoCancel(true);
        builder3.setContentTitle("遮");
        builder3.setContentText("请把我遮起来");
        mNotificationManager.notify(2, builder3.build());
        Notification.Builder builder4 = new Notification.Builder(StatusBarWidthSettingActivity.this);
        builder4.setSmallIcon(R.drawable.n1);
        builder4.setAutoCancel(true);
        builder4.setContentTitle("我");
        builder4.setContentText("请把我遮起来");
        mNotificationManager.notify(3, builder4.build());
        Notification.Builder builder5 = new Notification.Builder(StatusBarWidthSettingActivity.this);
        builder5.setSmallIcon(R.drawable.n1);
        builder5.setAutoCancel(true);
        builder5.setContentTitle("把");
        builder5.setContentText("请把我遮起来");
        mNotificationManager.notify(4, builder5.build());
        Notification.Builder builder6 = new Notification.Builder(StatusBarWidthSettingActivity.this);
        builder6.setSmallIcon(R.drawable.n1);
        builder6.setAutoCancel(true);
        builder6.setContentTitle("请");
        builder6.setContentText("请把我遮起来");
        mNotificationManager.notify(5, builder6.build());
    }

    @Override
    public void onPause() {
        windowManager.removeView(settingView);
        super.onPause();
        NotificationManager mNotificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(0);
        mNotificationManager.cancel(1);
        mNotificationManager.cancel(2);
        mNotificationManager.cancel(3);
        mNotificationManager.cancel(4);
        mNotificationManager.cancel(5);
        // Leaving the screen for any reason ends the activity, so the overlay and notifications
        // are never re-added on a return.
        finish();
    }
}
