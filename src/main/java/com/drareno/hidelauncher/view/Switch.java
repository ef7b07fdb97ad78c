/*
 * A toggle drawn as a thin track line with a round thumb on it. The constructor builds both child
 * views and sizes the thumb from the XML height. setBlueState and setGreyState snap the thumb to
 * the right or left edge with matching colors. animateToOn and animateToOff slide the thumb by the
 * track's width while a scale animation plays, then call the matching state method to settle
 * gravity and clear the translation.
 */
package com.drareno.hidelauncher.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.drareno.YINGYONGhider.R;
import com.drareno.hidelauncher.util.DensityUtil;

public class Switch extends FrameLayout {
	View thumb;
	View track;
    /**
     * Loaded once and reused by animateToOff; animateToOn inflates a fresh copy on each call.
     */
    AnimatorSet scaleAnim;
	
	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attr) {
		super(context, attr);
		track = new View(context);
		track.setBackgroundResource(R.drawable.line_grey);
		// 6 px tall, inset 10 dp from each side, centered vertically.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 6);
		lp.setMargins(DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10), 0);
		lp.gravity = Gravity.CENTER_VERTICAL;
		addView(track, lp);
		
		thumb = new View(context);
		thumb.setBackgroundResource(R.drawable.oval_grey);
		// The thumb size comes from the XML layout_height. A 30 dp height gives a square thumb 25
		// dp wide; wrap_content, match_parent or no height count as 30 dp.
		TypedArray ta = context.obtainStyledAttributes(attr, new int[] { android.R.attr.layout_height });
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int height = ta.getLayoutDimension(0, LayoutParams.MATCH_PARENT);
		ta.recycle();
		lp1.width = (height < 0 ? DensityUtil.dpToPx(context, 30) : height) - DensityUtil.dpToPx(context, 5);
		lp1.height = lp1.width;
		lp1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		addView(thumb, lp1);

        scaleAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.switch_scale);
        scaleAnim.setTarget(thumb);
	}
	
	public void setBlueState() {
        track.setBackgroundResource(R.drawable.line_blue);
        thumb.setBackgroundResource(R.drawable.oval_blue);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumb.getLayoutParams();
        // Moves the thumb to the right end by gravity; resetting the translation stops the slide
        // offset from adding to the new position.
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        thumb.setLayoutParams(lp);
        thumb.setTranslationX(0);
	}
	
	public void setGreyState() {
        track.setBackgroundResource(R.drawable.line_grey);
        thumb.setBackgroundResource(R.drawable.oval_grey);

        LayoutParams lp = (LayoutParams) thumb.getLayoutParams();
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        thumb.setLayoutParams(lp);
        thumb.setTranslationX(0);
	}

	public void animateToOn() {
		AnimatorSet set = new AnimatorSet();

        AnimatorSet scale = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.switch_scale);
        scale.setTarget(thumb);
        // Whatever distance the slide covers, setBlueState at the end places the thumb by gravity
        // at the right edge.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(thumb, "translationX", track.getWidth()).setDuration(280);
        // Two separate play calls with no ordering, so the scale and the slide start together.
        set.play(scale);
        set.play(translateX);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setBlueState();
            }
        });
		set.start();
	}
	
	public void animateToOff() {
		AnimatorSet set = new AnimatorSet();
		
        // Negative width slides leftwards; setGreyState then places the thumb at the left edge and
        // clears the offset.
        ObjectAnimator translate = ObjectAnimator.ofFloat(thumb, "translationX", -track.getWidth()).setDuration(280);
        set.play(scaleAnim);
        set.play(translate);
        set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setGreyState();
			}
        });
		set.start();
	}

}
