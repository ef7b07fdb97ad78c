/*
 * Shows a guide window over other apps whose text steps through four strings and then reveals a
 * button that closes it. show builds the parameters, inflates the layout, wires the button and
 * calls LockGuard.show, but doesn't add the window. animate adds the window and schedules the text
 * changes, so it must follow show. active stays true from show until the button is pressed, and
 * other classes read it to tell whether the guide is running. shown keeps animate from adding the
 * view twice for one show.
 */
package com.drareno.hidelauncher.notif;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.drareno.YINGYONGhider.R;
import com.drareno.hidelauncher.util.DensityUtil;
import com.drareno.hidelauncher.lock.LockGuard;

public class GuideOverlay {
    private static Context context;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static View view;
    public static boolean active = false;
    static boolean shown;
    public static void show(Context context){
        // Each call resets both flags and replaces every static field, so a view added by an
        // earlier animate is no longer reachable through view.
        active =true;
        shown=false;
        GuideOverlay.context=context;
        windowManager = (WindowManager)GuideOverlay.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams=new WindowManager.LayoutParams();
        layoutParams.type= WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format= PixelFormat.TRANSLUCENT;
        layoutParams.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.gravity= Gravity.CENTER;
        layoutParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        view = LayoutInflater.from(GuideOverlay.context).inflate(R.layout.congatulation, null);
        TextSwitcher switcher = view.findViewById(R.id.step_hint);
        // The switcher gets a fixed height of 180 dp, converted to pixels for this device, before
        // any text is set.
        switcher.getLayoutParams().height=DensityUtil.dpToPx(GuideOverlay.context,180);
        // The factory must be set before setText below, since the switcher needs its child
        // TextViews: centred, 25 sp, dark grey.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView view=new TextView(GuideOverlay.context);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
                view.setTextColor(Color.parseColor("#393c43"));
                return view;
            }
        });
        switcher.setText(GuideOverlay.context.getString(R.string.guide_set_notification4_1));
        TextView next_step = view.findViewById(R.id.next_step2);
        // The enabled button stays invisible until animate turns it white after 2 seconds.
        next_step.setTextColor(Color.TRANSPARENT);
        next_step.setEnabled(true);
        next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes both halves of the guide: removes the window that animate added, hides
                // the guard that show opened, then clears active.
                windowManager.removeView(view);
                LockGuard.hide(GuideOverlay.context);
                active = false;
            }
        });
        LockGuard.show(GuideOverlay.context);
    }
    /**
     * Runs once for each show(), which resets shown. Three texts follow at 0.5, 1 and 1.5 s, and
     * the next button appears at 2 s.
     */
    public static void animate(){
        // A null windowManager means show has never run; shown is true once this body has run for
        // the current show.
        if(windowManager !=null && !shown) {
            final TextSwitcher switcher = view.findViewById(R.id.step_hint);
            // These runnables are posted before the addView at the end; the view holds them until
            // it is attached and runs them from then.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SpannableString string = new SpannableString(context.getString(R.string.guide_set_notification4_2));
                    // Enlarges the first three characters to 30 dp, so each of these strings needs
                    // at least three characters or setSpan throws.
                    string.setSpan(new AbsoluteSizeSpan(30,true),0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    switcher.setText(string);
                }
            }, 500);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SpannableString string = new SpannableString(context.getString(R.string.guide_set_notification4_3));
                    string.setSpan(new AbsoluteSizeSpan(30,true),0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    switcher.setText(string);
                }
            }, 1000);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SpannableString string = new SpannableString(context.getString(R.string.guide_set_notification4_4));
                    string.setSpan(new AbsoluteSizeSpan(30,true),0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    switcher.setText(string);
                }
            }, 1500);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Turning the text white reveals the button, which has been enabled but
                    // transparent since show.
                    TextView textView = GuideOverlay.view.findViewById(R.id.next_step2);
                    textView.setTextColor(Color.WHITE);
                }
            }, 2000);
            windowManager.addView(view, layoutParams);
            shown=true;
        }
    }
}
