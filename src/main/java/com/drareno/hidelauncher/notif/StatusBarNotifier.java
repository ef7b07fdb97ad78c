/*
 * Draws a one-status-bar-tall overlay window and plays queued message views through it with
 * chained animations. The first show creates the single instance and builds its window parameters
 * and animators, then attaches the view and restyles it. push and pushMarquee add a view to both
 * the pending queue and the message container. Each view slides down, holds for one or more
 * marquee cycles, may scroll line by line, and then either slides to the next queued view or
 * resets and goes idle. Window, parameters, view, style caches and instance are static and shared
 * by every entry point.
 */
package com.drareno.hidelauncher.notif;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drareno.hidelauncher.util.DensityUtil;
import com.drareno.hidelauncher.util.DeviceFlags;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 通知辅助
 */
public class StatusBarNotifier {

	private static WindowManager windowManager;
	private static WindowManager.LayoutParams layoutParams;
	public static WindowManager.LayoutParams overlayParams;
	public static StatusBarView statusBar;
	/**
	 * 0 means not read yet; getStatusBarHeight fills it and keeps it for later calls.
	 */
	private static int statusBarHeight = 0;

	/**
	 * Guards addOverlay and removeOverlay so the view is added to the window manager at most once
	 * at a time.
	 */
	private boolean attached = false;
	/**
	 * Cleared while the overlay is expanded to full screen; enqueue and enqueueMarquee drop
	 * messages while it is false.
	 */
	private boolean enabled = true;
	private boolean idle = true; // if not idle scrolling or resetting, if idle and
								 // need to show message slide down, then scroll, then reset and process next message in the queue
	private Queue<View> pendingViews = new ConcurrentLinkedQueue<View>(); // messages queue
	/**
	 * 0 means not read yet; resetState sets it back to 0 to force a fresh lookup.
	 */
	private static int textColor;
	private static Drawable background;
	/**
	 * Created by the first show; push, pushMarquee, expandAll and collapseAll use it without a
	 * null check, so show must run before them.
	 */
	private static StatusBarNotifier instance;
	
	private ObjectAnimator slideDownAnim; // from 0 to height of status bar
	private ObjectAnimator slideFullAnim; // from height to 2*height of status bar
	private ObjectAnimator resetAnim; // from max to 0
	private ObjectAnimator marqueeAnim; // repeating hold cycle while a message is shown
	private ObjectAnimator scrollAnim; // vertical scroll
	
	/**
	 * Set by enqueueMarquee and cleared when a hold cycle ends; while set, further marquee pushes
	 * only add cycles instead of adding a new view.
	 */
	private boolean marqueeActive = false;
	/**
	 * Hold cycles still owed to marquee pushes; counted down on each marquee repeat.
	 */
	private int repeatCount = 0;
	/**
	 * Line index that the next vertical scroll moves the message text to; each new head view
	 * starts it at 1.
	 */
	private int scrollStep;
	private int lineCount; // how many lines current view has
	private int marqueeDuration = 3000; // time of one hold cycle
	private Context context;
	private StatusBarMsgView currentMsgView;
	
	private StatusBarNotifier() {}
	
