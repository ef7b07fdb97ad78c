/*
 * Empty placeholder widget view. A tap starts ChoseWidgetActivity and passes the id of the
 * LauncherWidgetInfo in this view's tag as the "widget_info_id" extra.
 */
package com.drareno.hidelauncher.builtinwidget;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.drareno.YINGYONGhider.LauncherWidgetInfo;
import com.drareno.YINGYONGhider.R;
import com.drareno.hidelauncher.ChoseWidgetActivity;

public class PlaceHolderWidget extends BuiltInWidgetView {

	public PlaceHolderWidget(Context context) {
		super(context);
	}

	@Override
	protected View getView() {
		// Inflated without attaching because the base constructor adds the returned view itself.
		return LayoutInflater.from(getContext()).inflate(R.layout.placeholder_widget, this, false);
	}

	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), ChoseWidgetActivity.class);
		intent.putExtra("widget_info_id", ((LauncherWidgetInfo) getTag()).getId());
		Bundle opts = null;
		// On API 16 and later the activity scales up from the tapped view's measured bounds; older
		// releases start it without options.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight()).toBundle();
    		getContext().startActivity(intent, opts);
    	} else {
    		getContext().startActivity(intent);
    	}
		
	}

}
