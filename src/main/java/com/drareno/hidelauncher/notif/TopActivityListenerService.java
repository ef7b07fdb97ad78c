/*
 * Polls the package of the top running task once a second and, while the status bar feature is on,
 * sends it as the title of a NotificationInfo in a what = 3 message to StatusBarView.handler.
 * onStartCommand starts the Timer only when none exists. onDestroy cancels it, and so does
 * onTaskRemoved when the feature is off; when the feature is on, onTaskRemoved schedules the
 * service to start again. While LockGuard is showing, polling pauses, and pendingSwitch records
 * that the current app must be sent again once the guard is gone.
 */
package com.drareno.hidelauncher.notif;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.drareno.hidelauncher.AppPrefs;
import com.drareno.hidelauncher.lock.LockGuard;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopActivityListenerService extends Service {
    private ActivityManager activityManager;

    private Timer timer;

    /**
     * Static, so it survives a restarted service instance; the same app is then not sent again
     * unless pendingSwitch is set.
     */
    static String lastPackageName = "";
    boolean pendingSwitch = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        activityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(timer==null) {
            timer = new Timer();
            // Runs at once and then every 1000 ms on the timer's own thread; results reach
            // StatusBarView only through its handler.
            timer.scheduleAtFixedRate(new TopActivityTask(), 0, 1000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if(AppPrefs.isStatusBarEnabled()) {
            // Restart the service shortly after its task is swiped away
            Intent i = new Intent(getApplicationContext(),this.getClass());
            i.setPackage(getPackageName());
            // One-shot PendingIntent with request code 1, fired by an ELAPSED_REALTIME alarm 500
            // ms later, which doesn't wake the device.
            PendingIntent service = PendingIntent.getService(getApplicationContext(), 1, i, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmservice = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmservice.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500, service);
        }
        else{
            timer.cancel();
            timer=null;
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // A later start creates a new timer
        if(timer!=null) {
            timer.cancel();
            timer=null;
        }
        super.onDestroy();
    }

    class TopActivityTask extends TimerTask{

        @Override
        public void run() {
            if(AppPrefs.isStatusBarEnabled()){
                if(!LockGuard.showing){
                    // Asking for one task returns at most the top one.
                    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                    // Newer platforms may list no task that isn't this app's: nothing to report then
                    if(tasks.isEmpty())
                        return;
                    String current = tasks.get(0).topActivity.getPackageName();
                    // After the guard closes, the app is sent again even if the package hasn't
                    // changed, so the status bar catches up. This app's own package is never sent.
                    if(pendingSwitch && StatusBarView.handler!=null && lastPackageName.equals(current) && !current.equals(getPackageName())){
                        Message message = new Message();
                        message.what = 3;
                        message.obj = new NotificationInfo().setTitle(current);
                        StatusBarView.handler.sendMessage(message);
                        pendingSwitch =false;
                    }
                    else if(StatusBarView.handler!=null && !lastPackageName.equals(current) && !current.equals(getPackageName())){
                        Message message = new Message();
                        message.what = 3;
                        message.obj = new NotificationInfo().setTitle(current);
                        lastPackageName = current;
                        StatusBarView.handler.sendMessage(message);
                        pendingSwitch =false;
                    }
                    else{
                        // When this app is on top it becomes lastPackageName, so going back to the
                        // app before it counts as a change and is sent again.
                        if(current.equals(getPackageName()))
                               lastPackageName = getPackageName();
                    }
                }
                else{
                    // Ticks while the guard shows only set this flag; the next tick after the
                    // guard closes uses it.
                    pendingSwitch =true;
                }
            }
        }
    }
}