	public void initOverlay(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		// Not focusable and not touch modal, so key input and touches outside the bar still reach
		// the windows below; LAYOUT_IN_SCREEN lets the window sit at y = 0 over the real status
		// bar.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = getStatusBarHeight(context);
		layoutParams.x = 0;
		layoutParams.y = 0;
		
		// Same window settings as the bar but 90 dp tall; showNotice adds its panels with these
		// parameters.
		overlayParams = new WindowManager.LayoutParams();
		overlayParams.copyFrom(layoutParams);
		overlayParams.height = DensityUtil.dpToPx(context, 90);

		statusBar = new StatusBarView(context);
		// Each step scrolls the container by whole status-bar heights. With a height of 24 px,
		// slide down goes to 24, the full slide goes to 48 and reset goes back to 0.
		slideDownAnim = ObjectAnimator.ofInt(statusBar.messageContainer, "scrollY", getStatusBarHeight(context)).setDuration(300);
		resetAnim = ObjectAnimator.ofInt(statusBar.messageContainer, "scrollY", 0).setDuration(600);
		slideFullAnim = ObjectAnimator.ofInt(statusBar.messageContainer, "scrollY", 2 * getStatusBarHeight(context)).setDuration(600);
		// Animates translationX from 0 to 0, so nothing moves; it only acts as a marqueeDuration
		// timer whose repeat and end callbacks drive the sequence.
		marqueeAnim = ObjectAnimator.ofInt(statusBar.messageContainer, "translationX", 0, 0).setDuration(marqueeDuration);
		marqueeAnim.setRepeatMode(ObjectAnimator.RESTART);

		slideDownAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The queue head is the view now on screen; later pushes wait behind it.
				currentMsgView = (StatusBarMsgView) pendingViews.peek();
				if (currentMsgView != null) {
					// lineCount decides how many vertical scroll steps follow the first hold.
					lineCount = currentMsgView.messageText.getLineCount();
				}
				scrollStep = 1;
				marqueeAnim.start();
			}
		});

		resetAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The container is back at scroll 0, so the finished head is removed from both the
				// queue and the container before the next view or idle.
				statusBar.messageContainer.removeView(pendingViews.poll());
				if(!pendingViews.isEmpty()) {
					slideDownAnim.start();
				} else {
					idle = true;
				}
			}
		});

		slideFullAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the old head and scrolling back by one height brings the scroll back to
				// the one-height offset that slideDownAnim leaves, so the same hold, scroll and
				// advance cycle can run for the new head.
				statusBar.messageContainer.removeView(pendingViews.poll());
				statusBar.messageContainer.scrollBy(0, -getStatusBarHeight(context));
				currentMsgView = (StatusBarMsgView) pendingViews.peek();
				// slideFullAnim only starts when the queue holds more than one view, so peek after
				// poll finds a view here.
				lineCount = currentMsgView.messageText.getLineCount();
				scrollStep = 1;
				marqueeAnim.start();
			}
		});
		
		marqueeAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				// Stop repeating once the requested cycles are used up
				repeatCount--;
				if (repeatCount <= 0)
					marqueeAnim.setRepeatCount(0);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (marqueeActive)
					marqueeActive = false;
				
				// A three-line message holds, scrolls its text to one height (step becomes 2),
				// holds, scrolls to two heights (step becomes 3), holds again, and then, with 3
				// not above 3, advances.
				if(lineCount > scrollStep) {
					scrollAnim = ObjectAnimator.ofInt(currentMsgView.messageText, "scrollY", getStatusBarHeight(context) * scrollStep).setDuration(1000);
					scrollAnim.addListener(new ScrollLoopListener());
					scrollAnim.start();
					scrollStep++;
				} else if(pendingViews.size() > 1) {
					slideFullAnim.start();
				} else {
					resetAnim.start();
				}
			}
		});
	}

	private void removeOverlay() {
		try {
			// A window-manager exception is printed and swallowed; attached stays true if
			// removeView throws.
			if (attached) {
				windowManager.removeView(statusBar);
				attached = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void hide() {
		if(instance != null) {
			instance.removeOverlay();
		}
	}

	private void addOverlay(Context context) {
		try {
			if (!attached) {
				windowManager.addView(statusBar, layoutParams);
				attached = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Show status bar
	 */
	public static void show(Context context) {
		// Only the first call builds the instance; later calls only reattach and restyle.
		if(instance == null) {
			instance = new StatusBarNotifier();
			instance.initOverlay(context);
		}
		instance.addOverlay(context);
		resetAll();
	}

	private void expand() {
		if (windowManager != null && statusBar != null && layoutParams != null) {
			// Dropping NOT_FOCUSABLE and NOT_TOUCH_MODAL makes the full-screen window take focus
			// and every touch; enabled = false stops new messages until collapse.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			windowManager.updateViewLayout(statusBar, layoutParams);
			enabled = false;
		}
	}

	/**
	 * Expand status bar to all screen
	 */
	public static void expandAll() {
		instance.expand();
	}

	private void collapse() {
		if (windowManager != null && statusBar != null && layoutParams != null) {
			// Restores the flags and height set in initOverlay, and accepts messages again.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			layoutParams.height = getStatusBarHeight(context);
			windowManager.updateViewLayout(statusBar, layoutParams);
			enabled = true;
		}
	}

	/**
	 * Collapse status bar from all screen
	 */
	public static void collapseAll() {
		instance.collapse();
	}

	/**
	 * @param context
	 * @return 状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		// If the platform dimension is missing, the value stays 0 and is looked up again on the
		// next call.
		if (statusBarHeight == 0) {
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}

	private void scrollTo(int x, int y) {
		if(statusBar != null) {
			statusBar.scrollContent(x, y);
		}
	}

	public static void scrollToAll(int x, int y) {
		if(instance != null) {
			instance.scrollTo(x, y);
		}
	}

	private void clearMessages() {
		if (statusBar != null) {
			statusBar.clearMessages();
		}
	}

	public static void clearAll() {
		if(instance != null) {
			instance.clearMessages();
		}
	}

	private void enqueue(Context context, StatusBarMsgView msgView) {
		if(enabled) {
			pendingViews.add(msgView);
			statusBar.messageContainer.addView(msgView);
			if(idle) {
				slideDownAnim.start();
				idle = false;
			}
		}
	}
	
	private void enqueueMarquee(Context context, StatusBarMsgView msgView, int msgLength) {
		if(enabled) {
			if(!marqueeActive) {
				pendingViews.add(msgView);
				statusBar.messageContainer.addView(msgView);
			}
			
			// One cycle per 37 characters, rounded up: 80 characters add ceil(2.16) = 3. The sum
			// is added to cycles still owed, so a push while active lengthens the current hold.
			repeatCount += (int) Math.ceil(msgLength / 37.0F);
			marqueeActive = true;
			if(idle) {
				// INFINITE keeps the hold repeating until onAnimationRepeat has counted
				// repeatCount to 0 and sets the repeat count to 0; it is only set when starting
				// from idle.
				marqueeAnim.setRepeatCount(ObjectAnimator.INFINITE);
				slideDownAnim.start();
				idle = false;
			}
		}
	}

	/**
	 * Add another message view, animate to show it
	 */
	public static void push(Context context, StatusBarMsgView msgView) {
		instance.enqueue(context, msgView);
	}

	public static void pushMarquee(Context context, StatusBarMsgView msgView, int msgLength) {
		instance.enqueueMarquee(context, msgView, msgLength);
	}
	
	public static Drawable getBackgroundDrawable(Context context) {
		// Cached until resetState clears it; if the system UI package is not found it stays null.
		if(background == null) {
			try {
				Resources resources = context.getPackageManager().getResourcesForApplication("com.android.systemui");
				int resourceId = resources.getIdentifier("status_bar_background", "drawable", "com.android.systemui");
				// 标记的设备低于sdk18时使用白色背景图片
				if(DeviceFlags.useWhiteStatusBarPic && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
					resourceId = resources.getIdentifier("status_bar_bg_pic_white", "drawable", "com.android.systemui");
				if (resourceId > 0) {
					background = resources.getDrawable(resourceId);
					// A fully transparent color drawable is replaced by black, so the bar still
					// has an opaque background.
					if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == 0) {
						background = context.getResources().getDrawable(android.R.color.black);
					} 
				} else {
					background = context.getResources().getDrawable(android.R.color.black);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return background;
	}
	
	private void resetState() {
		// Clearing both caches forces the getters to read again before the view refreshes its
		// style.
		background = null;
		textColor = 0;
		getBackgroundDrawable(context);
		getTextColor(context);
		if(statusBar != null)
			statusBar.refreshStyle();
	}
	
	/**
	 * 重置状态，如背景、字体颜色等 
	 */
	public static void resetAll() {
		if(instance != null) {
			instance.resetState();
		}
	}
	
	public static void setBackground(int color) {
		if(instance != null) {
			instance.applyBackground(color);
		}
	}
	
	private void applyBackground(int color) {
		statusBar.setBackground4Vivo(color);
	}
	
	public static int getTextColor(Context context) {
		// A resolved color of exactly 0 looks the same as the unread marker, so it is looked up
		// again on every call.
		if(textColor == 0) {
		try {
	        Resources resources = context.getPackageManager().getResourcesForApplication("com.android.systemui");
	        int resourceId = resources.getIdentifier("status_bar_textColor", "color", "com.android.systemui");
            if(resourceId > 0) {
	        	textColor = resources.getColor(resourceId);
	        } else {
	        	textColor = Color.WHITE;
	        }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(); 
		}
		}
		return textColor;
	}
	
	public static void setVisible(int visible) {
		if(statusBar != null) {
			// 0 hides the messages while keeping their layout; any other value shows them.
			if(visible == 0) {
				statusBar.messageContainer.setVisibility(View.INVISIBLE);
			} else {
				statusBar.messageContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示一条从顶部滑下的提示
	 *
	 * @param context 上下文
	 * @param view 提示内容
	 * @param title 标题
	 * @param intent 点击时发送，为空时打开设置
	 */
	public static void showNotice(final Context context, View view, final String title, final PendingIntent intent) {

		final LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 90)));
		layout.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 90)));
		view.setBackgroundColor(Color.BLACK);
		layout.addView(view);
		windowManager.addView(layout, overlayParams);

		// Starts the panel one full height (90 dp) above its window, so it is off-screen until it
		// slides in.
		view.setTranslationY(-DensityUtil.dpToPx(context, 90)); // 隐藏

		AnimatorSet set = new AnimatorSet();
		// Both animators start when the set starts. The 5000 ms start delay puts the hide after
		// the 300 ms slide-in, so the panel is hidden about 5.5 s after start, and the set's end
		// then removes its window.
		set.playSequentially(ObjectAnimator.ofFloat(view, "translationY", 0).setDuration(300));
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", -DensityUtil.dpToPx(context, 90)).setDuration(500);
		anim.setStartDelay(5000);
		set.playSequentially(anim);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				windowManager.removeView(layout);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (intent != null) {
						intent.send();
					} else {
						Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
						settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(settingsIntent);
					}

					// Sent only after the click action succeeds; a canceled pending intent throws
					// first and skips this message.
					Message msg = new Message();
					msg.what = 3;
					NotificationInfo info = new NotificationInfo();
					info.setTitle(title);
					msg.obj = info;
					StatusBarView.handler.sendMessage(msg);
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
		});
		set.start();
	}

	/**
	 * Restarts the hold after each line scroll, so every line pauses for marqueeDuration before
	 * the next scroll or advance.
	 */
	private class ScrollLoopListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			marqueeAnim.start();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

	}

}
